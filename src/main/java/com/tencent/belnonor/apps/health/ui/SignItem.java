/*
 * Compound view for one day cell of a sign-in row: it inflates layout_sign_item into itself and
 * exposes setters for the day label, coin amount, background, patch banner and today highlight.
 * Every constructor runs initViews, so the child references are set before any setter can be
 * called. It also carries a BitmapFetcher that loads animation images from the app's assets
 * folder, decoding each file once and keeping it in a map keyed by asset id.
 */
package com.tencent.belnonor.apps.health.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.tencent.belnonor.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import app.AppContext;
import uilib.doraemon.BitmapFetcher;
import uilib.doraemon.CompositionFactory;
import uilib.doraemon.DoraemonAnimationView;
import uilib.doraemon.ImageAsset;

public class SignItem extends LinearLayout {

    private TextView indexText;
    private TextView coinsText;
    private View bgLayout;
    private DoraemonAnimationView successAnim;
    private TextView patchBanner;
    private View strokeBg;
    private boolean bigAnim = false;

    public SignItem(Context context) {
        super(context);
        initViews();
    }

    public SignItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SignItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_sign_item, this, true);
        indexText = findViewById(R.id.sign_day_index);
        coinsText = findViewById(R.id.sign_coins);
        bgLayout = findViewById(R.id.sign_bg_layout);
        successAnim = findViewById(R.id.health_sign_succ_view);

        patchBanner = findViewById(R.id.health_sign_patch_banner);
        strokeBg = findViewById(R.id.stroke_bg);
    }

    public void setIndex(String index) {
        indexText.setText(index);
    }

    public void setCoins(int coins) {
        coinsText.setText(String.valueOf(coins));
    }

    public void setBgDrawable(@DrawableRes int resid) {
        bgLayout.setBackgroundDrawable(AppContext.context.getResources().getDrawable(resid));
    }

    public void setPatchVisible(boolean visible) {
        if (visible) {
            patchBanner.setVisibility(VISIBLE);
        } else {
            patchBanner.setVisibility(GONE);
        }
    }

    /**
     * Today's cell gets the blue_stroke outline; any other day clears the background, so a reused
     * cell loses a stale highlight.
     */
    public void setIsToday(boolean today) {
        if (today) {
            strokeBg.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.blue_stroke));
        } else {
            strokeBg.setBackgroundDrawable(null);
        }
    }

    public void setIsBigAnim(boolean big) {
        this.bigAnim = big;
    }

    private CompositionFactory composition = null;

    HashMap<String, Bitmap> bitmapCache = new HashMap<>();

    // Loads animation images from the app assets and caches the decoded bitmaps
    private BitmapFetcher bitmapFetcher = new BitmapFetcher() {
        @Override
        public Bitmap fetchBitmap(ImageAsset asset) {
            // A cache hit skips all file I/O; only a successful decode is stored, so a missing or
            // broken asset returns null and is tried again on the next request.
            Bitmap bitmap = bitmapCache.get(asset.getId());
            if (bitmap == null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Declaring a source density of 160 with inScaled set tells BitmapFactory what
                // density the asset pixels belong to, so it is sized relative to the screen
                // density.
                options.inScaled = true;
                options.inDensity = 160;
                InputStream stream = null;
                try {
                    stream = getContext().getAssets().open(asset.getFileName());
                    bitmap = BitmapFactory.decodeStream(stream, null, options);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The stream is closed in finally so it is released whether decoding succeeds,
                    // returns null or throws; a failure to close is only logged.
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (bitmap != null) {
                    bitmapCache.put(asset.getId(), bitmap);
                }
            }
            return bitmap;
        }
    };

}
