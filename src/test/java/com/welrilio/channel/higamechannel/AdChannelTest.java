/*
 * Tests the ad channel class. initAd reports inited after exactly two seconds of main-looper time,
 * and a shown ad emits show, a reward of 10 and close. When the server's ad config is empty,
 * showing fails with a single error event. showUntil repeats the show because the config answer
 * lands later on the main looper.
 */
package com.welrilio.channel.higamechannel;

import static org.junit.Assert.*;

import com.dalverex.Jp.SdkTestSupport;
import com.zk.chameleon.channel.ad.ZKAdListener;

import org.json.JSONObject;
import org.junit.Test;

import java.util.*;

public class AdChannelTest extends SdkTestSupport {

    private final List<String> events = new ArrayList<>();
    private final ZhangKunDalveRexAdChannelAPI ad = new ZhangKunDalveRexAdChannelAPI();

    private final ZKAdListener listener = new ZKAdListener() {
        public void onAdInited() { events.add("inited"); }
        public void onAdShow() { events.add("show"); }
        public void onAdClick() { events.add("click"); }
        public void onAdRewarded(int amount) { events.add("reward " + amount); }
        public void onAdClose() { events.add("close"); }
        public void onAdShowError(String msg) { events.add("error " + msg); }
    };

    /** Shows an ad until its first event is {@code first} (the ad config answer lands on the main looper). */
    private void showUntil(String first) {
        waitFor(() -> {
            // Cleared before each try so the list holds only the latest attempt's events.
            events.clear();
            ad.adShow(activity, "space");
            return events.get(0).equals(first);
        });
    }

    @Test
    public void initedAfterTwoSecondsThenAdPlaysWithRewardTen() {
        ad.initAd(activity, listener);
        // One millisecond short of two seconds nothing has fired; the next millisecond brings
        // inited.
        pass(1999);
        assertEquals(Arrays.asList(), events);
        pass(1);
        assertEquals(Arrays.asList("inited"), events);

        assertEquals(0, init());
        showUntil("show");
        assertEquals(Arrays.asList("show", "reward 10", "close"), events);
    }

    @Test
    public void brokenAdConfigRefusesWith105() throws Exception {
        // An empty adConfig object makes the show report an error instead of playing.
        startServer(new JSONObject().put("adConfig", new JSONObject()));
        ad.initAd(activity, listener);
        assertEquals(0, init());
        showUntil("error 广告未开启");
        // The error is the only event; no show, reward or close follows.
        assertEquals(1, events.size());
    }
}
