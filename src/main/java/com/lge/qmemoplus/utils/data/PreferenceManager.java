/*
 * Wraps one SharedPreferences file behind typed getters and setters; the file is named by the
 * namespace, which defaults to the package name. Every call reopens the file through
 * getSharedPref, so no state beyond the context and the name is kept. putData and remove write
 * with apply, which updates memory at once and writes to disk in the background. commitData and
 * the UsingCommit variants write synchronously with commit and discard its success result.
 */
package com.lge.qmemoplus.utils.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Set;

public class PreferenceManager {

    private static final String PREFERENCES = "com.lge.qmemoplus";

    private Context mContext;
    private String mNamespace = PREFERENCES;

    public PreferenceManager(Context context) {
        this.mContext = context;
    }

    /**
     * Lets callers use a separate preferences file instead of the default one.
     */
    public PreferenceManager(Context context, String namespace) {
        this.mContext = context;
        this.mNamespace = namespace;
    }

	/**
	 * Opened with MODE_MULTI_PROCESS, which asks the system to reload the file if another process
	 * has changed it.
	 */
	@SuppressWarnings("deprecation")
	private SharedPreferences getSharedPref() {
		return mContext.getSharedPreferences(mNamespace,
				Context.MODE_MULTI_PROCESS);
	}

	public void remove(String key) {
		Editor auto = getSharedPref().edit();
		auto.remove(key);
		auto.apply();
	}

	public void putData(String key, boolean v) {
		Editor auto = getSharedPref().edit();
		auto.putBoolean(key, v);
		auto.apply();
	}
	
	/**
	 * Same as putData for booleans but blocks until the write finishes; it behaves the same as
	 * putDataUsingCommit(String, boolean).
	 */
	public void commitData(String key, boolean v) {
		Editor auto = getSharedPref().edit();
		auto.putBoolean(key, v);
		auto.commit();
	}
	
	public void putData(String key, int v) {
		Editor auto = getSharedPref().edit();
		auto.putInt(key, v);
		auto.apply();
	}
	
	public void putData(String key, float v) {
		Editor auto = getSharedPref().edit();
		auto.putFloat(key, v);
		auto.apply();
	}
	
	public void putData(String key, long v) {
		Editor auto = getSharedPref().edit();
		auto.putLong(key, v);
		auto.apply();
	}
	
	public void putData(String key, String v) {
		Editor auto = getSharedPref().edit();
		auto.putString(key, v);
		auto.apply();
	}
	
	public void putData(String key, Set<String> v) {
		Editor auto = getSharedPref().edit();
		auto.putStringSet(key, v);
		auto.apply();
	}

	public void removeUsingCommit(String key) {
		Editor auto = getSharedPref().edit();
		auto.remove(key);
		auto.commit();
	}

	public void putDataUsingCommit(String key, boolean v) {
		Editor auto = getSharedPref().edit();
		auto.putBoolean(key, v);
		auto.commit();
	}

	public void putDataUsingCommit(String key, int v) {
		Editor auto = getSharedPref().edit();
		auto.putInt(key, v);
		auto.commit();
	}

	public void putDataUsingCommit(String key, float v) {
		Editor auto = getSharedPref().edit();
		auto.putFloat(key, v);
		auto.commit();
	}

	public void putDataUsingCommit(String key, long v) {
		Editor auto = getSharedPref().edit();
		auto.putLong(key, v);
		auto.commit();
	}

	public void putDataUsingCommit(String key, String v) {
		Editor auto = getSharedPref().edit();
		auto.putString(key, v);
		auto.commit();
	}

	public void putDataUsingCommit(String key, Set<String> v) {
		Editor auto = getSharedPref().edit();
		auto.putStringSet(key, v);
		auto.commit();
	}

    /**
     * Each getter returns defValue when the key is absent; a value stored under the key with a
     * different type makes the underlying getter throw ClassCastException.
     */
    public boolean getData(String key, boolean defValue) {
        return getSharedPref().getBoolean(key, defValue);
    }

	public int getData(String key, int defValue) {
		return getSharedPref().getInt(key, defValue);
	}
	
	public float getData(String key, float defValue) {
		return getSharedPref().getFloat(key, defValue);
	}
	
	public long getData(String key, long defValue) {
		return getSharedPref().getLong(key, defValue);
	}
	
	public String getData(String key, String defValue) {
		return getSharedPref().getString(key, defValue);
	}
	
	public Set<String> getData(String key, Set<String> defValue) {
		return getSharedPref().getStringSet(key, defValue);
	}
	
	/**
	 * True if the key holds a value of any type.
	 */
	public boolean contains(String key) {
		return getSharedPref().contains(key);
	}
}
