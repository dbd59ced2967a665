package kr.pelreto.obd.BCM7000;

/**
 * Build identity of the library.
 */
public class ObdLibVersion {
	// vendor 4096 runs the monitor on a 50 ms tick
	private static final int TARGET_VENDOR_ID = 4096;

	public static int getTargetVendorID() {
		return TARGET_VENDOR_ID;
	}
}
