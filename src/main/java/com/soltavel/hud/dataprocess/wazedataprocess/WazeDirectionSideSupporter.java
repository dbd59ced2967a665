package com.soltavel.hud.dataprocess.wazedataprocess;

/**
 *This class only handles direction side
 *A side of 0 is right; any other value is left.
 */
public class WazeDirectionSideSupporter {
    private static final String TAG = "WazeDirectionSideSupporter";

    /**
     * Any nonzero side, negatives included, selects left. The shared constant array is returned,
     * so callers must not modify it.
     */
    public static byte[] getDirectionSideBytes(int side) {
        if (side == 0) {
            return DIRECTION_SIDE_RIGHT;
        }
        return DIRECTION_SIDE_LEFT;
    }

    /**
     * The sixth byte is the checksum of the first five, e.g. 0x21+0x7E+0x55+0x01+0x00 = 0xF5.
     */
    public static final byte[] DIRECTION_SIDE_RIGHT = {0x21, 0x7E, 0x55, 0x01, 0x00, (byte)0xF5, 0x2F};
    public static final byte[] DIRECTION_SIDE_LEFT = {0x21, 0x7E, 0x55, 0x01, 0x01, (byte)0xF6, 0x2F};
}
