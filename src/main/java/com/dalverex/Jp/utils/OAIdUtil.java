/*
 * Fetches the device's OAID through MdidSdkHelper and reports it through an OAIdListener. getOAId
 * stores the listener and start time, installs a certificate read from assets until that succeeds
 * once, sets a timeout and starts the SDK with identifierListener as callback. The returned code
 * picks the next step: failure codes feed a fresh IdSupplierImpl into that same callback, two
 * codes send nothing directly and leave notification to a later identifierListener call, and
 * unknown codes notify the listener at once. identifierListener stores the OAID when the supplier
 * allows it and passes the current value, "0" until one is read, to notifyListener.
 */
package com.dalverex.Jp.utils;

import android.app.Application;
import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class OAIdUtil {
    private static final String TAG = "OAIdUtil";
    private static volatile OAIdUtil instance;
    /**
     * Stays false after a failed attempt, so each getOAId call retries the certificate until one
     * succeeds.
     */
    private boolean certInitialized = false;
    private long startTime = 0;
    /**
     * Stays "0" until a supported, unlimited supplier returns an OAID, and keeps the last value
     * read across calls.
     */
    private String oaid = "0";
    /**
     * Only the latest caller's listener is kept; an earlier listener whose callback has not yet
     * come back is no longer notified.
     */
    private OAIdListener listener;

    private OAIdUtil() {

    }

    public static OAIdUtil getInstance() {
        if (instance == null) {
            synchronized (OAIdUtil.class) {
                if (instance == null) {
                    instance = new OAIdUtil();
                }
            }
        }
        return instance;
    }

    public void getOAId(Context context, OAIdListener listener) {
        this.listener = listener;
        startTime = System.currentTimeMillis();
        // 初始化证书
        if (!certInitialized) {
            try {
                // The certificate asset is named after the package, e.g.
                // "com.example.app.cert.pem"; a read failure passes "" to InitCert.
                certInitialized = MdidSdkHelper.InitCert(context, readAssetText(context, context.getPackageName() + ".cert.pem"));
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
            if (!certInitialized) {
                Logger.e(TAG, "InitCert failed!");
            }
        }

        try {
            // Catching Error as well as Exception keeps a library or native-link failure from
            // stopping the lookup.
            MdidSdkHelper.setGlobalTimeout(4000);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

        int result = 0;
        try {
            // result stays 0 if InitSdk throws, which falls through to the unknown-code branch and
            // notifies the listener directly.
            result = MdidSdkHelper.InitSdk(context, true, true, false, false, identifierListener);
        } catch (Exception | Error e) {
            e.printStackTrace();
        } finally {
            Logger.i(TAG, "result code is " + result);
        }

        IdSupplier idSupplier = new IdSupplierImpl();
        if (result == 1008616) {
            Logger.e(TAG, "cert not init or check not pass");
            // Each failure branch still goes through onSupport with a non-null supplier, so the
            // listener always gets a callback through notifyListener.
            identifierListener.onSupport(idSupplier);
        } else if (result == 1008612) {
            Logger.e(TAG, "device not supported");
            identifierListener.onSupport(idSupplier);
        } else if (result == 1008613) {
            Logger.e(TAG, "failed to load config file");
            identifierListener.onSupport(idSupplier);
        } else if (result == 1008611) {
            Logger.e(TAG, "manufacturer not supported");
            identifierListener.onSupport(idSupplier);
        } else if (result == 1008614) {
            // No notification is made here; the listener hears back only if identifierListener is
            // later invoked.
            Logger.i(TAG, "result delay (async)");
        } else if (result == 1008615) {
            Logger.e(TAG, "sdk call error");
            identifierListener.onSupport(idSupplier);
        } else if (result == 1008610) {
            Logger.i(TAG, "result ok (sync)");
        } else {
            Logger.w(TAG, "getDeviceIds: unknown code: " + result);
            notifyListener(oaid);
        }

    }

    public void loadNativeLibs(Application context) {
        // 强制加载native动态库
        Logger.i(TAG,"oaid sdk version: 2.7.0");
        Logger.i(TAG, "System.loadLibrary(\"msaoaidsec\");");
        // System.loadLibrary throws UnsatisfiedLinkError when the library can't be found, and this
        // method does not catch it.
        System.loadLibrary("msaoaidsec");
    }

    private IIdentifierListener identifierListener = new IIdentifierListener() {
        @Override
        public void onSupport(IdSupplier idSupplier) {
            // A null supplier returns before notifyListener, so the caller gets no callback at
            // all.
            if (idSupplier == null) {
                Logger.e(TAG, "onSupport: supplier is null");
                return;
            }
            if (!idSupplier.isSupported()) {
                Logger.e(TAG,"idSupplier.isSupported() = false");
            } else if (idSupplier.isLimited()) {
                Logger.w(TAG, "设备限制获取OAID");
            } else {
                // 获取OAID
                oaid = idSupplier.getOAID();
                long endTime = System.currentTimeMillis();
                Logger.i(TAG, "获取OAID = " + oaid + ", 耗时" + (endTime - startTime) + "毫秒");
            }
            // Unsupported or limited devices still notify, passing whatever oaid already holds.
            notifyListener(oaid);
        }
    };

    private String readAssetText(Context context, String assetName) {
        try (InputStream inputStream = context.getAssets().open(assetName);
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            StringBuilder builder = new StringBuilder();
            String line;
            // read line by line
            while ((line = reader.readLine()) != null) {
                builder.append(line);
                // Each line, including the last, ends with '\n', since readLine strips line
                // terminators.
                builder.append('\n');
            }
            return builder.toString();
        } catch (IOException e) {
            Logger.e(TAG, "loadPemFromAssetFile failed");
            e.printStackTrace();
            return "";
        }
    }

    private void notifyListener(String oaid) {
        // With no listener set, the result is dropped.
        if (listener != null) {
            listener.onFinish(oaid);
        }
    }

    public interface OAIdListener {
        void onFinish(String oaId);
    }
}
