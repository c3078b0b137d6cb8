/*
 * Shows the reward rules page. It displays today's read count from the "today" extra against a
 * target of 2, the reading time from ProgressAnimator.DURATION_SECONDS, and a header image. The
 * back arrow and the I-know action both close the page.
 */
package com.tencent.qqpim.apps.health.news;

import com.tencent.belnonor.apps.health.news.ProgressAnimator;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqpim.R;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;

import app.util4.ImageLoader;

public class HealthNewsRulesActivity extends PimBaseActivity {

    @Override
    protected void initData() {
        setContentView(R.layout.activity_health_news_rules);
        AndroidLTopbar topbar = findViewById(R.id.topbar);
        topbar.setBackgroundTransparent(true);
        topbar.setTitleText("如何获取任务红包", R.color.black);
        topbar.setLeftImageView(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, R.drawable.pimui_back_def_black);

        // Defaults to 0 when started without the extra; the reading page passes its local read
        // count here.
        int readCount = getIntent().getIntExtra("today", 0);
        TextView tLeft = findViewById(R.id.progress);
        // Rendered through Html.fromHtml so markup inside the formatted resource string shows as
        // styling; 2 is the daily article target used across these files.
        tLeft.setText(Html.fromHtml(getString(R.string.health_news_rules_progress,
                readCount, 2)));

        TextView secondTV = findViewById(R.id.rule_second);
        secondTV.setText(getString(R.string.health_news_rules_second, ProgressAnimator.DURATION_SECONDS));

        TextView timesTV = findViewById(R.id.rule_time);
        timesTV.setText(Html.fromHtml(getString(R.string.health_news_rules_times, 2)));

        TextView moneyTV = findViewById(R.id.money);
        moneyTV.setText(Html.fromHtml(getString(R.string.health_news_tips_money)));

        ImageView headerImg = findViewById(R.id.health_news_rules_header_img);
        ImageLoader.loadIntoImageView(headerImg, "https://cdn.example/Android/pic/gp/health_news_rules_header.png");
    }

    /**
     * Takes a View like a click handler and closes the page the same way as the back arrow.
     */
    public void clickIKnow(View v) {
        onBackPressed();
    }

    @Override
    protected void onUIInitFinished() {

    }
}
