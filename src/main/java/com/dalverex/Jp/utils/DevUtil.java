/*
 * Reads device and app facts: manifest meta-data, the wlan0 hardware address, the app's version
 * name, the Android ID, and Build's model, brand and OS release. The meta-data, MAC, version and
 * Android ID lookups return an empty string when they fail or find null, so callers of those four
 * get no nulls. The Build getters return the platform fields as they are.
 */
package com.dalverex.Jp.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 设备信息工具类
 */
public class DevUtil {

    /**
     * Manifest meta-data as text ("1001" for a number value); "" when absent.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Checking for null first keeps String.valueOf from turning a missing key into the
            // text "null".
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("DevUtil", "getMetaData failed: " + key);
        }
        return "";
    }

    /**
     * The wlan0 hardware address when the system hands it out, otherwise "".
     */
    public static String getMacAddress(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only wlan0 is read and other interfaces are skipped; if there is no wlan0, the
                // loop ends and "" is returned.
                if (!"wlan0".equalsIgnoreCase(ni.getName())) {
                    continue;
                }
                byte[] mac = ni.getHardwareAddress();
                // A wlan0 with no address ends the search with "" rather than trying another
                // interface.
                if (mac == null) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(":");
                    }
                    // Each byte becomes two upper-case hex digits, joined by colons: bytes 0x0A
                    // and 0xFF give "0A:FF".
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            Logger.e("DevUtil", "getMacAddress failed: " + e.getMessage());
        }
        return "";
    }

    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
