/*
 * Stores and reads key-value settings in one private SharedPreferences file chosen by name, with
 * FILE_LOGIN_MEMORY and FILE_AD_MEMORY as the file names provided. The generic get and put pick
 * the typed accessor from the runtime type of the value passed in. Each write is committed at
 * once, so callers never need a separate save step.
 */
package com.dalverex.Jp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreference帮助类  (私有存储)
 *
 */
public class SPHelper {

    public static final String FILE_LOGIN_MEMORY = "LoginMemory";

    public static final String FILE_AD_MEMORY = "AdMemory";

    private SharedPreferences prefs;
    /**
     * One editor, created in the constructor, is reused for every write made through this
     * instance.
     */
    private SharedPreferences.Editor editor;

    public SPHelper(Context context, String fileName) {
        prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public Boolean contains(String key) {
        return prefs.contains(key);
    }

    //默认为任意格式
    public Object get(String key, Object defaultObject) {
        // The default's runtime type picks which typed getter runs, so the stored value must have
        // that same type, or SharedPreferences throws ClassCastException; for example, get("n", 0)
        // reads an int.
        if (defaultObject instanceof String) {//String
            return prefs.getString(key, (String) defaultObject);
        }
        if (defaultObject instanceof Integer) { //int
            return prefs.getInt(key, (Integer) defaultObject);
        }
        if (defaultObject instanceof Boolean) { //boolean
            return prefs.getBoolean(key, (Boolean) defaultObject);
        }
        if (defaultObject instanceof Float) { //float
            return prefs.getFloat(key, (Float) defaultObject);
        }
        if (defaultObject instanceof Long) { //long
            return prefs.getLong(key, (Long) defaultObject);
        }
        // A null default, or one of an unhandled type such as Double, falls through to a String
        // read with null as its default.
        return prefs.getString(key, null);//返回String类型
    }

    public long getLong(String key, long defaultObject) {
        return prefs.getLong(key, defaultObject);
    }

    //默认为任意格式
    public void put(String key, Object defaultObject) {
        // A value of an unhandled type, or null, matches no branch, yet commit still runs and
        // writes nothing new.
        try {
            if (defaultObject instanceof String) {//String
                editor.putString(key, (String) defaultObject);
            } else if (defaultObject instanceof Integer) {
                editor.putInt(key, (Integer) defaultObject);
            } else if (defaultObject instanceof Boolean) {
                editor.putBoolean(key, (Boolean) defaultObject);
            } else if (defaultObject instanceof Float) {
                editor.putFloat(key, (Float) defaultObject);
            } else if (defaultObject instanceof Long) {
                editor.putLong(key, (Long) defaultObject);
            }
            // commit writes synchronously on the calling thread, and its boolean result is
            // ignored.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void putLong(String key, long defaultObject) {
        editor.putLong(key, defaultObject).commit();
    }

    public void remove(String key) {
        // The commit happens only when the key exists, so removing an absent key does no disk
        // write.
        if (prefs.contains(key)) {
            editor.remove(key).commit();
        }
    }

}
