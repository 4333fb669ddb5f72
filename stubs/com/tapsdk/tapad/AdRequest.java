// Stand-in for the TapADN reward-ad SDK's ad request (com.tapsdk.tapad.AdRequest): the ad space id.
package com.tapsdk.tapad;

public class AdRequest {

    private final long spaceId;

    public AdRequest(long spaceId) {
        this.spaceId = spaceId;
    }

    public long getSpaceId() {
        return spaceId;
    }
}
