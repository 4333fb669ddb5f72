// Stand-in for the aggregation host's ad plug-in base (com.zk.chameleon.channel.ad.IZKAdManager).
package com.zk.chameleon.channel.ad;

import android.app.Activity;
import android.content.Context;

public abstract class IZKAdManager {

    public abstract void releaseAd();

    public abstract boolean isReady(Activity activity);

    public abstract void initAd(Context context, ZKAdListener listener);

    public abstract void adShow(Activity activity, String spaceId);
}
