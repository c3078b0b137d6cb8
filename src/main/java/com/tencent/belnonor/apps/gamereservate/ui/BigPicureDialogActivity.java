/*
 * Shows one image from a URL in a zoomable full-screen view, caching it on external storage under
 * the MD5 hex of the URL. Callers start it through jumpToMe with the URL as an extra, and onCreate
 * sets up the view before checkPermissionAndLoad picks a cache folder based on the storage
 * permission result. loadOrDownload shows a cached file directly; otherwise it downloads with
 * Glide on a background thread, saves a JPEG and displays it from the UI thread. getInitImageScale
 * sets the starting zoom so the image fills the screen width.
 */
package com.tencent.belnonor.apps.gamereservate.ui;

import app.AppContext;

import app.util.Md5Utils;

import executor.BackgroundExecutor;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.GlideException;

import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.tencent.belnonor.R;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.LoadingDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class BigPicureDialogActivity extends Activity {
    /**
     * Zoomable view from the subsampling library; configured in onCreate and given the image by
     * both the cached and the downloaded path.
     */
    private SubsamplingScaleImageView imageView;
    /**
     * Cache file path for the current URL, set by both permission callbacks and again by
     * showLocalImage.
     */
    private String localPath;
    /**
     * Progress dialog shown during a download and dismissed by hideLoading once the file is saved.
     */
    private LoadingDialog loadingDialog;

    /**
     * Starts the viewer from an existing activity and passes the image address under the "url"
     * extra that onCreate reads.
     */
    public static void jumpToMe(Activity act, String url) {
        Intent intent = new Intent(act, BigPicureDialogActivity.class);
        intent.putExtra("url", url);
        act.startActivity(intent);
    }


    //带上FLAG_ACTIVITY_NEW_TASK
    public static void jumpToMe(Context context, String url) {
        // The new-task flag lets a context that is not an activity, such as the application
        // context, start this activity.
        Intent intent = new Intent(context, BigPicureDialogActivity.class);
        intent.putExtra("url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes first in
        // onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pimui_dialog_photo_entry);
        final String url = getIntent().getStringExtra("url");
        imageView = (SubsamplingScaleImageView) findViewById(R.id.imageView);
        // The minimum scale type is passed as the raw value 3; the min and max scales bound
        // zooming until an image is shown, when the max is reset to initScale + 2.
        imageView.setMinimumScaleType(3);
        imageView.setMinScale(.1f);
        imageView.setMaxScale(5);
        // A missing or empty URL closes the activity at once, after the view has already been
        // configured.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        checkPermissionAndLoad(url);
    }


    /**
     * Both outcomes load the image; only the cache folder differs. Granted uses belnonor/pic under
     * the external storage root. Denied uses belnonor/pic under the app's external cache directory.
     */
    private void checkPermissionAndLoad(final String url) {
        // The rationale string shown depends on whether the device runs an SDK level below 29.
        new PermissionRequest.PermissionRequestBuilder().
                withContext(AppContext.context)
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .callback(
                        new PermissionRequest.IPermissionRequestCallback() {
                            @Override
                            public void onAllowed() {
                                // The MD5 hex of the URL gives a stable file name, so reopening
                                // the same URL finds the saved file and skips the download.
                                final String fileName = Md5Utils.md5HexUtf8(url);
                                final String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                                        + "belnonor" + File.separator + "pic" + File.separator + fileName;
                                File imageFile = new File(path);
                                // Set before loading so it already names this URL's cache file
                                // while a download is still running.
                                localPath = path;
                                String parent = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                                        + "belnonor" + File.separator + "pic";
                                loadOrDownload(imageFile, path, parent, url);
                            }

                            @Override
                            public void onDenied(List<String> showRationaleList) {
                                // Same MD5 file name as the granted branch, so only the root
                                // folder differs between the two.
                                final String fileName = Md5Utils.md5HexUtf8(url);
                                final String path = AppContext.context.getExternalCacheDir() + File.separator
                                        + "belnonor" + File.separator + "pic" + File.separator + fileName;
                                File imageFile = new File(path);
                                localPath = path;
                                String parent = AppContext.context.getExternalCacheDir() + File.separator
                                        + "belnonor" + File.separator + "pic";
                                loadOrDownload(imageFile, path, parent, url);
                            }
                        })
                .rationaleTips(Build.VERSION.SDK_INT < 29 ?
                        R.string.str_game_download_permission_rationale : R.string.str_game_download_permission_rationale_highter_without_imei)
                .permissionDetailRationale(
                        new int[]{R.string.str_default_permission_rationale,
                                R.string.str_default_permission_rationale})
                .build().justCheckPermission();

    }

    /**
     * Shows imageFile at once if it exists; otherwise it creates the parent folder, shows the
     * loading dialog and fetches url on BackgroundExecutor. imageFile and path must name the same
     * file, since the existence check uses one and the download writes to the other.
     */
    private void loadOrDownload(File imageFile, final String path, String parent, final String url) {

        if (imageFile.exists()) {
            showLocalImage(path);
        } else {
            File fileParent = new File(parent);
            if (!fileParent.exists()) {
                // Creates every missing folder level so the download can create its file inside.
                fileParent.mkdirs();
            }
            showLoading(BigPicureDialogActivity.this);
            // submit().get() blocks until Glide finishes loading, which is why this runs off the
            // UI thread.
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Glide.with(AppContext.context)
                                .asBitmap()
                                .load(url)
                                .listener(new RequestListener<Bitmap>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, @Nullable Object model, Target<Bitmap> target, boolean isFirstResource) {
                                        // Toasts have to be shown on the UI thread, so the message
                                        // is posted through runOnUiThread.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(BigPicureDialogActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                        // The activity closes after a failed load; returning false
                                        // leaves Glide's normal failure handling in place, so
                                        // get() throws the ExecutionException caught below.
                                        finish();
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                        FileOutputStream fout = null;
                                        try {
                                            // Saves the bitmap at the cache path so later opens of
                                            // this URL find it and skip the download.
                                            File file = new File(path);
                                            if (!file.exists()) {
                                                try {
                                                    file.createNewFile();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            fout = new FileOutputStream(file);
                                            // JPEG at quality 100 keeps as much detail as the
                                            // format allows; the image is then shown from this
                                            // file, not from the bitmap in memory.
                                            resource.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                                            // The scale is measured by decoding the file that
                                            // compress has just written at path.
                                            float initScale = getInitImageScale(path);
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    imageView.setMaxScale(initScale + 2);
                                                    // Opens at initScale with the top-left corner at (0,
                                                    // 0); a 2160-pixel-wide image on a 1080-pixel screen
                                                    // starts at 0.5, fitted to the width, with a max
                                                    // zoom of 2.5.
                                                    imageView.setImage(ImageSource.uri(Uri.fromFile(file)), new ImageViewState(initScale, new PointF(0, 0), 0));
                                                }
                                            });
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                        } finally {
                                            if (fout != null) {
                                                try {
                                                    fout.close();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                        // Closes the loading dialog after the file is written;
                                        // returning false lets Glide also hand the bitmap to the
                                        // future so get() returns.
                                        hideLoading();
                                        return false;
                                    }
                                }).submit().get();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Used when the cached file already exists; it checks again and closes the activity with a
     * toast if the file has since gone.
     */
    private void showLocalImage(String path) {
        this.localPath = path;
        File file = new File(path);
        if (!file.exists()) {
            Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Same scale setup as the download path, so a cached image opens exactly like a freshly
        // downloaded one.
        float initScale = getInitImageScale(path);
        imageView.setMaxScale(initScale + 2);
        imageView.setImage(ImageSource.uri(Uri.fromFile(file)), new ImageViewState(initScale, new PointF(0, 0), 0));
    }

    private void showLoading(Context activity) {
        // The dialog is built through DialogManager with this activity's class; create receives 3
        // as it stands and its result is cast to LoadingDialog.
        final DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setSecondaryMessage(activity.getString(R.string.str_file_loading))
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling only closes the dialog; the background download keeps going.
                        dialog.dismiss();
                    }
                });

        loadingDialog = (LoadingDialog) builder.create(3);
        // Not shown once the activity is already finishing.
        if (!((Activity) activity).isFinishing()) {
            loadingDialog.show();
        }
    }


    /**
     * Does nothing if no dialog was built or it is already hidden.
     */
    public void hideLoading() {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Every branch sets the scale to screen width divided by picture width. The one case no branch
     * matches, equal widths with the picture no taller than the screen, keeps 1, which is the same
     * ratio. A 540-wide picture on a 1080-wide screen gets 2.0, and a 2160-wide one gets 0.5.
     */
    public float getInitImageScale(String path) {

        float initScale = 1;

        // Decodes the whole bitmap only to read its width and height.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        WindowManager wm = getWindowManager();

        // Screen size comes from the default display; only the width affects the result.
        int screenWidth = wm.getDefaultDisplay().getWidth();
        int screenHeight = wm.getDefaultDisplay().getHeight();

        int pictureWidth = bitmap.getWidth();
        int pictureHeight = bitmap.getHeight();

        //  比较图片宽高和手机屏幕宽高大小
        //      1: 宽高都比 屏幕大
        //      2: 宽高都比 屏幕小
        //      3: 宽大 高小
        //      4: 宽小 高大
        if (pictureWidth > screenWidth && pictureHeight > screenHeight) {
            initScale = (screenWidth * 1.0f) / pictureWidth;
        } else if (pictureWidth < screenWidth && pictureHeight <= screenHeight) {
            initScale = (screenWidth * 1.0f) / pictureWidth;
        } else if (pictureWidth <= screenWidth && pictureHeight > screenHeight) {
            initScale = (screenWidth * 1.0f) / pictureWidth;
        } else if (pictureWidth > screenWidth && pictureHeight <= screenHeight) {
            initScale = (screenWidth * 1.0f) / pictureWidth;
        }

        return initScale;
    }


}
