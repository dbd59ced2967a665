/*
 * Builds the version request that carries the app's version, then checks and decodes the matching
 * 20-byte response into HudVersionInfoData. getRequestBytes writes into one shared static array
 * and recomputes its checksum, so every caller gets the same array object and a later call
 * overwrites what an earlier caller holds. isHudVersionInfoResponse checks length, header, id,
 * payload length, command and checksum. toHudVersionInfoData repeats those checks except the
 * checksum and then copies the payload as unsigned values. A caller that needs checksum validation
 * must call isHudVersionInfoResponse before decoding.
 */
package com.soltavel.hud.dataprocess.versionprocess;

import com.soltavel.hud.util.Support;
import com.ma.pontus.dataprocess.BytesDataProcessor;
import com.ma.pontus.util.Log;

/*
* Response packet structure
* Header, ID, Command, Payload length,
* Micom major, minor, revision, res,
* Micom NOR major, minor, revision,
* Unique ID major, minor, revision, res,
* BLE major, minor, revision,
* Checksum, Tail
* */

public class HudVersionInfoSupporter {

    private static String TAG = "HudBasicSetupSupporter";

    public static final int HEADER = 0x21;
    public static final int ID = 0x7E;
    public static final int COMMAND_RESPONSE = 0x05;
    public static final int TAIL = 0x2F;

    /**
     * Fixed framing: header at 0, id at 1, command at 2 and payload length at 3, with the payload
     * starting at 4.
     */
    public static final int INDEX_HEADER = 0;
    public static final int INDEX_ID = 1;
    public static final int INDEX_COMMAND = 2;
    public static final int INDEX_PAYLOAD_LEN = 3;
    /**
     * Payload fields are offsets from the length byte: Micom 4..7, NOR 8..10, unique ID 11..14,
     * BLE 15..17, checksum 18 and tail 19.
     */
    public static final int INDEX_HUDMICOM_MAJOR = INDEX_PAYLOAD_LEN + 1;
    public static final int INDEX_HUDMICOM_MINOR = INDEX_PAYLOAD_LEN + 2;
    public static final int INDEX_HUDMICOM_REVISION = INDEX_PAYLOAD_LEN + 3;
    public static final int INDEX_HUDMICOM_RES = INDEX_PAYLOAD_LEN + 4;
    public static final int INDEX_HUDMICOMNOR_MAJOR = INDEX_PAYLOAD_LEN + 5;
    public static final int INDEX_HUDMICOMNOR_MINOR = INDEX_PAYLOAD_LEN + 6;
    public static final int INDEX_HUDMICOMNOR_REVISION = INDEX_PAYLOAD_LEN + 7;
    public static final int INDEX_UNIQUEID_MAJOR = INDEX_PAYLOAD_LEN + 8;
    public static final int INDEX_UNIQUEID_MINOR = INDEX_PAYLOAD_LEN + 9;
    public static final int INDEX_UNIQUEID_REVISION = INDEX_PAYLOAD_LEN + 10;
    public static final int INDEX_UNIQUEID_RES = INDEX_PAYLOAD_LEN + 11;
    public static final int INDEX_BLE_MAJOR = INDEX_PAYLOAD_LEN + 12;
    public static final int INDEX_BLE_MINOR = INDEX_PAYLOAD_LEN + 13;
    public static final int INDEX_BLE_REVISION = INDEX_PAYLOAD_LEN + 14;
    public static final int INDEX_RESPONSE_CHECKSUM = INDEX_PAYLOAD_LEN + 15;
    public static final int INDEX_RESPONSE_TAIL = INDEX_PAYLOAD_LEN + 16;
    public static final int LEN_RESPONSE_PAYLOAD = 14;
    /**
     * 14 payload bytes plus 6 framing bytes (header, id, command, length, checksum, tail) gives
     * 20, so the tail at index 19 is the last byte.
     */
    public static final int LEN_RESPONSE_PACKET = LEN_RESPONSE_PAYLOAD + 6;

    /**
     * Request layout: phone version at 4..7, checksum at 8 and tail at 9.
     */
    public static final int INDEX_PHONE_VERSION_MAJOR = 4;
    public static final int INDEX_PHONE_VERSION_MINOR = 5;
    public static final int INDEX_PHONE_VERSION_REVISION = 6;
    public static final int INDEX_PHONE_VERSION_RES = 7;
    public static final int INDEX_REQUEST_CHECKSUM = 8;

    /**
     * '!' and '/' are 0x21 and 0x2F, the same values as HEADER and TAIL. Command 0x04 carries a
     * payload length of 4, and getRequestBytes overwrites the zero bytes at 4..8. The array is
     * public, static and mutable.
     */
    public static final byte[] REQUEST_VERSION =
            { '!', (byte) 0x7E, 0x04, 0x04, 0, 0, 0, 0, 0, '/' };

    public static byte[] getRequestBytes() {

        Support.AppVersion appVersion = Support.getAppVersion();

        byte cksm = 0;

        // The byte cast keeps only the low 8 bits, so an app version part of 300 is sent as 44.
        REQUEST_VERSION[INDEX_PHONE_VERSION_MAJOR] = (byte) appVersion.mMajor;
        REQUEST_VERSION[INDEX_PHONE_VERSION_MINOR] = (byte) appVersion.mMinor;
        REQUEST_VERSION[INDEX_PHONE_VERSION_REVISION] = (byte) appVersion.mRevision;
        REQUEST_VERSION[INDEX_PHONE_VERSION_RES] = (byte) 0x00;

        // checksum is the byte sum of all preceding bytes
        for (int i = 0; i < INDEX_REQUEST_CHECKSUM; i++) {
            // Byte addition wraps modulo 256. For example, the header bytes sum to
            // 0x21+0x7E+0x04+0x04 = 0xA7, and version 1.2.3 brings the total to 0xAD.
            cksm += REQUEST_VERSION[i];
        }
        REQUEST_VERSION[INDEX_REQUEST_CHECKSUM] = cksm;

        // Returns the shared array itself, so its contents change on the next call.
        return REQUEST_VERSION;
    }

    public static boolean isHudVersionInfoResponse(byte[] bytes) {

        if (bytes == null) {
            Log.d(TAG, "isHudVersionInfoResponse(): bytes == null");
            return false;
        }

        // Rejecting short arrays first keeps the fixed-index reads below, up to the checksum at
        // 18, in bounds. Longer arrays pass, and their extra bytes are ignored.
        if (bytes.length < LEN_RESPONSE_PACKET) return false;

        // The array bytes are signed, but 0x21 and 0x7E are below 0x80, so comparing them to the
        // int constants needs no masking.
        if (bytes[INDEX_HEADER] != HEADER) return false;
        if (bytes[INDEX_ID] != ID) return false;

        // The length byte must be exactly 14.
        if (bytes[INDEX_PAYLOAD_LEN] != LEN_RESPONSE_PAYLOAD) return false;
        if (bytes[INDEX_COMMAND] != COMMAND_RESPONSE) return false; // COMMAND RESPONSE TYPE

        // The checksum position is passed so BytesDataProcessor can verify the byte at index 18.
        if (!BytesDataProcessor.isChecksumCorrect(
                bytes, INDEX_RESPONSE_CHECKSUM)) return false;

        return true;
    }

    public static boolean toHudVersionInfoData(
            HudVersionInfoData data, byte[] bytes) {

        // Returns false without touching data when any check fails. The checksum is not verified
        // here.
        if (data == null) {
            Log.d(TAG, "toHudVersionInfoData(): data == null");
            return false;
        }
        if (bytes == null) {
            Log.d(TAG, "toHudVersionInfoData(): bytes == null");
            return false;
        }

        if (bytes.length < LEN_RESPONSE_PACKET) return false;

        if (bytes[INDEX_HEADER] != HEADER) return false;
        if (bytes[INDEX_ID] != ID) return false;

        if (bytes[INDEX_PAYLOAD_LEN] != LEN_RESPONSE_PAYLOAD) return false;
        if (bytes[INDEX_COMMAND] != COMMAND_RESPONSE) return false; // COMMAND RESPONSE TYPE

        // Masking with 0xFF turns a signed byte into 0..255, e.g. the byte 0xC8 (-56) becomes 200.
        data.setMicomVersion(
                bytes[INDEX_HUDMICOM_MAJOR] & 0xFF,
                bytes[INDEX_HUDMICOM_MINOR] & 0xFF,
                bytes[INDEX_HUDMICOM_REVISION] & 0xFF,
                bytes[INDEX_HUDMICOM_RES] & 0xFF
        );

        data.setMicomNorVersion(
                bytes[INDEX_HUDMICOMNOR_MAJOR] & 0xFF,
                bytes[INDEX_HUDMICOMNOR_MINOR] & 0xFF,
                bytes[INDEX_HUDMICOMNOR_REVISION] & 0xFF
        );

        data.setUniqueId(
                bytes[INDEX_UNIQUEID_MAJOR] & 0xFF,
                bytes[INDEX_UNIQUEID_MINOR] & 0xFF,
                bytes[INDEX_UNIQUEID_REVISION] & 0xFF,
                bytes[INDEX_UNIQUEID_RES] & 0xFF
        );

        data.setBleVersion(
                bytes[INDEX_BLE_MAJOR] & 0xFF,
                bytes[INDEX_BLE_MINOR] & 0xFF,
                bytes[INDEX_BLE_REVISION] & 0xFF
        );

        data.setUniqueId(
                bytes[INDEX_UNIQUEID_MAJOR] & 0xFF,
                bytes[INDEX_UNIQUEID_MINOR] & 0xFF,
                bytes[INDEX_UNIQUEID_REVISION] & 0xFF,
                bytes[INDEX_UNIQUEID_RES] & 0xFF
        );

        data.setBleVersion(
                bytes[INDEX_BLE_MAJOR] & 0xFF,
                bytes[INDEX_BLE_MINOR] & 0xFF,
                bytes[INDEX_BLE_REVISION] & 0xFF
        );

        return true;
    }

    public static boolean isVersionEvailable(HudVersionInfoData versionInfo) {
        return true;
    }

}
