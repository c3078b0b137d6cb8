/*
 * Lays out keyword tags as rows of horizontal LinearLayouts stacked inside this vertical layout.
 * setTags wraps to a new row when the measured widths pass the screen width minus margins, stops
 * after lineLimit rows, and puts a tip label before the first tag. A click toggles the tag's
 * KeyWordItem and notifies the CheckListener. In single-check mode every tag in rowLayouts is
 * scanned and all the others are cleared.
 */
package com.tencent.belnonor.file.ui.search.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import common.display.ScreenUtil;
import com.tencent.belnonor.file.R;
import search.KeyWordItem;

// 目前只支持单选和多选，如需要，可以进行扩展

public class TagListView extends LinearLayout {

    /**
     * Receives the keyword and its new state after a toggle. In single-check mode it is called
     * only for the clicked keyword, not for the tags that get cleared.
     */
    public interface CheckListener{
         void onCheckChanged(String keyword,boolean isChecked);
    }

    /**
     * Holds every row added by setTags, so a single-check click can reach all tag views. It is
     * cleared at the start of each setTags.
     */
    private List<LinearLayout> rowLayouts = new ArrayList<>();
    /**
     * Maximum number of rows setTags builds. Words that do not fit in the last row are dropped.
     */
    private int lineLimit = 5;
    /**
     * This field is static, so all instances share it. Each setTags call overwrites it with 7dp in
     * pixels, used as the top margin of each row and the left margin of each tag.
     */
    private static int sTagMargin =5;//标签的外边距
    private boolean onlyCheckOne = false;
    private Context context;
    CheckListener listener;

    public TagListView(Context context) {
        super(context);
        this.context = context;
        setOrientation(VERTICAL);
    }

    public TagListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(VERTICAL);
    }

    public void setOnlyCheckOne(boolean onlyCheckOne){
        this.onlyCheckOne = onlyCheckOne;
    }

    /**
     * Only affects layouts built by later setTags calls.
     */
    public void setLINE_LIMIT(int lineLimit) {
        this.lineLimit = lineLimit;
    }

    /**
     * A null or empty list returns before anything is removed, so the tags already shown stay in
     * place.
     */
    public void setTags(final List<KeyWordItem> words, String tips) {
        if (words == null || words.size() == 0) {
            return;
        }
        setBackgroundColor(context.getResources().getColor(R.drawable.tagListBackground));
        removeAllViews();
        rowLayouts.clear();
        sTagMargin = ScreenUtil.dpToPx(7.0f);

        int screenWidth = getScreenWidth();
        // The available width comes from the screen, not from this view's own width.
        int maxWidth = screenWidth - 2 * sTagMargin;
        int currentWidth = 0;
        // Starts at 1 because the first row is counted before it is added.
        int count = 1;//当前行数
        final int wordsNum = words.size();
        boolean startNewRow = true;
        int j = 0;
        TextView textView = null;
        LinearLayout.LayoutParams layoutParams = null;
        LinearLayout rowLayout = null;
        // Each pass tries to place word j in the current row. On overflow, j-- followed by j++
        // retries the same word in a fresh row.
        while (j < wordsNum) {
            // The row and its layout params are created lazily. They are only replaced when the
            // previous pass closed a row.
            if (startNewRow) {
                rowLayout = new LinearLayout(context);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                rowLayoutParams.topMargin = sTagMargin;
                layoutParams = rowLayoutParams;
            }

            final KeyWordItem word = words.get(j);
            LayoutInflater mLayoutInflater = LayoutInflater.from(context);
            View mView = mLayoutInflater.inflate(R.layout.tagItem, null);
            // The inflated root mView is what goes into the row. The inner TextView is what gets
            // measured and carries the KeyWordItem tag.
            textView = mView.findViewById(R.id.tagText);

            textView.setText(word.getKeyWord());
            textView.setTag(word);
            textView.setSelected(word.isSelected());
            textView.setTextColor(word.isSelected() ? getResources().getColor(R.drawable.tagTextSelected) : getResources().getColor(R.drawable.tagTextNormal));
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    TextView textView = (TextView) v;
                    KeyWordItem word = (KeyWordItem) textView.getTag();

                    if(onlyCheckOne){
                        final List<TextView> textViews = new ArrayList<>();
                        // Every child of every row is cast to TextView. This holds for the tip
                        // label, and it requires each inflated tag item's root to be a TextView.
                        for (LinearLayout layout : rowLayouts) {
                            int childCount = layout.getChildCount();
                            for (int i = 0; i < childCount; i++) {
                                textViews.add((TextView) layout.getChildAt(i));
                            }
                        }

                        for (TextView tv : textViews) {
                            KeyWordItem w = (KeyWordItem) tv.getTag();
                            // The tip label has no tag, so its w is null and it is left untouched.
                            if (w != null) {
                                // Tags are matched by keyword text, so duplicate keywords toggle
                                // together and each one fires the listener. Clicking the already
                                // selected tag deselects it and leaves none selected.
                                if (w.getKeyWord().equals(word.getKeyWord())) {
                                    w.setSelected(!w.isSelected());
                                    tv.setSelected(w.isSelected());
                                    tv.setTextColor(w.isSelected() ? getResources().getColor(R.drawable.tagTextSelected) : getResources().getColor(R.drawable.tagTextNormal));

                                    if (listener != null) {
                                        listener.onCheckChanged(w.getKeyWord(), w.isSelected());
                                    }

                                } else {
                                    w.setSelected(false);
                                    tv.setSelected(false);
                                    tv.setTextColor(getResources().getColor(R.drawable.tagTextNormal));
                                }
                            }
                            tv.setTag(w);
                        }

                    } else {
                        word.setSelected(!word.isSelected());
                        textView.setSelected(word.isSelected());
                        if(listener != null){
                            listener.onCheckChanged(word.getKeyWord(), word.isSelected());
                        }
                        textView.setTextColor(word.isSelected() ? getResources().getColor(R.drawable.tagTextSelected) : getResources().getColor(R.drawable.tagTextNormal));
                    }

                }
            });
            startNewRow = false;
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            p.leftMargin = sTagMargin;
            // For example, with maxWidth 1000, a margin of 20 and tags 300 wide, the running
            // widths are 320, 640 and 960. The fourth tag reaches 1280, which closes the row.
            currentWidth += measureWidth(textView) + sTagMargin;
            if (currentWidth > maxWidth) {
                startNewRow = true;
                currentWidth = 0;
                // When the row limit is reached, the rest of the words are dropped and the partly
                // filled row is still added after the loop. A single tag wider than maxWidth
                // overflows even on a fresh row, so each retry adds an empty row until the limit
                // stops the loop.
                if (count >= lineLimit) {
                    break;
                }
                count++;
                j--;
                addView(rowLayout, layoutParams);

                rowLayouts.add(rowLayout);
            } else {
                // The tip goes before the first tag of the first row. Its width is added only
                // after that tag passed the check, so it counts against later tags in the row.
                if (j == 0) {
                    LayoutInflater mLayoutInflater1 = LayoutInflater.from(context);
                    TextView tipText = (TextView) mLayoutInflater1.inflate(R.layout.tagTip, null);
                    tipText.setText(tips);
                    rowLayout.addView(tipText, p);
                    currentWidth += measureWidth(tipText) + sTagMargin;
                }
                rowLayout.addView(mView, p);
            }
            j++;
        }
        // Adds the last row, which the overflow branch never added.
        addView(rowLayout, layoutParams);

        rowLayouts.add(rowLayout);
    }

    /**
     * Casts the context to Activity, so the view must be created with an Activity context.
     */
    private int getScreenWidth() {
        DisplayMetrics metric = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);
        return metric.widthPixels;
    }

    /**
     * 测量view的宽度
     */
    private int measureWidth(View view) {
        // UNSPECIFIED in both directions yields the view's natural size, independent of any
        // parent.
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }

    public void setmCheckDataListener(CheckListener checkDataListener){
        this.listener = checkDataListener;
    }

}
