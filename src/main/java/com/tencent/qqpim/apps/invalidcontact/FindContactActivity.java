/*
 * Sets up a screen with two tappable rows: one opens a question-and-answer dialog, the other
 * shares a web page through WeChat. initViews inflates the layout, attaches one shared click
 * listener to both rows and gives the top bar a back button. initData and onUIInitFinished are
 * empty here. The dialogs opened by showWhyDialog are registered under this class, and onDestroy
 * closes them by that same class.
 */
package com.tencent.qqpim.apps.invalidcontact;

import android.graphics.BitmapFactory;
import android.view.View;

import com.tencent.qqpim.R;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import app.ui.util.WeChatShare;
import com.tencent.belnonor.ui.dialog.DialogManager.DialogBuilder;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.BitmapUtils;

/**
 * 通讯录失联关爱，找回失联的朋友
 */

public class FindContactActivity extends PimBaseActivity {
    /**
     * One listener instance serves both the why row and the WeChat row. It is built when the
     * activity object is constructed, before any view exists.
     */
    private View.OnClickListener clickListener = new FindContactClickListener(this);

    @Override
    protected void initViews() {
        // The layout must be inflated before the findViewById calls below, or they return null and
        // the setOnClickListener calls throw.
        setContentView(R.layout.activity_find_contact);

        final View whyLinearLayout = findViewById(R.id.find_contact_why);
        whyLinearLayout.setOnClickListener(clickListener);
        final View wxLinearLayout = findViewById(R.id.find_contact_wx);
        wxLinearLayout.setOnClickListener(clickListener);

        final AndroidLTopbar mTopbar = (AndroidLTopbar) findViewById(R.id.activity_find_contact_topbar);
        mTopbar.setTitleText(R.string.invalid_contact_title);
        mTopbar.setLeftImageView(true,
                new FindContactBackListener(this), R.drawable.topbar_back_def);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onUIInitFinished() {

    }

    /**
     * 分享通讯录联系方式
     */
    final void shareContactInfo() {
        // Decodes the logo resource into a Bitmap, converts it to bytes and passes those bytes
        // with the text arguments to the WeChat share helper.
        WeChatShare.shareWebpageWithBytes(false,
                "title",
                "desc",
                BitmapUtils.bitmapToBytes(getApplicationContext(), BitmapFactory.decodeResource(getResources(), R.drawable.about_logo)),
                "www.site.example",
                "doctor");
    }

    /**
     * 展示为什么对话框
     */
    final void showWhyDialog() {
        // The class passed here is the same one given to DialogManager.dismissAll in onDestroy.
        DialogBuilder confirmDialog = new DialogBuilder(this, getClass());
        // The title and message come from string resources. The positive button's listener gets
        // this activity so it can act on it.
        confirmDialog
                .setMessageRes(R.string.invalid_contact_why_a)
                .setTitleRes(R.string.invalid_contact_why_q)
                .setPositiveButtonRes(R.string.str_OK, new ConfirmDialogClickListener(this));
        confirmDialog.create(1).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any dialog still registered under this class, so one left open does not outlive
        // the activity.
        DialogManager.dismissAll(this.getClass());
    }
}
