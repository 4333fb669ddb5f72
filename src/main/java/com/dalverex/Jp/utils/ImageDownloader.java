/*
 * Saves a remote image into the device's photo gallery through a shared singleton. downloadImage
 * records the activity and URL in fields, then checkStoragePermission either starts the download
 * at once or, on API 28 and below without write permission, shows a TipsDialog whose confirm
 * button requests that permission. The host activity must forward its permission result to
 * onRequestPermissionsResult, which resumes with startDownload. startDownload has Glide fetch the
 * URL as a file, and saveToGallery copies that file into a new MediaStore image entry, with a
 * toast reporting each outcome.
 */
package com.dalverex.Jp.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalverex.Jp.ui.dialog.TipsDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageDownloader {
    private static final String TAG = "ImageDownloader";
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
     * carrying any other code are ignored.
     */
    private static final int REQUEST_STORAGE_CODE = 11501;
    /**
     * Starts empty, so startDownload shows its failure toast if it runs before any URL was set.
     */
    private String url = "";
    private static volatile ImageDownloader instance;
    /**
     * activity and url hold the most recent downloadImage call; a second call before the
     * permission result arrives replaces both, so the later URL is the one downloaded.
     */
    private Activity activity;

    private ImageDownloader() {
    }

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance, and the lock keeps two threads from each creating one.
     */
    public static ImageDownloader getInstance() {
        if (instance == null) {
            synchronized (ImageDownloader.class) {
                if (instance == null) {
                    instance = new ImageDownloader();
                }
            }
        }
        return instance;
    }

    // 启动下载图片流程
    public void downloadImage(Activity activity, String url) {
        this.activity = activity;
        this.url = url;
        checkStoragePermission(activity);
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is inspected, matching the single permission requested in
        // checkStoragePermission.
        if (requestCode == REQUEST_STORAGE_CODE) {
            // 1. 检查用户是否同意权限申请 (grantResults 数组不为空并且包含 PERMISSION_GRANTED)
            boolean isGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

            if (isGranted) {
                Logger.i(TAG, "用户同意存储权限申请");
                startDownload();
            } else {
                // 2. 如果用户拒绝，通过检查 shouldShowRequestPermissionRationale 来判断是否选择了“不再提示”
                // shouldShowRequestPermissionRationale 返回 true 意味着用户只是拒绝了权限，但没有选择“不再提示”。
                // 返回 false 意味着用户要么选择了“不再提示”，要么权限申请被设备策略禁止。
                boolean shouldShowRationale = activity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                if (!shouldShowRationale) {
                    // 用户拒绝并选择了“不再提示”或设备策略禁止
                    Logger.i(TAG, "用户拒绝存储权限申请并选择不再提示");
                    // 用户选择了 "不再提示"，应引导用户去设置
                    ToastUtil.showLong(activity, "您已禁止存储权限且不再提示，建议您使用截图方式手动保存，或前往[系统设置]>[应用]>[应用名称]>[权限]中手动开启。");
                } else {
                    // 用户只是拒绝，但没有选择“不再提示”
                    Logger.i(TAG, "用户拒绝存储权限申请");
                    ToastUtil.show(activity, "需要存储权限才能保存图片，您可以使用截图方式手动保存");
                }
            }
        }
    }

    private void checkStoragePermission(Activity activity) {
        // Android 9 (API 28) 及以下才需要动态申请
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            // When the permission is already held, the dialog is skipped and the download starts
            // immediately.
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                TipsDialog tipsDialog = new TipsDialog(activity, new TipsDialog.Callback() {
                    @Override
                    public void cancel() {
                        // Cancel only informs the user; no request is made, so the stored URL is
                        // never downloaded.
                        ToastUtil.show(ImageDownloader.this.activity, "由于未授予存储权限，无法保存图像，您可以使用截图方式手动保存");
                    }

                    @Override
                    public void submit() {
                        // The answer arrives later in the activity's own callback, not here;
                        // nothing downloads until that result is forwarded to
                        // onRequestPermissionsResult.
                        activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_CODE);
                    }
                });
                String title = "申请存储权限";
                String message = "为了将图像下载并保存到当前设备，请允许我们访问您的存储空间。您可以点击“确认”进行授权，或在“取消”之后手动截图保存图像。";
                tipsDialog.setMessage(title, message);
                tipsDialog.show();
            } else {
                startDownload();
            }
        } else {
            // Android 10 (API 29) 及以上版本
            startDownload();
        }
    }

    private void startDownload() {
        // TextUtils.isEmpty treats null and "" alike, so both end here without a request.
        if (TextUtils.isEmpty(url)) {
            ToastUtil.show(activity, "下载异常，建议您使用截图方式保存");
            return;
        }
        CustomTarget<File> fileCustomTarget = new CustomTarget<File>() {
            @Override
            public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                if (saveToGallery(activity, resource)) {
                    ToastUtil.show(activity, "已保存图片");
                } else {
                    ToastUtil.show(activity, "下载失败，建议您使用截图方式保存");
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                // do nothing
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                ToastUtil.show(activity, "下载失败，建议您使用截图方式保存");
            }
        };
        // Glide ties the request to the activity's lifecycle and delivers to the target on the
        // main thread, so the MediaStore copy and the toasts in onResourceReady run there.
        Glide.with(activity)
                .asFile()
                .load(url)
                .into(fileCustomTarget);
    }

    private boolean saveToGallery(Activity activity, File file) {
        ContentValues contentValues = new ContentValues();
        // 文件名带时间戳（避免重复）
        String fileName = "IMG_VIP_CUSTOMER_" + System.currentTimeMillis() + ".png";

        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/png");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // Android 10+
            // On API 29+ MediaStore places the file from this relative path, so no directory is
            // created here and no storage permission is needed.
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera/");
        } else { // Android 9 及以下
            // On API 28 and below the absolute path goes into the DATA column, so the DCIM/Camera
            // folder is created first; writing there relies on the permission checked earlier.
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera/";
            File targetDir = new File(path);
            if (!targetDir.exists()) targetDir.mkdirs();
            contentValues.put(MediaStore.Images.Media.DATA, path + contentValues.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        }

        // insert returns null when the provider refuses the entry; that case reports failure
        // without writing anything.
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        if (uri == null) {
            return false;
        }

        // 复制文件到 MediaStore URI（使用 try-with-resources 确保流关闭）
        try (OutputStream os = activity.getContentResolver().openOutputStream(uri);
             FileInputStream fis = new FileInputStream(file)) {

            byte[] buffer = new byte[8192];
            int bytesRead;
            // read returns -1 at end of file; each pass writes only the bytes actually read into
            // the buffer.
            while ((bytesRead = fis.read(buffer)) > 0) {
                os.write(buffer, 0, bytesRead);
            }
            // True is returned only after every byte was copied; both streams close before the
            // caller shows the success toast.
            return true;
        } catch (IOException e) {
            Logger.e("图片保存失败: " + e.getMessage());
            // 删除无效的 URI 记录
            activity.getContentResolver().delete(uri, null, null);
            return false;
        }
    }


}
