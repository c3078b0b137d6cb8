/*
 * Shows the cleanup summary in a scroll container. updateRubbishInfo inflates the content, fills
 * the item rows, and wires the clean button and the deep-clean link to an OnRubbishActionListener
 * set through setListner. Scrolling fades the text of a RubbishHeaderView registered with
 * setWxHeaderView and shrinks a card spacer view. updateRubbishInfo must run before
 * onCleanFinished, because cleanButton is assigned only there; the loading-dialog methods let
 * callers show progress while cleaning.
 */
package com.tencent.belnonor.apps.rubbishclean.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.AppContext;
import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.dialog.DialogManager;
import util.unit.ScreenMetrics;
import util.unit.SizeFormatter;

public class RubbishBottomView extends ScrollView {

    private Context context;
    private OnRubbishActionListener listener;
    /**
     * This is the size shown on the clean button; when it is zero, a tap shows a toast instead of
     * notifying the listener.
     */
    private long rubbishSize = 0;
    private LinearLayout cleanItem;
    private LinearLayout hiddenItem;
    private TextView cleanButton;

    /**
     * These are set in the constructor from dp values; headerHeight divides the scroll offset in
     * onScrollChanged.
     */
    private int headerHeight = 1;
    private int cardHeightRange = 1;
    private int minCardHeight = 1;
    private RubbishHeaderView headerView;
    private View cardHeightView;
    private Dialog progressDialog = null;

    public RubbishBottomView(Context context) {
        super(context);

        this.context = context;

        this.setVerticalScrollBarEnabled(false);

        headerHeight = SizeFormatter.dpToPx(context, 137.67F);
        cardHeightRange = SizeFormatter.dpToPx(context, 23.33F);
        minCardHeight = SizeFormatter.dpToPx(context, 10.0F);

        this.setHorizontalFadingEdgeEnabled(false);

    }

    public void setListner(OnRubbishActionListener listner) {
        this.listener = listner;
    }

    /**
     * Each call replaces the view's content with a fresh inflate of the layout, since a ScrollView
     * holds one child.
     */
    public void updateRubbishInfo(long rubbishSize, long selmeVioSize) {
        removeAllViews();
        LayoutInflater.from(context).inflate(R.layout.layout_rubbish_bottom_view, this);

        LinearLayout rootView = (LinearLayout) findViewById(R.id.root_view);
        // The content is at least the screen height minus 78.33dp plus the header height, however
        // many rows are shown.
        rootView.setMinimumHeight(ScreenMetrics.screenHeight - SizeFormatter.dpToPx(context, 78.33F) + headerHeight);

        LinearLayout cleanLayout = (LinearLayout) findViewById(R.id.rubbish_onekey_clean_layout);
        cardHeightView = findViewById(R.id.card_height_view);
        cleanItem = (LinearLayout) findViewById(R.id.item0);
        hiddenItem = (LinearLayout) findViewById(R.id.item1);
        // The whole clean section is hidden only when both sizes are zero; selmeVioSize is used
        // nowhere else.
        if (0 == rubbishSize && 0 == selmeVioSize) {
            cleanLayout.setVisibility(View.GONE);
        }
        // A negative rubbishSize hides the phone-junk row, while zero still shows it.
        if (rubbishSize >= 0) {
            fillItem(R.drawable.icon_cellphone_clean, "手机垃圾", "卸载残留、垃圾文件等", cleanItem);
        } else {
            cleanItem.setVisibility(View.GONE);
        }


        hiddenItem.setVisibility(View.GONE);

        this.rubbishSize = rubbishSize;

        cleanButton = (TextView) findViewById(R.id.rubbish_onekay_clean);
        cleanButton.setText("一键清理（" + SizeFormatter.format2(this.rubbishSize) + "）");
        cleanButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // After onCleanFinished zeroes rubbishSize, later taps show the toast rather than
                // cleaning again.
                if (RubbishBottomView.this.rubbishSize == 0) {
                    Toast.makeText(AppContext.context, "无可清理垃圾", Toast.LENGTH_SHORT).show();
                } else if (RubbishBottomView.this.listener != null) {
                    RubbishBottomView.this.listener.onCleanClick();
                }
            }

        });

        fillItem(R.drawable.icon_deep_clean, "深度清理", "大文件、音视频等垃圾" ,(LinearLayout) findViewById(R.id.item2));

        TextView deepMore = (TextView) findViewById(R.id.rubbish_clean_more);
        deepMore.setText("深度清理 释放更多空间");
        deepMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (RubbishBottomView.this.listener != null) {
                    RubbishBottomView.this.listener.onMoreClick();
                }
            }
        });
    }

    public void onCleanFinished() {
        // The text is built before the reset below, so it reports the amount just cleaned.
        cleanButton.setText("清理完成，共释放" + SizeFormatter.format2(rubbishSize));

        rubbishSize = 0;
    }

    interface OnRubbishActionListener {
        void onCleanClick();

        void onMoreClick();
    }

    /**
     * Binds the icon, title and tip text to a row found by child ids, and makes the row visible,
     * undoing any earlier GONE.
     */
    private void fillItem(int iconResId, String name, String size, LinearLayout item) {
        ImageView icon = (ImageView) item.findViewById(R.id.rubbish_icon);
        TextView title = (TextView) item.findViewById(R.id.rubbish_title);
        TextView tips = (TextView) item.findViewById(R.id.rubbish_tips);
        item.setVisibility(View.VISIBLE);

        icon.setBackgroundDrawable(context.getResources().getDrawable(iconResId));
        title.setText(name);
        tips.setText(size);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (headerView != null) {
            // The fraction grows with the scroll offset: it is 0 at the top and reaches 1 once t
            // is headerHeight/1.2.
            headerView.setTextAlpha(t * 1.2f / headerHeight);
        }

        if (cardHeightView != null) {
            // The spacer shrinks linearly from cardHeightRange at t=0 toward 0 at t=headerHeight,
            // then is clamped. With a 23.33dp range and a 10dp floor, the floor applies past about
            // 57% of headerHeight; for example, t=60 of 100 gives 0.4*23.33 = 9.33dp, which is
            // raised to 10dp.
            int h = (int) ((headerHeight - t) / (headerHeight * 1.0f) * cardHeightRange);
            if (h < minCardHeight) {
                h = minCardHeight;
            }
            ViewGroup.LayoutParams lps = cardHeightView.getLayoutParams();
            lps.height = h;
            cardHeightView.setLayoutParams(lps);
        }
    }

    public void showLoadingDialog(Context context) {
        // A dialog that is already showing is left as is, so repeated calls show only one dialog.
        if (null != progressDialog && progressDialog.isShowing()) {

        } else {
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(context, RubbishBottomView.class);
            builder.setSecondaryMessageRes(R.string.str_rubbish_cleaning).setCancelable(false);
            progressDialog = builder.create(3);
            // The dialog itself is made cancelable after it is built, and its cancel listener does
            // nothing.
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            progressDialog.show();
        }

    }

    public void dismissLoadingDialog() {

        // This does nothing when no dialog was created or the dialog is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {

            progressDialog.dismiss();

        }
    }

    public void setWxHeaderView(RubbishHeaderView headerView2) {
        this.headerView = headerView2;
    }
}
