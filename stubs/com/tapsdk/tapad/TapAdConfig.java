// Stand-in for the TapADN reward-ad SDK's set-up (com.tapsdk.tapad.TapAdConfig): media id, name and key.
package com.tapsdk.tapad;

public class TapAdConfig {

    private final long mediaId;
    private final String mediaName;
    private final String mediaKey;

    public TapAdConfig(long mediaId, String mediaName, String mediaKey) {
        this.mediaId = mediaId;
        this.mediaName = mediaName;
        this.mediaKey = mediaKey;
    }

    public long getMediaId() {
        return mediaId;
    }

    public String getMediaName() {
        return mediaName;
    }
}
