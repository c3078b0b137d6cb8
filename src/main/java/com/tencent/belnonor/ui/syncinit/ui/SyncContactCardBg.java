/*
 * Draws a decorative backdrop of contact cards: two rows of three cards built from the
 * ContactSummary list given to setData. populateRows must run after setData; it pads the list to
 * six entries, then adds row 0 and a second row shifted 30dp right. createRow takes three
 * consecutive entries per row. createCard renders each entry as a padded card showing the
 * contact's name and first phone number.
 */
package com.tencent.belnonor.ui.syncinit.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import protocol.ContactSummary;

import com.tencent.belnonor.R;
import common.display.ScreenUtil;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

public class SyncContactCardBg extends LinearLayout {

    private static String TAG = "com.tencent.belnonor.ui.syncinit.ui.SyncContactCardBg";

    /**
     * On a 1080-pixel screen each card is 432 pixels wide, so a row of three needs 1296 pixels,
     * which is 1.2 screen widths.
     */
    private static final int CARD_WIDTH = (int) (ScreenUtil.getScreenWidth() / 2.5);
    private static final int CARD_HEIGHT = ScreenUtil.dpToPx(80);

    private Context context;
    private List<ContactSummary> cards;

    public SyncContactCardBg(Context context) {
        this(context, null);
    }

    public SyncContactCardBg(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.setOrientation(VERTICAL);
    }

    /**
     * Stores the caller's list itself; populateRows appends to it, so the list has to be mutable.
     */
    public void setData(List<ContactSummary> data) {
        this.cards = data;
    }

    public void populateRows() {
        // Nothing is built for a null or empty list. Otherwise the list ends with at least six
        // entries, and only the first six are shown.
        if (cards == null || cards.size() <= 0) {
            return;
        }

        // 不足6个时循环复制已有数据补齐两行
        while (cards.size() < 6) {
            // Each append raises cards.size(), so the bound shrinks while i grows, and i stays
            // below the size, which keeps get(i) valid. Starting from one card, the list grows to
            // 4, then 5, then 6, and each new entry is a copy of an earlier one.
            for (int i = 0; i < 6 - cards.size(); i++) {
                cards.add(cards.get(i));
            }
        }

        LayoutParams rowParam = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CARD_HEIGHT);
        addView(createRow(0), rowParam);
        rowParam = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CARD_HEIGHT);
        rowParam.setMargins(ScreenUtil.dpToPx(30), 0, 0, 0);
        addView(createRow(1), rowParam);

    }

    private View createRow(int rowIndex) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);

        if (cards.size() <= 0) {
            return row;
        }

        // Row r shows entries 3r to 3r+2, so row 1 reads indexes 3 to 5.
        for (int i = 0; i < 3; i++) {
            row.addView(
                    createCard(cards.get(rowIndex * 3 + i)),
                    new LayoutParams(CARD_WIDTH, CARD_HEIGHT));
        }

        return row;
    }

    private View createCard(ContactSummary info) {
        LinearLayout result = new LinearLayout(context);
        result.setOrientation(VERTICAL);

        result.setBackgroundResource(R.drawable.card_whole);
        // The card_whole background takes 17dp of padding on the left and right and 14dp on the
        // top and bottom, around the two text lines.
        result.setPadding(
                ScreenUtil.dpToPx(17),
                ScreenUtil.dpToPx(14),
                ScreenUtil.dpToPx(17),
                ScreenUtil.dpToPx(14)
        );

        LayoutParams paramWC = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );

        TextView nameView = new TextView(context);
        // TextView.setTextSize(float) takes scaled pixels, so these sizes are 17sp and 14sp.
        nameView.setTextSize(17);
        nameView.setTextColor(Color.BLACK);
        nameView.setText(info.name);
        FileLog.logInfo(TAG, "name    " + info.name);
        TextView phoneView = new TextView(context);
        phoneView.setTextSize(14);
        phoneView.setTextColor(Color.GRAY);
        // phoneNumbers holds numbers separated by '|', and only the first one is shown: "A|B"
        // shows "A", while a string with no '|' is shown whole.
        String[] nums = info.phoneNumbers.split("\\|");
        phoneView.setText(nums[0]);
        FileLog.logInfo(TAG, "mobile    " + info.phoneNumbers);
        result.addView(nameView, paramWC);
        result.addView(phoneView, paramWC);

        return result;
    }

}
