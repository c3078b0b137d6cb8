/*
 * Displays one large, zoomable image, from a local path or from a URL cached on external storage,
 * with delete and share actions in a bottom bar. onCreate takes the remote path when the URL extra
 * is non-empty and the local path otherwise. loadRemoteImage reuses a cached file through
 * loadLocalImage. On a cache miss it downloads with Glide on a background thread, writes the
 * bitmap as JPEG to the cache path and shows it. The imagePath field is written by both loaders
 * and read by the delete and share tabs. fromSource controls extra reporting, and it decides
 * whether leaving the screen (back button, system back, or a successful delete) first opens the
 * conversion intro page.
 */
package com.tencent.belnonor.file.ui.fileconversion.filedetail;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.tencent.belnonor.file.R;
import com.tencent.belnonor.file.ui.share.ShareManager;
import com.tencent.belnonor.ui.components.bottomview.CommonBottomView;
import com.tencent.belnonor.ui.components.bottomview.TabType;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.LoadingDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import app.AppContext;
import executor.BackgroundExecutor;
import app.share.FileTypeHelper;
import app.util.Md5Utils;

import file.localpath.LocalFileFactory;

/**
 * 大图预览
 */
public class LongPictureActivity extends Activity {

    private static final String TAG = "LongPictureActivity";

    /**
     * When this extra is non-empty, onCreate loads remotely and ignores PATH.
     */
    public static final String URL = "URL";
    public static final String PATH = "PATH";
    public static final String FILENAME = "FILENAME";
    public static final String FROM_KEY = "FROM_KEY";
    public static final String FROM_ZIPCTURE = "FROM_ZIPCTURE";

    /**
     * Value 1 is also the default in onCreate when FROM_KEY is absent, so callers that omit the
     * source get the intro-page-on-exit behaviour.
     */
    public static final int FROM_FILE_CONVERSION_Progress_Page = 1;// 来源于文件转换进度页
    public static final int FROM_FILE_CONVERSION_CENTER_TASK = 2;// 来自文件转换中心的任务列表
    public static final int FROM_FILE_CONVERSION_ZIP_PICTURE = 3;// 来自压缩文件中选择的图片

    SubsamplingScaleImageView imageView;
    private CommonBottomView bottomView;
    /**
     * For remote images this is set to the cache path before the download finishes, so delete and
     * share act on the cache file.
     */
    private String imagePath;
    private String fileName;
    /**
     * Only created for a remote download. hideLoading handles it being null.
     */
    private LoadingDialog loadingDialog;
    private int fromSource;

    /**
     * Handles the two tabs, DELETE and SHARE, registered in onCreate.
     */
    private CommonBottomView.OnTabClickListener bottomClickListener = new CommonBottomView.OnTabClickListener() {
        @Override
        public void onClick(View v, TabType type) {
            switch (type) {
                case DELETE:
                    // The dialog is tied to this activity class, so DialogManager.dismissAll in
                    // onDestroy closes it if the screen is destroyed while it is open.
                    final DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(LongPictureActivity.this, LongPictureActivity.class);
                    builder.setMessage("删除提示");
                    builder.setSecondaryMessage("确定删除该图片吗？");
                    builder.setPositiveButton("确定删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The delete event is reported before the deletion is tried, so it is
                            // counted whether or not the file is removed.
                            app.report2.SoftUseUploadController.reportStringParams(36865, false, new String[]{String.valueOf(100)});

                            if (fromSource == FROM_FILE_CONVERSION_ZIP_PICTURE) {
                                app.report2.SoftUseUploadController.reportCount(36910, false);
                            }

                            // On success, the deleted path is posted as a one-element list on the
                            // default EventBus for subscribers to act on, and the screen closes.
                            // On failure, only a toast is shown and the screen stays open.
                            if (com.tencent.wscl.wslib.platform.FileUtils.deleteFile(imagePath)) {
                                ArrayList<String> lists = new ArrayList<>();
                                lists.add(imagePath);
                                EventBus.getDefault().post(new model.NameList(lists));
                                Toast.makeText(AppContext.context, "删除成功", Toast.LENGTH_SHORT).show();
                                // Same exit rule as the back button: a progress-page source opens
                                // the intro page before finishing.
                                if (fromSource == FROM_FILE_CONVERSION_Progress_Page) {
                                    file.conversion.ConversionIntroLauncher.openIntroduce(LongPictureActivity.this);
                                }
                                finish();
                            } else {
                                Toast.makeText(AppContext.context, "删除失败", Toast.LENGTH_SHORT).show();

                            }
                            // Runs after both outcomes, so the dialog never stays open after the
                            // user confirms.
                            dialog.dismiss();
                        }
                    });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setCentered(true);
                    builder.create(2).show();
                    break;
                case SHARE:
                    // Share does nothing when there is no path or the file is missing. For
                    // example, during a remote download imagePath already names the cache file,
                    // but that file does not exist yet.
                    if (android.text.TextUtils.isEmpty(imagePath)) {
                        return;
                    }
                    if (!new File(imagePath).exists()) {
                        return;
                    }
                    if (fromSource == FROM_FILE_CONVERSION_ZIP_PICTURE) {
                        app.report2.SoftUseUploadController.reportCount(36911, false);
                    }
                    app.report2.SoftUseUploadController.reportStringParams(36864, false, new String[]{String.valueOf(100)});
                    new ShareManager().shareLocalFile(LongPictureActivity.this, 4, LocalFileFactory.createLocalFileInfo(imagePath));

                    // With the debug switch on, the shared path is also shown as a toast.
                    if (app.device.ConfigFacade.isDebugSwitch()) {
                        Toast.makeText(AppContext.context, imagePath, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.backButton) {
                // A progress-page source opens the intro page before the screen closes.
                if (fromSource == FROM_FILE_CONVERSION_Progress_Page) {
                    file.conversion.ConversionIntroLauncher.openIntroduce(LongPictureActivity.this);
                }
                finish();
            }
        }
    };

    /**
     * 打开本地长图
     *
     * @param picPath  图片本地路径
     */
    public static void openLocalPicture(Activity activity, String picPath, int source) {
        // FILENAME is not set here, so the title falls back to the name derived from the file.
        Intent intent = new Intent(activity, LongPictureActivity.class);
        intent.putExtra(PATH, picPath);
        intent.putExtra(FROM_ZIPCTURE, false);
        intent.putExtra(FROM_KEY, source);
        activity.startActivity(intent);
    }

    /**
     * Same as the overload above, but the given fileName is shown as the title instead of the
     * derived name.
     */
    public static void openLocalPicture(Activity activity, String picPath, String fileName, int source) {
        Intent intent = new Intent(activity, LongPictureActivity.class);
        intent.putExtra(PATH, picPath);
        intent.putExtra(FILENAME, fileName);
        intent.putExtra(FROM_KEY, source);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.longPicture);

        bottomView = (CommonBottomView) findViewById(R.id.bottomView);
        bottomView.setTabs(bottomClickListener, TabType.DELETE, TabType.SHARE);

        findViewById(R.id.backButton).setOnClickListener(backClickListener);
        imageView = (SubsamplingScaleImageView) findViewById(R.id.imageView);
        // The custom minimum scale type lets the 0.1 floor apply, so a long image can be zoomed
        // out well below fit size.
        imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CUSTOM);
        imageView.setMinScale(0.1f);
        // The maximum of 5 only lasts until loadLocalImage replaces it with 2 plus the initial
        // scale.
        imageView.setMaxScale(5f);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        TextView titleView = (TextView) findViewById(R.id.title);
        file.TextStyler.applyStroke(titleView);

        fileName = intent.getStringExtra(FILENAME);
        String url = intent.getStringExtra(URL);
        // Falls back to the progress-page source when FROM_KEY is missing.
        fromSource = intent.getIntExtra(FROM_KEY, FROM_FILE_CONVERSION_Progress_Page);
        if (android.text.TextUtils.isEmpty(url)) {
            String path = intent.getStringExtra(PATH);
            loadLocalImage(path);
        } else {
            loadRemoteImage(url);
        }

        common.display.StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.drawable.longPictureStatusBar));
        app.report2.SoftUseUploadController.reportStringParams(36863, false, new String[]{String.valueOf(100)});
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of using the default handling, applying the same intro-page
        // rule as the back button.
        if (fromSource == FROM_FILE_CONVERSION_Progress_Page) {
            file.conversion.ConversionIntroLauncher.openIntroduce(LongPictureActivity.this);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes every dialog registered under this class, which covers the delete confirmation
        // and the loading dialog.
        DialogManager.dismissAll(this.getClass());
    }

    /**
     * 本地
     */
    private void loadLocalImage(String picPath) {
        imagePath = picPath;
        File file = new File(picPath);
        // A missing file gets a toast and the screen closes before any scale is computed.
        if (!file.exists()) {
            Toast.makeText(AppContext.context, "文件不存在", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Example on a 1080-pixel-wide screen: a 540-pixel-wide image gives an initial scale of
        // 2.0 and a maximum of 4.0. A 2160-pixel-wide image gives 0.5 and 2.5. An undecodable file
        // gives 0, so the maximum becomes 2.0.
        float initImageScale = getInitImageScale(picPath);
        float maximumScale = 2.0f + initImageScale;
        imageView.setMaxScale(maximumScale);
        // The starting state places the view centre at source point (0,0), the image's top-left
        // corner, with orientation 0.
        imageView.setImage(ImageSource.uri(android.net.Uri.fromFile(file)), new ImageViewState(initImageScale, new android.graphics.PointF(0, 0), 0));

        TextView titleView = (TextView) findViewById(R.id.title);
        // A non-empty FILENAME extra overrides the name taken from the file.
        if (android.text.TextUtils.isEmpty(fileName)) {
            titleView.setText(FileTypeHelper.getFileName(file));
        } else {
            titleView.setText(fileName);
        }

    }

    /**
     * 网络
     */
    private void loadRemoteImage(final String url) {
        // The cache file name is the MD5 of the URL. The same URL therefore maps to the same file
        // under belnonor/pic on external storage, and a second open skips the download.
        String path = Md5Utils.md5HexUtf8(url);
        final String finalPath = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
                "belnonor" + File.separator + "pic" + File.separator + path;

        File f = new File(finalPath);
        // Set before the cache check, so both outcomes leave imagePath at the cache location.
        imagePath = finalPath;
        if (f.exists()) {
            // A cache hit goes through the local loader and gets the computed initial scale. A
            // fresh download is shown at scale 1 instead.
            loadLocalImage(finalPath);
        } else {
            // The loading dialog is shown on the UI thread before the background work starts.
            showLoading(this);

            // submit().get() blocks until Glide finishes, so the request runs on the background
            // executor and not on the UI thread.
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Glide
                                .with(AppContext.context)
                                .asBitmap()
                                .load(url)
                                .listener(new RequestListener<android.graphics.Bitmap>() {
                                    // 图片加载成功
                                    @Override
                                    public boolean onResourceReady(android.graphics.Bitmap resource, Object model,
                                                     Target<android.graphics.Bitmap> target,
                                                     DataSource dataSource,
                                                     boolean isFirstResource) {
                                        // An IOException while creating the directories or the
                                        // file is only logged. The FileOutputStream below then
                                        // fails, and its FileNotFoundException is caught and
                                        // logged.
                                        File file = new File(finalPath);
                                        if (!file.exists()) {
                                            try {
                                                file.getParentFile().mkdirs();
                                                file.createNewFile();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        java.io.FileOutputStream os = null;
                                        try {
                                            os = new java.io.FileOutputStream(file);
                                            // The bitmap is always written as JPEG at quality 100,
                                            // whatever the source format. The cache file name has
                                            // no extension.
                                            resource.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, os);

                                            // The downloaded file is shown at a fixed scale of 1,
                                            // and the max scale set in onCreate (5) stays in
                                            // effect.
                                            imageView.setImage(ImageSource.uri(file.getAbsolutePath()), new ImageViewState(1f, new android.graphics.PointF(0, 0), 0));

                                        } catch (java.io.FileNotFoundException e) {
                                            e.printStackTrace();
                                        } finally {
                                            try {
                                                if (os != null) {
                                                    os.close();
                                                }
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // Runs whether or not the write succeeded, so the dialog
                                        // closes after every completed download.
                                        hideLoading();
                                        // Returning false lets Glide go on to deliver the bitmap
                                        // to the target, which completes the future awaited by
                                        // get().
                                        return false;

                                    }

                                    // 图片加载失败
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                     Target<android.graphics.Bitmap> target,
                                                     boolean isFirstResource) {
                                        // The toast is posted to the UI thread because this
                                        // callback is not guaranteed to run there.
                                        LongPictureActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(AppContext.context, "加载失败", Toast.LENGTH_SHORT).show();
                                            }
                                        });

                                        // Finishing also triggers onDestroy, whose dismissAll
                                        // closes the loading dialog that hideLoading is not called
                                        // for on this path.
                                        finish();
                                        return false;
                                    }
                                }).submit().get();
                    } catch (java.util.concurrent.ExecutionException e) {
                        // A failed request also reaches here through get(). The exception is only
                        // logged, and the failure callback above has already handled the
                        // user-facing side.
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    private void showLoading(Context context) {
        // Precondition: the context must be an Activity, because it is cast without a check.
        Activity activity = (Activity) context;
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(context, activity.getClass());
        // The dialog is cancelable, so the user can dismiss it with back. Cancelling only closes
        // the dialog and does not stop the download.
        builder.setSecondaryMessage(context.getString(R.string.loading)).setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
        loadingDialog = (LoadingDialog) builder.create(3);
        // The dialog is kept in the field even when not shown, so hideLoading's isShowing check
        // still works.
        if (!activity.isFinishing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        // Does nothing when no dialog was created or it is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public float getInitImageScale(String picPath) {
        // The whole image is decoded only to read its width and height.
        android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(picPath);

        // decodeFile returns null when the file cannot be decoded, and the scale is then 0.
        if (bitmap == null) {
            return 0;
        }
        // Screen size in pixels, from the default display.
        int w1 = getWindowManager().getDefaultDisplay().getWidth();
        int h1 = getWindowManager().getDefaultDisplay().getHeight();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // Every branch returns screen width divided by image width, so the image width always fits
        // the screen, and the height only decides which branch is taken. On a 1080x1920 screen, a
        // 1080x5000 image takes the third branch and gets 1.0, and a 720x1280 image takes the
        // second branch and gets 1.5.
        if (w > w1 && h > h1) {
            return w1 * 1.0f / w;
        } else if (w < w1 && h < h1) {
            return w1 * 1.0f / w;
        }
        else if (w <= w1 && h > h1) {
            return w1 * 1.0f / w;
        }
        else if (w > w1 && h <= h1) {
            return w1 * 1.0f / w;
        } else {
            // This branch is reached when w == w1 with h <= h1, or w < w1 with h == h1. The scale
            // is then the width fit as well.
            return w1 * 1.0f / w;
        }
    }
}
