/*
 * Builds a full-width sheet anchored to the bottom of the window from a DialogParams: an optional
 * bold title, a column of text buttons from items, then richer rows from iconItems, all appended
 * to one LinearLayout with thin dividers between them. The constructor runs installContent before
 * setupView, because the window feature must be requested before content is set and setupView
 * looks up views inflated from that content. Row clicks call the item's ButtonCallback with this
 * dialog and do not dismiss it. The fixed cancel button calls cancel(), which runs the
 * cancelListener from params when one was given.
 */
package com.tencent.belnonor.ui.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import common.display.ScreenUtil;
import com.tencent.belnonor.R;

public class BottomDialog extends BaseDialog {
    /**
     * Height of every button row, and the unit for the scroll area cap below.
     */
    private static final int BTN_HEIGHT = ScreenUtil.dpToPx(65.0F);
    private static final int BTN_SIZE = 15;
    private static final int MARGIN_LEFT = ScreenUtil.dpToPx(20.0F);
    private static final int TITLE_SIZE = 16;
    private static final int TITLE_MARGIN_TOP = ScreenUtil.dpToPx(35.0F);
    private static final int TITLE_MARGIN_BOTTOM = ScreenUtil.dpToPx(18.0F);
    /**
     * Opaque ARGB color, alpha 0xff, for divider lines.
     */
    private static final int DIVIDER_COLOR = 0xfff7f7f9;
    /**
     * Given in dp; passed through ScreenUtil.dpToPx when each divider is built.
     */
    private static final int DIVIDER_HEIGHT = 1;
    private static final int BUTTON_DRAWABLE_PADDING = ScreenUtil.dpToPx(9.0F);
    /**
     * Left inset for a divider that follows a row with an icon; the same 65 dp as the row height.
     */
    private static final int DIVIDER_MARGIN_LEFT = ScreenUtil.dpToPx(65.0F);
    private static final int SCROLL_EXTRA = ScreenUtil.dpToPx(20.0F);
    /**
     * More than this many items gives the scroll area a fixed height; with 3 or fewer it keeps its
     * layout height. Only items count toward it, not iconItems.
     */
    private static final int MAX_BTN_SCROLL_LIMIT = 3;

    private ScrollView scrollBtnLayout;
    private LinearLayout btnLayout;
    private LinearLayout titleLayout;


    public BottomDialog(Context context, DialogParams params) {
        super(context);
        this.mDialogParams = params;
        installContent();
        setupView();
    }

    public interface ButtonCallback {
        void onClick(BottomDialog dialog);
    }

    /**
     * The feature request precedes setContentView, as Android requires, and the width is forced to
     * MATCH_PARENT through the window attributes so the sheet spans the screen.
     */
    public final void installContent() {
        //不显示标题
        mWindow.requestFeature(Window.FEATURE_NO_TITLE);
        //设置窗口背景
        mWindow.setBackgroundDrawableResource(R.drawable.dialogBackground);
        //设置内容布局
        mWindow.setContentView(R.layout.bottomDialog);
        //设置弹窗出现的位置为底部
        mWindow.setGravity(Gravity.BOTTOM);
        //设置弹窗动画
        mWindow.setWindowAnimations(R.style.bottomDialogAnimation);
        WindowManager.LayoutParams wl = mWindow.getAttributes();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mWindow.setAttributes(wl);
    }

    private void setupView() {
        if (mDialogParams.cancelListener != null) {
            setOnCancelListener(mDialogParams.cancelListener);
        }
        //点击取消按钮
        Button cancelButton = mWindow.findViewById(R.id.bottomDialogCancel);
        // cancel() dismisses and notifies the OnCancelListener registered just above, if any.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomDialog.this.cancel();
            }
        });

        btnLayout = mWindow.findViewById(R.id.bottomDialogButtons);
        titleLayout = mWindow.findViewById(R.id.bottomDialogTitle);
        scrollBtnLayout = mWindow.findViewById(R.id.bottomDialogScroll);

        //设置标题
        if (mDialogParams.message != null && (!TextUtils.isEmpty(mDialogParams.message))) {
            addTitle(mDialogParams.message);
        }

        //添加按钮
        if (mDialogParams.items != null && mDialogParams.items.size() > 0) {
            //处理按钮数量>3的情况
            if (mDialogParams.items.size() > MAX_BTN_SCROLL_LIMIT) {
                // For example, with 5 items the height becomes 65 dp × 3 + 20 dp, about 215 dp, so
                // roughly three rows are visible and the rest scroll.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollBtnLayout.getLayoutParams();
                params.height = BTN_HEIGHT * MAX_BTN_SCROLL_LIMIT + SCROLL_EXTRA;
                scrollBtnLayout.setLayoutParams(params);
            }

            // A divider follows every item except the last; the last also gets one when iconItems
            // will follow, separating the two groups. The divider is inset when the row it follows
            // had an icon, and a null item counts as no icon.
            for (int i = 0; i < mDialogParams.items.size(); i++) {
                boolean hasIcon = addButton(mDialogParams.items.get(i));

                //有图标时分隔线有不一样的设定
                if (i != mDialogParams.items.size() - 1 ||
                        (mDialogParams.iconItems != null && mDialogParams.iconItems.size() > 0)
                ) {
                    addDivider(hasIcon);
                }
            }
        }

        //添加按钮
        if (mDialogParams.iconItems != null && mDialogParams.iconItems.size() > 0) {
            // Icon rows get dividers only between them, never after the final row.
            for (int i = 0; i < mDialogParams.iconItems.size(); i++) {
                boolean hasIcon = addRelativeLayout(mDialogParams.iconItems.get(i));
                //有图标时分隔线有不一样的设定
                if (i != mDialogParams.iconItems.size() - 1) {
                    addDivider(hasIcon);
                }
            }
        }
    }

    /**
     * Returns whether the item had a nonzero iconRes, which the caller uses to inset the next
     * divider; a null item adds nothing and returns false.
     */
    private boolean addButton(DialogItem item) {
        if (item == null) {
            return false;
        }

        Button textView = new Button(getContext());
        textView.setTextColor(getContext().getResources().getColor(R.drawable.dialogTextColor));
        textView.setTextSize(BTN_SIZE);
        // A null or empty text shows as an empty label.
        textView.setText(TextUtils.isEmpty(item.text) ? "" : item.text);
        // Dropping the default button background leaves a flat text row.
        textView.setBackground(null);
        boolean hasIcon = item.iconRes != 0;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, BTN_HEIGHT
        );

        //有图标时
        if (hasIcon) {
            //添加图标
            Drawable drawable = getContext().getResources().getDrawable(item.iconRes);
            // setCompoundDrawables draws with the bounds already on the drawable, so they are set
            // to 36 dp square first.
            drawable.setBounds(0, 0, ScreenUtil.dpToPx(36.0F), ScreenUtil.dpToPx(36.0F));
            textView.setCompoundDrawables(drawable, null, null, null);
            //设置drawable和文字之间的间距
            textView.setCompoundDrawablePadding(BUTTON_DRAWABLE_PADDING);
            //文字居左
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            // Icon rows shift 10 dp right and align text left; plain rows center the text.
            params.setMargins(ScreenUtil.dpToPx(10.0F), 0, 0, 0);
        } else {
            textView.setGravity(Gravity.CENTER);
        }

        // The click only invokes the callback; closing the dialog is left to that callback.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.callback != null) {
                    item.callback.onClick(BottomDialog.this);
                }
            }
        });

        btnLayout.addView(textView, params);
        return hasIcon;
    }

    /**
     * Builds a RelativeLayout row holding an icon, an optional small second icon and the text;
     * returns the same icon flag as addButton, and a null item adds nothing.
     */
    private boolean addRelativeLayout(DialogItemWithIcons item) {
        if (item == null) {
            return false;
        }
        RelativeLayout layout = new RelativeLayout(getContext());

        TextView textView = new TextView(getContext());
        textView.setTextColor(getContext().getResources().getColor(R.drawable.dialogTextColor));
        textView.setTextSize(BTN_SIZE);
        textView.setText(TextUtils.isEmpty(item.text) ? "" : item.text);
        textView.setBackground(null);
        boolean hasIcon = item.iconRes != 0;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, BTN_HEIGHT
        );

        //有图标时
        if (hasIcon) {
            //添加图标
            Drawable drawable = getContext().getResources().getDrawable(item.iconRes);
            drawable.setBounds(0, 0, ScreenUtil.dpToPx(36.0F), ScreenUtil.dpToPx(36.0F));
            ImageView imageView = new ImageView(getContext());
            RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(
                    ScreenUtil.dpToPx(29.0F), ScreenUtil.dpToPx(29.0F)
            );
            imageViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
            imageViewParams.setMarginStart(ScreenUtil.dpToPx(14.5f));
            imageView.setLayoutParams(imageViewParams);
            imageView.setImageDrawable(drawable);
            // The generated ID lets the RIGHT_OF rules below refer to this icon.
            imageView.setId(View.generateViewId());
            layout.addView(imageView, imageViewParams);

            if (item.secondIconRes != 0) {
                ImageView secondImageView = new ImageView(getContext());
                secondImageView.setImageResource(item.secondIconRes);
                secondImageView.setId(View.generateViewId());
                RelativeLayout.LayoutParams secondParams = new RelativeLayout.LayoutParams(
                        ScreenUtil.dpToPx(7.0F), ScreenUtil.dpToPx(7.0F)
                );
                secondParams.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
                // The negative 3 dp left margin pulls the 7 dp icon back over the main icon's
                // right edge, and the 15 dp top margin lowers it from the row top.
                secondParams.setMargins(-ScreenUtil.dpToPx(3.0F), ScreenUtil.dpToPx(15.0F), 0, 0);
                layout.addView(secondImageView, secondParams);
            }

            //添加文字
            RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            );
            textViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
            textViewParams.setMarginStart(ScreenUtil.dpToPx(12.0F));
            // Text sits 12 dp right of the main icon, vertically centered.
            textViewParams.addRule(RelativeLayout.RIGHT_OF, imageView.getId());

            layout.addView(textView, textViewParams);
            params.setMargins(ScreenUtil.dpToPx(10.0F), 0, 0, 0);

        } else {
            textView.setGravity(Gravity.CENTER);
            // Without a main icon the text fills the row centered, and secondIconRes is not used.
            layout.addView(textView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }


        // The whole row, not just the text, takes the click.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.callback != null) {
                    item.callback.onClick(BottomDialog.this);
                }
            }
        });

        btnLayout.addView(layout, params);
        return hasIcon;
    }

    private void addTitle(CharSequence text) {
        TextView textView = new TextView(getContext());
        textView.setTextColor(getContext().getResources().getColor(R.drawable.dialogTextColor));
        textView.setTextSize(TITLE_SIZE);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setText(TextUtils.isEmpty(text) ? "" : text);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(MARGIN_LEFT, TITLE_MARGIN_TOP, 0, TITLE_MARGIN_BOTTOM);
        titleLayout.addView(textView, params);

        // The title area is made visible only once a title view has been added to it.
        titleLayout.setVisibility(View.VISIBLE);
    }

    private void addDivider(boolean hasIcon) {
        View view = new View(getContext());
        view.setBackgroundColor(DIVIDER_COLOR);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(DIVIDER_HEIGHT)
        );
        //有图标时缩进设定
        if (hasIcon) {
            // Only rows with an icon get the inset; other rows get full-width lines.
            params.setMargins(DIVIDER_MARGIN_LEFT, 0, 0, 0);
        }
        btnLayout.addView(view, params);
    }
}
