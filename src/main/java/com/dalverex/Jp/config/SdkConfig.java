/*
 * Singleton holding the session's SDK settings: game ID and client secret, tap client ID and
 * token, device fields, and the switches enableLog, reyunOpened and JLOpened. RequestHelper reads
 * gameId, versionName and the device fields into every request and appends the client secret to
 * each signed string. A value not set before the first request therefore goes out as "". The
 * tracking device ID is not stored here; getTrackingDeviceId fetches it from ReyunHelper on each
 * call.
 */
package com.dalverex.Jp.config;

import com.dalverex.Jp.utils.helper.ReyunHelper;

/**
 * SDK配置: meta-data values, device fields and feature switches kept for the session.
 */
public class SdkConfig {

    private volatile static SdkConfig instance = null;

    /**
     * Sent as gameId in every request and covered by its signature.
     */
    private String gameId = "";
    /**
     * Appended to the string RequestHelper signs but never placed in the sent fields.
     */
    private String clientSecret = "";
    private String tapClientId = "";
    private String tapClientToken = "";
    /**
     * These device fields, through OAID, go into every request under the keys mac, versionName,
     * androidId, model, brand, osVersion and oaid.
     */
    private String macAddress = "";
    private String versionName = "";
    private String androidId = "";
    private String systemModel = "";
    private String deviceBrand = "";
    private String systemVersion = "";
    private String OAID = "";
    private boolean enableLog = false;
    private boolean reyunOpened = false;
    private boolean JLOpened = false;

    private SdkConfig() {
    }

    public static SdkConfig getInstance() {
        if (SdkConfig.instance == null) {
            synchronized (SdkConfig.class) {
                if (SdkConfig.instance == null) {
                    SdkConfig.instance = new SdkConfig();
                }
            }
        }
        return SdkConfig.instance;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public String getTapClientId() {
        return tapClientId;
    }

    public void setTapClientId(String tapClientId) {
        this.tapClientId = tapClientId;
    }

    public String getTapClientToken() {
        return tapClientToken;
    }

    public void setTapClientToken(String tapClientToken) {
        this.tapClientToken = tapClientToken;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getSystemModel() {
        return systemModel;
    }

    public void setSystemModel(String systemModel) {
        this.systemModel = systemModel;
    }

    public String getDeviceBrand() {
        return deviceBrand;
    }

    public void setDeviceBrand(String deviceBrand) {
        this.deviceBrand = deviceBrand;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public String getOAID() {
        return OAID;
    }

    public void setOAID(String OAID) {
        this.OAID = OAID;
    }

    public void setEnableLog(boolean enableLog) {
        this.enableLog = enableLog;
    }

    public boolean isReyunOpened() {
        return reyunOpened;
    }

    public void setReyunOpened(boolean reyunOpened) {
        this.reyunOpened = reyunOpened;
    }

    public boolean isJLOpened() {
        return JLOpened;
    }

    public void setJLOpened(boolean JLOpened) {
        this.JLOpened = JLOpened;
    }

    /**
     * 热云设备ID; "" while Reyun is not initialised.
     */
    public String getTrackingDeviceId() {
        // Not cached: each call asks ReyunHelper again, so the value can change once that helper
        // is ready.
        return ReyunHelper.getInstance().getDeviceId();
    }

    /**
     * For the log: the client secret and the TapTap token are left out.
     */
    @Override
    public String toString() {
        // All twelve other fields are listed, device identifiers included, so any log of this
        // string carries them.
        return "SdkConfig{" +
                "gameId='" + gameId + '\'' +
                ", tapClientId='" + tapClientId + '\'' +
                ", macAddress='" + macAddress + '\'' +
                ", versionName='" + versionName + '\'' +
                ", androidId='" + androidId + '\'' +
                ", systemModel='" + systemModel + '\'' +
                ", deviceBrand='" + deviceBrand + '\'' +
                ", systemVersion='" + systemVersion + '\'' +
                ", OAID='" + OAID + '\'' +
                ", enableLog=" + enableLog +
                ", reyunOpened=" + reyunOpened +
                ", JLOpened=" + JLOpened +
                '}';
    }
}
