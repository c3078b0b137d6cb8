/*
 * Builds a white, full-width header panel from the local_header layout and routes taps on its
 * arrange, WeChat and clean entries through one shared click listener. Each of the three
 * constructors runs initView, which inflates the layout, looks up the child views and attaches
 * that listener. A WeChat tap goes to an optional WechatAppEntryListener set by the host, while
 * the other two taps act directly.
 */
package com.tencent.belnonor.file.ui.local;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.file.R;
import com.tencent.belnonor.file.checker.ArrangeCheckActivity;

import app.filesearch.BackupManager;

import app.report2.SoftUseUploadController;

public class LocalHeader extends ConstraintLayout {

    private LinearLayout headerContainer;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;


    private RelativeLayout arrangeEntry;

    private TextView countText;

    private RelativeLayout cardEntry;

    private View placeholderView;
    private RelativeLayout wechatEntry;
    private RelativeLayout cleanEntry;


    private boolean arrangeDataEmpty = false;

    public void setArrangeDataEmpty(boolean arrangeDataEmpty) {
        this.arrangeDataEmpty = arrangeDataEmpty;
    }

    /**
     * Dispatches on the tapped view's id, so one listener instance can serve all three entries;
     * each branch also reports a usage count, and an id outside the three does nothing.
     */
    private View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.arrange_entry) {
                ArrangeCheckActivity.jumpToMe(getContext());
                SoftUseUploadController.reportCount(36594, false);
            } else if (id == R.id.wechat_entry) {
                // The host may never set a listener, so a WeChat tap without one only records the
                // count.
                if (wechatAppEntryListener != null) {
                    wechatAppEntryListener.onEntryClick();
                }

                SoftUseUploadController.reportCount(38118, false);
            } else if (id == R.id.clean_entry) {
                SoftUseUploadController.reportCount(38119, false);
                // The cast requires this view's context to be an Activity; a header built with any
                // other context type throws ClassCastException on this tap.
                BackupManager.getInstance().onBackupStop((Activity) getContext());
            }
        }
    };


    /**
     * Package-visible and null until setWechatAppEntryListener is called; it is read on every
     * WeChat tap, so replacing it takes effect on the next click.
     */
    WechatAppEntryListener wechatAppEntryListener;

    public void setWechatAppEntryListener(WechatAppEntryListener listener) {
        this.wechatAppEntryListener = listener;
    }

    public interface WechatAppEntryListener {
        void onEntryClick();
    }

    public LocalHeader(Context context) {
        super(context);
        initView();
    }

    public LocalHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LocalHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Layout params are set in code, so the view fills the parent's width and wraps its height
        // even when created without XML attributes.
        setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT));
        setBackgroundColor(Color.WHITE);

        // Inflation attaches the layout to this view, so the later lookups on this and on v search
        // the same tree.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.local_header, this, true);
        headerContainer = findViewById(R.id.header_container);

        arrangeEntry = findViewById(R.id.arrange_entry);
        arrangeEntry.setOnClickListener(clickListener);

        recyclerView = v.findViewById(R.id.recycler_view);
        // Five columns stacked vertically; no adapter is set here, so the grid stays empty until
        // one is supplied.
        gridLayoutManager = new GridLayoutManager(getContext(), 5, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);

        countText = findViewById(R.id.count_text);

        cardEntry = findViewById(R.id.card_entry);

        placeholderView = findViewById(R.id.placeholder_view);

        wechatEntry = findViewById(R.id.wechat_entry);
        cleanEntry = findViewById(R.id.clean_entry);
        wechatEntry.setOnClickListener(clickListener);
        cleanEntry.setOnClickListener(clickListener);
    }
}
