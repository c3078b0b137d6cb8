/*
 * Plays a looping Doraemon animation loaded from the first file path of the first resource list
 * passed to show. The animation's image assets are resolved by file name against that same list;
 * the icon.png asset is replaced by the app's own icon and the %pkg text by the app's label. On
 * its first resume the activity runs the PageNextManager callback and registers itself as the
 * preview callback, so onDismiss can close it. After a delay it also brings its task back to the
 * front. Both shared callbacks are cleared again when the activity is destroyed.
 */
package com.tencent.belnonor.permission.taiji.ui;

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

import com.tencent.belnonor.permission.R;

import java.io.FileInputStream;
import java.util.ArrayList;

import pelmelix.common.module.pgsdk.PageNextCallback;

import uilib.doraemon.BitmapCache;
import uilib.doraemon.BitmapFetcher;
import uilib.doraemon.CompositionFactory;
import uilib.doraemon.DoraemonAnimationView;
import uilib.doraemon.ImageAsset;
import uilib.doraemon.Marker;
import uilib.doraemon.TextDelegate;

public class GuideView extends AppCompatActivity implements PreviewPageCallback {

    private DoraemonAnimationView mDoraemonAnimationView;

    private static final String KEY_ANIM_TYPE = "animType";
    private static final String KEY_STYLE = "style";
    private static final String KEY_GUIDE_STR = "guideStr";
    private static final String KEY_GUIDE_STR_LIST = "guideStrList";
    private static final String KEY_GUIDE_IMAGE_LIST = "guideImageList";
    private static final String KEY_GUIDE_DORAEMON_TPYE_LIST = "doraemonTypeList";
    private static final String KEY_GUIDE_DORAEMON_TEXT_LIST = "doraemonTextList";
    private static final String KEY_GUIDE_DORAEMON_RES_LIST = "doraemonResList";
    private static final String KEY_PERMISSIONS = "permissions";
    private static final String KEY_RAW_ID = "KEY_RAW_ID";
    /**
     * Each inner list holds paths for one animation: element 0 is opened as the animation file,
     * and any element can be an image the fetcher matches by name.
     */
    private ArrayList<ArrayList<String>> doraemonResList;

    public static void show(Context context, final ArrayList<ArrayList<String>> list) {
        Intent intent = new Intent(context, GuideView.class);
        intent.putExtra(KEY_GUIDE_DORAEMON_RES_LIST, list);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The activity is kept out of recents and opened without a transition; onCreate also
        // passes 0, 0 to overridePendingTransition.
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_view);
        doraemonResList = (ArrayList<ArrayList<String>>) getIntent().getSerializableExtra(KEY_GUIDE_DORAEMON_RES_LIST);
        View layoutPreview = findViewById(R.id.layout_preview);
        // A tap on the preview layout closes the activity.
        layoutPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Only the first resource list is ever played.
        initDoraemonView(this, 0);
    }

    /**
     * Guards the one-time start logic in onResume and tells onDestroy whether this instance
     * registered callbacks.
     */
    private boolean mInit;

    @Override
    protected void onResume() {
        super.onResume();
        if (!mInit) {
            mInit = true;
            // With no callback registered the activity finishes at once; the registration below
            // still happens, and the delayed task then sees isFinishing and returns.
            PageNextCallback callback = PageNextManager.getPageNextCallback();
            if (callback == null) {
                finish();
            } else {
                callback.onCallback();
            }
            // Registering this instance lets the holder of the preview callback close it through
            // onDismiss.
            PageNextManager.setPreviewPageCallback(this);
            final Activity activity = this;
            // After 900 ms this activity's task is moved back to the front, above any task that
            // came forward in the meantime.
            new Handler().postDelayed(new Runnable() {
                @SuppressLint("MissingPermission")
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public void run() {
                    if (activity.isFinishing()) {
                        return;
                    }
                    ActivityManager manager = (ActivityManager) activity.getSystemService(ACTIVITY_SERVICE);
                    manager.moveTaskToFront(activity.getTaskId(), 0);
                }
            }, 900);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if this instance ran the start logic, so an instance destroyed before its
        // first resume leaves the shared callbacks untouched.
        if (mInit) {
            PageNextManager.setPageNextCallback(null);
            PageNextManager.setPreviewPageCallback(null);
        }
    }

    /**
     * position selects the inner resource list. The method builds the composition from that list's
     * first path and wires the asset fetcher, marker colour and text substitution before starting
     * looping playback.
     */
    private void initDoraemonView(final Context context, final int position) {
        FileInputStream fileInputStream = null;
        try {
            // A missing list or an unreadable file is only logged; fileInputStream then stays null
            // and is passed on as is.
            fileInputStream = new FileInputStream(doraemonResList.get(position).get(0));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        CompositionFactory composition = CompositionFactory.Loader.fromInputStream(context.getResources(),fileInputStream);

        mDoraemonAnimationView = findViewById(R.id.guide_view);
        mDoraemonAnimationView.setComposition(composition);
        mDoraemonAnimationView.setBitmapFetcher(new BitmapFetcher() {
            @Override
            public Bitmap fetchBitmap(ImageAsset imageAsset) {
                String name = imageAsset.getFileName();
                // Asset names may carry a directory; only the part after the last slash is
                // matched, e.g. images/img_0.png becomes img_0.png.
                if (name.contains("/")) {
                    name = name.substring(name.lastIndexOf("/")+1);
                }
                // icon.png is replaced by this app's launcher icon, drawn into a bitmap of its
                // intrinsic size and then scaled to the asset's declared size.
                if (name.equals("icon.png")) {
                    Drawable drawable = context.getApplicationInfo().loadIcon(context.getPackageManager());
                    Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);

                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();
                    // 计算缩放比例
                    float sx = ((float) imageAsset.getWidth()) / bitmap.getWidth();
                    // For a 144x144 icon and a 72x96 asset, sx = 0.5 and sy ≈ 0.667, giving a
                    // 72x96 bitmap.
                    float sy = ((float) imageAsset.getHeight()) / bitmap.getHeight();
                    // 取得想要缩放的matrix参数
                    Matrix matrix = new Matrix();
                    matrix.postScale(sx, sy);
                    // 得到新的图片
                    Bitmap newb = Bitmap.createBitmap(bitmap,
                            0, 0, w, h, matrix, true);
                    return newb;
                }

                ArrayList<String> list = doraemonResList.get(position);
                String imgPath = null;
                for (String str : list) {
                    // Takes the first path that ends with the name; this is a suffix match, so
                    // a.png also matches a path ending in data.png.
                    if (str.endsWith(name)) {
                        imgPath = str;
                        break;
                    }
                }
                // No matching path yields null, meaning no bitmap for that asset.
                if (TextUtils.isEmpty(imgPath)){
                    return null;
                }
                // Bitmaps are cached by full path in the shared BitmapCache, so later requests for
                // the same path reuse the decoded bitmap while it stays cached.
                Bitmap cachedBitmap = BitmapCache.getInstance().get(imgPath);
                if (cachedBitmap != null) {
                    return cachedBitmap;
                }

                Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
                BitmapCache.getInstance().put(imgPath, bitmap);
                return bitmap;
            }
        });
        mDoraemonAnimationView.setMarker(new uilib.doraemon.Marker() {
            public int getStrokeColor(String marker, int defaultValue) {
                if (TextUtils.equals("highlight", marker)) {
                    // Layers marked highlight get an opaque red stroke (ARGB 0xffff0000); other
                    // markers keep their default colour.
                    return 0xffff0000;
                }
                return defaultValue;
            }
        });
        mDoraemonAnimationView.setTextDelegate(new TextDelegate() {
            @Override
            public String getText(String sourceText) {
                // The placeholder %pkg becomes the app's display label; any other text passes
                // through unchanged.
                if (!TextUtils.isEmpty(sourceText) && sourceText.equals("%pkg")) {
                    return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
                } else {
                    return sourceText;
                }
            }
        });
        mDoraemonAnimationView.loop(true);
        mDoraemonAnimationView.playAnimation();
    }


    /**
     * Called through the preview callback registered in onResume.
     */
    @Override
    public void onDismiss() {
        finish();
    }
}
