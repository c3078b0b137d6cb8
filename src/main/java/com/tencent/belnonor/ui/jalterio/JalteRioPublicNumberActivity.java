/*
 * Shows a fixed two-line page in which part of each line is highlighted. Each line's text comes
 * from a string resource. A colored span covers a word taken from another resource, starting at
 * the length of a prefix resource. The back arrow and the back key both finish the screen.
 */
package com.tencent.belnonor.ui.jalterio;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.components.PatchedTextView;
import com.tencent.wscl.wslib.platform.FileLog;

public class JalteRioPublicNumberActivity extends PimBaseActivity {

    private static final String TAG = JalteRioPublicNumberActivity.class.getSimpleName();

    private AndroidLTopbar topbar;

    private PatchedTextView firstLineText;

    private PatchedTextView secondLineText;

    @Override
    public void initData() {
        FileLog.logDebug(TAG, "initUI()");
        setContentView(R.layout.concern_public_number_page);

        topbar = (AndroidLTopbar) findViewById(R.id.public_number_topbar);
        topbar.setLeftImageView(true, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        }, R.drawable.pimui_back_def_white);
        topbar.setTitleText(R.string.public_number_title_text);

        firstLineText = findViewById(R.id.public_number_text_1);
        secondLineText = findViewById(R.id.public_number_text_2);


        String word1 = getString(R.string.public_number_card_assistant);
        FileLog.logDebug(TAG, "word1 = " + word1.length());
        int length1 = getString(R.string.public_number_fourth_line_text_1).length();
        FileLog.logDebug(TAG, "length1 = " + length1);
        SpannableString ss1 = new SpannableString((getString(R.string.public_number_fourth_line_text)));
        FileLog.logDebug(TAG, "ss1 = " + ss1.length());
        // Example: a prefix of length 5 and a word of length 4 color characters 5 to 8, because
        // the end is exclusive; the full text must be at least 9 long, or setSpan throws.
        // INCLUSIVE_EXCLUSIVE means text inserted at the span's start joins it and text at its end
        // does not.
        ss1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.soft_back_select)), length1, length1 + word1.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        firstLineText.setText(ss1);
        String word2 = getString(R.string.public_number_collect_card);
        int length2 = getString(R.string.public_number_five_line_text_1).length();
        SpannableString ss2 = new SpannableString((getString(R.string.public_number_five_line_text)));
        FileLog.logDebug(TAG, "ss2 = " + ss2);
        // Same rule as the first line: the span runs from the prefix length through prefix length
        // plus the word length, so the full text must contain that range.
        ss2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.soft_back_select)), length2, length2 + word2.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        secondLineText.setText(ss2);
    }

    @Override
    public void onUIInitFinished() {
        FileLog.logDebug(TAG, "onUIInitFinished()");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key is consumed here: the screen finishes and returns true, so
                // super.onKeyDown is not reached for back.
                finish();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
