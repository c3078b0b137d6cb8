/*
 * Lays out a list of tag names as rows of tag views that wrap to a new row when the measured width
 * runs out, and tracks which names are selected. The tags and selectedTags lists hold the state.
 * Every change to the list, the row limit or the selection mode goes through refreshTags, which
 * prunes selectedTags and posts a rebuild that replaces all child views. In Common style each
 * child is a CommonTagView whose clicks update selectedTags, and in single select they unpress the
 * others through updateSelection. setTagPressedState and clearSelection change the current views
 * directly, without a rebuild.
 */
package com.tencent.belnonor.officecontact.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.StringRes;

import com.tencent.wscl.wslib.platform.StringUtil;

import common.display.ScreenUtil;
import com.tencent.belnonor.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * 使用方法：
 * 1.{@link #setTagClickType(boolean)} 设置Tag类型，true:单选，false：多选
 * 2.{@link #setMaxRow(int)}设置tags的最大行数
 * 3.调用{@link #setTags(ArrayList, ArrayList, OnTagClickListener)}设置tags的内容和已选择的tags
 * 4.动态添加tag{@link #addTag(String, boolean)}：如果该tag已存在，则改为设置它的选中状态
 * 5.设置某个tag的选中状态{@link #setTagPressedState(String, boolean)}
 * 6.设置tag的名字颜色{@link #setTagTextColor(String, int)}
 */
public class TagsBarView extends RelativeLayout {

    /**
     * 单选类型
     */
    private boolean singleSelect;
    /**
     * Common unless the tagStyle attribute is 0, which gives Basic.
     */
    private TagStyle style = TagStyle.Common;

    /**
     * 水平边距
     */
    private int tagSpacingH;

    /**
     * 垂直边距
     */
    private int tagSpacingV;

    /**
     * 不可选择：true，false：可选择
     */
    private boolean tagState;

    /**
     * 总的最大行数
     */
    private int maxRow;

    /**
     * 标签值
     */
    private ArrayList<String> tags = new ArrayList<>();

    /**
     * 已经选中的值
     */
    ArrayList<String> selectedTags = new ArrayList<>();

    /**
     * 点击的回调
     */
    private OnTagClickListener clickListener;

    /**
     * 关闭图标点击回调
     */
    private CommonTagView.OnCloseIconListener closeListener;

    /**
     * Every constructor sets these defaults: single select, no row limit, and tags not in the
     * selected style. With no attributes, initAttrs does nothing, so both spacings stay 0 and the
     * style stays Common.
     */
    public TagsBarView(Context context) {
        super(context);
        tagState = false;
        maxRow = Integer.MAX_VALUE;
        singleSelect = true;
        initAttrs(null);
    }

    public TagsBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        tagState = false;
        maxRow = Integer.MAX_VALUE;
        singleSelect = true;
        initAttrs(attrs);
    }

    public TagsBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        tagState = false;
        maxRow = Integer.MAX_VALUE;
        singleSelect = true;
        initAttrs(attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TagsBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        tagState = false;
        maxRow = Integer.MAX_VALUE;
        singleSelect = true;
        initAttrs(attrs);
    }

    /**
     * Spacings are read as dp floats and converted to pixels once here; they are used only when
     * refreshTags positions views.
     */
    private void initAttrs(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray per = getContext().obtainStyledAttributes(attrs, R.styleable.TagsBarView);
            float spacingH = per.getFloat(R.styleable.TagsBarView_tagSpacing, 10f);
            float spacingV = per.getFloat(R.styleable.TagsBarView_tagSpacing, 15f);
            boolean state = per.getBoolean(R.styleable.TagsBarView_tagState, false);
            int styleIndex = per.getInt(R.styleable.TagsBarView_tagStyle, 1);
            tagSpacingH = ScreenUtil.dpToPx(spacingH);
            tagSpacingV = ScreenUtil.dpToPx(spacingV);
            tagState = state;
            if (styleIndex == 0) {
                style = TagStyle.Basic;
            } else if (styleIndex == 1) {
                style = TagStyle.Common;
            } else {
                style = TagStyle.Common;
            }
        }
    }


    /**
     * 设置tag根据关闭按钮的回调
     */
    public void setTagCloseListener(CommonTagView.OnCloseIconListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * 设置tag的选择类型
     *
     * @param singleSelect true:单选，false：多选
     */
    public void setTagClickType(boolean singleSelect) {
        // The rebuild re-applies the pressed looks under the new rule. Multi-select presses every
        // name in selectedTags, while single select presses only selectedTags.get(0); selectedTags
        // itself is not trimmed.
        this.singleSelect = singleSelect;
        refreshTags();
    }

    public void setMaxRow(int row) {
        // A value of 0 or less leaves the bar empty after the rebuild.
        maxRow = row;
        refreshTags();
    }

    public void setTags(String[] tags) {
        ArrayList<String> tagNames = new ArrayList<>(Arrays.asList(tags));
        // The short overloads pass a null listener, which clears any listener set earlier.
        setTags(tagNames, null, null);
    }

    public void setTags(@StringRes int[] tags) {
        // A null or empty array returns without any change, so the previous tags stay. The
        // three-argument int[] overload instead clears them, because null arrays give empty lists
        // there.
        if (tags != null && tags.length > 0) {
            ArrayList<String> tagNames = new ArrayList<>();
            for (int index : tags) {
                tagNames.add(getContext().getString(index));
            }
            setTags(tagNames, null, null);
        }
    }

    public void setTags(String[] tags, ArrayList<String> selectedTags, OnTagClickListener clickListener) {
        ArrayList<String> tagNames = new ArrayList<>(Arrays.asList(tags));
        setTags(tagNames, selectedTags, clickListener);
    }

    public void setTags(@StringRes int[] tags, @StringRes int[] selectTags, OnTagClickListener clickListener) {
        ArrayList<String> tagNames = new ArrayList<>();
        if (tags != null && tags.length > 0) {
            for (int index : tags) {
                tagNames.add(getContext().getString(index));
            }
        }
        ArrayList<String> selects = new ArrayList<>();
        if (selectTags != null && selectTags.length > 0) {
            for (int index : selectTags) {
                selects.add(getContext().getString(index));
            }
        }
        setTags(tagNames, selects, clickListener);
    }

    public void setTags(ArrayList<String> tags) {
        setTags(tags, null, null);
    }

    public void setTags(ArrayList<String> tags, ArrayList<String> selectedTags, OnTagClickListener clickListener) {
        // Tags are replaced, but selected names are appended to the existing selection;
        // refreshTags then drops any selected name no longer in tags. Example: a selection of [A],
        // new tags [B, C] and selected [C] give selectedTags [C] after pruning.
        this.clickListener = clickListener;
        this.tags.clear();
        if (tags != null) {
            this.tags.addAll(tags);
        }
        if (selectedTags != null) {
            this.selectedTags.addAll(selectedTags);
        }
        refreshTags();
    }

    /**
     * 添加一个tag
     *
     * @param tag      tag名称
     * @param selected 选中状态
     */
    public void addTag(String tag, boolean selected) {
        // An existing name keeps its place and only changes selection through setTagPressedState,
        // with no rebuild.
        if (tags.contains(tag)) {
            setTagPressedState(tag, selected);
        } else {
            int size = tags.size();
            // Appending to selectedTags does not clear other selections, even in single select.
            // There the rebuild presses only the first selected name.
            tags.add(size, tag);
            if (selected) {
                selectedTags.add(tag);
            }
            refreshTags();
        }
    }

    /**
     * 移除一个tag
     */
    public void removeTag(String tag) {
        // The name always leaves selectedTags, but the rebuild runs only when it was in tags, and
        // views disappear only through that rebuild.
        boolean result = tags.remove(tag);
        selectedTags.remove(tag);
        if (result) {
            refreshTags();
        }
    }

    /**
     * 设置某个tag的状态（是否被选中）
     */
    public void setTagPressedState(String tag, boolean pressed) {
        // Acts only on names in tags, and only when the selection actually changes, so repeating a
        // call does nothing. In single select, updateSelection unpresses the other views and
        // resets selectedTags to just this name before syncSelectedState applies the selection to
        // all views.
        if (pressed && !selectedTags.contains(tag) && tags.contains(tag)) {
            selectedTags.add(tag);
            if (singleSelect) {
                updateSelection(tag);
            }
            syncSelectedState();
        }
        if (!pressed && selectedTags.contains(tag) && tags.contains(tag)) {
            selectedTags.remove(tag);
            syncSelectedState();
        }
    }

    private void refreshTags() {
        Iterator<String> iterator = selectedTags.iterator();
        while (iterator.hasNext()) {
            String selected = iterator.next();
            if (!tags.contains(selected)) {
                iterator.remove();
            }
        }
        // The rebuild is posted to the view's message queue, so it runs later on the UI thread and
        // reads tags, selectedTags and the measured width at that time. Several calls in a row
        // each queue a rebuild, and the last one decides the result.
        post(new Runnable() {
            @Override
            public void run() {
                // All old tag views and their listeners are dropped, and any state set directly on
                // them, such as text colour, is lost.
                removeAllViews();
                int totalWidth = getMeasuredWidth();
                int width = 0;
                int row = 0;
                // id of the previously added tag
                int id = 0;
                // last tag of the previous row, the current row is placed below it
                int topTagId = 0;

                // Rows are numbered from 0, so a maxRow of 0 or less adds no tags.
                if (row >= maxRow) {
                    return;
                }
                for (int index = 0; index < tags.size(); index++) {
                    String tagName = tags.get(index);
                    RelativeLayout view = null;
                    switch (style) {
                        case Common:
                            CommonTagView commonTagView = new CommonTagView(getContext());
                            view = commonTagView;
                            final CommonTagView tagView = commonTagView;
                            tagView.setTagName(tagName);
                            // tagState applies the selected style to every tag; in that style,
                            // setTagPressedState below only records the flag.
                            tagView.setTagState(tagState);
                            if (!singleSelect && selectedTags.contains(tagName)) {
                                tagView.setTagPressedState(true);
                            }
                            if (singleSelect && !selectedTags.isEmpty() && StringUtil.isStringEqual(selectedTags.get(0), tagName)) {
                                tagView.setTagPressedState(true);
                            }
                            if (closeListener != null) {
                                // Removes the name from selectedTags but not from tags, so the tag
                                // stays on screen until the caller removes it.
                                tagView.setTagCloseIconListener(new CommonTagView.OnCloseIconListener() {
                                    @Override
                                    public void onCloseIconClick(String tagName) {
                                        //【注意】调用removeTag()时，不会触发该回调，只有点击关闭图标时，才触发该回调；
                                        selectedTags.remove(tagName);
                                        closeListener.onCloseIconClick(tagName);
                                    }
                                });
                            }
                            // CommonTagView has already toggled its pressed flag before this runs,
                            // so isTagPressed is the new state. selectedTags is brought in line
                            // with it, and syncSelectedState re-applies the selection to every
                            // view.
                            tagView.setTagClickListener(new CommonTagView.OnTagClickListener() {
                                @Override
                                public void onClick(boolean state, String tagName) {
                                    if (tagView.isTagPressed() && !selectedTags.contains(tagView.getTagName())) {
                                        selectedTags.add(tagView.getTagName());
                                        syncSelectedState();
                                    }
                                    if (!tagView.isTagPressed() && selectedTags.contains(tagView.getTagName())) {
                                        selectedTags.remove(tagView.getTagName());
                                        syncSelectedState();
                                    }
                                    // On a press in single select, updateSelection unpresses the
                                    // others and the callback gets their names. For example,
                                    // pressing B while A is pressed gives onClick(true, B, [A]).
                                    // An unpress, or any click in multi-select, reports an empty
                                    // list.
                                    if (singleSelect && tagView.isTagPressed()) {
                                        ArrayList<String> unSelcetedTags = updateSelection(tagName);
                                        if (clickListener != null) {
                                            clickListener.onClick(tagView.isTagPressed(), tagView.getTagName(), unSelcetedTags);
                                        }
                                    } else if (clickListener != null) {
                                        //如果多选类型 取消选中也会回调，不存在取消了哪一些
                                        clickListener.onClick(tagView.isTagPressed(), tagView.getTagName(), new ArrayList<String>());
                                    }
                                }
                            });
                            break;
                        case Basic:
                            BasicTagView basicTagView = new BasicTagView(getContext());
                            view = basicTagView;
                            BasicTagView tagView1 = basicTagView;

                            tagView1.setTagName(tagName);
                            break;
                    }
                    // measure the tagView to get its width and height
                    int viewId = View.generateViewId();
                    view.setId(viewId);
                    RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    // Measuring with UNSPECIFIED gives the tag's natural width, which is needed
                    // before it is attached to decide whether it fits in the row.
                    view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    // width holds the used width of the current row, including spacing. Example:
                    // with totalWidth 300, tagSpacingH 10 and tags 100 wide, width goes 100, then
                    // 210, then 320. The third value exceeds 300, so that tag starts a new row and
                    // width resets to 100.
                    width += view.getMeasuredWidth() + ((id != 0) ? tagSpacingH : 0);
                    // need newline
                    if (width > totalWidth) {
                        // Reaching the row limit returns from the whole rebuild, so this tag and
                        // all later ones are left out; with maxRow 2, overflowing row 1 stops
                        // here.
                        if (row + 1 >= maxRow) {
                            return;
                        }
                        width = 0;
                        row++;
                        rl.topMargin = tagSpacingV;
                        // The first tag of a row goes below the previous tag, which is the last
                        // tag of the prior row. That tag becomes topTagId for the rest of this
                        // row.
                        rl.addRule(RelativeLayout.BELOW, id);
                        rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        width += view.getMeasuredWidth();
                        topTagId = id;
                    } else {
                        // Later tags in the row use the same anchor below the prior row's last
                        // tag, which keeps them on one line, and sit to the right of the previous
                        // tag.
                        if (topTagId != 0) {
                            rl.addRule(RelativeLayout.BELOW, topTagId);
                            rl.topMargin = tagSpacingV;
                        }
                        if (id != 0) {
                            rl.addRule(RelativeLayout.RIGHT_OF, id);
                            rl.leftMargin = tagSpacingH;
                        }

                    }
                    view.setLayoutParams(rl);
                    addView(view);
                    id = view.getId();
                }
            }
        });
    }

    /**
     * 单选类型：取消其他tag的选中状态，返回被取消选中的tags
     */
    private ArrayList<String> updateSelection(String tag) {
        // Views are touched only in Common style with single select, and the casts hold because
        // the rebuild then adds only CommonTagView children. In every case selectedTags ends as
        // just this name, and the return lists the names that were pressed and are now unpressed.
        ArrayList<String> unSelectedTags = new ArrayList<>();
        if (style == TagStyle.Common) {
            if (singleSelect) {
                for (int i = 0; i < getChildCount(); i++) {
                    CommonTagView tagView = (CommonTagView) getChildAt(i);
                    if (!tagView.getTagName().equals(tag)) {
                        if (tagView.isTagPressed()) {
                            tagView.setTagPressedState(false);
                            unSelectedTags.add(tagView.getTagName());
                        }
                    }
                }
            }
        }
        selectedTags.clear();
        selectedTags.add(tag);
        return unSelectedTags;
    }

    /**
     * 清除所有标签的选择状态
     */
    public void clearSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            CommonTagView tagView = (CommonTagView) getChildAt(i);
            tagView.setTagPressedState(false);
        }
        selectedTags.clear();
    }

    /**
     * 根据selectedTags的状态同步tag的选择状态,与clearSelection的区别为不对selectedTags做删除操作
     */
    private void syncSelectedState() {
        // Each CommonTagView is pressed exactly when its name is in selectedTags; the instanceof
        // check skips Basic children.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof CommonTagView) {
                CommonTagView tagView = (CommonTagView) getChildAt(i);
                tagView.setTagPressedState(selectedTags.contains(tagView.getTagName()));
            }
        }
    }

    /**
     * 获取选中（pressed状态）的tags
     */
    public ArrayList<String> getSelectedTags() {
        // Reads the pressed flags of the current views, not selectedTags. So it returns an empty
        // list in Basic style or before the posted rebuild has added views, and it leaves out tags
        // cut by maxRow.
        ArrayList<String> pressedTags = new ArrayList<>();
        if (style == TagStyle.Common) {
            for (int i = 0; i < getChildCount(); i++) {
                CommonTagView tagView = (CommonTagView) getChildAt(i);
                if (tagView.isTagPressed()) {
                    pressedTags.add(tagView.getTagName());
                }
            }
        }
        return pressedTags;
    }

    /**
     * 获取所有tag
     */
    public ArrayList<String> getTags() {
        return new ArrayList<>(tags);
    }


    public void setTagTextColor(String tagName, int color) {
        // Posted so that it runs after any rebuild queued earlier and finds the new views. Only
        // the first tag with that name changes, and a later rebuild creates views without this
        // colour.
        post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < getChildCount(); i++) {
                    if (getChildAt(i) instanceof CommonTagView) {
                        CommonTagView tagView = (CommonTagView) getChildAt(i);
                        if (tagView.getTagName().equals(tagName)) {
                            tagView.setTagTextColor(color);
                            return;
                        }
                    }
                    if (getChildAt(i) instanceof BasicTagView) {
                        BasicTagView tagView = (BasicTagView) getChildAt(i);
                        if (tagView.getTagName().equals(tagName)) {
                            tagView.setTagTextColor(color);
                            return;
                        }
                    }
                }
            }
        });
    }

    /**
     * Called from the Common-style click handler, where state is the tag's pressed flag after the
     * click, not its selected style.
     */
    public interface OnTagClickListener {
        /**
         * 回调tag的状态和名称，只有单选类型unSelectedTags才会有值，
         * 多选tag列表可在该回调中调用{@link TagsBarView#getSelectedTags()}获取
         *
         * @param state          tag的状态：高亮/非高亮
         * @param tagName        tag的名称
         * @param unSelectedTags 取消选择的tag
         */
        void onClick(boolean state, String tagName, ArrayList<String> unSelectedTags);
    }


    /**
     * Basic gives plain labels only; Common gives CommonTagView tags with press, selection and
     * close icon handling.
     */
    public enum TagStyle {
        Basic,
        Common,
    }
}
