package kr.pelreto.obd;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import com.ma.pontus.obdSupport.BPIOBDInterfaceImpl;

import kr.pelreto.obd.BCM7000.ObdCore;
import kr.pelreto.obd.BCM7000.ObdDBHelper;
import kr.pelreto.obd.BCM7000.ObdManager;
import kr.pelreto.obd.BCM7000.ObdPreference;

/** Test setup for the OBD library: fresh singletons and the shipped car DB in a folder. */
public final class ObdTestSupport {
	public static final String DB_ASSET = "database/vehicle_FBP_MMX_01111234En_Kobd.db3";

	/** The library keeps its state in statics, which outlive one test. */
	public static void resetSingletons() throws Exception {
		clear(ObdMonitor.class, "mInstance");
		clear(BPIOBDInterfaceImpl.class, "mInstance");
		clear(ObdManager.class, "mInstance");
		clear(ObdPreference.class, "mInstance");
		clear(ObdDBHelper.class, "sDbFileFullName");
		clear(ObdCore.class, "sModuleDirectory");
	}

	/** Copies the asset DB into dir, as Support.setupOBD does at app start; returns its path. */
	public static String copyDb(Context context, File dir) throws Exception {
		File db = new File(dir, new File(DB_ASSET).getName());
		try (InputStream in = context.getAssets().open(DB_ASSET)) {
			Files.copy(in, db.toPath());
		}
		return db.getPath();
	}

	private static void clear(Class<?> cls, String name) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, null);
	}

	private ObdTestSupport() {
	}
}
