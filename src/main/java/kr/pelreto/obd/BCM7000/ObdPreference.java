package kr.pelreto.obd.BCM7000;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;
import java.util.Properties;

/**
 * The library's environment variables (the chosen car), kept in ENV_FILE_NAME in the module
 * directory, or in the directory given to getInstance.
 */
public class ObdPreference {
	private static final String TAG = "ObdPreference";
	public static final String ENV_FILE_NAME = "ObdEnv.properties";

	private static ObdPreference mInstance = null;

	private final Properties mValues = new Properties();
	private String mDir = null;
	private String mLoadedDir = null;

	private ObdPreference() {
	}

	public static synchronized ObdPreference getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ObdPreference();
		}
		// the module directory may be set after the first call
		if (mInstance.mDir == null && !Objects.equals(mInstance.mLoadedDir, ObdCore.getModuleDirectory())) {
			mInstance.load(ObdCore.getModuleDirectory());
		}
		return mInstance;
	}

	/** Reads the environment file of dir, which is then also where it is saved. */
	public static synchronized ObdPreference getInstance(Context context, String dir) {
		getInstance(context);
		mInstance.mDir = dir;
		mInstance.load(dir);
		return mInstance;
	}

	static File getEnvFile(String dir) {
		return (dir == null) ? null : new File(dir, ENV_FILE_NAME);
	}

	private void load(String dir) {
		mLoadedDir = dir;
		File file = getEnvFile(dir);
		if (file == null || !file.isFile()) return;
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			mValues.clear();
			mValues.load(in);
		} catch (IOException e) {
			Log.e(TAG, "load()::" + e.getMessage());
		} finally {
			if (in != null) try { in.close(); } catch (IOException e) { }
		}
	}

	public synchronized void putPreference(String key, String value) {
		if (key == null) return;
		if (value == null) mValues.remove(key);
		else mValues.setProperty(key, value);
	}

	public synchronized void putPreference(String key, boolean value) {
		putPreference(key, String.valueOf(value));
	}

	/** "" when the key is not set. */
	public synchronized String getPreferenceString(String key) {
		return mValues.getProperty(key, "");
	}

	public synchronized boolean getPreferenceBoolean(String key) {
		return Boolean.parseBoolean(mValues.getProperty(key, "false"));
	}

	/** Writes the values to the environment file; false when there is no directory or it fails. */
	public synchronized boolean saveSharedPreferencesToFile() {
		File file = getEnvFile(mDir != null ? mDir : ObdCore.getModuleDirectory());
		if (file == null) {
			Log.w(TAG, "saveSharedPreferencesToFile()::module directory not set.");
			return false;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			mValues.store(out, "OBD environment");
			return true;
		} catch (IOException e) {
			Log.e(TAG, "saveSharedPreferencesToFile()::" + e.getMessage());
			return false;
		} finally {
			if (out != null) try { out.close(); } catch (IOException e) { }
		}
	}
}
