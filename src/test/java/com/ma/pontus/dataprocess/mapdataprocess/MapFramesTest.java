/*
 * Checks the four map-frame builders on one route-guidance event. MapData1Supporter,
 * MapSafeInfoSupporter, MapHighwayInfoSupporter and MapData2Supporter each read fields of the
 * event and return a complete HUD frame, compared here as spaced hex. Values of more than one byte
 * go out low byte first. The arrival-time frame depends on the clock, so its remainTime is set
 * relative to now.
 */
package com.ma.pontus.dataprocess.mapdataprocess;

import static org.junit.Assert.assertEquals;

import com.selbetix.mai.event.rg.MAIEventRG;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** A Mappy route-guidance event turned into the HUD map frames 0x0C, 0x23, 0x0D and 0x13. */
@RunWith(RobolectricTestRunner.class)
public class MapFramesTest {

    /**
     * Writes each byte as two uppercase hex digits, separated by single spaces, so expected frames
     * read as plain strings.
     */
    static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            s.append(s.length() == 0 ? "" : " ").append(String.format("%02X", b));
        }
        return s.toString();
    }

    /**
     * Each field gets a distinct value so it can be found in the frames; curTurnInfo.remainDist
     * 300 is 0x012C and shows as 2C 01, basicInfo.remainDist 25000 is 0x61A8 and shows as A8 61 00
     * 00.
     */
    private static MAIEventRG event() {
        MAIEventRG e = new MAIEventRG(1000);
        e.curTurnInfo.code = 0x0C;
        e.curTurnInfo.remainDist = 300;
        e.nextTurnInfo.code = 0x0D;
        e.nextTurnInfo.remainDist = 1500;
        e.basicInfo.remainDist = 25000;
        e.basicInfo.remainTime = 3600;
        e.basicInfo.speed = 80;
        e.basicInfo.rgMode = 1;
        e.routeInfo.isRoute = true;
        e.safeInfo.limitSpeed = 100;
        e.safeInfo.cameraCode = 1;
        e.safeInfo.remainDist = 500;
        e.safeInfo.safeCode = 2;
        e.curHighwayInfo.remainDist = 4000;
        e.curHighwayInfo.fee = 2500;
        e.curHighwayInfo.speed = 100;
        e.curHighwayInfo.serviceType = 4;
        return e;
    }

    /** remainTime in seconds from now to today's hour:30:30 */
    private static int secondsUntil(int hour) {
        // Seconds at 30 put the target mid-minute, so dropping the fraction and the time the test
        // takes cannot push now plus remainTime out of minute 30; for hour 0 the target has
        // usually passed and the result is negative.
        Calendar target = Calendar.getInstance();
        target.set(Calendar.HOUR_OF_DAY, hour);
        target.set(Calendar.MINUTE, 30);
        target.set(Calendar.SECOND, 30);
        return (int) ((target.getTimeInMillis() - System.currentTimeMillis()) / 1000);
    }

    @Test
    public void routeGuidanceEventMakesTheFourFrames() {
        MAIEventRG e = event();
        assertEquals("21 7E 0C 0E 0C 2C 01 0D DC 05 A8 61 00 00 10 0E 50 00 57 2F", hex(MapData1Supporter.getMapTbtBytes(e)));
        assertEquals("21 7E 0D 0C 64 01 F4 01 00 00 00 00 00 00 00 02 14 2F", hex(MapSafeInfoSupporter.getMapSafeInfoBytes(e)));
        // remainDist 4000 shows as A0 0F 00 00, fee 2500 as C4 09 00 00 and speed 100 as 64 00.
        assertEquals("21 7E 13 0A A0 0F 00 00 C4 09 00 00 64 00 9C 2F", hex(MapHighwayInfoSupporter.getMapHighwayInfoBytes(e)));
        e.basicInfo.remainTime = secondsUntil(14);
        // 14:30 is sent as PM 2:30
        assertEquals("21 7E 23 05 01 01 01 02 1E EA 2F", hex(MapData2Supporter.getMapTbtBytes(e)));
        e.basicInfo.remainTime = secondsUntil(0);
        // Half past midnight goes out as 00 0C 1E, AM 12:30; checksum
        // 0xC7+0x01+0x01+0x00+0x0C+0x1E = 0xF3.
        assertEquals("21 7E 23 05 01 01 00 0C 1E F3 2F", hex(MapData2Supporter.getMapTbtBytes(e)));
    }

    @Test
    public void tollFeeOnlyNearATollGate() {
        MAIEventRG e = event();
        e.curHighwayInfo.remainDist = 6000;
        // At 6000 the distance shows as 70 17 and the fee bytes are zero; at 4000 with serviceType
        // 1 instead of 4 they are zero too, so both distance and service type decide whether the
        // fee is sent.
        assertEquals("21 7E 13 0A 70 17 00 00 00 00 00 00 64 00 A7 2F", hex(MapHighwayInfoSupporter.getMapHighwayInfoBytes(e)));
        e.curHighwayInfo.remainDist = 4000;
        e.curHighwayInfo.serviceType = 1;
        assertEquals("21 7E 13 0A A0 0F 00 00 00 00 00 00 64 00 CF 2F", hex(MapHighwayInfoSupporter.getMapHighwayInfoBytes(e)));
    }
}
