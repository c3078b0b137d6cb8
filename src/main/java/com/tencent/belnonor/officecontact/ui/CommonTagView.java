/*
 * Shows one selectable tag with a close icon and tracks two flags. tagState picks the selected
 * look: highlighted bold text, a visible close icon and the pressed background. pressedState picks
 * a highlighted look, but only while tagState is false. Tapping the tag toggles pressedState and
 * then reports to OnTagClickListener, and tapping the close icon reports the tag name to
 * OnCloseIconListener. Both setters share the text and background, so setTagState(false)
 * re-applies the pressed look from the stored flag.
 */
package com.tencent.belnonor.officecontact.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.display.ScreenUtil;
import com.tencent.belnonor.R;

public class CommonTagView extends RelativeLayout {
    private RelativeLayout container;
    private boolean tagState;
    private TextView tagText;
    private ImageView closeIcon;

    /**
     * 未选中、取消选中有效
     */
    private boolean pressedState;

    /**
     * tag点击回调
     */
    private OnTagClickListener clickListener;

    /**
     * 选中时，关闭图标点击回调
     */
    private OnCloseIconListener closeListener;

    public CommonTagView(Context context) {
        super(context);
        tagState = false;
        pressedState = false;
        init();
    }

    public CommonTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tagState = false;
        pressedState = false;
        init();
    }

    public CommonTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        tagState = false;
        pressedState = false;
        init();
    }

    private void init() {
        // With attachToRoot true, inflate returns the root, so container is this view itself and
        // its padding, background and click listener are this view's own.
        container = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.common_tag_view, this, true);
        tagText = container.findViewById(R.id.tag_text);
        closeIcon = container.findViewById(R.id.close_icon);
        // Must run after the views are found, since it styles tagText and closeIcon; every tag
        // starts in the unselected, unpressed look.
        setTagState(false);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag flips before the listener runs, so a listener calling isTagPressed sees
                // the new value. It flips even while tagState is true, though the look does not
                // change then.
                setTagPressedState(!pressedState);
                if (clickListener != null) {
                    // The first argument is tagState, the selected-style flag, not the pressed
                    // flag that was just toggled.
                    clickListener.onClick(tagState, tagText.getText().toString());
                }
            }
        });

        closeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onCloseIconClick(tagText.getText().toString());
                }
            }
        });

    }

    public void setTagName(String tagName) {
        if (tagText != null) {
            tagText.setText(tagName);
        }
    }

    public String getTagName() {
        if (tagText != null) {
            return tagText.getText().toString();
        } else {
            return "";
        }
    }

    public void setTagTextColor(int color) {
        tagText.setTextColor(color);
    }

    public void setTagClickListener(OnTagClickListener l) {
        clickListener = l;
    }

    public void setTagCloseIconListener(OnCloseIconListener l) {
        closeListener = l;
    }

    /**
     * 设置tag的样式
     *
     * @param selected 是否是选中样式
     */
    public void setTagState(boolean selected) {
        tagState = selected;
        container.setWillNotDraw(true);
        if (tagState) {
            tagText.setTextColor(0xFF2289FF);
            tagText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            closeIcon.setVisibility(VISIBLE);
            // Right padding drops to 0 so the now visible close icon sits at the right edge; the
            // unselected branch restores 10.5 dp.
            container.setPadding(container.getPaddingLeft(), container.getPaddingTop(), ScreenUtil.dpToPx(0.0f), container.getPaddingBottom());
            container.setBackgroundResource(R.drawable.tag_pressed_background);
        } else {
            tagText.setTextColor(0xFF000000);
            tagText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            closeIcon.setVisibility(GONE);
            container.setPadding(container.getPaddingLeft(), container.getPaddingTop(), ScreenUtil.dpToPx(10.5f), container.getPaddingBottom());
            container.setBackgroundResource(R.drawable.tag_normal_background);
            // Re-applies the pressed look, since the lines above always reset the text and
            // background to the plain look.
            setTagPressedState(pressedState);
        }
    }

    /**
     * 如果tag未被选中，设置tag的pressed状态
     *
     * @param pressed 是否是被按下状态
     */
    public void setTagPressedState(boolean pressed) {
        pressedState = pressed;
        // pressedState is stored before this return, so a press made while selected shows once
        // setTagState(false) is called.
        if (tagState) {
            // 已经是选中后tag，
            return;
        }
        if (pressedState) {
            tagText.setTextColor(0xFF2289FF);
            tagText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            container.setBackgroundResource(R.drawable.tag_pressed_background);
        } else {
            tagText.setTextColor(0xFF000000);
            tagText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            container.setBackgroundResource(R.drawable.tag_normal_background);
        }
    }

    /**
     * 获取tag的选中状态
     */
    public boolean isTagPressed() {
        return pressedState;
    }

    public interface OnTagClickListener {
        /**
         * 回调tag的状态和名称
         *
         * @param state   tag的状态：高亮/非高亮
         * @param tagName tag的名称
         */
        void onClick(boolean state, String tagName);
    }

    public interface OnCloseIconListener {
        void onCloseIconClick(String tagName);
    }
}
