// Stand-in for the MSA device-id SDK (com.bun.miitmdid.core.MdidSdkHelper): a plain device service.
// InitCert accepts any non-empty certificate; InitSdk then hands the listener a supplier with this
// device's OAID (made on first use and kept) and answers 1008610 (result ok, sync). Without a
// certificate it answers 1008616 and the caller reports "0".
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.pojo.IdSupplierImpl;

import java.util.UUID;

public class MdidSdkHelper {

    private static final String TAG = "MdidSdkHelper";
    private static boolean certOk = false;
    private static long timeout;
    private static String oaid;

    public static boolean InitCert(Context context, String cert) {
        certOk = cert != null && !cert.trim().isEmpty();
        return certOk;
    }

    public static void setGlobalTimeout(long millis) {
        timeout = millis;
    }

    public static int InitSdk(Context context, boolean isGetOAID, boolean isGetVAID, boolean isGetAAID, boolean isGetUDID, IIdentifierListener listener) {
        Log.i(TAG, "InitSdk, timeout " + timeout);
        if (!certOk) {
            return 1008616;
        }
        synchronized (MdidSdkHelper.class) {
            if (oaid == null) {
                oaid = UUID.randomUUID().toString();
            }
        }
        listener.onSupport(new IdSupplierImpl(oaid));
        return 1008610;
    }
}
