// Stand-in for the Ocean Engine convert SDK's config (com.bytedance.ads.convert.config.BDConvertConfig).
package com.bytedance.ads.convert.config;

import com.bytedance.ads.convert.callback.BDConvertLifecycleCallback;

public class BDConvertConfig {

    public interface OaidCallback {
        String getOaid();
    }

    public interface AndroidIdCallback {
        String getAndroidId();
    }

    private boolean autoSendLaunchEvent;
    private boolean playSessionEnable;
    private boolean enableOAID;
    private OaidCallback oaidCallback;
    private AndroidIdCallback androidIdCallback;
    private BDConvertLifecycleCallback lifecycleCallback;

    public void setAutoSendLaunchEvent(boolean autoSendLaunchEvent) {
        this.autoSendLaunchEvent = autoSendLaunchEvent;
    }

    public void setPlaySessionEnable(boolean playSessionEnable) {
        this.playSessionEnable = playSessionEnable;
    }

    public void setEnableOAID(boolean enableOAID) {
        this.enableOAID = enableOAID;
    }

    public void setCustomOaidCallback(OaidCallback oaidCallback) {
        this.oaidCallback = oaidCallback;
    }

    public void setCustomAndroidIDCallback(AndroidIdCallback androidIdCallback) {
        this.androidIdCallback = androidIdCallback;
    }

    public void setLifecycleCallback(BDConvertLifecycleCallback lifecycleCallback) {
        this.lifecycleCallback = lifecycleCallback;
    }

    public boolean isAutoSendLaunchEvent() {
        return autoSendLaunchEvent;
    }

    public boolean isEnableOAID() {
        return enableOAID;
    }

    public OaidCallback getCustomOaidCallback() {
        return oaidCallback;
    }

    public AndroidIdCallback getCustomAndroidIDCallback() {
        return androidIdCallback;
    }

    public BDConvertLifecycleCallback getLifecycleCallback() {
        return lifecycleCallback;
    }
}
