/*
 * Shows nine question-and-answer pairs from string resources in an expandable list. Each question
 * is a group and its answer opens beneath it. initViews resolves both resource arrays to strings
 * before inflating the layout, then passes them to a QaAdapter; initData and loadData do nothing.
 */
package com.tencent.transfer.ui;

import android.widget.ExpandableListView;

import java.util.ArrayList;

import ui.adapter.QaAdapter;
import com.tencent.belnonor.R;

public class QAActivity extends BaseActivity2 {
    
    /**
     * Parallel to answerIds: the question at index i pairs with the answer at index i, so both
     * arrays must keep the same order and length when entries are added or removed.
     */
    private int[] questionIds = new int[]{
            R.string.qaQuestion1,
            R.string.qaQuestion2,
            R.string.qaQuestion3,
            R.string.qaQuestion4,
            R.string.qaQuestion5,
            R.string.qaQuestion6,
            R.string.qaQuestion7,
            R.string.qaQuestion8,
            R.string.qaQuestion9,
    };

    private int[] answerIds = new int[]{
            R.string.qaAnswer1,
            R.string.qaAnswer2,
            R.string.qaAnswer3,
            R.string.qaAnswer4,
            R.string.qaAnswer5,
            R.string.qaAnswer6,
            R.string.qaAnswer7,
            R.string.qaAnswer8,
            R.string.qaAnswer9,
    };

    @Override
    protected final void initData() {
    }

    @Override
    protected final void initViews() {
        ArrayList<String> questionList = new ArrayList<String>();
        ArrayList<String> answerList = new ArrayList<String>();
        for (int id : questionIds) {
            questionList.add(getString(id));
        }
        for (int id : answerIds) {
            // Each newline gets a "<br />" tag placed before it and is itself kept, so "a\nb"
            // becomes "a<br />\nb".
            answerList.add(getString(id).replace("\n", "<br />\n"));
        }

        setContentView(R.layout.activityQa);
        initTopBar(R.id.qaTopBar, R.string.qaTitle);

        QaAdapter faqAdapter = new QaAdapter(this);
        faqAdapter.setData(questionList, answerList);
        ExpandableListView faqList = (ExpandableListView) findViewById(R.id.qaList);
        faqList.setAdapter(faqAdapter);
        // Passing null removes the list's default divider and the expand/collapse arrow on each
        // group row.
        faqList.setDivider(null);
        faqList.setGroupIndicator(null);
    }

    @Override
    protected final void loadData() {

    }

}
