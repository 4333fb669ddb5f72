/*
 * Tests native sharing of text and images. The last argument picks a target app. Going by these
 * tests, 0 means the share started, -2 empty content, -1 a code not supported for that kind of
 * share, and -3 that nothing can take it. The first test registers a chooser activity so the
 * started intent resolves. shared() unwraps the chooser's EXTRA_INTENT and checks its target
 * component.
 */
package com.dalverex.Jp.utils.helper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.dalverex.Jp.SdkTestSupport;

import org.junit.Test;

import java.util.*;

public class ShareHelperTest extends SdkTestSupport {

    private final ShareHelper share = ShareHelper.getInstance();
    private final ArrayList<Uri> uris = new ArrayList<>(Arrays.asList(Uri.parse("file:///a.png"), Uri.parse("file:///b.png")));

    private Intent shared(String component) {
        // The started activity is the chooser; the actual share intent travels inside its
        // EXTRA_INTENT.
        Intent intent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(ComponentName.unflattenFromString(component), intent.getComponent());
        return intent;
    }

    @Test
    public void textAndImagesGoToTheChosenApp() {
        shadowOf(activity.getApplication()).checkActivities(true); // an unresolved start throws
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The chooser activity and its ACTION_CHOOSER filter must both be registered, or the start
        // fails under checkActivities.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(chooser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(chooser, filter);

        // Code 102 sends text to one app's share component, and 101 sends images to another's.
        assertEquals(0, share.shareTextNatively(activity, "come play", 102));
        Intent text = shared("com.tencent.mm/.ui.tools.ShareImgUI");
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertEquals("come play", text.getStringExtra(Intent.EXTRA_TEXT));

        assertEquals(0, share.shareImagesNatively(activity, uris, 101));
        Intent images = shared("com.tencent.mobileqq/.activity.JumpActivity");
        assertEquals(Intent.ACTION_SEND_MULTIPLE, images.getAction());
        // The URI list reaches the target unchanged and in order.
        assertEquals(uris, images.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class));
    }

    @Test
    public void emptyUnsupportedAndUnstartableShares() {
        shadowOf(activity.getApplication()).checkActivities(true);
        // Empty content is checked before the code, so even the unknown 999 gives -2.
        assertEquals(-2, share.shareTextNatively(activity, null, 999));
        assertEquals(-2, share.shareImagesNatively(activity, new ArrayList<>(), 999));
        // Code 103 for text and 100 for images are refused with -1.
        assertEquals(-1, share.shareTextNatively(activity, "hi", 103));
        assertEquals(-1, share.shareImagesNatively(activity, uris, 100));
        assertEquals(-3, share.shareTextNatively(activity, "hi", 101)); // nothing takes the share
        assertEquals(-3, share.shareImagesNatively(activity, uris, 102));
    }
}
