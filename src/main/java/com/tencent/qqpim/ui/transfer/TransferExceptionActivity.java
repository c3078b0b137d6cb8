/*
 * Shows why a transfer pairing failed and offers ways back. initViews reads an exception code and
 * wording from the launching intent. Code 2 gets a network icon, a fixed title, the wording as
 * subtitle and a clickable help link. Any other code shows an error icon with the code formatted
 * into the title and hides the subtitle and help link. The rescan button and the back controls
 * lead to the scan or main screen, each launched with the clear-top flag before this activity
 * finishes.
 */
package com.tencent.qqpim.ui.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqpim.R;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager.DialogBuilder;

public class TransferExceptionActivity extends PimBaseActivity {
    private TextView exceptionTitleView;
    private TextView exceptionSubtitleView;

    private ImageView exceptionImage;

    private TextView helpView;

    // 异常描述
    String exceptionWording = "";

    private AndroidLTopbar topBar = null;

    // 异常类型
    private int exceptionType = 0xffffffff;


    @Override
    protected void initData() {
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.layout_transfer_exception);
        exceptionImage = (ImageView) findViewById(R.id.exception_image);
        exceptionTitleView = (TextView) findViewById(R.id.exception_wording_first_line);
        exceptionSubtitleView = (TextView) findViewById(R.id.exception_wording_second_line);
        helpView = (TextView) findViewById(R.id.exception_help);
        initTopBar();
        // With no extras the layout's default views stay as they are, but the rescan button below
        // is still wired.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            exceptionType = extras.getInt("EXCEPTION_TYPE");
            exceptionWording = extras.getString("EXCEPTION_WORDING");
            // Normalised to "" so the subtitle never receives null.
            exceptionWording = exceptionWording == null ? "" : exceptionWording;

            // 2 表示 wifi 异常
            if (exceptionType == 2) {
                exceptionImage.setImageDrawable(getResources().getDrawable(R.drawable.bigicon_wifi));
                exceptionTitleView.setVisibility(View.VISIBLE);
                exceptionTitleView.setText(R.string.wifi_exception_title);
                exceptionTitleView.setTextColor(getResources().getColor(R.color.transfer_wording_blue));
                exceptionSubtitleView.setVisibility(View.VISIBLE);
                exceptionSubtitleView.setText(exceptionWording);
                helpView.setOnClickListener(new ExceptionHelpClickListener(this));
            } else {
                exceptionImage.setImageDrawable(getResources().getDrawable(R.drawable.bigicon_error));
                exceptionTitleView.setVisibility(View.VISIBLE);
                // The code is passed as a format argument, so type 5 is inserted into the
                // pair_exception text as 5.
                exceptionTitleView.setText(this.getString(R.string.pair_exception, exceptionType));
                exceptionTitleView.setTextColor(getResources().getColor(R.color.black));
                exceptionSubtitleView.setVisibility(View.INVISIBLE);
                helpView.setVisibility(View.INVISIBLE);
            }
        }

        findViewById(R.id.btn_rescan_qr).setOnClickListener(new RescanClickListener(this));
    }

    private final void initTopBar() {
        topBar = (AndroidLTopbar) findViewById(R.id.picture_exception_top_bar);
        topBar.setTitleText(R.string.transfer_main_title);
        topBar.setLeftImageView(true, new ExceptionBackClickListener(this), R.drawable.topbar_back_def);
    }

    /**
     * With the clear-top flag, an existing scan screen in the task is brought forward and the
     * activities above it are removed; this screen then finishes.
     */
    final void startScanActivity() {
        Intent i = new Intent();
        i.setClass(this, TransferScanActivity.class);
        i.setFlags(67108864); // Intent.FLAG_ACTIVITY_CLEAR_TOP
        this.startActivity(i);
        this.finish();
    }

    final void startMainActivity() {
        Intent i = new Intent();
        i.setClass(this, TransferMainActivity.class);
        i.setFlags(67108864); // Intent.FLAG_ACTIVITY_CLEAR_TOP
        this.startActivity(i);
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always opens the main screen first; the key event is still passed to the superclass
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startMainActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onUIInitFinished() {
    }

    /**
     * Builds the help text as HTML: the two string resources surround an inline image, then the
     * network name follows. The name is HTML-encoded so characters such as < or & show literally
     * instead of being parsed; a null name shows as "null" through String.valueOf.
     */
    public void showHelpDialog(String wifiName) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.transfer_info_dialog, null);

        String title1 = this.getString(R.string.exception_help_dialog_title1);
        String title2 = this.getString(R.string.exception_help_dialog_title2);

        TextView dtv = (TextView) dialogView.findViewById(R.id.exception_help_dialog_title);
        final String source = "<html><body>" + title1 + "<img src='2130837886'/>" + title2
                + "<font color=\"#047ecb\">" + TextUtils.htmlEncode(String.valueOf(wifiName)) + "</body></html>";
        // Html.fromHtml asks HelpImageGetter for the drawable of the img tag's src while
        // rendering.
        dtv.setText(Html.fromHtml(source, new HelpImageGetter(this), null));

        TextView wifinametv = (TextView) dialogView.findViewById(R.id.exception_help_wifi_name);
        // This view gets the raw name as plain text, so no encoding is needed here.
        wifinametv.setText(wifiName);

        DialogBuilder builder = new DialogBuilder(this, this.getClass());
        builder.setTitleRes(R.string.transfer_exception_help_dialog_big_title).setView(dialogView).setCanceledOnTouchOutside(true);
        builder.setPositiveButtonRes(R.string.str_new_feature_btn_confirme, new HelpConfirmClickListener(this));

        builder.create(8).show();
    }
}
