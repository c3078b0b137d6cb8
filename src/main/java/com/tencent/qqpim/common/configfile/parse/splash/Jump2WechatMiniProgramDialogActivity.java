/*
 * Shows a confirmation dialog that, when accepted, launches a WeChat mini program through the
 * WeChat open SDK. The static starter puts the mini program id and channel into intent extras.
 * onCreate wires up the dialog views and reads those extras back into fields. onClick then routes
 * taps: the background or negative button closes the activity, and the positive button checks
 * WeChat's presence and API level before sending the launch request. A failed check shows a toast
 * and leaves the dialog open, so the user can still cancel.
 */
package com.tencent.qqpim.common.configfile.parse.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.AppContext;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.qqpim.R;
import com.tencent.belnonor.wxapi.WeChatAppIds;
import com.tencent.wscl.wslib.platform.StringUtil;

public class Jump2WechatMiniProgramDialogActivity extends Activity implements View.OnClickListener {

    /**
     * 灰色背景层
     */
    private View bgView;

    /**
     * 提示信息的view
     */
    private TextView msgText;

    /**
     * 黑色的dialog
     */
    private View dialogView;

    /**
     * 负button
     */
    private View negativeButton;

    /**
     * 正button
     */
    private View positiveButton;

    /**
     * 打开小程序的id
     */
    private String appId = "";

    /**
     * Sent as the mini program page path when non-empty; an empty value leaves the request's path
     * unset.
     */
    private String channelId = "";

    /**
     * 弹窗提醒跳转到微信小程序
     */
    public static void jump2openMiniProgram(String appid, String channelid) {
        // The intent is built from the application context rather than an activity, which is why
        // FLAG_ACTIVITY_NEW_TASK is added below; without that flag, starting an activity from a
        // non-activity context fails.
        Intent intent = new Intent(app.AppContext.context, Jump2WechatMiniProgramDialogActivity.class);
        // Nulls become empty strings here, so the receiving activity gets empty values rather than
        // a missing extra.
        intent.putExtra("APPID", StringUtil.nullToEmpty(appid));
        intent.putExtra("CHANNEL_ID", StringUtil.nullToEmpty(channelid));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.AppContext.context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_jump_app_activity);
        bgView = this.findViewById(R.id.waiting_install_bg);
        msgText = (TextView) this.findViewById(R.id.waiting_install_msg);
        negativeButton = this.findViewById(R.id.waiting_install_negative_btn);
        positiveButton = this.findViewById(R.id.waiting_install_positive_btn);
        dialogView = this.findViewById(R.id.waiting_install_dialog);
        // 设置提示内容
        msgText.setText(R.string.str_open_miniprogram);
        bgView.setOnClickListener(this);
        // The dialog body gets a listener too, but its id has no case in onClick, so tapping it
        // does nothing.
        dialogView.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);

        // Values read here replace the empty-string defaults; an extra that is absent yields null.
        if (getIntent() != null) {
            appId = getIntent().getStringExtra("APPID");
            channelId = getIntent().getStringExtra("CHANNEL_ID");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.waiting_install_bg:
                finish();
                break;
            case R.id.waiting_install_negative_btn:
                dismissDialog();
                break;
            case R.id.waiting_install_positive_btn:
                openMiniProgramInWechat();
                break;
        }
    }

    /**
     * 取消dialog
     */
    private void dismissDialog() {
        finish();
    }

    /**
     * 打开微信小程序
     */
    private void openMiniProgramInWechat() {
        // The API object is created with the host app's own WeChat app id; the mini program's id
        // travels separately in the request's userName.
        IWXAPI wxapi = WXAPIFactory.createWXAPI(AppContext.context, WeChatAppIds.getAppId());
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = appId;
        if (!TextUtils.isEmpty(channelId)) {
            req.path = channelId;
        }
        req.miniprogramType = 0;// 可选打开 开发版，体验版和正式版
        // Both checks run before sendReq; on either failure a toast is shown and the activity
        // stays open.
        if (!wxapi.isWXAppInstalled()) {
            Toast.makeText(AppContext.context, "未安装微信，请下载最新版本", Toast.LENGTH_SHORT).show();
            return;
        }

        // The installed WeChat must report an API level of at least this fixed value; a lower
        // level is rejected with a toast.
        if (wxapi.getWXAppSupportAPI() < 620756993) {
            Toast.makeText(AppContext.context, "微信版本过低，请下载最新版本", Toast.LENGTH_SHORT).show();
            return;
        }
        wxapi.sendReq(req);
        // Finishing only after a successful send keeps the dialog visible in every failure case
        // above.
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
