/*
 * Reassembles framed packets from BLE response chunks in one static byte buffer. input appends
 * each chunk. getFirstValidPacketInBuffer then checks the bytes at the front and takes one of
 * three paths: it returns one complete packet and shifts the rest forward, returns null to wait
 * for more bytes, or drops everything when the front is not a valid frame. A frame is '!' then
 * '~', an unchecked byte at index 2, a payload length at index 3, the payload, a checksum byte and
 * a '/' tail.
 */
package com.ma.pontus.dataprocess;

import com.ma.pontus.util.Log;

public class BleDataResponsePreProcessor {
    private static final String TAG	= BleDataResponsePreProcessor.class.getSimpleName();

    /**
     * Index of the last filled byte; -1 means empty, so the number of bytes held is this value
     * plus one.
     */
    private static int sMaxAvailableIndex = -1;
    private static final int MAX_BUFFER_SIZE = 100;
    /**
     * Packets always start at index 0 because each removal shifts the remaining bytes down.
     */
    private static byte[] sBuffer = new byte[MAX_BUFFER_SIZE];

    private static final int FIRST_PACKET_LEN_IS_UNKNOWN = -1;
    private static final int FIRST_PAYLOAD_LEN_IS_INVALID = -1;

    private static final int FIRST_PACKET_IS_VALID = 0;
    private static final int FIRST_PACKET_IS_WRONG = 1;
    private static final int FIRST_PACKET_IS_NOT_ENOUGH = 2;
    private static final int FIRST_PACKET_NO_BYTE = 3;

    /**
     * Empties the buffer by resetting the index; the old bytes stay in the array but are ignored.
     */
    public static void reinit() {
        sMaxAvailableIndex = -1;
    }

    public static void input(byte[] rawReponse) {
        if (rawReponse == null) {
            Log.d(TAG, "input: rawReponse == null");
            return;
        }

        for (int i = 0; i < rawReponse.length; i++) {
            sMaxAvailableIndex++;
            // The buffer keeps at most 99 bytes. Reaching index 99 discards everything held,
            // including bytes of this chunk already copied, and the rest of the chunk is skipped.
            if (sMaxAvailableIndex >= MAX_BUFFER_SIZE-1) {
                Log.d(TAG, "input: sMaxAvailableIndex == MAX_BUFFER_SIZE");
                reinit();
                return;
            }
            sBuffer[sMaxAvailableIndex] = rawReponse[i];
        }
    }

    public static byte[] getFirstValidPacketInBuffer() {
        // A wrong front clears the whole buffer, since no search for a later '!' is tried; too few
        // bytes, or none, leave the buffer as it is.
        switch (checkFirstValidPacketInBuffer()) {
            case FIRST_PACKET_IS_WRONG:
                reinit();
                return null;
            case FIRST_PACKET_IS_NOT_ENOUGH:
                return null;
            case FIRST_PACKET_IS_VALID:
                break;
            case FIRST_PACKET_NO_BYTE:
                return null;
        }

        // Example: with 15 bytes held and a payload length of 4, the packet is 10 bytes; it is
        // copied out and the 5 bytes after it move to the front.
        int firstPacketLength = getFirstPacketLength();
        byte[] response = getBytesInBuffer(firstPacketLength);
        removeBytesInBuffer(firstPacketLength);

        return response;
    }

    private static int checkFirstValidPacketInBuffer() {
        if (sMaxAvailableIndex < 0) {
            return FIRST_PACKET_NO_BYTE;
        }
        if (sBuffer[0] != '!') {
            Log.d(TAG, "checkFirstValidPacketInBuffer: wrong header!.");
            return FIRST_PACKET_IS_WRONG;
        }
        // Each field is checked as soon as its byte has arrived, so a bad header is rejected
        // before the whole frame is in.
        if (sMaxAvailableIndex < 1) {
            return FIRST_PACKET_IS_NOT_ENOUGH;
        }
        if (sBuffer[1] != '~') {
            Log.d(TAG, "checkFirstValidPacketInBuffer: wrong ID!");
            return FIRST_PACKET_IS_WRONG;
        }
        if (sMaxAvailableIndex < 3) {
            return FIRST_PACKET_IS_NOT_ENOUGH;
        }
        // A negative length byte is rejected here, which also keeps it from matching the -1
        // invalid marker later.
        if (sBuffer[3] < 0) {
            Log.d(TAG, "checkFirstValidPacketInBuffer: wrong payload length!");
            return FIRST_PACKET_IS_WRONG;
        }

        int firstPacketLength = getFirstPacketLength();
        if (firstPacketLength == FIRST_PACKET_LEN_IS_UNKNOWN) {
            return FIRST_PACKET_IS_NOT_ENOUGH;
        }
        if (firstPacketLength > getNumOfValidBytesInBuffer()) {
            return FIRST_PACKET_IS_NOT_ENOUGH;
        }

        // The checksum sits just before the tail: with payload length 0 the packet is 6 bytes, the
        // checksum is at index 4 and the tail at index 5.
        int checkSumIndex = firstPacketLength-2;
        if (!BytesDataProcessor.isChecksumCorrect(sBuffer, checkSumIndex)) {
            Log.d(TAG, "checkFirstValidPacketInBuffer: wrong checksum!");
            return FIRST_PACKET_IS_WRONG;
        }

        int tailIndex = firstPacketLength-1;
        if (sBuffer[tailIndex] != '/') {
            Log.d(TAG, "checkFirstValidPacketInBuffer: wrong tail!");
            return FIRST_PACKET_IS_WRONG;
        }

        return FIRST_PACKET_IS_VALID;
    }

    private static byte[] getBytesInBuffer(int length) {
        // Null when fewer than length bytes are held; callers reach this only after the length has
        // been checked.
        if (length-1 > sMaxAvailableIndex) {
            Log.d(TAG, "getBytesInBuffer: length - 1 > sMaxAvailableIndex");
            return null;
        }

        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = sBuffer[i];
        }

        return bytes;
    }

    private static void removeBytesInBuffer(int length) {
        // Asking to remove more bytes than are held empties the buffer.
        if (length-1 > sMaxAvailableIndex) {
            Log.d(TAG, "removeBytesInBuffer: length - 1 > sMaxAvailableIndex");
            sMaxAvailableIndex = -1;
            return;
        }

        int bytesToMove = getNumOfValidBytesInBuffer()-length;
        for (int i = 0; i < bytesToMove; i++) {
            sBuffer[i] = sBuffer[length+i];
        }
        sMaxAvailableIndex -= length;
    }

    private static int getNumOfValidBytesInBuffer() {
        return sMaxAvailableIndex + 1;
    }

    private static boolean areFourBeginBytesValid(byte[] bytes) {
        if (bytes == null) {
            Log.d(TAG, "areFourBeginBytesValid: bytes == null");
            return false;
        } else if (bytes.length < 4) {
            Log.d(TAG, "areFourBeginBytesValid: bytes.length < 4");
            return false;
        }

        return bytes[0] == '!' && bytes[1] == '~';
    }

    private static int getPayloadLen(byte[] bytes) {
        if (bytes == null) {
            Log.d(TAG, "getPayloadLen: bytes == null");
            return FIRST_PAYLOAD_LEN_IS_INVALID;
        } else if (bytes.length <= 3) {
            return FIRST_PAYLOAD_LEN_IS_INVALID;
        }

        return bytes[3];
    }

    private static int getFirstPayloadLengthInBuffer() {
        if (sMaxAvailableIndex < 3) {
            return FIRST_PAYLOAD_LEN_IS_INVALID;
        }

        return getPayloadLen(sBuffer);
    }

    /**
     * Returns the unknown marker until at least four bytes are held.
     */
    private static int getFirstPacketLength() {
        int ret = getFirstPayloadLengthInBuffer();
        if (ret == FIRST_PAYLOAD_LEN_IS_INVALID) {
            return FIRST_PACKET_LEN_IS_UNKNOWN;
        } else {
            // payload plus the six framing bytes (four leading, checksum and tail)
            ret += 6;
            return ret;
        }
    }

}
