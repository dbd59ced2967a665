/*
 * Converts Waze's turn number and roundabout flag into a HUD 0x50 frame with a one-byte payload,
 * checked here as hex strings.
 */
package com.soltavel.hud.dataprocess.wazedataprocess;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Waze turn and roundabout-exit numbers turned into the HUD next-turn frame 0x50 through TBTValue. */
@RunWith(RobolectricTestRunner.class)
public class WazeNextTurnSupporterTest {

    private static String frame(int value, boolean isRoundAbout) {
        StringBuilder s = new StringBuilder();
        for (byte b : WazeNextTurnSupporter.getNextTurnBytes(value, isRoundAbout)) {
            s.append(s.length() == 0 ? "" : " ").append(String.format("%02X", b));
        }
        return s.toString();
    }

    @Test
    public void instructionsAndExitsBecomeHudCodes() {
        // Plain turns keep their number, so 20 becomes 0x14. Roundabout exits add 0x20, so 3
        // becomes 0x23. The checksum is 0xF0 plus the code, for example 0xF1 for code 0x01.
        assertEquals("21 7E 50 01 01 F1 2F", frame(1, false));
        assertEquals("21 7E 50 01 14 04 2F", frame(20, false));
        assertEquals("21 7E 50 01 23 13 2F", frame(3, true));
        assertEquals("21 7E 50 01 2F 1F 2F", frame(15, true));
    }

    @Test
    public void numbersOutOfRangeAreNotDrawn() {
        // 21 and -1 as turns, and 16 and -1 as exits, all become code 0x00 with checksum 0xF0.
        assertEquals("21 7E 50 01 00 F0 2F", frame(21, false));
        assertEquals("21 7E 50 01 00 F0 2F", frame(-1, false));
        assertEquals("21 7E 50 01 00 F0 2F", frame(16, true));
        assertEquals("21 7E 50 01 00 F0 2F", frame(-1, true));
    }
}
