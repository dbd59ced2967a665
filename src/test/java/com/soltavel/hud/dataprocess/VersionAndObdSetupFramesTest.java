/*
 * Builds HUD frames by hand and checks the parsers and builders for the OBD version response and
 * the OBD setup apply and response frames. It also checks VersionChecker's comparisons and display
 * strings. The OBD setup frame's length depends on the micom version held in the
 * HudVersionInfoModel singleton. Tests therefore set that version, and the After method returns it
 * to zeros for the next test.
 */
package com.soltavel.hud.dataprocess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ma.pontus.util.VersionChecker;
import com.soltavel.hud.dataprocess.obdsetupprocess.HudObdSetupData;
import com.soltavel.hud.dataprocess.obdsetupprocess.HudObdSetupSuppoter;
import com.soltavel.hud.dataprocess.versionprocess.ObdAndMcanVersionInfoData;
import com.soltavel.hud.dataprocess.versionprocess.ObdAndMcanVersionInfoSupporter;
import com.soltavel.hud.mvp.homeSubViewMVP.HudVersionInfoModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VersionAndObdSetupFramesTest {

    /**
     * The singleton keeps its micom version across tests; zeros restore the state a test starts
     * from.
     */
    @After
    public void resetMicom() {
        HudVersionInfoModel.getInstance().setMicomVersion(0, 0, 0, 0);
    }

    /**
     * Frame layout: 0x21 0x7E, the command, the payload length, the payload, a checksum that is
     * the low byte of the sum of all bytes before it, then 0x2F. Payload values above 127 wrap
     * into signed bytes, as 0xCE does below.
     */
    private static byte[] frame(int cmd, int... payload) {
        byte[] b = new byte[payload.length + 6];
        b[0] = 0x21;
        b[1] = 0x7E;
        b[2] = (byte) cmd;
        b[3] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++) b[4 + i] = (byte) payload[i];
        byte cs = 0;
        for (int i = 0; i < payload.length + 4; i++) cs += b[i];
        b[payload.length + 4] = cs;
        b[payload.length + 5] = 0x2F;
        return b;
    }

    @Test
    public void obdVersionFrameFillsBothVersions() {
        // Eight payload bytes: the first four are the OBD version and the last four the OBD
        // database version.
        byte[] response = frame(0x23, 7, 7, 3, 48, 1, 0, 2, 0);
        assertTrue(ObdAndMcanVersionInfoSupporter.isObdAndMcanVersionInfoResponse(response));
        ObdAndMcanVersionInfoData data = new ObdAndMcanVersionInfoData();
        assertTrue(ObdAndMcanVersionInfoSupporter.toObdAndMcanVersionInfoData(data, response));
        assertEquals("7.7.3.48", data.getObdVersionString());
        assertEquals("1.0.2.0", data.getObdDbVersionString());

        // Index 12 is the checksum for an eight-byte payload (4 header bytes plus 8), so changing
        // it must make the frame unrecognised. A wrong command byte must do the same.
        response[12]++;
        assertFalse(ObdAndMcanVersionInfoSupporter.isObdAndMcanVersionInfoResponse(response));
        assertFalse(ObdAndMcanVersionInfoSupporter.isObdAndMcanVersionInfoResponse(frame(0x24, 7, 7, 3, 48, 1, 0, 2, 0)));
    }

    @Test
    public void versionsCompareAndDisplay() {
        // Parts compare as numbers, not text, so 10 ranks above 9. A version with an extra part
        // ranks above one that ends earlier: 1.0 is below 1.0.1.
        assertEquals(1, VersionChecker.compareGeneralVersions("1.2", "1.0.1"));
        assertEquals(-1, VersionChecker.compareGeneralVersions("1.0", "1.0.1"));
        assertEquals(0, VersionChecker.compareGeneralVersions("0.1.9.2", "0.1.9.2"));
        assertEquals(1, VersionChecker.compareGeneralVersions("0.1.10.0", "0.1.9.2"));
        // a revision that is a multiple of ten ranks above the others of its decade
        assertEquals(1, VersionChecker.compareBasedOnMAFormat3Number("1.0.20", "1.0.25"));
        assertEquals(-1, VersionChecker.compareBasedOnMAFormat3Number("1.0.9", "1.1.0"));
        // These pin the display forms. A last part of 0 is dropped and a last part of 1 is kept,
        // giving V2.011 and V2.0111. App version 3.145.2 shows as V3.14.
        assertEquals("V2.011", VersionChecker.parseDisplayedVersion("2.0.11.0"));
        assertEquals("V2.0111", VersionChecker.parseDisplayedVersion("2.0.11.1"));
        assertEquals("V3.14", VersionChecker.parseDisplayedAppVersion("3.145.2"));
    }

    @Test
    public void obdSetupApplyFrameFollowsTheMicomVersion() {
        HudObdSetupData data = new HudObdSetupData();
        data.setSpeedCorrection(120);
        data.setFuelConsumptionCorrection(90);
        data.setBatteryChangeRate(HudObdSetupData.BATTERY_CHARGE_RATE_ON);
        data.setAverageMileage(HudObdSetupData.AVERAGE_MILEAGE_OFF);
        data.setHudAutoStart(HudObdSetupData.HUD_AUTO_START_ON);
        data.setFuelTankCapacity(60);
        data.setEngineDisplacement(1998);

        HudVersionInfoModel.getInstance().setMicomVersion(0, 1, 9, 1);
        assertArrayEquals(frame(0x22, 120, 90, 1, 0, 1), HudObdSetupSuppoter.getApplyBytes(data));

        HudVersionInfoModel.getInstance().setMicomVersion(0, 1, 9, 2);
        byte[] apply = HudObdSetupSuppoter.getApplyBytes(data);
        assertArrayEquals(frame(0x22, 120, 90, 1, 0, 1, 60, 0xCE, 0x07), apply);

        // the HUD answers with the same layout under the response command
        byte[] response = frame(0x20, 150, 50, 0, 1, 0, 255, 0xCE, 0x07);
        assertTrue(HudObdSetupSuppoter.isHudObdSetupResponse(response));
        HudObdSetupData read = new HudObdSetupData();
        assertTrue(HudObdSetupSuppoter.toHudObdSetupData(read, response));
        assertEquals(150, read.getSpeedCorrection());
        assertEquals(50, read.getFuelConsumptionCorrection());
        assertEquals(1, read.getAverageMileage());
        // 255 reads back as 255, so this byte is taken as unsigned.
        assertEquals(255, read.getFuelTankCapacity());
        assertEquals(1998, read.getEngineDisplacement());

        // Index 12 is again the checksum of this eight-byte payload.
        response[12]++;
        assertFalse(HudObdSetupSuppoter.isHudObdSetupResponse(response));
    }
}
