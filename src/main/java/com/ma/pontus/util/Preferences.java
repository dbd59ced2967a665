/*
 * Wraps one named private SharedPreferences file, with a single Editor created up front and reused
 * by every write. storeValue picks the put method from the value's runtime type and commits
 * synchronously, and the getters read values back with fixed or caller-given defaults. Doubles are
 * kept as their 64-bit pattern in a long slot, so write and read them only through storeValue and
 * getDoubleValue.
 */
package com.ma.pontus.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class Preferences {
    private final SharedPreferences mPref;
    private final SharedPreferences.Editor mEditor;

    public Preferences(Context context, String preferenceName) {
        mPref = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        mEditor = mPref.edit();
    }

    /**
     * SharedPreferences holds registered listeners only weakly, so the caller must keep its own
     * reference for callbacks to keep arriving.
     */
    public Preferences(Context context, String preferenceName, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        mPref = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        mPref.registerOnSharedPreferenceChangeListener(listener);
        mEditor = mPref.edit();
    }

    public void clearPreferences() {
        if((mPref != null) && (mEditor != null)) {
            mEditor.clear();
            mEditor.commit();
        }
    }

    public void removePreferences(String key) {
        if((mPref != null) && (mEditor != null)) {
            mEditor.remove(key);
            mEditor.commit();
        }
    }

    /**
     * At most one branch matches, since the types are distinct. A null or any other type stores
     * nothing, yet commit still runs and its result is returned. Storing 1.5 as a Double puts its
     * raw bits in a long, so getLongValue on that key returns those bits rather than 1.
     */
    public boolean storeValue(String key, Object value) {
        if (value instanceof String) {
            mEditor.putString(key, (String) value);
        }
        if (value instanceof Integer) {
            mEditor.putInt(key, (Integer) value);
        }
        if (value instanceof Float) {
            mEditor.putFloat(key, (Float) value);
        }
        if (value instanceof Double) {
            mEditor.putLong(key, Double.doubleToRawLongBits((Double) value));
        }
        if (value instanceof Boolean) {
            mEditor.putBoolean(key, (Boolean) value);
        }
        if (value instanceof Long) {
            mEditor.putLong(key, (Long) value);
        }
        return mEditor.commit();
    }

    /**
     * Reading a key with a getter of a different type than it was stored with throws
     * ClassCastException, for example getIntValue on a key written as a Long.
     */
    public int getIntValue(String key) {
        return mPref.getInt(key, -1);
    }

    public int getIntValue(String key, int defaultValue) {
        return mPref.getInt(key, defaultValue);
    }

    public double getDoubleValue(String key) {
        return Double.longBitsToDouble(mPref.getLong(key, Double.doubleToLongBits(0.0f)));
    }

    public double getDoubleValue(String key, double defaultValue) {
        return Double.longBitsToDouble(mPref.getLong(key, Double.doubleToLongBits(defaultValue)));
    }

    public long getLongValue(String key) {
        return mPref.getLong(key, 0);
    }

    public long getLongValue(String key, long defaultValue) {
        return mPref.getLong(key, defaultValue);
    }

    public boolean getBooleanValue(String key) {
        return mPref.getBoolean(key, false);
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        return mPref.getBoolean(key, defaultValue);
    }

    public String getStringValue(String key) {
        return mPref.getString(key, null);
    }

    public String getStringValue(String key, String defaultValue) {
        return mPref.getString(key, defaultValue);
    }

}
