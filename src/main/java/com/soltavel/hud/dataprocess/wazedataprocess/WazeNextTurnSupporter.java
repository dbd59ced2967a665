package com.soltavel.hud.dataprocess.wazedataprocess;

import com.soltavel.hud.waze.TBTValue;
import com.ma.pontus.util.Log;

/**
 *
 *The next turn frame (0x50):
 * 1 byte payload, either a roundabout value or a turn instruction value
 */
public class WazeNextTurnSupporter {
    private static final String TAG = "WazeNextTurnSupporter";

    /* index: 0, len:1 */
    public static final int INDEX_HEADER = 0;

    /* index: 1, len:1 */
    public static final int INDEX_ID = 1;

    /* index: 2, len:1 */
    public static final int INDEX_COMMAND = 2;

    /* index: 3, len:1 */
    public static final int INDEX_DATA_LEN = 3;

    /* index: 4, len:1 -> turn value */
    public static final int INDEX_PAYLOAD = 4;

    /* index: 5, checksum */
    public static final int INDEX_CHECKSUM = 5;

    /* index: 6, len:1 */
    public static final int INDEX_TAIL = 6;

    public static final int HEADER = 0x21;
    public static final int ID = 0x7e;
    public static final int COMMAND = 0x50;
    public static final int LEN_PAYLOAD   = 1;
    public static final int TAIL = 0x2F;

    public static final int LEN_BYTES_APPLY = 7;

    /**
     * The payload is the converted value cut to its low 8 bits. The log line prints the
     * unconverted input.
     */
    public static byte[] getNextTurnBytes(int value, boolean isRoundAbout ) {
        Log.d(TAG, "getNextTurnBytes(): code = " + value);
        byte[] bytesNextTurn = new byte[LEN_BYTES_APPLY];
        bytesNextTurn[INDEX_HEADER] = (byte) HEADER;
        bytesNextTurn[INDEX_ID] = (byte) ID;
        bytesNextTurn[INDEX_COMMAND] = (byte) COMMAND;
        bytesNextTurn[INDEX_DATA_LEN] = (byte) LEN_PAYLOAD;
        // The isRoundAbout flag selects which TBTValue conversion fills the single payload byte.
        if (isRoundAbout) {
            bytesNextTurn[INDEX_PAYLOAD] = (byte)TBTValue.getRoundAbout(value);
        } else {
            bytesNextTurn[INDEX_PAYLOAD] = (byte)TBTValue.getInstructionVal(value);
        }

        // Wrapping byte sum of indices 0 to 4. For payload 0x03: 0x21+0x7E+0x50+0x01+0x03 = 0xF3.
        byte checkSum = 0;
        for (int i = 0; i < INDEX_CHECKSUM; i ++) {
            checkSum += bytesNextTurn[i];
        }
        bytesNextTurn[INDEX_CHECKSUM] = checkSum;//Checksum is byte sum of all preceding bytes, take the low8bits;
        bytesNextTurn[INDEX_TAIL] = (byte) TAIL;
        return bytesNextTurn;
    }
}
