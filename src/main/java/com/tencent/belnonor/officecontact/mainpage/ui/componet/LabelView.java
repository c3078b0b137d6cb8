/*
 * Panel view with two tag bars: a fixed bar built from string resources and a custom bar filled
 * with the distinct group names collected from a contact list. A selection in either bar clears
 * the other bar's selection and forwards the tag text to LabelListener. show() and hide() fade the
 * root and slide the content panel, then report the new visibility. Tapping the overlay or the
 * close view while the panel is visible hides it. setTagData fills or collapses the custom area,
 * and setTagPressedState marks a tag from outside without calling the listener.
 */
package com.tencent.belnonor.officecontact.mainpage.ui.componet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tencent.belnonor.officecontact.ui.TagsBarView;
import com.tencent.wscl.wslib.platform.StringUtil;

import common.display.ScreenUtil;

import contacts2.Contact;

import com.tencent.belnonor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置标签的面板view
 * 分为两块，一块是固定的可选标签
 * 另一块是从传入数据中汇总出的自定义标签
 * 当用户点击标签时，通过回调把被点击的标签文字传递给调用方
 */
public class LabelView extends FrameLayout implements View.OnClickListener {

    // 正常应该出现的标签
    public static final int[] TAG_IDS = new int[]{
        R.string.label_tag_default, R.string.label_tag_second, R.string.label_tag_third, R.string.label_tag_fourth
    };
    /**
     * This array is passed alongside TAG_IDS to the fixed bar as its preselected subset.
     */
    public static final int[] DEFAULT_TAG_IDS = new int[]{
        R.string.label_tag_default
    };
    /**
     * This holds the value returned by inflate with attachToRoot true, which is this LabelView
     * itself, so visibility checks on rootView read the view's own visibility.
     */
    private View rootView;
    private View overlayView;
    private View contentPanel;
    private View closeView;
    private TagsBarView fixedTagsBar;
    private TextView titleView;
    private TagsBarView customTagsBar;
    private LabelListener listener;
    // 从传入数据中汇总出的自定义标签
    private ArrayList<String> selectedTags = new ArrayList<>();

    public LabelView(@NonNull final Context context) {
        this(context, null);
    }

    public LabelView(@NonNull final Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews();
    }

    private void initViews() {
        rootView = LayoutInflater.from(getContext())
                .inflate(R.layout.label_view, this, true);
        overlayView = rootView.findViewById(R.id.label_overlay);
        closeView = rootView.findViewById(R.id.label_close);
        fixedTagsBar = rootView.findViewById(R.id.fixed_tags_bar);
        contentPanel = rootView.findViewById(R.id.label_content);
        customTagsBar = rootView.findViewById(R.id.custom_tags_bar);
        titleView = rootView.findViewById(R.id.custom_tags_title);
        overlayView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        initFixedTags();
    }

    /**
     * 汇总传入数据中的标签，并展示为自定义标签
     *
     * @param toSetContacts 标签的数据来源
     */
    public void setTagData(List<Contact> toSetContacts) {
        // The list is rebuilt on every call, so tags from an earlier contact list don't linger.
        selectedTags.clear();

        // A null list is treated as empty, which leads to the collapsed branch below.
        if (toSetContacts == null) {
            toSetContacts = new ArrayList<>();
        }

        // 初始化分组数据
        for (Contact contact : toSetContacts) {
            // Tags keep their first-seen order and duplicates are dropped. For example, groups
            // [A,B] and [B,C] give [A,B,C]. The contains check is a linear scan, so cost grows
            // with the square of the tag count.
            for (String tag : contact.groups) {
                if (!selectedTags.contains(tag)) {
                    selectedTags.add(tag);
                }
            }
        }

        // 分组数据为空，隐藏自定义分组
        if (selectedTags.isEmpty()) {
            // The layout change is posted so it runs on the UI thread after pending work. The
            // custom bar and title are hidden, and the content panel shrinks to 90dp.
            post(new Runnable() {
                @Override
                public void run() {
                    customTagsBar.setVisibility(GONE);
                    titleView.setVisibility(GONE);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentPanel.getLayoutParams();
                    layoutParams.height = ScreenUtil.dpToPx(90.0F);
                    contentPanel.setLayoutParams(layoutParams);
                }
            });
        } else {
            // The custom bar and title are shown and the panel grows to 250dp. The bar's current
            // selection is passed back as its selection argument, just as DEFAULT_TAG_IDS is
            // passed for the fixed bar.
            customTagsBar.post(new Runnable() {
                @Override
                public void run() {
                    customTagsBar.setVisibility(VISIBLE);
                    titleView.setVisibility(VISIBLE);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentPanel.getLayoutParams();
                    layoutParams.height = ScreenUtil.dpToPx(250.0F);
                    contentPanel.setLayoutParams(layoutParams);
                    customTagsBar.setTags(selectedTags, customTagsBar.getSelectedTags(), new TagsBarView.OnTagClickListener() {

                        @Override
                        public void onClick(boolean isSelected, String selectedString, ArrayList<String> newSelectedStrings) {
                            // 刷新选择状态
                            if (!isSelected) {
                                customTagsBar.setTagPressedState(selectedString, true);
                                return;
                            }

                            // 取消固定标签的选择状态
                            fixedTagsBar.clearSelection();

                            // 回调
                            if (listener != null) {
                                listener.onCustomTagClicked(selectedString);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * 当前的显示状态
     *
     * @return 是否正在显示
     */
    public boolean isShowing() {
        // Because hide() sets INVISIBLE before its animation plays, this already returns false
        // during the fade-out.
        return rootView.getVisibility() == VISIBLE;
    }

    /**
     * 初始化固定种类的标签
     * TAG_IDS and DEFAULT_TAG_IDS 要对应
     */
    private void initFixedTags() {
        // The fixed bar gets the same rule as the custom bar: an unselecting click re-presses the
        // tag, and a real selection clears the custom bar before calling the listener.
        fixedTagsBar.setTags(TAG_IDS, DEFAULT_TAG_IDS, new TagsBarView.OnTagClickListener() {
            @Override
            public void onClick(boolean isSelected, String selectedString, ArrayList<String> newSelectedStrings) {
                // 刷新选择状态
                if (!isSelected) {
                    fixedTagsBar.setTagPressedState(selectedString, true);
                    return;
                }
                // 取消自定义
                customTagsBar.clearSelection();
                // 调用回调方法
                if (listener != null) {
                    listener.onFixedTagClicked(selectedString);
                }

            }
        });
    }

    /**
     * 显示文字标签
     */
    public void show() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1.0f);
        alphaAnimation.setDuration(200);
        rootView.setVisibility(VISIBLE);
        rootView.startAnimation(alphaAnimation);
        // The content slides down from one full height of itself above its place (a Y offset from
        // -1.0 to 0 of its own height) over 200 ms, while the root fades in.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.setDuration(200);
        contentPanel.startAnimation(animationSet);
        contentPanel.setVisibility(VISIBLE);
        if (listener != null) {
            listener.onVisibilityChanged(true);
        }
    }

    /**
     * 设置tag的按下状态
     *
     * @param dragTag 需要设置状态的 tag
     */
    public void setTagPressedState(String dragTag) {
        // Blank input is ignored, leaving both bars unchanged.
        if (StringUtil.isBlank(dragTag)) {
            return;
        }
        boolean isFixedTag = false;
        // Each fixed resource string is resolved and compared, so any text equal to a fixed tag
        // goes to the fixed bar, and everything else is treated as a custom tag.
        for (int id : TAG_IDS) {
            if (dragTag.equals(getContext().getString(id))) {
                isFixedTag = true;
                break;
            }
        }
        // Unlike the bar click handlers, this path never calls the listener.
        if (isFixedTag) {
            fixedTagsBar.setTagPressedState(dragTag, true);
            customTagsBar.clearSelection();
        } else {
            customTagsBar.setTagPressedState(dragTag, true);
            fixedTagsBar.clearSelection();
        }
    }

    /**
     * 隐藏文字标签
     */
    public void hide() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.0f);
        alphaAnimation.setDuration(200);
        rootView.startAnimation(alphaAnimation);
        // Visibility is set at once while the fade still plays, so isShowing turns false before
        // the animation ends.
        rootView.setVisibility(INVISIBLE);
        TranslateAnimation translateAnimation;
        // This reverses show(): the content slides up by its own height while fading, with
        // ease-in-out over 200 ms.
        translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(200);
        contentPanel.startAnimation(animationSet);
        contentPanel.setVisibility(INVISIBLE);
        // The callback fires right away, before either animation finishes.
        if (listener != null) {
            listener.onVisibilityChanged(false);
        }
    }

    @Override
    public void onClick(View view) {
        // Only an overlay or close tap while showing hides the panel, so taps during the
        // fade-out do nothing.
        if ((view.getId() == R.id.label_overlay || view.getId() == R.id.label_close) && isShowing()) {
            hide();
        }
    }

    /**
     * Passing null removes the callback, since every call site checks the listener for null.
     */
    public void setListener(LabelListener listener) {
        this.listener = listener;
    }

    public interface LabelListener {
        /**
         * 当内置的固定标签被选中的时候
         *
         * @param tagString 被选中的文字
         */
        void onFixedTagClicked(String tagString);

        /**
         * 当自定义标签被选中的时候
         *
         * @param tagString 被选中的文字
         */
        void onCustomTagClicked(String tagString);

        /**
         * 当前面板可见性发生改变
         *
         * @param isShowing 是否正在显示
         */
        void onVisibilityChanged(boolean isShowing);
    }

}
