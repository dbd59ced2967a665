package com.soltavel.hud.dataprocess.basicsetupprocess;

import com.soltavel.hud.dataprocess.obdsetupprocess.HudObdSetupSuppoter;
import com.soltavel.hud.mvp.hudSettingsMVP.HudBasicSetupModel;
import com.ma.pontus.dataprocess.HudConstants;
import com.ma.pontus.util.Log;

/**
 * Builds and parses the basic setup frames. The request (0x01) has no payload; the HUD answers
 * with 0x02 and the app applies with 0x03, both with the same 11-byte payload: degree, brightness
 * auto, brightness manual, brightness offset, background image, distance unit, demo, enable
 * distance/fuel/temperature, its choice, enable DPF/mileage/driving time, its choice.
 */
public class HudBasicSetupSupporter
{
    private static String TAG = "HudBasicSetupSupporter";

    public static final int COMMAND_RESPONSE = 0x02;
    public static final int COMMAND_APPLY = 0x03;
    public static final int LEN_PAYLOAD = 11;

    public static final int INDEX_PAYLOAD_LEN = 3;
    public static final int INDEX_DEGREE = 4;
    public static final int INDEX_BRIGHTNESS_AUTO = 5;
    public static final int INDEX_BRIGHTNESS_MANUAL = 6;
    public static final int INDEX_BRIGHTNESS_OFFSET = 7;
    public static final int INDEX_IMAGE_BACKGROUND = 8;
    public static final int INDEX_DISTANCE_UNIT = 9;
    public static final int INDEX_DEMO = 10;
    public static final int INDEX_ENABLE_DISTANCE_OR_FUEL = 11;
    public static final int INDEX_DISTANCE_OR_FUEL_OR_TEMPERATURE = 12;
    public static final int INDEX_ENABLE_DPF = 13;
    public static final int INDEX_DPF_OR_MILEAGE_OR_DRIVING_TIME = 14;

    /**
     * The same request frame as HudObdSetupSuppoter.REQUEST_SETTING: the HUD answers it with the
     * basic setup and then the OBD setup.
     */
    public static byte[] getRequestBytes() {
        return HudObdSetupSuppoter.REQUEST_SETTING;
    }

    public static boolean isHudBasicSetupResponse(byte[] response) {
        if (!HudConstants.isFrameOf(response, COMMAND_RESPONSE)) {
            return false;
        }
        return response[INDEX_PAYLOAD_LEN] == LEN_PAYLOAD;
    }

    /**
     * Values are kept as the HUD reports them, except a choice outside 0 to 2, which the model
     * refuses, leaving its previous choice in place.
     */
    public static boolean toHudBasicSetupModel(HudBasicSetupModel model, byte[] response) {
        if (model == null) {
            Log.d(TAG, "toHudBasicSetupModel(): model == null");
            return false;
        }
        if (!isHudBasicSetupResponse(response)) {
            Log.d(TAG, "toHudBasicSetupModel(): not a basic setup response");
            return false;
        }

        model.setDegree(response[INDEX_DEGREE] & 0xFF);
        model.setBrightnessAuto(response[INDEX_BRIGHTNESS_AUTO] & 0xFF);
        model.setBrightnessManual(response[INDEX_BRIGHTNESS_MANUAL] & 0xFF);
        model.setBrightnessOffset(response[INDEX_BRIGHTNESS_OFFSET] & 0xFF);
        model.setImageBackground(response[INDEX_IMAGE_BACKGROUND] & 0xFF);
        model.setDistanceUnit(response[INDEX_DISTANCE_UNIT] & 0xFF);
        model.setDemo(response[INDEX_DEMO] & 0xFF);
        model.enableDistanceOrFuelOrTemperature(response[INDEX_ENABLE_DISTANCE_OR_FUEL] != 0);
        model.setDistanceOrFuelRemainingOrTemperature(response[INDEX_DISTANCE_OR_FUEL_OR_TEMPERATURE] & 0xFF);
        model.enableDPFOrMileageOrDrivingTime(response[INDEX_ENABLE_DPF] != 0);
        model.setDPFOrMileageOrDrivingTime(response[INDEX_DPF_OR_MILEAGE_OR_DRIVING_TIME] & 0xFF);

        return true;
    }

    /**
     * Takes the model, not the data, because the two enable flags live only in the model.
     */
    public static byte[] getApplyBytes(HudBasicSetupModel model) {
        if (model == null) {
            Log.d(TAG, "getApplyBytes(): model == null");
            return null;
        }

        byte[] payload = new byte[LEN_PAYLOAD];
        payload[INDEX_DEGREE - 4] = (byte) model.getDegree();
        payload[INDEX_BRIGHTNESS_AUTO - 4] = (byte) model.getBrightnessAuto();
        payload[INDEX_BRIGHTNESS_MANUAL - 4] = (byte) model.getBrightnessManual();
        payload[INDEX_BRIGHTNESS_OFFSET - 4] = (byte) model.getBrightnessOffset();
        payload[INDEX_IMAGE_BACKGROUND - 4] = (byte) model.getImageBackground();
        payload[INDEX_DISTANCE_UNIT - 4] = (byte) model.getDistanceUnit();
        payload[INDEX_DEMO - 4] = (byte) model.getDemo();
        payload[INDEX_ENABLE_DISTANCE_OR_FUEL - 4] = (byte) (model.isDistanceOrFuelOrTemperatureEnable() ? 1 : 0);
        payload[INDEX_DISTANCE_OR_FUEL_OR_TEMPERATURE - 4] = (byte) model.getDistanceOrFuelRemainingOrTemperature();
        payload[INDEX_ENABLE_DPF - 4] = (byte) (model.isDPFOrMileageOrDrivingTimeEnable() ? 1 : 0);
        payload[INDEX_DPF_OR_MILEAGE_OR_DRIVING_TIME - 4] = (byte) model.getDPFOrMileageOrDrivingTime();

        return HudConstants.buildFrame(COMMAND_APPLY, payload);
    }
}
