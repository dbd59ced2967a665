package com.soltavel.hud.waze;

/**
 * Converts the turn numbers that Waze sends into the HUD turn codes listed in WazeProtocol.
 */
public class TBTValue {

    /**
     * Waze instruction numbers follow the order of the HUD codes 0x00 to 0x14, so they pass
     * unchanged. Any other number gives TBT_PACKET_NAV_INSTR_NONE, which the HUD does not draw.
     */
    public static int getInstructionVal(int instruction) {
        if (instruction < 0 || instruction >= WazeProtocol.TBT_NAV_INSTR_COUNT) {
            return WazeProtocol.TBT_PACKET_NAV_INSTR_NONE;
        }
        return instruction;
    }

    /**
     * Roundabout exit n becomes 0x20 + n, e.g. exit 3 is 0x23. An exit below 0 or past exit 15
     * gives TBT_PACKET_NAV_INSTR_NONE.
     */
    public static int getRoundAbout(int exit) {
        int code = WazeProtocol.TBT_ROUNDABUT_ENTER_EXIT_0 + exit;
        if (exit < 0 || code >= WazeProtocol.TBT_DIR_MAX) {
            return WazeProtocol.TBT_PACKET_NAV_INSTR_NONE;
        }
        return code;
    }
}
