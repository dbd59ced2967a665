package com.ma.pontus.dataprocess;

/**
 * Fixed frames of the HUD protocol and the command ids of the variable ones. Every frame is
 * '!' '~' command, payload length, payload, checksum (byte sum of everything before it) and '/'.
 * The arrays are shared: callers must not change them.
 */
public class HudConstants {

    private HudConstants() {

    }

    public static final int HEADER = 0x21;
    public static final int ID = 0x7E;
    public static final int TAIL = 0x2F;

    // command ids of the frames built or checked elsewhere (basic setup: HudBasicSetupSupporter)
    public static final int COMMAND_UNIQUEID_RESPONSE = 0x15;      // answer to REQUEST_UNIQUEID
    public static final int COMMAND_DTC_INFORMATION = 0x19;        // answers to REQUEST_DTC
    public static final int COMMAND_DTC_ACK = 0x1A;                // [frame index]
    public static final int COMMAND_PHONE_CALL = 0x60;             // [state, number...], no answer

    // reset, no answer
    public static final byte[] REQUEST_TO_RESET = {0x21, 0x7E, 0x10, 0x00, (byte)0xAF, 0x2F};

    // GPS fix state [1 fixed / 0 not], no answer
    public static final byte[] REQUEST_GPS_FIXED = {0x21, 0x7E, 0x11, 0x01, 0x01, (byte)0xB2, 0x2F};
    public static final byte[] REQUEST_GPS_NONFIXED = {0x21, 0x7E, 0x11, 0x01, 0x00, (byte)0xB1, 0x2F};

    // unique id -> 0x15; car code -> 0x17; failure codes -> 0x19 frames
    public static final byte[] REQUEST_UNIQUEID = {0x21, 0x7E, 0x14, 0x00, (byte)0xB3, 0x2F};

    public static final byte[] REQUEST_CARCODE = {0x21, 0x7E, 0x16, 0x00, (byte)0xB5, 0x2F};

    public static final byte[] REQUEST_DTC = {0x21, 0x7E, 0x18, 0x00, (byte)0xB7, 0x2F};

    // HUD notices (0x1C) sent before it drops the link: ACC off, power off
    public static final byte[] RESPONSE_ACC_OFF = {0x21, 0x7E, 0x1C, 0x01, 0x01, (byte)0xBD, 0x2F};
    public static final byte[] RESPONSE_POWER_OFF = {0x21, 0x7E, 0x1C, 0x01, 0x02, (byte)0xBE, 0x2F};

    // file upload: start 0x06 -> 0x07, each chunk batch 0x08 -> 0x09, end 0x0A -> 0x0B [result]
    public static final byte[] REQUEST_END_UPDATE = {0x21, 0x7E, 0x0A, 0x00, (byte)0xA9, 0x2F};
    public static final byte[] RESPONSE_UPDATE_FILE_START_ACK = {0x21, 0x7E, 0x07, 0x00, (byte)0xA6, 0x2F};
    public static final byte[] RESPONSE_UPDATE_FILE_ACK = {0x21, 0x7E, 0x09, 0x00, (byte)0xA8, 0x2F};
    /**
     * An end ack with result 1. The result byte at index 4 varies, so the app checks the end ack
     * by its framing only.
     */
    public static final byte[] RESPONSE_UPDATE_FILE_END_ACK = {0x21, 0x7E, 0x0B, 0x01, 0x01, (byte)0xAC, 0x2F};

    // OBD log saving: after the start ack every notification is raw log data until the stop ack
    public static final byte[] REQUEST_LOGSAVE_START = {0x21, 0x7E, 0x30, 0x00, (byte)0xCF, 0x2F};
    public static final byte[] RESPONSE_LOGSAVE_START_ACK = {0x21, 0x7E, 0x31, 0x00, (byte)0xD0, 0x2F};
    public static final byte[] REQUEST_LOGSAVE_STOP = {0x21, 0x7E, 0x32, 0x00, (byte)0xD1, 0x2F};
    public static final byte[] RESPONSE_LOGSAVE_STOP_ACK = {0x21, 0x7E, 0x33, 0x00, (byte)0xD2, 0x2F};

    // update log: start 0x40 -> 0x41 [length LE32]; each 0x42 -> 0x43 [content] or 0x44 at the end
    public static final byte[] REQUEST_UPDATE_LOG_START = {0x21, 0x7E, 0x40, 0x00, (byte)0xDF, 0x2F};
    public static final byte[] REQUEST_UPDATE_LOG = {0x21, 0x7E, 0x42, 0x00, (byte)0xE1, 0x2F};

    /**
     * Frames a payload: header, id, command, length, payload, checksum and tail.
     */
    public static byte[] buildFrame(int command, byte[] payload) {
        int payloadLen = payload == null ? 0 : payload.length;
        byte[] bytes = new byte[payloadLen + 6];
        bytes[0] = HEADER;
        bytes[1] = ID;
        bytes[2] = (byte) command;
        bytes[3] = (byte) payloadLen;
        for (int i = 0; i < payloadLen; i++) {
            bytes[4 + i] = payload[i];
        }
        byte checksum = 0;
        for (int i = 0; i < payloadLen + 4; i++) {
            checksum += bytes[i];
        }
        bytes[payloadLen + 4] = checksum;
        bytes[payloadLen + 5] = TAIL;
        return bytes;
    }

    /**
     * True when the bytes are a whole frame of the command: header, id, command, a length that
     * matches the size, checksum and tail.
     */
    public static boolean isFrameOf(byte[] bytes, int command) {
        if (bytes == null || bytes.length < 6) {
            return false;
        }
        if (bytes[0] != HEADER || bytes[1] != ID || bytes[2] != (byte) command) {
            return false;
        }
        int payloadLen = bytes[3];
        if (payloadLen < 0 || bytes.length < payloadLen + 6) {
            return false;
        }
        if (!BytesDataProcessor.isChecksumCorrect(bytes, payloadLen + 4)) {
            return false;
        }
        return bytes[payloadLen + 5] == TAIL;
    }
}
