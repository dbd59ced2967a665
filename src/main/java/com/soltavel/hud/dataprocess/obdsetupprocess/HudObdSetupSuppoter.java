package com.soltavel.hud.dataprocess.obdsetupprocess;

import com.soltavel.hud.mvp.homeSubViewMVP.HudVersionInfoModel;
import com.ma.pontus.dataprocess.BytesDataProcessor;
import com.ma.pontus.util.Log;
import com.ma.pontus.util.VersionChecker;

public class HudObdSetupSuppoter
{
    private static String TAG = "HudObdSetupSuppoter";

    public static final int HEADER = 0x21;
    public static final int ID = 0x7E;
    public static final int TAIL = 0x2F;
    public static final int COMMAND_RESPONSE = 0x20;
    public static final int COMMAND_APPLY = 0x22;
    public static final int LEN_REQUEST_PAYLOAD = 0;
    public static final int LEN_APPLY_PAYLOAD = 5;
    public static final int LEN_APPLY_PAYLOAD_0_1_9_2 = 8;
    public static final int LEN_ENGINE_DISPLACEMENT = 2;

    public static final int INDEX_HEADER = 0;
    public static final int INDEX_ID = 1;
    public static final int INDEX_COMMAND = 2;
    public static final int INDEX_PAYLOAD_LEN = 3;
    public static final int INDEX_SPEED_CORRECTION = 4;
    public static final int INDEX_FUEL_CONSUMPTION_CORRECTION = 5;
    public static final int INDEX_BATTERY_CHANGE_RATE = 6;
    public static final int INDEX_AVERAGE_MILEAGE = 7;
    public static final int INDEX_HUD_AUTO_START = 8;
    public static final int INDEX_FUEL_TANK_CAPACITY = 9;
    public static final int INDEX_ENGINE_DISPLACEMENT = 10;

    /**
     * A fixed request frame with command 0x01 and payload length 0. getRequestBytes hands out this
     * same array each time, so writing into it changes later requests.
     */
    public static final byte[] REQUEST_SETTING = {0x21, 0x7E, 0x01, 0x00, (byte)0xA0, 0x2F};

    public static byte[] getRequestBytes() {
        return REQUEST_SETTING;
    }

    /**
     * The frame length, the payload length byte and the checksum range each come from their own
     * version check, so the firmware version must not change while one frame is built. Returns
     * null for null data.
     */
    public static byte[] getApplyBytes(HudObdSetupData data) {
        if (data == null) {
            Log.d(TAG, "getApplyBytes(): data == null");
            return null;
        }

        byte[] bytes = allocateApplyBytes();

        setApplyBytes(bytes, data);

        setChecksumAndTailForApplyBytes(bytes);

        return bytes;
    }

    private static byte[] allocateApplyBytes() {
        if (VersionChecker.compareGeneralVersions(HudVersionInfoModel.getInstance().getMicomVersion(), "0.1.9.2") >= 0) {
            return allocateApplyBytesFrom0_1_9_2();
        }

        return allocateApplyBytesBelow0_1_9_2();
    }

    /**
     * Four leading bytes, five payload bytes, checksum and tail give 11 bytes.
     */
    private static byte[] allocateApplyBytesBelow0_1_9_2() {
        int len = 4 + LEN_APPLY_PAYLOAD + 2;
        return new byte[len];
    }

    /**
     * 4 + 8 + 2 gives 14 bytes.
     */
    private static byte[] allocateApplyBytesFrom0_1_9_2() {
        int len = 4 + LEN_APPLY_PAYLOAD_0_1_9_2 + 2;
        return new byte[len];
    }

    private static void setApplyBytes(byte[] bytes, HudObdSetupData data) {
        set4FirstBytesToApplyBytes(bytes);

        if (VersionChecker.compareGeneralVersions(HudVersionInfoModel.getInstance().getMicomVersion(), "0.1.9.2") >= 0) {
            setApplyBytesFrom0_1_9_2(bytes, data);
        }
        else {
            setApplyBytesFrom0_0_1_1(bytes, data);
        }

        setApplyBytesFrom0_0_1_1(bytes, data);
    }

    private static void set4FirstBytesToApplyBytes(byte[] bytes) {
        bytes[INDEX_HEADER] = HEADER;
        bytes[INDEX_ID] = ID;
        bytes[INDEX_COMMAND] =  COMMAND_APPLY;
        bytes[INDEX_PAYLOAD_LEN] = (byte)getPayloadLen();
    }

    private static int getPayloadLen() {
        if (VersionChecker.compareGeneralVersions(HudVersionInfoModel.getInstance().getMicomVersion(), "0.1.9.2") >= 0) {
            return LEN_APPLY_PAYLOAD_0_1_9_2;
        }

        return LEN_APPLY_PAYLOAD;
    }

    private static void setApplyBytesFrom0_0_1_1(byte[] bytes, HudObdSetupData data) {
        bytes[INDEX_SPEED_CORRECTION] = (byte)data.getSpeedCorrection();
        bytes[INDEX_FUEL_CONSUMPTION_CORRECTION] = (byte)data.getFuelConsumptionCorrection();
        bytes[INDEX_BATTERY_CHANGE_RATE] = (byte)data.getBatteryChangeRate();
        bytes[INDEX_AVERAGE_MILEAGE] = (byte)data.getAverageMileage();
        bytes[INDEX_HUD_AUTO_START] = (byte)data.getHudAutoStart();
    }

    /**
     * Writes indexes 4 to 11, so it needs the 14-byte array.
     */
    private static void setApplyBytesFrom0_1_9_2(byte[] bytes, HudObdSetupData data) {
        setApplyBytesFrom0_0_1_1(bytes, data);

        bytes[INDEX_FUEL_TANK_CAPACITY] = (byte)data.getFuelTankCapacity();

        // Little-endian: 1598 (0x063E) puts 0x3E at index 10 and 0x06 at index 11; bits above 16
        // are dropped.
        int engineDisplacement = data.getEngineDisplacement();
        bytes[INDEX_ENGINE_DISPLACEMENT] = (byte)(engineDisplacement & 0x00FF);
        bytes[INDEX_ENGINE_DISPLACEMENT + 1] = (byte)((engineDisplacement >> (0x08)) & 0x00FF);
    }

    // The checksum is the byte sum of the header and payload; the tail follows it.
    private static void setChecksumAndTailForApplyBytes(byte[] bytes) {
        // The byte sum wraps modulo 256. The loop leaves i at 4 + payloadLen, so the short frame
        // gets its checksum at index 9 and tail at 10, and the long frame gets them at 12 and 13.
        // These are the last two slots allocated in each case.
        int payloadLen = 0;
        if (VersionChecker.compareGeneralVersions(HudVersionInfoModel.getInstance().getMicomVersion(), "0.1.9.2") >= 0) {
            payloadLen = LEN_APPLY_PAYLOAD_0_1_9_2;
        }

        else {
            payloadLen = LEN_APPLY_PAYLOAD;
        }
        final int INDEX_START_TO_GET_CHECKSUM = 4;
        int i = 0;

        byte checksum = 0x00;

        for (i = 0; i < INDEX_START_TO_GET_CHECKSUM + payloadLen; i++) {
            checksum += bytes[i];
        }

        bytes[i++] = checksum;
        bytes[i] = TAIL;
    }

    /**
     * The payload length byte decides how long the frame must be: with 8, the array needs at least
     * 14 bytes and the checksum is checked at index 12. The command must be 0x20, and longer
     * arrays also pass.
     */
    public static boolean isHudObdSetupResponse(byte[] response) {
        if (response == null) {
            Log.d(TAG, "isHudObdSetupResponse(): bytes == null");
            return false;
        }

        if (response.length < 4) {
            return false;
        }

        // Read as a signed byte.
        int payloadLen = response[INDEX_PAYLOAD_LEN];

        if (response.length < (4 + payloadLen + 2)) {
            return false;
        }

        if ((response[INDEX_HEADER] != HEADER)
                || (response[INDEX_ID] != ID)
                || (response[INDEX_COMMAND] != COMMAND_RESPONSE)) {
            return false;
        }

        if (!BytesDataProcessor.isChecksumCorrect(response, 4 + payloadLen)) {
            return false;
        }

        return true;
    }

    /**
     * Picks the parser by the same version rule used for building apply frames.
     */
    public static boolean toHudObdSetupData(HudObdSetupData data, byte[] response) {
        if (VersionChecker.compareGeneralVersions(HudVersionInfoModel.getInstance().getMicomVersion(), "0.1.9.2") >= 0) {
            return toHudObdSetupDataFrom0_1_9_2(data, response);
        }

        return toHudObdSetupDataBelow0_1_9_2(data, response);
    }

    /**
     * Checks framing but not the checksum, which only isHudObdSetupResponse verifies. Reading
     * indexes 4 to 8 needs at least nine bytes.
     */
    public static boolean toHudObdSetupDataBelow0_1_9_2(HudObdSetupData data, byte[] response) {
        if (data == null) {
            Log.d(TAG, "toHudObdSetupDataBelow0_1_9_2(): data == null");
            return false;
        }

        if (response == null) {
            Log.d(TAG, "toHudObdSetupDataBelow0_1_9_2(): bytes == null");
            return false;
        }

        if (response.length < INDEX_PAYLOAD_LEN + 1) {
            Log.d(TAG, "toHudObdSetupDataBelow0_1_9_2(): response.length < INDEX_PAYLOAD_LEN + 1");
            return false;
        }

        // Compares the array length with the payload length value itself, not with the full frame
        // length.
        if (response.length < response[INDEX_PAYLOAD_LEN]) {
            Log.d(TAG, "toHudObdSetupDataBelow0_1_9_2(): response.length < response[INDEX_PAYLOAD_LEN");
            return false;
        }

        if ((response[INDEX_HEADER] != HEADER)
                || (response[INDEX_ID] != ID)
                || (response[INDEX_COMMAND] != COMMAND_RESPONSE)) {
            return false;
        }

        // The setters' results are ignored. An out-of-range byte such as speed 200 leaves the old
        // value in data, while this method still returns true.
        data.setSpeedCorrection(response[INDEX_SPEED_CORRECTION] & 0x00FF);
        data.setFuelConsumptionCorrection(response[INDEX_FUEL_CONSUMPTION_CORRECTION] & 0x00FF);
        data.setBatteryChangeRate(response[INDEX_BATTERY_CHANGE_RATE] & 0x00FF);
        data.setAverageMileage(response[INDEX_AVERAGE_MILEAGE] & 0x00FF);
        data.setHudAutoStart(response[INDEX_HUD_AUTO_START] & 0x00FF);

        return true;
    }

    /**
     * Also reads indexes 9 to 11, so the response must hold at least 12 bytes.
     */
    public static boolean toHudObdSetupDataFrom0_1_9_2(HudObdSetupData data, byte[] response) {
        if (!toHudObdSetupDataBelow0_1_9_2(data, response)) {
            return false;
        }

        data.setFuelTankCapacity(response[INDEX_FUEL_TANK_CAPACITY] & 0x00FF);

        int engineDisplacement = response[INDEX_ENGINE_DISPLACEMENT] & 0x00FF;
        // Masking after the shift discards sign extension: high byte 0x86 is -122, shifts to
        // 0xFFFF8600, and 0xFF00 keeps 0x8600.
        engineDisplacement |= (response[INDEX_ENGINE_DISPLACEMENT + 1] << 0x08) & 0xFF00;
        data.setEngineDisplacement(engineDisplacement);

        return true;
    }
}
