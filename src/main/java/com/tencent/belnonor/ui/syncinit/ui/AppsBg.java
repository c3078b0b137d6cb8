/*
 * Draws a decorative backdrop of app icons: three rows of six rounded icons built from the list
 * given to setData. Nothing is built until populateRows runs, so setData must come first.
 * populateRows pads the list to 18 entries and adds rows 0, 1 and 2. createRow reads six
 * consecutive entries per row, and createAppIcon turns each entry into an ImageViewWithRadius. The
 * second and third rows are shifted 30dp right and left, so the rows are staggered.
 */
package com.tencent.belnonor.ui.syncinit.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import common.display.ScreenUtil;

import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

public class AppsBg extends LinearLayout {


    private static String TAG = "com.tencent.belnonor.ui.syncinit.ui.AppsBg";

    /**
     * Computed once when the class loads: a 1080-pixel-wide screen gives square cells of 180
     * pixels.
     */
    public static final int CELL_WIDTH = ScreenUtil.getScreenWidth() / 6;
    public static final int CELL_HEIGHT = CELL_WIDTH;
    public static final int SPACING = ScreenUtil.dpToPx(5);

    private List<LocalAppInfo> appList;
    private Context context;

    public AppsBg(Context context) {
        this(context, null);
    }

    public AppsBg(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setBackgroundColor(0xfff7f7f9);
        setOrientation(LinearLayout.VERTICAL);

    }


    /**
     * Keeps the caller's list itself; populateRows later appends to this same list, so it must
     * support add.
     */
    public void setData(List<LocalAppInfo> mData) {
        this.appList = mData;
    }

    /**
     * Returns without adding rows for a null or empty list; each further call appends three more
     * rows.
     */
    public void populateRows() {
        if (appList == null || appList.size() == 0) {
            return;
        }
        FileLog.logInfo(TAG, "mData : SIZE " + appList.size());
        // 不足18个时循环复制已有数据补齐三行
        while (appList.size() < 18) {
            // The bound is re-read after every append, so the list never passes 18 and ends at
            // exactly 18. With 4 apps, the first pass grows the list to 11, and later passes take
            // it to 15, 17 and 18. A list that already has 18 or more entries is left alone, and
            // only its first 18 are shown.
            for (int i = 0; i < 18 - appList.size() && i < appList.size(); i++) {
                appList.add(appList.get(i));
            }
        }
        // Row height is one cell plus the SPACING margin that createRow gives each icon above and
        // below.
        LayoutParams rowParam = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                CELL_HEIGHT + SPACING * 2
        );
        this.addView(createRow(0), rowParam);
        rowParam = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                CELL_HEIGHT + SPACING * 2
        );
        rowParam.setMargins(ScreenUtil.dpToPx(30), 0, 0, 0);
        this.addView(createRow(1), rowParam);
        rowParam = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                CELL_HEIGHT + SPACING * 2
        );
        rowParam.setMargins(-ScreenUtil.dpToPx(30), 0, 0, 0);
        this.addView(createRow(2), rowParam);
    }

    private View createRow(int rowIndex) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        if (this.appList.size() <= 0) {
            return row;
        }
        for (int i = 0; i < 6; i++) {
            // Row r reads entries 6r to 6r+5, so row 2 needs indexes 12 to 17, which the padding
            // guarantees.
            View icon = createAppIcon(this.appList.get(rowIndex * 6 + i));
            LayoutParams param = new LayoutParams(
                    CELL_WIDTH,
                    CELL_HEIGHT
            );
            param.setMargins(SPACING, SPACING, SPACING, SPACING);
            row.addView(icon, param);
        }
        return row;
    }

    private View createAppIcon(LocalAppInfo appInfo) {
        ImageViewWithRadius imageView = new ImageViewWithRadius(context);
        imageView.setImageDrawable(appInfo.getIcon());
        // FIT_XY stretches the drawable to fill the square cell whatever its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

}
