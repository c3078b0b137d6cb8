/*
 * Activity that plays a looping doraemon animation built from files on disk, with image and text
 * layers supplied by delegates. On its first resume it fires the pending next-step callback from
 * PageNextManager, or finishes if none is set, and registers itself as the preview callback. After
 * 900 ms it then moves its own task to the front unless it is finishing. On destroy it clears both
 * manager callbacks, but only if that first-resume work ran. onCreate loads only the first
 * resource list, at index 0.
 */
package com.tencent.belnonor.permission.ui;

import com.tencent.belnonor.R;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.io.FileInputStream;
import java.util.ArrayList;

import com.tencent.belnonor.permission.taiji.ui.PageNextManager;
import com.tencent.belnonor.permission.taiji.ui.PreviewPageCallback;

import pelmelix.common.module.pgsdk.PageNextCallback;

import uilib.doraemon.BitmapCache;
import uilib.doraemon.DoraemonAnimationListener;
import uilib.doraemon.DoraemonAnimationView;
import uilib.doraemon.CompositionFactory;
import uilib.doraemon.ImageAsset;
import uilib.doraemon.BitmapFetcher;
import uilib.doraemon.TextDelegate;

public class GuideView extends AppCompatActivity implements PreviewPageCallback {

    private DoraemonAnimationView animationView;
    /**
     * Set on the first onResume. It guards the one-time callback work and tells onDestroy whether
     * to clear the manager callbacks.
     */
    private boolean resumed;
    /**
     * 每一个动画包含的资源列表
     */
    private ArrayList<ArrayList<String>> resourceLists;

    /**
     * Each inner list holds one animation: its first entry is the path of the animation file, and
     * the rest are image files it may reference. NEW_TASK allows a non-activity context, and the
     * added flags keep the page out of recents and skip the opening transition.
     */
    public static void show(Context ctx, ArrayList<ArrayList<String>> resourceList) {
        Intent intent = new Intent(ctx, GuideView.class);
        intent.putExtra("doraemonResList", resourceList);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super so no entry transition plays, matching the NO_ANIMATION flag set by
        // show.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_view);
        resourceLists = (ArrayList<ArrayList<String>>) getIntent().getSerializableExtra("doraemonResList");
        findViewById(R.id.guide_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadAnimation(GuideView.this, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!resumed) {
            resumed = true;
            PageNextCallback callback = PageNextManager.getPageNextCallback();
            if (callback == null) {
                finish();
            } else {
                callback.onCallback();
            }
            PageNextManager.setPreviewPageCallback(this);
            final Activity activity = this;
            // The delayed move raises this task back to the front once the callback has had 900 ms
            // to act. It is skipped if the activity is already finishing by then.
            new Handler().postDelayed(new Runnable() {
                @SuppressLint("MissingPermission")
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public void run() {
                    if (activity.isFinishing()) {
                        return;
                    }
                    ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                    am.moveTaskToFront(activity.getTaskId(), 0);
                }
            }, 900);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (resumed) {
            PageNextManager.setPageNextCallback((PageNextCallback) null);
            PageNextManager.setPreviewPageCallback((PreviewPageCallback) null);
        }
    }

    /**
     * PreviewPageCallback entry point that lets the manager close this page.
     */
    public void onDismiss() {
        finish();
    }

    /**
     * 加载动画内容。
     */

    private void loadAnimation(final Context context, final int index) {
        // Opens the first path in the list at index as the animation source. A failure is only
        // printed, and the loader then receives a null stream.
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(resourceLists.get(index).get(0));
        } catch (Throwable t) {
            t.printStackTrace();
        }
        CompositionFactory composition = CompositionFactory.Loader.fromInputStream(context.getResources(),
                inputStream);
        animationView = findViewById(R.id.doraemon_view);
        animationView.setComposition(composition);
        //为动画设置代理类，代理图片资源
        animationView.setBitmapFetcher(new BitmapFetcher() {
            @Override
            public Bitmap fetchBitmap(ImageAsset asset) {

                // Asset names may carry a folder, so only the part after the last slash is matched
                // against resource paths.
                String fileName = asset.getFileName();
                if (fileName.contains("/")) {
                    fileName = fileName.substring((fileName.lastIndexOf("/") + 1));
                }
                // The placeholder icon.png is replaced by this app's launcher icon, drawn at its
                // intrinsic size and then scaled to the asset's size. For example, a 192x192 icon
                // for a 96x64 asset scales by 0.5 across and about 0.33 down.
                if (fileName.equals("icon.png")) {
                    Drawable drawable = context.getApplicationInfo().loadIcon(context.getPackageManager());
                    Bitmap tempbp = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                            Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(tempbp);
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                    int bpWidth = tempbp.getWidth();
                    int bpHeight = tempbp.getHeight();
                    float scaleWidth = ((float) asset.getWidth()) / tempbp.getWidth();
                    float scaleHeight = ((float) asset.getHeight()) / tempbp.getHeight();
                    Matrix matrix = new Matrix();
                    matrix.postScale(scaleWidth, scaleHeight);
                    Bitmap newbm = Bitmap.createBitmap(tempbp, 0, 0, bpWidth, bpHeight, matrix, true);
                    return newbm;
                }


                String filePath = null;

                // The first path whose text ends with the file name is used. If none matches, null
                // is returned for that asset.
                for (String item : resourceLists.get(index)) {
                    if (item.endsWith(fileName)) {
                        filePath = item;
                        break;
                    }
                }
                if (TextUtils.isEmpty(filePath)) {
                    return null;
                }
                // Decoded bitmaps are cached by full path in the shared BitmapCache, so later
                // requests for the same path skip decoding.
                Bitmap bm = BitmapCache.getInstance().get(filePath);
                if (bm != null) {
                    return bm;
                }

                Bitmap tempBm = BitmapFactory.decodeFile(filePath);
                BitmapCache.getInstance().put(filePath, tempBm);
                return tempBm;

            }
        });
        //添加回调监听
        animationView.addAnimatorListener(new DoraemonAnimationListener() {
        });
        //设置动态文本替换功能
        animationView.setTextDelegate(new TextDelegate() {
            @Override
            public String getText(String textKey) {
                // The text key %pkg becomes the app's display label, and any other key is shown as
                // it is.
                if (!TextUtils.isEmpty(textKey) && textKey.equals("%pkg")) {
                    return context.getApplicationInfo().loadLabel(context.getPackageManager())
                            .toString();
                } else {
                    return textKey;
                }
            }
        });
        //设置节目是循环的还是播放一次的
        animationView.loop(true);
        //启动动画
        animationView.playAnimation();
    }
}
