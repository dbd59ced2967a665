/*
 * Checks DtcReadingSupporter on failure-code frames built by info. It decides whether a frame
 * counts as failure-code information, whether it is the first or last frame of a reading, or
 * whether it is a speed notice. Codes from several frames pile up in its static list, and
 * DtcSupporter.findDtc turns those raw values into SAE codes with descriptions. Because the list
 * only grows with each readCodesFromResponse, it is emptied after every test.
 */
package com.ma.pontus.dataprocess.dtcprocess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ma.pontus.ble.HudStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Failure code frames as BleListener reads them: which branch a frame takes, the codes gathered
 * across frames, their SAE form and descriptions.
 */
@RunWith(RobolectricTestRunner.class)
public class DtcReadingTest {

    @After
    public void tearDown() {
        DtcReadingSupporter.reinitCodes();
    }

    /**
     * Builds a command 0x19 frame whose payload is status, frame index, code count, then each code
     * as two bytes, high byte first; codes 0x0301 and 0x0420 give payload status, index, 02, 03
     * 01, 04 20.
     */
    private static byte[] info(int status, int index, int... codes) {
        byte[] payload = new byte[3 + 2 * codes.length];
        payload[0] = (byte) status;
        payload[1] = (byte) index;
        payload[2] = (byte) codes.length;
        for (int i = 0; i < codes.length; i++) {
            payload[3 + 2 * i] = (byte) (codes[i] >> 8);
            payload[4 + 2 * i] = (byte) codes[i];
        }
        return HudStandIn.frame(0x19, payload);
    }

    @Test
    public void codesFromSeveralFramesGetTheirSaeFormAndDescriptions() {
        // Status 0 at index 0 marks the opening frame of a reading that spans frames; status 1
        // marks the closing frame.
        byte[] first = info(0, 0, 0x0301, 0x0420);
        byte[] last = info(1, 1, 0xC100, 0x4035, 0x1234);
        assertTrue(DtcReadingSupporter.isDtcInformationBytes(first));
        assertTrue(DtcReadingSupporter.isFirstDtcInformation(first));
        assertFalse(DtcReadingSupporter.isLastDtcInformation(first));
        assertFalse(DtcReadingSupporter.isFirstDtcInformation(last));
        assertTrue(DtcReadingSupporter.isLastDtcInformation(last));

        DtcReadingSupporter.readCodesFromResponse(first);
        DtcReadingSupporter.readCodesFromResponse(last);
        // The two top bits of a code's first byte pick the SAE letter (00 P, 01 C, 11 U) and the
        // remaining bits give the digits, so 0xC100 becomes U0100 and 0x4035 becomes C0035.
        DtcSupporter.DtcObject[] dtcs = DtcSupporter.findDtc(DtcReadingSupporter.getCodes());

        assertEquals(5, dtcs.length);
        String[] codes = new String[5];
        for (int i = 0; i < 5; i++) codes[i] = dtcs[i].getCode();
        assertArrayEquals(new String[]{"P0301", "P0420", "U0100", "C0035", "P1234"}, codes);
        assertEquals("Cylinder 1 misfire detected", dtcs[0].getDescription());
        assertEquals("Lost communication with ECM/PCM", dtcs[2].getDescription());
        assertEquals(DtcSupporter.DESCRIPTION_UNKNOWN, dtcs[4].getDescription());
        // The ack carries, as the payload of command 0x1A, the index of the frame it answers: here
        // 1, from the closing frame.
        assertArrayEquals(HudStandIn.frame(0x1A, (byte) 1),
                DtcReadingSupporter.getDtcAckBytes(DtcReadingSupporter.getIndexFromDtcResponse(last)));
    }

    @Test
    public void singleFrameReadingIsOnlyLastAndSpeedFrameAborts() {
        byte[] only = info(1, 0, 0x0301);
        // With status 1 a frame is last even at index 0, so a one-frame reading never takes the
        // first-frame branch.
        assertFalse(DtcReadingSupporter.isFirstDtcInformation(only));
        assertTrue(DtcReadingSupporter.isLastDtcInformation(only));
        assertFalse(DtcReadingSupporter.dtcNotifiesSpeedIsOver5(only));

        // Status 2 with no codes is the notice that the speed is over 5; it still passes as
        // failure-code information.
        byte[] speed = info(2, 0);
        assertTrue(DtcReadingSupporter.isDtcInformationBytes(speed));
        assertTrue(DtcReadingSupporter.dtcNotifiesSpeedIsOver5(speed));
    }

    @Test
    public void frameWhoseLengthDoesNotMatchItsCountIsNotDtcInformation() {
        byte[] frame = info(1, 0, 0x0301, 0x0302);
        // Index 6 is payload byte 2, the code count.
        frame[6] = 3;                                   // claims three codes, carries two
        // Raising the count by one raised the byte sum by one, so the checksum is raised to match
        // and only the length mismatch can reject the frame.
        frame[frame.length - 2] += 1;                   // checksum still right
        assertFalse(DtcReadingSupporter.isDtcInformationBytes(frame));
        // A frame of another command is rejected even when its length and checksum are right.
        assertFalse(DtcReadingSupporter.isDtcInformationBytes(HudStandIn.frame(0x17, new byte[8])));
    }
}
