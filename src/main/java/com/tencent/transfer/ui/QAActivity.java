package com.tencent.transfer.ui;

import android.widget.ExpandableListView;

import java.util.ArrayList;

import adapter.FaqExpandableAdapter;
import res.Res;

public class QAActivity extends BaseActivity2 {
    
    /**
     * questionIds and answerIds are paired by position. Entry i of each becomes one question and
     * its answer, so both arrays must keep the same length and order.
     */
    private int[] questionIds = new int[]{
            Res.StringRes2.qaQuestion1,
            Res.StringRes2.qaQuestion2,
            Res.StringRes2.qaQuestion3,
            Res.StringRes2.qaQuestion4,
            Res.StringRes2.qaQuestion5,
            Res.StringRes2.qaQuestion6,
            Res.StringRes2.qaQuestion7,
            Res.StringRes2.qaQuestion8,
            Res.StringRes2.qaQuestion9,
    };

    private int[] answerIds = new int[]{
            Res.StringRes2.qaAnswer1,
            Res.StringRes2.qaAnswer2,
            Res.StringRes2.qaAnswer3,
            Res.StringRes2.qaAnswer4,
            Res.StringRes2.qaAnswer5,
            Res.StringRes2.qaAnswer6,
            Res.StringRes2.qaAnswer7,
            Res.StringRes2.qaAnswer8,
            Res.StringRes2.qaAnswer9,
    };

    @Override
    protected final void initData() {
    }

    @Override
    protected final void initUI() {
        ArrayList<String> questionList = new ArrayList<String>();
        ArrayList<String> answerList = new ArrayList<String>();
        for (int id : questionIds) {
            questionList.add(getString(id));
        }
        for (int id : answerIds) {
            // Each newline in an answer gets "<br />" put in front of it so line breaks are kept
            // as markup. For example, "a\nb" becomes "a<br />\nb". Questions are passed through
            // unchanged.
            answerList.add(getString(id).replace("\n", "<br />\n"));
        }

        setContentView(Res.LayoutRes.activityQa);
        initTopBar(Res.IdRes.qaTopBar, Res.StringRes2.qaTitle);

        FaqExpandableAdapter faqAdapter = new FaqExpandableAdapter(this);
        faqAdapter.setData(questionList, answerList);
        ExpandableListView faqList = (ExpandableListView) findViewById(Res.IdRes.qaList);
        faqList.setAdapter(faqAdapter);
        // Passing null removes both the row dividers and the default expand indicator.
        faqList.setDivider(null);
        faqList.setGroupIndicator(null);
    }

    @Override
    protected final void initLogic() {

    }

}
