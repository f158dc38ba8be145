package com.videogo.ezlink.local;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persistent key-value store of the library, backed by the app's SharedPreferences, so what it
 * holds outlives the process. EzLinkManager keeps the paired-device list here as JSON.
 */
public class EzlinkDataCache {
    private static final String PREFS_NAME = "ezlink_data_cache";

    private static EzlinkDataCache INSTANCE;

    public static EzlinkDataCache getInstance() {
        if (INSTANCE != null)
            return INSTANCE;
        synchronized (EzlinkDataCache.class) {
            if (INSTANCE == null) {
                INSTANCE = new EzlinkDataCache();
            }
        }
        return INSTANCE;
    }

    private volatile SharedPreferences preferences;

    private EzlinkDataCache() {
    }

    public boolean hasNotInit() {
        return preferences == null;
    }

    public void initDataCache(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // 未保存时返回空字符串
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
