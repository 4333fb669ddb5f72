/*
 * Tests the image downloader under Robolectric. The first test saves a served PNG into the media
 * store and checks its display name, folder and bytes. The second forces API level 28, where each
 * download goes through a TipsDialog and may ask for storage permission. It then checks the toast
 * for a cancel, a denial with no rationale, a denial with rationale, an empty answer, an empty URL
 * and a missing image. Toast checks poll until a toast with the expected prefix appears.
 */
package com.dalverex.Jp.utils;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentUris;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore.Images.Media;

import com.dalverex.Jp.DalverexSDK;
import com.dalverex.Jp.SdkTestSupport;
import com.dalverex.Jp.ui.dialog.TipsDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ImageDownloaderTest extends SdkTestSupport {

    private static final String PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final int sdk = Build.VERSION.SDK_INT;

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    /**
     * Appends the path to the value DevUtil reads under "dalverex_server_url", e.g. "/img/vip.png"
     * becomes that address followed by /img/vip.png.
     */
    private String url(String path) {
        return DevUtil.getMetaData(activity, "dalverex_server_url") + path; // a page or picture of the stand-in
    }

    /** Downloads, presses {@code button} in the TipsDialog and answers the permission request, if any. */
    private void download(String url, String button, int grant) {
        // The three steps must run in this order: start the download, answer its dialog, then feed
        // the recorded permission request back through the SDK's result handler.
        ImageDownloader.getInstance().downloadImage(activity, url);
        click(waitForDialog(TipsDialog.class), button);
        // A request is only recorded when the flow asked for permission; its request code is
        // reused so the SDK matches the answer to it.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        if (asked != null) DalverexSDK.getInstance().onRequestPermissionsResult(activity, asked.requestCode, asked.requestedPermissions, new int[]{grant});
    }

    private static void waitForToast(String start) {
        // String.valueOf turns a missing toast into "null", so the check just fails and retries
        // instead of throwing.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(start));
    }

    @Test
    public void imageIsSavedIntoTheGalleryCamera() throws Exception {
        // row 1's file (Robolectric's media provider fails closing its own on JDK 17)
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // Captures whatever the downloader writes into the first inserted image row, so the bytes
        // can be compared with the source file.
        shadowOf(activity.getContentResolver()).registerOutputStream(ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, 1), saved);
        ImageDownloader.getInstance().downloadImage(activity, url("/img/vip.png"));
        waitForToast("已保存图片");
        try (Cursor c = activity.getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
                new String[]{Media.DISPLAY_NAME, Media.RELATIVE_PATH}, null, null, null)) {
            assertTrue(c.moveToFirst());
            // The actual name is the assertion message, so a mismatch shows it; e.g.
            // IMG_VIP_CUSTOMER_ followed by digits and .png passes.
            assertTrue(c.getString(0), c.getString(0).matches("IMG_VIP_CUSTOMER_\\d+\\.png"));
            assertEquals("DCIM/Camera/", c.getString(1));
        }
        // Byte-for-byte comparison with the PNG on disk under stubs.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/com/dalverex/server/img/vip.png")), saved.toByteArray());
    }

    @Test
    public void androidNineAsksForStorageFirst() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        // Cancelling in the dialog asks for nothing, so the next assertion finds no request and
        // the refusal toast still follows.
        download(url("/vip"), "tv_cancel", 0);
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
        waitForToast("由于未授予存储权限");
        // A denial while no rationale is to be shown gives the "do not ask again" toast.
        download(url("/vip"), "tv_ok", PERMISSION_DENIED);
        assertEquals(PERMISSION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        waitForToast("您已禁止存储权限且不再提示");
        // Allowing the rationale makes the same denial count as a plain refusal with a different
        // toast.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSION, true);
        download(url("/vip"), "tv_ok", PERMISSION_DENIED);
        waitForToast("需要存储权限");
        ShadowToast.reset(); // an interrupted request answers with empty arrays: a plain refusal
        DalverexSDK.getInstance().onRequestPermissionsResult(activity,
                shadowOf(activity).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        // Passes only on a new toast, because the reset removed the identical one shown just
        // before.
        waitForToast("需要存储权限");

        // With permission granted, an empty URL ends in the download-error toast, while a missing
        // image ends in the download-failed toast.
        download("", "tv_ok", PERMISSION_GRANTED);
        waitForToast("下载异常");
        download(url("/img/missing.png"), "tv_ok", PERMISSION_GRANTED);
        waitForToast("下载失败");
    }
}
