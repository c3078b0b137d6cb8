/*
 * Plays a vector animation loaded from a JSON file on external storage, with its text and images
 * supplied by this activity. onCreate installs three hooks on the animation view and only then
 * loads, sets and plays the composition. The touch listener hit-tests two named layers. The text
 * delegate swaps placeholder keys for fixed sample strings. The bitmap fetcher decodes images from
 * the app's assets and memoizes them in bitmapCache.
 */
package com.tencent.belnonor.ui.debug;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.FileLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import uilib.doraemon.CompositionFactory;
import uilib.doraemon.DoraemonAnimationView;
import uilib.doraemon.ImageAsset;
import uilib.doraemon.BitmapFetcher;
import uilib.doraemon.TextDelegate;

import app.report2.SoftUseUploadController;

public class SyncTimemachineActivity extends Activity {

    private static final String TAG = "SyncTimemachineActivity";

    private DoraemonAnimationView animationView;
    private CompositionFactory animationData;

    /**
     * Decoded bitmaps keyed by asset id, filled by the bitmap fetcher. Once an id has decoded
     * successfully, later requests for it skip asset reading and decoding.
     */
    HashMap<String, Bitmap> bitmapCache = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sync_timemachine);

        animationView = findViewById(R.id.animation_coupon);

        animationView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Bounds are fetched on each event rather than kept. A null result means the layer
                // was not found, and this layer's check is skipped.
                RectF rectF0 = animationView.getLayerBounds("timevipupdate");

                // getX/getY are relative to the view and are tested against the layer rectangle. A
                // hit shows a toast and reports a count under id 36396.
                if (rectF0 != null && rectF0.contains(event.getX(), event.getY())) {
                    Toast.makeText(SyncTimemachineActivity.this, "升级会员", Toast.LENGTH_SHORT).show();
                    SoftUseUploadController.reportCount(36396, false);
                    // Every branch returns false, so the listener never consumes the event and the
                    // view's own touch handling still receives it.
                    return false;
                }

                // Checked only when the first layer missed, so where the two rectangles overlap
                // the first layer wins and reports 36396.
                RectF rectF1 = animationView.getLayerBounds("timevipdontupdate");
                if (rectF1 != null && rectF1.contains(event.getX(), event.getY())) {
                    Toast.makeText(SyncTimemachineActivity.this, "继续覆盖", Toast.LENGTH_SHORT).show();
                    SoftUseUploadController.reportCount(36397, false);
                    return false;
                }

                return false;
            }
        });

        animationView.setTextDelegate(new TextDelegate() {
            @Override
            public String getText(String input) {
                FileLog.logInfo(TAG, "input:" + input);
                // Keys are compared after trim(), so a key with surrounding whitespace still
                // matches. input must be non-null because trim() is called on it. The returned
                // contact strings keep their leading spaces as part of the displayed text.
                if ("ad_number_text_1".equals(input.trim())) {
                    return "1";
                }
                if ("ad_contact_text_1".equals(input.trim())) {
                    return "   联系人";
                }
                if ("ad_number_text_2".equals(input.trim())) {
                    return "366";
                }
                if ("ad_contact_text_2".equals(input.trim())) {
                    return "         联系人";
                }
                if ("ad_number_text_3".equals(input.trim())) {
                    return "37000";
                }
                if ("ad_contact_text_3".equals(input.trim())) {
                    return "               联系人";
                }
                if ("ad_phone_text_1".equals(input.trim())) {
                    return "最新记录";
                }
                if ("ad_phone_text_2".equals(input.trim())) {
                    return "最新记录最新记录最新记录最新记录";
                }
                if ("ad_phone_text_3".equals(input.trim())) {
                    return "华为最厉害好厉害啊";
                }
                if ("ad_date_text_1".equals(input.trim())) {
                    return "刚刚 最新记录";
                }
                if ("ad_date_text_2".equals(input.trim())) {
                    return "6月14号 12:32";
                }
                if ("ad_date_text_3".equals(input.trim())) {
                    return "4月12号 23:32";
                }
                // Keys with no mapping come back unchanged, so such layers show their own
                // placeholder text.
                return input;
            }
        });

        animationView.setBitmapFetcher(new BitmapFetcher() {
            @Override
            public Bitmap fetchBitmap(ImageAsset asset) {
                //先从memory cache查找
                Bitmap bitmap = bitmapCache.get(asset.getId());

                // Only a cache miss reads the asset. On a hit, the cached bitmap is returned
                // directly.
                if (bitmap == null) {
                    try {
                        //读取bitmap
                        InputStream is = null;
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // With inScaled on and inDensity at 480, the asset images are treated
                            // as 480-dpi sources, and the decoded bitmap carries that density for
                            // Android's density scaling.
                            options.inScaled = true;
                            options.inDensity = 480;

                            is = animationView.getContext().getAssets().open(asset.getFileName());
                            // decodeStream returns null when the data cannot be decoded.
                            bitmap = BitmapFactory.decodeStream(is, null, options);
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        } finally {
                            // The stream is closed in finally whether decoding succeeded or threw.
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Null results are not cached, so a failed asset is read and decoded again
                        // on its next request.
                        if (bitmap != null) {
                            bitmapCache.put(asset.getId(), bitmap);
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
                // Returns the cached bitmap, the freshly decoded one, or null.
                return bitmap;
            }
        });

        // Reads timemachine3.json from the root of external storage. An IOException, such as a
        // missing file, is printed and leaves animationData null, and that null is what
        // setComposition receives.
        try {
            // local debug
            InputStream inputStream = new FileInputStream(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "timemachine3" + ".json"));
            try {
                animationData = CompositionFactory.Loader.fromInputStream(getResources(), inputStream);
            } finally {
                // Closing in finally releases the file whether parsing returned or threw.
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        animationView.setComposition(animationData);
        animationView.playAnimation();
    }
}
