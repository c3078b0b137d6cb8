/*
 * A top bar view that inflates a fixed layout of back button, titles, right-side image and text
 * buttons, red-dot badges, a search bar and a close button. It exposes setters that show, hide,
 * enable, restyle or wire listeners on those children. Each constructor runs initViews, which
 * inflates the layout into this view and caches the children; if that throws, rootView stays null
 * and the methods that check it do nothing. Several setters toggle children as groups, so a later
 * call can undo an earlier one. The main title and the back button hide each other, and the right
 * text button and the right edge image replace each other.
 */
package com.tencent.belnonor.ui.components;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.tencent.belnonor.R;

/**
 * AndroidL 上的Topbar组件
 */
public class AndroidLTopbar extends RelativeLayout {

    /**
     * These are the values setStyle accepts. They are private, so callers pass the raw numbers 1
     * to 4.
     */
    private static final int TOPBAR_STYLE_NORMAL = 1;
    private static final int TOPBAR_STYLE_GRADIENT = 2;
    private static final int TOPBAR_STYLE_TRANSPARENT = 3;
    private static final int TOPBAR_STYLE_WEBVIEW = 4;


    /**
     * Holds the last value given to setStyle, including values it does not handle.
     */
    private int style;
    private ImageView rightImageRedDot;
    /**
     * The close methods check this field for null instead of rootView, so they also do nothing
     * when the layout has no close_button view.
     */
    private TextView closeView;

    public AndroidLTopbar(Context context) {
        super(context);
        initViews();
    }

    public AndroidLTopbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AndroidLTopbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Set by initViews. With attachToRoot true, inflate returns this view itself, and the field
     * stays null when inflation throws.
     */
    private View rootView;
    private PatchedTextView mainTitleView;
    private PatchedTextView titleView;

    private ImageView rightEdgeImageView; // RelativeLayout里面的ImageView
    private ImageView nearRightImageView;
    private ImageView leftImageView;
    private RelativeLayout leftContainer;
    private LinearLayout rightContainer;
    private RelativeLayout rightEdgeLayout;
    private RelativeLayout nearRightLayout;
    private ImageView rightRedDot;
    private ImageView leftImageRedDot;
    private PatchedTextView rightButton;
    private RelativeLayout searchBar;
    private EditText searchEdit;

    private ImageView extraImageView;

    /**
     * Applies one of four preset looks by setting the back icon, the title and right-button text
     * colour, and the bar background; any other value only updates style. The webview style keeps
     * the normal style's dark 0xFF444444 text over a transparent background. The transparent style
     * switches to white text and the white back icon.
     */
    public void setStyle(int style) {
        this.style = style;
        switch (style) {
            case TOPBAR_STYLE_NORMAL:
                leftImageView.setImageResource(R.drawable.iso_topbar_back_button_bg);
                titleView.setTextColor(0xFF444444);
                rightButton.setTextColor(0xFF444444);
                setBackgroundResource(R.color.topbar_background);
                break;
            case TOPBAR_STYLE_GRADIENT:
                leftImageView.setImageResource(R.drawable.iso_topbar_back_button_bg);
                titleView.setTextColor(0xFF444444);
                rightButton.setTextColor(0xFF444444);
                setBackgroundResource(R.color.topbar_gradient);
                break;
            case TOPBAR_STYLE_TRANSPARENT:
                leftImageView.setImageResource(R.drawable.iso_topbar_back_white_button_bg);
                titleView.setTextColor(0xFFFFFFFF);
                rightButton.setTextColor(0xFFFFFFFF);
                setBackgroundResource(R.color.topbar_transparent);
                break;
            case TOPBAR_STYLE_WEBVIEW:
                leftImageView.setImageResource(R.drawable.iso_topbar_back_button_bg);
                titleView.setTextColor(0xFF444444);
                rightButton.setTextColor(0xFF444444);
                setBackgroundResource(R.color.topbar_transparent);
                break;
            default:
                break;
        }

    }

    public void setLeftImageView(@DrawableRes int drawableId) {
        leftImageView.setImageResource(drawableId);
    }

    /**
     * Inflates android_l_topbar_text into this view and caches every child the setters use. A
     * background already applied by the constructor's attributes is kept; otherwise
     * topbar_background is used. Exceptions are printed and swallowed, so a failed inflation
     * leaves the fields null instead of failing construction.
     */
    private void initViews() {
        try {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            rootView = inflater.inflate(R.layout.android_l_topbar_text, this, true);
            if (rootView != null) {
                Drawable drawable = getBackground();
                if (drawable == null) {
                    setBackgroundColor(getResources().getColor(R.color.topbar_background));
                } else {
                    setBackgroundDrawable(drawable);
                }
                mainTitleView = (PatchedTextView) rootView.findViewById(R.id.main_ui_title_text);
                titleView = (PatchedTextView) rootView.findViewById(R.id.title_text);

                rightEdgeImageView = (ImageView) rootView.findViewById(R.id.right_image_edge);

                leftContainer = (RelativeLayout) rootView.findViewById(R.id.left_edge_image_relative);
                leftImageView = (ImageView) rootView.findViewById(R.id.left_image);

                rightContainer = (LinearLayout) rootView.findViewById(R.id.right_container);

                nearRightImageView = (ImageView) rootView.findViewById(R.id.right_image);
                rightEdgeLayout = (RelativeLayout) rootView.findViewById(R.id.right_edge_image_relative);
                nearRightLayout = (RelativeLayout) rootView.findViewById(R.id.right_image_layout);
                rightButton = (PatchedTextView) rootView.findViewById(R.id.right_button);

                searchBar = (RelativeLayout) rootView.findViewById(R.id.search_bar);
                searchEdit = (EditText) rootView.findViewById(R.id.search_edit);

                extraImageView = (ImageView) rootView.findViewById(R.id.topbar_layout_extra_iv);
                rightRedDot = (ImageView) rootView.findViewById(R.id.iv_redpoint);
                rightImageRedDot = (ImageView) rootView.findViewById(R.id.right_image_redpoint);
                leftImageRedDot = (ImageView) rootView.findViewById(R.id.left_image_redpoint);

                closeView = (TextView) rootView.findViewById(R.id.close_button);


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    public void setBackgroundTransparent(boolean flag) {
        if (rootView == null) {
            return;
        }

        // Passing true gives a transparent bar above Jelly Bean and semi-transparent black at
        // Jelly Bean or below, plus a touch-feedback background on each right-side control.
        // Passing false restores only the bar colour and leaves those control backgrounds as they
        // are.
        if (flag) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                setBackgroundResource(R.color.topbar_transparent);
            } else {
                //设置半透明黑色背景
                setBackgroundResource(R.color.semi_transparent_black);
            }
            //right button
            rightButton.setBackgroundResource(R.drawable.transparent_touch_bg);
            //right edge image
            rightEdgeLayout.setBackgroundResource(R.drawable.transparent_touch_bg);
            //near right image
            nearRightImageView.setBackgroundResource(R.drawable.transparent_touch_bg);
            nearRightLayout.setBackgroundResource(R.drawable.transparent_touch_bg);
        } else {

            setBackgroundResource(R.color.topbar_background);
        }
    }

    /**
     * 左右的两个button背景
     *
     * @param resId
     */
    public void setDoctorButtonsBackground(@DrawableRes int resId) {
        leftContainer.setBackgroundResource(resId);
        rightEdgeLayout.setBackgroundResource(resId);
    }

    /**
     * Takes a drawable resource id and applies it to the container, so the whole touch area gets
     * it, not just the image.
     */
    public void setRightEdgeViewBackground(int id) {
        rightEdgeLayout.setBackgroundResource(id);
    }

    public void setLeftViewBackground(int id) {
        leftContainer.setBackgroundResource(id);
    }

    public void setRightButtonBackground(int id) {
        rightButton.setBackgroundResource(id);
    }

    public void setRightButtonTextColor(int color) {
        rightButton.setTextColor(color);
    }

    /**
     * Switches to the main-page look by hiding the regular title and the back button and showing
     * the main title. Any later call that shows the back button through setLeftImageView or
     * setBackClickListener hides the main title again.
     */
    public void setMainUiTitle(String title) {
        if (rootView == null) {
            return;
        }
        titleView.setVisibility(View.GONE);
        leftImageView.setVisibility(View.GONE);
        leftContainer.setVisibility(View.GONE);
        mainTitleView.setVisibility(View.VISIBLE);
        mainTitleView.setText(title);

    }

    /**
     * Each setTitleText overload makes the regular title visible but does not hide the main title.
     */
    public void setTitleText(String title) {
        if (rootView == null) {
            return;
        }
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }

    public void setTitleText(String title, int color) {
        if (rootView == null) {
            return;
        }
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
        titleView.setTextColor(color);
    }

    public void setTitleText(@StringRes int resId) {
        if (rootView == null) {
            return;
        }
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getResources().getString(resId));
    }

    /**
     * The listener goes on the regular title view, not the main title.
     */
    public void setTitleClickListener(OnClickListener listener) {
        if (rootView == null) {
            return;
        }
        titleView.setOnClickListener(listener);
    }

    public void setTitleText(@StringRes int resId, int color) {
        if (rootView == null) {
            return;
        }
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getResources().getString(resId));
        titleView.setTextColor(color);
    }

    /**
     * Takes a colour resource id and resolves it through Resources.getColor, whereas setStyle
     * passes its colour resources as background resources.
     */
    public void setTopbarBackground(@ColorRes int resId) {
        this.setBackgroundColor(getResources().getColor(resId));
    }


    /**
     * Like the two-argument overload, but also sets the back icon. The listener sits on the
     * container, so the whole area is clickable, and a null listener keeps the one already there
     * instead of clearing it.
     */
    @Deprecated
    public void setLeftImageView(boolean show, OnClickListener listener,
                                 @DrawableRes int resId) {
        if (rootView == null) {
            return;
        }
        if (show) {
            mainTitleView.setVisibility(View.GONE);
            leftContainer.setVisibility(View.VISIBLE);
            leftImageView.setVisibility(View.VISIBLE);
            leftImageView.setImageResource(resId);
            if (listener != null) {
                leftContainer.setOnClickListener(listener);
            }
        } else {
            leftContainer.setVisibility(View.GONE);
            leftImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the back button and hides the main title. A null listener leaves the existing one in
     * place.
     */
    public void setBackClickListener(OnClickListener listener) {
        mainTitleView.setVisibility(View.GONE);
        leftContainer.setVisibility(View.VISIBLE);
        leftImageView.setVisibility(View.VISIBLE);
        if (listener != null) {
            leftContainer.setOnClickListener(listener);
        }
    }

    /**
     * Hiding removes both the container and the icon from layout; showing also hides the main
     * title.
     */
    public void setLeftImageView(boolean show, OnClickListener listener) {
        if (rootView == null) {
            return;
        }
        if (show) {
            mainTitleView.setVisibility(View.GONE);
            leftContainer.setVisibility(View.VISIBLE);
            leftImageView.setVisibility(View.VISIBLE);
            if (listener != null) {
                leftContainer.setOnClickListener(listener);
            }
        } else {
            leftContainer.setVisibility(View.GONE);
            leftImageView.setVisibility(View.GONE);
        }
    }

    /**
     * The left side toggles the back container and icon. The right side toggles the edge container
     * and the text button, but not the near-right slot that setRightViewEnable also covers.
     */
    public void setEdgeLeftOrRightEnabled(boolean isLeft, boolean enable) {
        if (rootView == null) {
            return;
        }
        if (isLeft) {
            leftContainer.setEnabled(enable);
            leftImageView.setEnabled(enable);
        } else {
            rightEdgeLayout.setEnabled(enable);
            rightButton.setEnabled(enable);

        }
    }

    /**
     * Setting enabled on a parent does not change its children, so each right-side view is set one
     * by one.
     */
    public void setRightViewEnable(boolean enable) {
        if (rootView == null) {
            return;
        }
        rightButton.setEnabled(enable);

        rightEdgeLayout.setEnabled(enable);
        nearRightImageView.setEnabled(enable);
        nearRightLayout.setEnabled(enable);
        rightEdgeImageView.setEnabled(enable);
        rightRedDot.setEnabled(enable);
        rightContainer.setEnabled(enable);


    }

    public void setLeftViewEnable(boolean enable) {
        if (rootView == null) {
            return;
        }
        leftContainer.setEnabled(enable);
        leftImageView.setEnabled(enable);
    }


    /**
     * Showing reveals the right container and edge slot and hides the right text button. The
     * drawable is set as the image's background, not its source. Hiding removes only the edge slot
     * and leaves the container and button as they are.
     */
    public void setRightEdgeImageView(boolean show, OnClickListener listener,
                                      @DrawableRes int resId) {
        if (rootView == null) {
            return;
        }
        if (show) {
            rightContainer.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.GONE);
            rightEdgeLayout.setVisibility(View.VISIBLE);
            rightEdgeImageView.setBackgroundResource(resId);
            if (listener != null) {
                rightEdgeLayout.setOnClickListener(listener);
            }
        } else {
            rightEdgeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same as the overload above, but keeps the current edge image.
     */
    public void setRightEdgeImageView(boolean show, OnClickListener listener) {
        if (rootView == null) {
            return;
        }
        if (show) {
            rightContainer.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.GONE);
            rightEdgeLayout.setVisibility(View.VISIBLE);
            if (listener != null) {
                rightEdgeLayout.setOnClickListener(listener);
            }
        } else {
            rightEdgeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Showing the text button hides both image slots; hiding it does not bring them back.
     */
    public void setRightEdgeButton(boolean show, OnClickListener listener) {
        if (rootView == null) {
            return;
        }
        if (show) {
            rightContainer.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
            rightEdgeLayout.setVisibility(View.GONE);
            nearRightLayout.setVisibility(View.GONE);
            if (listener != null) {
                rightButton.setOnClickListener(listener);
            }
        } else {
            rightButton.setVisibility(View.GONE);
        }
    }

    /**
     * The resource id becomes the dot's background and is only applied when showing.
     */
    public void setRightRedDotVisible(boolean show, int resId) {
        if (rootView == null) {
            return;
        }
        if (show) {
            rightRedDot.setVisibility(View.VISIBLE);
            rightRedDot.setBackgroundResource(resId);
        } else {
            rightRedDot.setVisibility(View.GONE);
        }
    }

    public void setRightButtonText(String text) {
        if (rootView == null) {
            return;
        }
        // Setting text also makes the button visible, even if it was hidden before.
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(text);

    }

    //设置右侧的TextView是否可见
    public void setRightButtonTextVisible(boolean visible) {
        if (rootView == null) {
            return;
        }
        // INVISIBLE keeps the button's space in the layout, unlike setRightButtonVisible, which
        // uses GONE.
        rightButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setRightButtonText(@StringRes int resId) {
        if (rootView == null) {
            return;
        }
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(getContext().getString(resId));

    }

    // 设置靠右的图标按钮
    public void setNearRightImageView(boolean show, OnClickListener listener,
                                      @DrawableRes int resId) {
        if (rootView == null) {
            return;
        }
        if (show) {
            rightContainer.setVisibility(View.VISIBLE);
            nearRightImageView.setVisibility(View.VISIBLE);
            nearRightLayout.setVisibility(View.VISIBLE);
            // Unlike the edge slot, this icon is set as the image source, and the listener goes on
            // the surrounding layout.
            nearRightImageView.setImageResource(resId);
            if (listener != null) {
                nearRightLayout.setOnClickListener(listener);
            }
        } else {
            nearRightLayout.setVisibility(View.GONE);
            nearRightImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the cached view itself, so callers can change it outside these setters; it is null
     * if inflation failed before it was found.
     */
    public ImageView getNearRightImageView() {
        return nearRightImageView;
    }

    // 设置右侧图标右上角红点显示
    public void setRightImageRedDotVisible(boolean flag, @DrawableRes int resId) {
        if (rootView == null) {
            return;
        }
        // Same pattern as setRightRedDotVisible, but for the badge of the right_image slot.
        if (flag) {
            rightImageRedDot.setVisibility(View.VISIBLE);
            rightImageRedDot.setBackgroundResource(resId);
        } else {
            rightImageRedDot.setVisibility(View.GONE);
        }
    }

    public void setLeftImageRedDotVisible(boolean flag, @DrawableRes int resId) {
        if (rootView == null) {
            return;
        }
        if (flag) {
            leftImageRedDot.setVisibility(View.VISIBLE);
            leftImageRedDot.setBackgroundResource(resId);
        } else {
            leftImageRedDot.setVisibility(View.GONE);
        }
    }

    public void setSearchBarVisible(boolean visibility) {
        if (rootView == null) {
            return;
        }

        // Showing focuses the search field and clears its text every time; hiding does neither.
        if (visibility) {
            searchBar.setVisibility(View.VISIBLE);
            searchEdit.requestFocus();
            searchEdit.setText("");
        } else {
            searchBar.setVisibility(View.GONE);
        }
    }

    public boolean isSearchBarVisible() {
        if (rootView == null) {
            return false;
        }

        // Only the search bar's own visibility flag is checked, so a hidden parent is not taken
        // into account; isSearchBarShown does the same check.
        if (searchBar.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    public boolean isSearchBarShown() {
        if (rootView == null) {
            return false;
        }
        if (searchBar.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    public void setNearRightImageViewVisible(boolean flag) {
        if (rootView == null) {
            return;
        }
        // Toggles the near-right icon and its container together; the click listener stays
        // attached.
        if (flag) {
            nearRightImageView.setVisibility(View.VISIBLE);
            nearRightLayout.setVisibility(View.VISIBLE);
        } else {
            nearRightImageView.setVisibility(View.GONE);
            nearRightLayout.setVisibility(View.GONE);
        }
    }

    public void setRightImageViewVisible(boolean flag) {
        if (rootView == null) {
            return;
        }
        // Affects only the edge container; the right text button is not shown in its place.
        if (flag) {
            rightEdgeLayout.setVisibility(View.VISIBLE);
        } else {
            rightEdgeLayout.setVisibility(View.GONE);
        }
    }

    public void setRightButtonVisible(boolean flag) {
        if (rootView == null) {
            return;
        }
        if (flag) {
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.GONE);
        }
    }


    public void setLeftImageViewVisible(boolean flag) {
        if (rootView == null) {
            return;
        }
        // Unlike setLeftImageView, showing the back button here does not hide the main title.
        if (flag) {
            leftContainer.setVisibility(View.VISIBLE);
            leftImageView.setVisibility(View.VISIBLE);
        } else {
            leftContainer.setVisibility(View.GONE);
            leftImageView.setVisibility(View.GONE);
        }
    }

    public void setTitleVisible(boolean flag) {
        if (rootView == null) {
            return;
        }
        if (flag) {
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    public void setMainUITitleVisible(boolean flag) {
        if (rootView == null) {
            return;
        }
        // Toggles only the main title; the regular title and the back button keep their state.
        if (flag) {
            mainTitleView.setVisibility(View.VISIBLE);
        } else {
            mainTitleView.setVisibility(View.GONE);
        }
    }

    public void setCloseVisible(boolean visible, OnClickListener listener) {
        if (closeView == null) {
            return;
        }
        // The listener is set only when showing; hiding leaves the last listener attached.
        if (visible) {
            closeView.setVisibility(View.VISIBLE);
            closeView.setOnClickListener(listener);
        } else {
            closeView.setVisibility(View.GONE);
        }
    }

    public void setCloseColor(int color) {
        if (closeView == null) {
            return;
        }
        // The argument is a colour resource id, resolved here, not a colour value.
        closeView.setTextColor(getResources().getColor(color));
    }

    public Rect getTitleGlobalRect() {
        Rect rect = new Rect();
        // Fills the rect with the title's visible area in global coordinates, which is only
        // meaningful after layout and while the title is shown.
        titleView.getGlobalVisibleRect(rect);
        return rect;
    }
}
