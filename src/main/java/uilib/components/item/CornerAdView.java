package uilib.components.item;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import helper.ResourceHelper;
import uilib.xComponents.xDialog.DensityUtils;
import util.TextStyleHelper;

/**
 * The uilib theme layer for list rows and buttons: sizes in px for the application's display, the
 * row height of each level, and the text views of a row.
 */
public class CornerAdView {

    private static final CornerAdView INSTANCE = new CornerAdView();

    /**
     * Minimum row height (dp) of each level: 1 one-line row, 2 two-line row, 3 card row.
     */
    private static final int[] LEVEL_HEIGHTS_DP = {0, 56, 72, 80};

    public static CornerAdView getInstance() {
        return INSTANCE;
    }

    private static int dp(float value) {
        Context context = ResourceHelper.getAppContext();
        return DensityUtils.dip2px(context, value);
    }

    public int getDefaultLevel() {
        return 1;
    }

    public int getCardLevel() {
        return 3;
    }

    /**
     * Gives the row the minimum height of the level; levels beyond the table take the highest.
     */
    public void applyLevel(View view, int level) {
        int index = Math.max(0, Math.min(level, LEVEL_HEIGHTS_DP.length - 1));
        view.setMinimumHeight(dp(LEVEL_HEIGHTS_DP[index]));
    }

    public int getCardPadding() {
        return dp(12);
    }

    public int getCardMargin() {
        return dp(12);
    }

    public int getIconAreaSize() {
        return dp(56);
    }

    public int getItemSpacing() {
        return dp(10);
    }

    public int getHorizontalPadding() {
        return dp(16);
    }

    public int getLargeIconSize() {
        return dp(40);
    }

    public int getSmallIconSize() {
        return dp(24);
    }

    public int getButtonMinWidth() {
        return dp(72);
    }

    public int getItemWidth() {
        return dp(60);
    }

    public TextView createTitleTextView() {
        return TextStyleHelper.createTextView("c_black");
    }

    public TextView createSubtitleTextView() {
        return TextStyleHelper.createTextView("e_gray");
    }

    public TextView createSummaryTextView() {
        return TextStyleHelper.createTextView("f_gray");
    }
}
