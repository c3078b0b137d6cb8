/*
 * Shows a screen with a top bar, a set background colour and two text views whose characters are
 * coloured by fixed index ranges; all work happens in initView, while initData and initListener do
 * nothing.
 */
package com.tencent.transfer.ui;

import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;

public class DownloadWeshiftActivity extends TBaseTopbarActivity {
    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_download_weshift);
        setupTopBar(R.id.activity_download_top_bar1, R.string.download_title);
        TextView tv = findViewById(R.id.download_wording1);
        ((RelativeLayout) findViewById(R.id.downloadRootLayout)).setBackgroundColor(getResources()
                .getColor(R.color.pack_background));
        SpannableString sp = new SpannableString(getString(R.string.download_wording1));
        // Flag 33 is Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, and ranges are start-inclusive and
        // end-exclusive, so 0..10 colours characters 0 to 9; the offsets are hard-coded, so
        // editing the string resource means rechecking them.
        sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), 0, 10, 33);
        sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_light_blue)), 11, 13,
                33);
        sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), 13, 14, 33);
        sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_light_blue)), 14, 16,
                33);
        // The end is length minus one, so the string must be at least 17 characters or setSpan
        // throws; the final character falls outside this span.
        sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), 16, sp.length() - 1, 33);
        tv.setText(sp);
        TextView url = findViewById(R.id.download_url);
        SpannableString sp1 = new SpannableString(getString(R.string.download_website));
        // Characters 10 to 37 turn light blue, so the website string needs at least 38 characters.
        sp1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_light_blue)), 10, 38,
                33);
        url.setText(sp1);
    }

    @Override
    protected void initListener() {

    }
}
