/*
 * Runs a two-page walkthrough of the contact detail layout on sample data: two fixed call memos in
 * a CallMemoAdapter with no listener, plus a fixed tag list. Two cards take turns. Next raises and
 * opens the second card, flattens and collapses the first, and shows page two; Prev reverses all
 * three. Tapping the root layout finishes without setting a result. Confirm reports a count, sets
 * result 112 and finishes. Card elevation changes only on API levels that support translationZ.
 */
package com.tencent.belnonor.officecontact.contactdetail.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.officecontact.contactdetail.data.CallMemoWrapperItem;
import com.tencent.belnonor.officecontact.ui.TagsBarView;
import com.tencent.belnonor.ui.components.AndroidLTopbar;

import java.util.ArrayList;

import common.display.StatusBarUtil2;
import app.report2.SoftUseUploadController;
import com.tencent.belnonor.R;

public class ContactDetailGuideActivity extends Activity implements View.OnClickListener {

    private RelativeLayout rootLayout;
    private RelativeLayout firstCard;
    private RelativeLayout firstCardBody;
    private RelativeLayout secondCardBody;
    private RelativeLayout secondCard;
    private RelativeLayout pageTwo;
    private RelativeLayout pageOne;
    private TextView nextButton;
    private TextView prevButton;
    private TextView confirmButton;

    private AndroidLTopbar topBar;
    private RecyclerView memoList;

    private CallMemoAdapter memoAdapter;
    private TagsBarView tagsBar;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil2.setStatusBarColor(this, Color.WHITE);
        setContentView(R.layout.activity_contact_detail_guide);
        // On devices below Lollipop the activity is asked to finish.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            finish();
        }
        topBar = findViewById(R.id.topbar);
        topBar.setStyle(4);

        topBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        rootLayout = findViewById(R.id.guide_root);
        firstCard = findViewById(R.id.guide_first_card);
        firstCardBody = findViewById(R.id.guide_first_card_body);
        secondCardBody = findViewById(R.id.guide_second_card_body);
        secondCard = findViewById(R.id.guide_second_card);
        pageTwo = findViewById(R.id.guide_page_two);
        pageOne = findViewById(R.id.guide_page_one);
        nextButton = findViewById(R.id.guide_next);
        prevButton = findViewById(R.id.guide_prev);
        confirmButton = findViewById(R.id.guide_confirm);
        memoList = findViewById(R.id.call_memo_list);
        tagsBar = findViewById(R.id.tags_bar);

        rootLayout.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // The second constructor argument is empty for both samples. The adapter sorts them by
        // timestamp, larger first, whatever order they are added in.
        ArrayList<CallMemoWrapperItem> wrapperItems = new ArrayList<>();
        wrapperItems.add(new CallMemoWrapperItem(1614929160000L, "", "和他介绍了公司的产品,他感到非常有兴趣,希望我可以准备更多资料去介绍"));
        wrapperItems.add(new CallMemoWrapperItem(1614842760000L, "", "第一次接触,简单自我介绍及公司介绍,约了明天继续电话联系"));
        // Vertical scrolling is turned off, so the sample memo list stays a static picture.
        LinearLayoutManager memoListLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        memoList.setLayoutManager(memoListLayoutManager);
        // With a null listener, bindItem's null checks make taps on the sample rows do nothing.
        memoAdapter = new CallMemoAdapter(this, wrapperItems, null);
        memoList.setAdapter(memoAdapter);

        tagsBar.setTags(new String[]{"高意愿", "接触中", "重点客户", "对价格敏感", "重视售后"});

        // Starting state: the first card is raised and open, the second card is flat and
        // collapsed, and page one is shown.
        showFirstCard();
        hideSecondCard();
        showPageOne();
    }

    /**
     * A translationZ of 1 lifts a card above a sibling at 0, both in shadow and drawing order. The
     * SDK check is needed because setTranslationZ exists only from Lollipop on.
     */
    private void showFirstCard() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            firstCard.setTranslationZ(1);
        }
        firstCardBody.setVisibility(View.VISIBLE);
    }

    /**
     * Flattens the first card and removes its body from layout, so it takes no space while
     * collapsed.
     */
    private void hideFirstCard() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            firstCard.setTranslationZ(0);
        }
        firstCardBody.setVisibility(View.GONE);
    }

    /**
     * Mirror of showFirstCard for the second card.
     */
    private void showSecondCard() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            secondCard.setTranslationZ(1);
        }
        secondCardBody.setVisibility(View.VISIBLE);
    }

    /**
     * Mirror of hideFirstCard for the second card.
     */
    private void hideSecondCard() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            secondCard.setTranslationZ(0);
        }
        secondCardBody.setVisibility(View.GONE);
    }

    private void showPageOne() {
        pageOne.setVisibility(View.VISIBLE);
        pageTwo.setVisibility(View.GONE);
        rootLayout.setVisibility(View.VISIBLE);
        // The root stays VISIBLE at full alpha. It receives taps, and a tap
        // on it finishes the guide.
        rootLayout.setAlpha(1.0f);
    }

    /**
     * Mirror of showPageOne. The root is kept visible and opaque on both pages.
     */
    private void showPageTwo() {
        pageOne.setVisibility(View.GONE);
        pageTwo.setVisibility(View.VISIBLE);
        rootLayout.setVisibility(View.VISIBLE);
        rootLayout.setAlpha(1.0f);
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity because each one has a field set in onCreate.
        if (v == rootLayout) {
            finish();
        } else if (v == nextButton) {
            showSecondCard();
            hideFirstCard();
            showPageTwo();
        } else if (v == prevButton) {
            // Going back shows page one with the first card raised and open again.
            showPageOne();
            showFirstCard();
            hideSecondCard();
        } else if (v == confirmButton) {
            // Only Confirm sets a result. Finishing by tapping the root returns the default
            // RESULT_CANCELED.
            SoftUseUploadController.reportCount(38023, false);
            setResult(112);
            finish();
        }
    }
}
