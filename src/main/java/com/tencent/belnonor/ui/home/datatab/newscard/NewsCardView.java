/*
 * A card view that inflates its layout into itself, shows a title set by the caller and today's
 * month and day as two-digit text, and passes taps to an optional listener after counting them.
 * reportExposure counts each display, with one extra count when the shown title equals the
 * news-card title string.
 */
package com.tencent.belnonor.ui.home.datatab.newscard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;

import java.util.Calendar;

import app.AppContext;

import app.report2.SoftUseUploadController;

public class NewsCardView extends LinearLayout implements View.OnClickListener {
    private Context context;
    /**
     * Stays null until setClickListener is called; while it is null, taps are neither counted nor
     * forwarded.
     */
    private View.OnClickListener clickListener;
    private TextView titleText;
    private TextView dateMonthText;
    private TextView dateDayText;
    private View dateDivider;

    public NewsCardView(Context context) {
        super(context);
        init(context);
    }

    public NewsCardView(Context context, @androidx.annotation.Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NewsCardView(Context context, @androidx.annotation.Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    private void init(Context context) {
        this.context = context;
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_data_management_news_card, this, true);
        // Because inflate is called with this as root and attachToRoot true, it returns this view,
        // so the listener sits on the whole card.
        rootView.setOnClickListener(this);

        titleText = rootView.findViewById(R.id.news_title);

        dateMonthText = rootView.findViewById(R.id.date_month);
        dateDayText = rootView.findViewById(R.id.date_day);
        dateDivider = rootView.findViewById(R.id.date_divider);
        dateDivider.setRotation(20);

        // The date is read once, at construction, so a card that stays alive past midnight keeps
        // the earlier date.
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from zero, hence the +1: March reads 2, becomes 3 and is shown as
        // "03".
        int monthInt = calendar.get(Calendar.MONTH) + 1;
        String month, day;
        if (monthInt >= 10) {
            month = Integer.toString(monthInt);
        }
        else {
            month = "0"+Integer.toString(monthInt);
        }
        // Days are padded the same way: 7 becomes "07", while 12 stays "12".
        int dayInt = calendar.get(Calendar.DAY_OF_MONTH);
        if (dayInt >= 10) {
            day = Integer.toString(dayInt);
        }
        else {
            day = "0"+Integer.toString(dayInt);
        }
        dateMonthText.setText(month);
        dateDayText.setText(day);
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            // The count is taken only when a listener exists, and before the tap is handed on.
            SoftUseUploadController.reportCount(38317, false);
            clickListener.onClick(v);
        }
    }

    public void reportExposure() {
        // The extra count fires only when the shown title exactly matches the resource string; the
        // count on the next line fires on every call.
        if (titleText!=null && titleText.getText()!=null && AppContext.context.getString(R.string.str_news_card_title).equals(titleText.getText().toString())) {
            SoftUseUploadController.reportCount(38318, false);
        }
        SoftUseUploadController.reportCount(38316, false);
    }
}
