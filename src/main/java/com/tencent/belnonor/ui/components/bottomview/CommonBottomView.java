/*
 * Lays out a horizontal bottom bar of up to four TextView tabs, each tagged with its TabType and
 * reporting clicks through OnTabClickListener. When more than four tabs are given, the fourth slot
 * becomes a MORE tab and the rest go into a BottomSheetDialog list that MORE opens. setTabs builds
 * both the bar and the dialog. The later updater methods find a tab by comparing view tags, first
 * among the bar's children and then in the dialog layout, and change only the first match in each.
 */
package com.tencent.belnonor.ui.components.bottomview;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import common.display.ScreenUtil;
import com.tencent.belnonor.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * @desc 底部tab
 */
public class CommonBottomView extends LinearLayout {
    /**
     * setTabs stores the caller's list itself rather than a copy and may insert MORE into it, so
     * the caller sees that change.
     */
    public ArrayList<TabType> tabs = new ArrayList<>();
    /**
     * Height in dp, converted to pixels inside setTabs, so it must be changed before setTabs runs.
     */
    public int tabHeight = 65;
    public OnTabClickListener clickListener = null;
    /**
     * Created once per view from the view's context and reused; setTabs only replaces its content.
     */
    final BottomSheetDialog moreDialog = new BottomSheetDialog(getContext());
    LinearLayout moreLayout = null;

    public CommonBottomView(Context context) {
        super(context);
    }

    public CommonBottomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonBottomView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CommonBottomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    public void setTabs(final OnTabClickListener listener, TabType... types) {
        ArrayList<TabType> tabTypeArr = new ArrayList<>();
        Collections.addAll(tabTypeArr, types);
        setTabs(listener, tabTypeArr);
    }

    public void setTabs(final OnTabClickListener listener, @Nullable ArrayList<TabType> tabArr) {
        tabs = tabArr != null ? tabArr : new ArrayList<TabType>();
        clickListener = listener;
        {
            // getLayoutParams must already be non-null, for example because the view came from a
            // layout or was added to a parent, or lp.width throws.
            ViewGroup.LayoutParams lp = getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ScreenUtil.dpToPx(tabHeight);
            setLayoutParams(lp);
            setBackgroundResource(R.drawable.tabBackground);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setTranslationZ(ScreenUtil.dpToPx(10.0F));
            }
            setOrientation(LinearLayout.HORIZONTAL);
        }

        // Example: six types A–F become [A, B, C, MORE, D, E, F]. The bar shows A, B, C, MORE and
        // the dialog lists D, E, F. With exactly four, no MORE is added.
        boolean hasMore = tabs.size() > 4; // 是否有“更多”
        // 在第四个位置添加更多tab
        if (hasMore) tabs.add(3, TabType.MORE);

        int index = 0;
        TextView tv = null;
        // The loop stops at four, so with MORE present index ends at 4 and tv is the MORE view
        // used further down.
        for (; index < 4 && index < tabs.size(); index++) {
            tv = new TextView(getContext());
            bindTabView(tv, tabs.get(index));
            addView(tv);
        }
        if (hasMore) {
            moreDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
            moreLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.moreDialog, null, false);

            // Walking backwards and inserting at position 0 gives top-to-bottom order D, divider,
            // E, divider, F, followed by the inflated layout's own children. The first overflow
            // tab (tabIndex == index) gets topItemBackground and no divider above it.
            for (int tabIndex = tabs.size() - 1; tabIndex >= index; tabIndex--) {
                TextView tx = new TextView(getContext());
                final TabType tab = tabs.get(tabIndex);
                tx.setText(BottomTabItem.forType(tab).label);
                tx.setGravity(Gravity.CENTER);
                tx.setTextColor(Color.BLACK);
                tx.setTextSize(16);
                tx.setTag(tab);
                tx.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(60.0F)));
                if (listener != null) {
                    tx.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A click is forwarded only while the tab is still in tabs, and the
                            // dialog is closed afterwards.
                            if (tabs.contains(tab)) {
                                listener.onClick(v, tab);
                                dismissMoreDialog();
                            }
                        }
                    });
                }

                if (tabIndex == index) { // 列表中最上层的 tab
                    tx.setBackgroundResource(R.drawable.topItemBackground);
                } else {
                    tx.setBackgroundResource(R.drawable.tabBackground);
                }
                moreLayout.addView(tx, 0);
                if (tabIndex != index) { // 添加分割线
                    View v = new View(getContext());
                    v.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(0.5f)));
                    v.setBackgroundColor(0xFFDDDDDD);
                    moreLayout.addView(v, 0);
                }
            }

            moreDialog.setContentView(moreLayout);
            moreLayout.findViewById(R.id.cancelButton).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    moreDialog.dismiss();
                }
            });

            // The dialog window's bottomSheet view is made transparent so that only the inflated
            // layout's backgrounds show. This lookup works only after setContentView.
            View bottomSheet = moreDialog.getWindow().findViewById(R.id.bottomSheet);
            bottomSheet.setBackgroundResource(android.R.color.transparent);

            // This listener replaces the one bindTabView set on MORE. A MORE tap opens the dialog
            // and then also reports MORE to the listener.
            if (tv != null && TabType.MORE == (TabType) tv.getTag()) {
                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        moreDialog.show();
                        if (tabs.contains((TabType) v.getTag())) {
                            if (listener != null) {
                                listener.onClick(v, (TabType) v.getTag());
                            }
                        }
                    }
                });
            }
        }

    }

    public void dismissMoreDialog() {
        if (moreDialog != null && moreDialog.isShowing()) {
            moreDialog.dismiss();
        }
    }

    public void updateTabInfo(TabType tab, BottomTabItem item) {
        // Every bar child is cast to TextView, which holds because setTabs adds only TextViews to
        // the bar. The match also updates the top drawable, just as bindTabView sets it.
        for (int i = 0; i < getChildCount(); i++) {
            TextView textView = (TextView) getChildAt(i);
            if (tab == (TabType) textView.getTag()) {
                textView.setText(item.label);
                textView.setCompoundDrawablesWithIntrinsicBounds(0, item.iconRes, 0, 0);
                break;
            }
        }
        // 查找更多列表中要更新的 tab
        if (moreLayout != null) {
            for (int j = 0; j < moreLayout.getChildCount(); j++) {
                View child = moreLayout.getChildAt(j);
                // The dialog layout also holds dividers and the inflated children, such as the
                // cancel button, which is why non-TextViews and untagged views are skipped.
                if (child instanceof TextView && child.getTag() != null && (tab == (TabType) child.getTag())) {
                    TextView textView = (TextView) child;
                    textView.setText(item.label);
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, item.iconRes, 0, 0);
                    break;
                }
            }
        }
    }

    public void setTabText(TabType tab, String text) {
        // Null or empty text is ignored, so the current label stays.
        if (text == null || "".equals(text)) return;
        for (int i = 0; i < getChildCount(); i++) {
            TextView textView = (TextView) getChildAt(i);
            if (tab == (TabType) textView.getTag()) {
                textView.setText(text);
                break;
            }
        }
        // 查找更多列表中要更新的 tab
        if (moreLayout != null) {
            for (int j = 0; j < moreLayout.getChildCount(); j++) {
                View child = moreLayout.getChildAt(j);
                if (child instanceof TextView && child.getTag() != null && (tab == (TabType) child.getTag())) {
                    TextView textView = (TextView) child;
                    textView.setText(text);
                    break;
                }
            }
        }
    }

    public void setTabClickedAndEnabled(TabType tab, boolean isClickAndEnabled) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView textView = (TextView) getChildAt(i);
            if (tab == (TabType) textView.getTag()) {
                // Setting both flags stops a disabled tab from delivering clicks, in the bar and
                // in the dialog alike.
                textView.setClickable(isClickAndEnabled);
                textView.setEnabled(isClickAndEnabled);
                break;
            }
        }
        // 查找更多列表中要更新的 tab
        if (moreLayout != null) {
            for (int j = 0; j < moreLayout.getChildCount(); j++) {
                View child = moreLayout.getChildAt(j);
                if (child instanceof TextView && child.getTag() != null && (tab == (TabType) child.getTag())) {
                    TextView textView = (TextView) child;
                    textView.setClickable(isClickAndEnabled);
                    textView.setEnabled(isClickAndEnabled);
                    break;
                }
            }
        }
    }

    public void setTabTextColor(TabType tab, @ColorInt int color) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView textView = (TextView) getChildAt(i);
            if (tab == (TabType) textView.getTag()) {
                textView.setTextColor(color);
                break;
            }
        }
        // 查找更多列表中要更新的 tab
        if (moreLayout != null) {
            for (int j = 0; j < moreLayout.getChildCount(); j++) {
                View child = moreLayout.getChildAt(j);
                if (child instanceof TextView && child.getTag() != null && (tab == (TabType) child.getTag())) {
                    TextView textView = (TextView) child;
                    textView.setTextColor(color);
                    break;
                }
            }
        }
    }

    private void bindTabView(final TextView textView, final TabType tab) {
        // forType returns an item for every TabType, so reading label and iconRes here does not
        // hit null. A weight of 1 gives each bar tab an equal share of the width.
        final BottomTabItem tabItem = BottomTabItem.forType(tab);
        textView.setText(tabItem.label);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, tabItem.iconRes, 0, 0);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        lp.gravity = Gravity.CENTER_VERTICAL;
        textView.setLayoutParams(lp);
        textView.setTextSize(11);
        textView.setTextColor(Color.DKGRAY);
        textView.setTag(tab);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);

        if (clickListener != null) {
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tabs.contains(tab)) {
                        clickListener.onClick(textView, tab);
                    }
                }
            });
        }

    }

    public interface OnTabClickListener {
        void onClick(View view, TabType tabType);
    }
}
