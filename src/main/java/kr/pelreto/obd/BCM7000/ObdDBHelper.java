package kr.pelreto.obd.BCM7000;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.File;

/**
 * Thin wrapper over an SQLite database file (the vehicle DB). The file set by setDbFileFullName
 * is shared by every helper that has no path of its own.
 */
public class ObdDBHelper {
	private static final String TAG = "ObdDBHelper";

	public enum SQLITEMODE {
		SQLITEMODE_READ,
		SQLITEMODE_WRITE
	}

	private static String sDbFileFullName = null;

	private String mPath = null;
	private SQLiteDatabase mDb = null;

	public ObdDBHelper() {
	}

	public ObdDBHelper(String path) {
		mPath = path;
	}

	public void setDbFileFullName(String path) {
		sDbFileFullName = path;
	}

	public String getDBFullPath() {
		return (mPath != null) ? mPath : sDbFileFullName;
	}

	public boolean OpenEx(SQLITEMODE mode) {
		return OpenEx(getDBFullPath(), mode);
	}

	/** Opens an existing database file; false when it is missing or not a database. */
	public boolean OpenEx(String path, SQLITEMODE mode) {
		CloseEx();
		if (path == null || !new File(path).isFile()) {
			Log.w(TAG, "OpenEx()::DB file not found - " + path);
			return false;
		}
		int flags = (mode == SQLITEMODE.SQLITEMODE_WRITE) ? SQLiteDatabase.OPEN_READWRITE : SQLiteDatabase.OPEN_READONLY;
		try {
			mDb = SQLiteDatabase.openDatabase(path, null, flags);
		} catch (SQLiteException e) {
			Log.e(TAG, "OpenEx()::" + e.getMessage());
			mDb = null;
		}
		return mDb != null;
	}

	public void CloseEx() {
		if (mDb != null) {
			mDb.close();
			mDb = null;
		}
	}

	/** Column col of the first row of sql; dflt when the DB is not open, the query fails or finds no row. */
	public String GetText(String sql, int col, String dflt) {
		String text = dflt;
		Cursor cursor = null;
		try {
			cursor = rawQuery(sql, null);
			if (cursor != null && cursor.moveToFirst()) {
				text = cursor.getString(col);
			}
		} catch (SQLiteException e) {
			Log.e(TAG, "GetText()::" + e.getMessage());
		} finally {
			if (cursor != null) cursor.close();
		}
		return text;
	}

	/** null when the DB is not open. */
	public Cursor rawQuery(String sql, String[] args) {
		if (mDb == null) return null;
		return mDb.rawQuery(sql, args);
	}

	/** true when sql finds at least one row. */
	public boolean checkDataResult(String sql) {
		boolean found = false;
		Cursor cursor = null;
		try {
			cursor = rawQuery(sql, null);
			found = cursor != null && cursor.getCount() > 0;
		} catch (SQLiteException e) {
			Log.e(TAG, "checkDataResult()::" + e.getMessage());
		} finally {
			if (cursor != null) cursor.close();
		}
		return found;
	}
}
