package kr.pelreto.obd.BCM7000;

/**
 * Holds the module directory: the library's work folder, where the .fbp file and the environment
 * file are written.
 */
public class ObdCore {
	private static String sModuleDirectory = null;

	public static String getModuleDirectory() {
		return sModuleDirectory;
	}

	static void setModuleDirectory(String dir) {
		sModuleDirectory = dir;
	}
}
