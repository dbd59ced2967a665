/*
 * Loads an update image, either a file on storage or a bundled raw resource, into a static array
 * of chunks of at most MAXLEN_UPDATE_FILE_PAYLOAD bytes, and builds the framed packets that carry
 * it through a start, bin and end exchange. A read method fills the buffers, stores type and
 * version, and resets the chunk counter. getStartBytes then announces type, size and version, and
 * haveNextUploadBytes with getUploadBytes sends one chunk per call. The ack checks compare replies
 * against HudConstants frames. All state is static and shared, so each read replaces the previous
 * buffers, and progress and time estimates read the same counter.
 */
package com.ma.pontus.dataprocess.fileprocess;

import android.content.res.Resources;

import com.soltavel.hud.MainActivity;
import com.ma.pontus.R;
import com.ma.pontus.dataprocess.BytesDataProcessor;
import com.ma.pontus.dataprocess.HudConstants;
import com.ma.pontus.eventlisteners.BleListener;
import com.ma.pontus.util.Log;
import com.google.common.io.Closeables;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Holds no instance state; every member is static, so callers use the class directly.
 */
public class FileUploadSupporter {

    private static String TAG = FileUploadSupporter.class.getSimpleName();

    // for buffering
    private static int mFileSize = 0;
    /**
     * Number of full-size chunks in the loaded image.
     */
    private static int mQuotient = 0;
    /**
     * Size of the trailing partial chunk, or 0 when the size divides evenly; for raw resources it
     * may be rounded up to even.
     */
    private static int mRemainer = 0;
    /**
     * One row per outgoing bin packet, each row holding exactly that packet's payload bytes.
     */
    private static byte[][] mBufferArray = null;
    /**
     * Index of the next chunk getUploadBytes will send; it also equals the number of chunks
     * already sent, which the progress methods rely on.
     */
    private static int mCount = 0;
    /**
     * Fields 30 to 34 are copied into the start request. Only the six-argument reads and
     * readRawFile set mRes, and clearBuffers resets neither mType nor mRes.
     */
    private static byte mType;
    private static byte mMajor;
    private static byte mMinor;
    private static byte mRevision;
    private static byte mRes;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // protocol
    public static final int HEADER = 0x21;//'!';
    public static final int ID = 0x7e;//'~';
    public static final int COMMAND_UPDATE_FILE_START = 0x6;
    public static final int COMMAND_UPDATE_FILE_START_ACK = 0x7;
    public static final int COMMAND_UPDATE_FILE_BIN = 0x8;
    public static final int COMMAND_UPDATE_FILE_BIN_ACK = 0x9;
    public static final int COMMAND_UPDATE_FILE_END = 0xa;
    public static final int COMMAND_UPDATE_FILE_END_ACK = 0xb;
    public static final int TAIL = 0x2f;//'/';

    /**
     * Chunk size used when splitting the image; getStartBytes reports it to the device as either
     * the 14 or the 120 code.
     */
    public static int MAXLEN_UPDATE_FILE_PAYLOAD = 120;

    public static final int INDEX_HEADER = 0;
    public static final int INDEX_ID = 1;
    public static final int INDEX_COMMAND = 2;
    public static final int INDEX_DATA_LEN = 3;
    public static final int INDEX_PAYLOAD = 4;
    /**
     * The start request payload overlaps the generic payload index 4: type at 4, size at 5 to 8,
     * version at 9 to 12, payload-size code at 13, packets per round at 14, checksum at 15 and
     * tail at 16.
     */
    public static final int INDEX_TYPE_OF_UPDATE_FILE = 4;
    public static final int INDEX_FILE_SIZE = 5;
    public static final int INDEX_VERSION_MAJOR = 9;
    public static final int INDEX_VERSION_MINOR = 10;
    public static final int INDEX_VERSION_REVISTION = 11;
    public static final int INDEX_VERSION_RES = 12;
    public static final int INDEX_PAYLOAD_SIZE = 13;
    public static final int INDEX_PACKETS_EVERY_TIME = 14;
    public static final int INDEX_CHECKSUM_UPDATE_FILE_START = 15;
    public static final int INDEX_TAIL_UPDATE_FILE_START = 16;
    public static final int LEN_TYPE_OF_UPDATE_FILE = 1;
    public static final int LEN_FILE_SIZE = 4;
    public static final int LEN_VERSION_MAJOR = 1;
    public static final int LEN_VERSION_MINOR = 1;
    public static final int LEN_VERSION_REVISION = 1;
    // + res (1), payload size (1), packets every time (1)
    public static final int LEN_UPDATE_FILE_START_PAYLOAD
            = LEN_TYPE_OF_UPDATE_FILE + LEN_FILE_SIZE + 
            LEN_VERSION_MAJOR + LEN_VERSION_MINOR + 
            LEN_VERSION_REVISION + 1 + 1 + 1;
    /**
     * 17 bytes in total: four framing bytes, the 11-byte payload summed above, then checksum and
     * tail.
     */
    public static final int LEN_UPDATE_FILE_START_REQUEST
            = INDEX_TAIL_UPDATE_FILE_START + 1;
    /**
     * Codes written at INDEX_PAYLOAD_SIZE to tell the device which chunk size to expect.
     */
    public static final int PAYLOAD_SIZE_14 = 0;
    public static final int PAYLOAD_SIZE_120 = 1;

    // start ack
    public static final int INDEX_CHECKSUM_UPDATE_FILE_START_ACK = 4;
    public static final int INDEX_TAIL_UPDATE_FILE_START_ACK = 5;
    public static final int LEN_UPDATE_FILE_START_ACK_PAYLOAD = 0;
    /**
     * The start ack carries no payload, so its checksum sits right after the four framing bytes.
     */
    public static final int LEN_UPDATE_FILE_START_ACK_RESPONSE = 6;

    // bin ack
    public static final int LEN_UPDATE_FILE_ACK_PAYLOAD = 0;
    public static final int INDEX_CHECKSUM_UPDATE_FILE_BIN_ACK = 4;
    public static final int INDEX_TAIL_UPDATE_FILE_BIN_ACK = 5;
    public static final int LEN_UPDATE_FILE_BIN_ACK_RESPONSE = 6;

    // end request
    public static final int LEN_UPDATE_FILE_END_PAYLOAD = 0;
    public static final int INDEX_CHECKSUM_UPDATE_FILE_END = 4;
    public static final int INDEX_TAIL_UPDATE_FILE_END = 5;
    public static final int LEN_UPDATE_FILE_END_REQUEST = 6;

    // end ack
    public static final int LEN_UPDATE_FILE_END_ACK_PAYLOAD = 0;
    /**
     * The end ack carries a one-byte result at index 4, read by getUpdateResult, which pushes the
     * checksum to 5, the tail to 6 and the length to 7.
     */
    public static final int INDEX_CHECKSUM_UPDATE_FILE_END_ACK = 5;
    public static final int INDEX_TAIL_UPDATE_FILE_END_ACK = 6;
    public static final int LEN_UPDATE_FILE_END_ACK_RESPONSE = 7;


    /**
     * Values for the type byte of the start request.
     */
    public static final int TYPE_HUDMICOM = 0;
    public static final int TYPE_MICOM_NOR_IMAGE = 1;
    public static final int TYPE_OBDII_FW = 2;
    public static final int TYPE_OBDII_DB_FPB = 3;
    public static final int TYPE_MCAN = 4;

    /**
     * Reports 0 while nothing is loaded, rather than a counter left over from an earlier upload.
     */
    public static int getCount() {
        if (mBufferArray == null) {
            Log.d(TAG, "getCount(): mBufferArray == null");
            return 0;
        }
        return mCount;
    }

    /**
     * The image is read before any metadata is assigned, so the version fields change only when
     * the read succeeds. mCount is reset so the upload restarts at the first chunk. mRes keeps
     * whatever an earlier read stored.
     */
    public static boolean readFile(File file, byte type, byte major, byte minor, byte revision) {

        if (file == null) {

            Log.d(TAG, "readFile(): file == null");
            return false;
        }
        if (file.canRead() == false) {

            Log.d(TAG, "readFile(): cannot read file");
            return false;
        }
        if (readFileToBuffer(file)) {

            mType = type;

            mMajor = major;
            mMinor = minor;
            mRevision = revision;

            mCount = 0;
            return true;
        } else {

            Log.d(TAG, "readFile(): !readFileToBuffer(file)");
            return false;
        }
    }

    /**
     * Same as the five-argument overload, but also stores the res byte sent at INDEX_VERSION_RES.
     */
    public static boolean readFile(File file, byte type, byte major, byte minor, byte revision, byte res) {

        if (file == null) {

            Log.d(TAG, "readFile(): file == null");
            return false;
        }
        if (file.canRead() == false) {

            Log.d(TAG, "readFile(): cannot read file");
            return false;
        }
        if (readFileToBuffer(file)) {

            mType = type;

            mMajor = major;
            mMinor = minor;
            mRevision = revision;
            mRes = res;

            mCount = 0;
            return true;
        } else {

            Log.d(TAG, "readFile(): !readFileToBuffer(file)");
            return false;
        }
    }

    /**
     * Splits the file into rows. A 250-byte file with 120-byte chunks gives quotient 2 and
     * remainder 10, so three rows of 120, 120 and 10. A 240-byte file gives two rows of 120. An
     * empty file gives zero rows, which areBuffersEmpty treats as empty.
     */
    private static boolean readFileToBuffer(File file) {

        FileInputStream fileInputStream = null;
        BufferedInputStream bufferedInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            bufferedInputStream = new BufferedInputStream(fileInputStream);
        } catch (Exception e) {
            Log.d(TAG, "readFileToBuffer(): cannot open file to read");
            return false;
        }
        mFileSize = (int) file.length();
        mQuotient = (int) (file.length() / MAXLEN_UPDATE_FILE_PAYLOAD);
        mRemainer = (int) (file.length() % MAXLEN_UPDATE_FILE_PAYLOAD);

        if (mRemainer != 0) {
            mBufferArray = new byte[mQuotient + 1][];
            for (int i = 0; i < mBufferArray.length - 1; i++) {
                mBufferArray[i] = new byte[MAXLEN_UPDATE_FILE_PAYLOAD];
            }
            mBufferArray[mBufferArray.length - 1] = new byte[mRemainer];
        } else {
            mBufferArray = new byte[mQuotient][MAXLEN_UPDATE_FILE_PAYLOAD];
        }

        try {

            // Each read fills one row in file order, so row i holds bytes i*120 onward.
            for (int i = 0; i < mBufferArray.length; i++) {
                bufferedInputStream.read(mBufferArray[i]);
            }
            bufferedInputStream.close();
            return true;

        } catch (Exception e) {

            Log.d(TAG, "readFileToBuffer(): failed to read");
            Closeables.closeQuietly(bufferedInputStream);
            return false;
        }
    }

    /**
     * Takes the version fields from a parsed VersionInfo and loads the bundled MICOM image.
     */
    public static boolean readMicomFirmwareFile(RawFileCheckingSupporter.VersionInfo version)
    {
        return readMicomFirmwareFile(version.major, version.minor, version.revision, version.res);
    }

    public static boolean readMicomFirmwareFile(byte major, byte minor, byte revision, byte res)
    {
        return readRawFile(R.raw.micom_v_1_0_0_0,
                (byte) TYPE_HUDMICOM, major, minor, revision, res);
    }

    /**
     * Same delegation for the bundled OBD firmware resource.
     */
    public static boolean readObdFirmwareFile(RawFileCheckingSupporter.VersionInfo version)
    {
        return readObdFirmwareFile(version.major, version.minor, version.revision, version.res);
    }

    public static boolean readObdFirmwareFile(byte major, byte minor, byte revision, byte res)
    {
        return FileUploadSupporter.readRawFile(R.raw.bcm_real_7_7_3_48,
                (byte) TYPE_OBDII_FW, major, minor, revision, res);
    }

    /**
     * The last folder file that loaded successfully, returned by getInstalledObdFirmwareFile;
     * clearBuffers does not reset it.
     */
    private static File sObdFwFileInFolder = null;
    /**
     * The version bytes come from the file name: parseObdVersionInfoInFolder fills a fresh
     * VersionInfo, and those bytes go into the start request.
     */
    public static boolean readObdFirmwareFileInFolder(File obdFirmwareFile)
    {
        if (obdFirmwareFile == null) {

            Log.d(TAG, "readObdFirmwareFileInFolder(): obdFirmwareFile == null");
            return false;
        }
        RawFileCheckingSupporter.VersionInfo version = new RawFileCheckingSupporter.VersionInfo();
        RawFileCheckingSupporter.parseObdVersionInfoInFolder(obdFirmwareFile.getName(), version);
        boolean result = readFile(
                obdFirmwareFile,
                (byte)TYPE_OBDII_FW, version.major,
                version.minor, version.revision, version.res);
        if (result) {
            sObdFwFileInFolder = obdFirmwareFile;
        }

        return result;
    }

    public static boolean readMcanFile(RawFileCheckingSupporter.VersionInfo version)
    {
        return readMcanFile(version.major, version.minor, version.revision);
    }

    /**
     * The MCAN image has no res byte, so 0 is stored.
     */
    public static boolean readMcanFile(byte major, byte minor, byte revision)
    {
        return readRawFile(R.raw.mcan_real_2_0_2,
                (byte)TYPE_MCAN,
                major,
                minor, revision, (byte)0x00);
    }

    /**
     * Loads a resource with odd-length padding turned on, then stores metadata and resets the
     * counter just as readFile does.
     */
    public static boolean readRawFile(int resId, byte type, byte major, byte minor, byte revision, byte res)
    {
        if (readRawFileToBuffer(resId, true)) {

            mType = type;

            mMajor = major;
            mMinor = minor;
            mRevision = revision;
            mRes = res;

            mCount = 0;
            return true;
        } else {

            Log.d(TAG, "readRawFile(): !readFileToBuffer(file)");
            return false;
        }
    }

    /**
     * Needs MainActivity.sContext to be set, because it opens the resource through that context's
     * Resources.
     */
    private static boolean readRawFileToBuffer(int resId, boolean padToEven) {

        InputStream inputStream;
        Resources resources = MainActivity.sContext.getResources();
        inputStream = resources.openRawResource(resId);

        if (inputStream == null) {
            Log.d(TAG, "readRawFileToBuffer(): inputStream == null");
            return false;
        }

        int fileLength;
        try {
            // available() is taken as the whole resource length, and the chunk layout is built
            // from it.
            fileLength = inputStream.available();
        } catch (IOException e) {
            Log.d(TAG, "readRawFileToBuffer(): IO exception");
            Closeables.closeQuietly(inputStream);
            return false;
        }

        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);

        mFileSize = fileLength;
        mQuotient = fileLength / MAXLEN_UPDATE_FILE_PAYLOAD;
        mRemainer = fileLength % MAXLEN_UPDATE_FILE_PAYLOAD;
        // pad an odd remainder to an even length
        if (padToEven) {
            // With 245 bytes, quotient is 2 and remainder 5, which becomes 6. The last row is then
            // 6 bytes; the read fills 5 and the extra byte stays zero from array creation.
            // mFileSize keeps 245, so the start request reports the unpadded size.
            if (mRemainer % 2 != 0) {
                mRemainer++;
            }
        }

        if (mRemainer != 0) {
            mBufferArray = new byte[mQuotient + 1][];
            for (int i = 0; i < mBufferArray.length - 1; i++) {
                mBufferArray[i] = new byte[MAXLEN_UPDATE_FILE_PAYLOAD];
            }
            mBufferArray[mBufferArray.length - 1] = new byte[mRemainer];
        } else {
            mBufferArray = new byte[mQuotient][MAXLEN_UPDATE_FILE_PAYLOAD];
        }

        try {

            for (int i = 0; i < mBufferArray.length; i++) {
                bufferedInputStream.read(mBufferArray[i]);
            }
            bufferedInputStream.close();
            return true;

        } catch (Exception e) {

            Log.d(TAG, "readRawFileToBuffer(): failed to read");
            Closeables.closeQuietly(bufferedInputStream);
            return false;
        }
    }

    /**
     * Drops the image and counters. After this, haveNextUploadBytes and getUploadBytes report
     * nothing to send and getPercentOfProgress returns 0.
     */
    public static void clearBuffers() {

        mBufferArray = null;
        mCount = 0;
        mFileSize = 0;
        mRemainer = 0;
        mQuotient = 0;
        mMajor = 0;
        mMinor = 0;
        mRevision = 0;

    }

    public static boolean areBuffersEmpty() {
        if (mBufferArray == null || mBufferArray.length == 0) {
            return true;
        }
        return false;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // start request
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static byte[] getStartBytes() {
        // Builds the 17-byte start frame from the fields stored by the last read, so a read must
        // come first or the size and version are zero.
        byte[] bytes = new byte[LEN_UPDATE_FILE_START_REQUEST];

        // header
        bytes[INDEX_HEADER] = HEADER;
        // id
        bytes[INDEX_ID] = ID;
        // command
        bytes[INDEX_COMMAND] = COMMAND_UPDATE_FILE_START;
        // datalen
        bytes[INDEX_DATA_LEN] = LEN_UPDATE_FILE_START_PAYLOAD;
        // type
        bytes[INDEX_TYPE_OF_UPDATE_FILE] = mType;
        // file size
        bytes[INDEX_FILE_SIZE] = (byte) (mFileSize & 0x000000ff);
        // The size goes out little-endian. For 245 (0xF5) the bytes are F5 00 00 00. The byte
        // casts keep only the low eight bits of each shifted value.
        bytes[INDEX_FILE_SIZE + 1] = (byte) ((mFileSize & 0x0000ff00) >> 8);
        bytes[INDEX_FILE_SIZE + 2] = (byte) ((mFileSize & 0x00ff0000) >> 16);
        bytes[INDEX_FILE_SIZE + 3] = (byte) ((mFileSize & 0xff000000) >> 24);
        // major
        bytes[INDEX_VERSION_MAJOR] = mMajor;
        // minor
        bytes[INDEX_VERSION_MINOR] = mMinor;
        // revision
        bytes[INDEX_VERSION_REVISTION] = mRevision;
        // res
        bytes[INDEX_VERSION_RES] = mRes;
        // payload size

        if (MAXLEN_UPDATE_FILE_PAYLOAD == 14) {

            // Any chunk size other than 14 is reported as the 120 code.
            bytes[INDEX_PAYLOAD_SIZE] = PAYLOAD_SIZE_14;
        } else {

            bytes[INDEX_PAYLOAD_SIZE] = PAYLOAD_SIZE_120;
        }
        // packets every time
        bytes[INDEX_PACKETS_EVERY_TIME] = (byte) BleListener.PACKETS_EVERY_TIME;
        // checksum
        byte checksum = 0;
        // The checksum is the byte sum of indices 0 to 14, wrapping modulo 256 as byte overflow
        // discards carries.
        for (int i = 0; i < INDEX_CHECKSUM_UPDATE_FILE_START; i++) {
            checksum += bytes[i];
        }
        bytes[INDEX_CHECKSUM_UPDATE_FILE_START] = checksum;
        // tail
        bytes[INDEX_TAIL_UPDATE_FILE_START] = TAIL;

        Log.d(TAG, "getStartBytes(): " + BytesDataProcessor.toHexString(bytes));

        return bytes;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // upload request
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static boolean haveNextUploadBytes() {
        // Stays true while mCount is below the row count; after the last chunk it returns false.
        if (areBuffersEmpty()) {
            Log.d(TAG, "haveNextUploadBytes(): buffers are empty");
            return false;
        }
        if (mCount < mBufferArray.length) {

            return true;
        } else {
            Log.d(TAG, "haveNextUploadBytes(): No");
            return false;
        }
    }

    /**
     * Frames the chunk at mCount as four framing bytes, the payload, then checksum and tail, for a
     * length of the payload plus 6. A 10-byte last chunk gives a 16-byte frame with the checksum
     * at 14 and the tail at 15.
     */
    public static byte[] getUploadBytes() {

        if (areBuffersEmpty()) {
            Log.d(TAG, "getUploadBytes(): buffers are empty");
            return null;
        }
        if (mCount < mBufferArray.length) {

            byte[] src = mBufferArray[mCount];

            byte[] dst = new byte[src.length + LEN_UPDATE_FILE_ACK_PAYLOAD + 6];

            dst[INDEX_HEADER] = HEADER;
            dst[INDEX_ID] = ID;
            dst[INDEX_COMMAND] = COMMAND_UPDATE_FILE_BIN;
            dst[INDEX_DATA_LEN] = (byte) src.length;

            for (int i = 0; i < dst[INDEX_DATA_LEN]; i++) {
                dst[INDEX_PAYLOAD + i] = mBufferArray[mCount][i];
            }
            // Here the checksum follows the payload instead of sitting at a fixed index.
            int checksumIndex =
                    INDEX_PAYLOAD + dst[INDEX_DATA_LEN];
            {
                byte checksum = 0;
                // As in the start frame, the checksum sums every byte before it, framing bytes
                // included.
                for (int i = 0; i < checksumIndex; i++) {
                    checksum += dst[i];
                }
                dst[checksumIndex] = checksum;
            }
            int tailIndex =
                    checksumIndex + 1;
            dst[tailIndex] = TAIL;

            // The counter advances only after a frame is built, so the next call sends the next
            // row and the progress methods count this chunk as sent.
            mCount++;

            return dst;

        } else {
            Log.d(TAG, "getUploadBytes(): Over");
            // Calling past the end rewinds the counter to 0, after which haveNextUploadBytes
            // reports chunks available again.
            mCount = 0;
            return null;
        }
    }

    /**
     * The end request is a fixed frame from HudConstants, since it carries no per-upload data.
     */
    public static byte[] getEndBytes() {
        return HudConstants.REQUEST_END_UPDATE;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // response

    public static byte[] getStartAckBytes() {
        return HudConstants.RESPONSE_UPDATE_FILE_START_ACK;
    }

    public static byte[] getUploadAckBytes() {
        return HudConstants.RESPONSE_UPDATE_FILE_ACK;
    }

    public static byte[] getEndAckBytes() {
        return HudConstants.RESPONSE_UPDATE_FILE_END_ACK;
    }

    /**
     * Accepts any reply of at least 6 bytes whose leading bytes equal the expected start ack
     * frame; bytes after that prefix are ignored.
     */
    public static boolean isStartAckBytes(byte[] bytes) {

        if (bytes == null) {
            Log.d(TAG, "isStartAckBytes(): bytes == null");
            return false;
        }
        if (bytes.length < LEN_UPDATE_FILE_START_ACK_RESPONSE) {
            return false;
        }
        for (int i = 0; i < HudConstants.RESPONSE_UPDATE_FILE_START_ACK.length; i++) {
            if (bytes[i] != HudConstants.RESPONSE_UPDATE_FILE_START_ACK[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same prefix match as isStartAckBytes, against the per-chunk ack frame.
     */
    public static boolean isUpdateAckBytes(byte[] bytes) {

        if (bytes == null) {
            Log.d(TAG, "isStartAckBytes(): bytes == null");
            return false;
        }
        if (bytes.length < LEN_UPDATE_FILE_BIN_ACK_RESPONSE) {
            return false;
        }
        for (int i = 0; i < HudConstants.RESPONSE_UPDATE_FILE_ACK.length; i++) {
            if (bytes[i] != HudConstants.RESPONSE_UPDATE_FILE_ACK[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * The end ack has a variable result byte, so instead of comparing a fixed frame it checks the
     * three framing bytes and then the checksum at index 5.
     */
    public static boolean isEndAckBytes(byte[] bytes) {

        if (bytes == null) {
            Log.d(TAG, "isStartAckBytes(): bytes == null");
            return false;
        }
        if (bytes.length < LEN_UPDATE_FILE_END_ACK_RESPONSE) {
            return false;
        }
        if (bytes[INDEX_HEADER] == HEADER
                && bytes[INDEX_ID] == ID
                && bytes[INDEX_COMMAND] == COMMAND_UPDATE_FILE_END_ACK) {

            if (BytesDataProcessor.isChecksumCorrect(bytes, INDEX_CHECKSUM_UPDATE_FILE_END_ACK)) {
                return true;
            }else{
            	return false;
            }
        }
        return false;
    }

    /**
     * Returns the result byte at index 4 with no checks, so bytes must hold at least five
     * elements; passing isEndAckBytes first guarantees seven.
     */
    public static byte getUpdateResult(byte[] bytes) {

        return bytes[INDEX_PAYLOAD];
    }

    public static int getPercentOfProgress() {
        if (mBufferArray == null) {
            Log.d(TAG, "mBufferArray == null");
            return 0;
        }
        if (mCount >= mBufferArray.length) {
            return 100;
        }
        // Integer division truncates: with 3 chunks and 1 sent, this gives 33.
        return (mCount * 100) / mBufferArray.length;  
    }

    // upload rate used for the time estimates
    public static final int BYTES_PER_SEC = 736;

    public static int getProgress() {

        return mCount;
    }

    /**
     * Whole seconds at the fixed rate, truncated; a 245-byte image gives 0.
     */
    public static int getTotalTime() {
        return mFileSize / BYTES_PER_SEC;
    }

    /**
     * Estimates the bytes left from the number of chunks sent. For a 1000-byte image after 2
     * chunks: 1000 - 240 = 760, and 760 / 736 = 1. Once the sent chunks cover the size, the result
     * is 0.
     */
    public static int getRemainTime() {
        return ((mCount * MAXLEN_UPDATE_FILE_PAYLOAD < mFileSize)
                ? (mFileSize - mCount * MAXLEN_UPDATE_FILE_PAYLOAD)
                : (0)) / BYTES_PER_SEC;
    }

    public static File getInstalledObdFirmwareFile() {
        return sObdFwFileInFolder;
    }
}
