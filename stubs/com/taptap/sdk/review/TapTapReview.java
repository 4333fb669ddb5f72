// Stand-in for the TapTap SDK's review opener (com.taptap.sdk.review.TapTapReview): starts an
// ACTION_VIEW intent for the app's review page.
package com.taptap.sdk.review;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class TapTapReview {

    public static void openReview(Activity activity, String appId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.taptap.cn/app/" + appId + "/review"));
        activity.startActivity(intent);
    }
}
