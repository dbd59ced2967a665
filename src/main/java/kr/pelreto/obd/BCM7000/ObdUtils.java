package kr.pelreto.obd.BCM7000;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Word and byte helpers in the style of the device firmware, and small thread helpers.
 */
public class ObdUtils {
	private static final String TAG = "ObdUtils";

	public static void Sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Logs the callers of the current method, up to depth frames. */
	public static void printStack(int depth) {
		StackTraceElement[] st = Thread.currentThread().getStackTrace();
		// 0 is getStackTrace, 1 is this method, 2 the method that asks
		for (int i = 3; i < st.length && i < 3 + depth; i++) {
			Log.d(TAG, "  at " + st[i]);
		}
	}

	public static short HIWORD(int value) {
		return (short) ((value >>> 16) & 0xffff);
	}

	public static short LOWORD(int value) {
		return (short) (value & 0xffff);
	}

	public static byte HIBYTE(short value) {
		return (byte) ((value >> 8) & 0xff);
	}

	public static byte LOBYTE(short value) {
		return (byte) (value & 0xff);
	}

	/** Low byte of lo and of hi as a 16-bit word: MAKEWORD(0x34, 0x12) is 0x1234. */
	public static int MAKEWORD(int lo, int hi) {
		return (lo & 0xff) | ((hi & 0xff) << 8);
	}

	/** Low word of lo and of hi as an int: MAKEINT(21, 4) is 0x00040015. */
	public static int MAKEINT(int lo, int hi) {
		return (lo & 0xffff) | (hi << 16);
	}

	public static void IntToBytes(int value, byte[] out, int offset, ByteOrder order) {
		ByteBuffer.wrap(out, offset, 4).order(order).putInt(value);
	}

	public static void IntToShorts(int value, short[] out, int offset, ByteOrder order) {
		if (order == ByteOrder.BIG_ENDIAN) {
			out[offset] = HIWORD(value);
			out[offset + 1] = LOWORD(value);
		} else {
			out[offset] = LOWORD(value);
			out[offset + 1] = HIWORD(value);
		}
	}
}
