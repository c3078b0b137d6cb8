/*
 * Offers two ways to send feedback: an email draft filled with version, build channel, device
 * model, OS version and device id, or the in-app feedback screen.
 */
package com.tencent.qqpim.ui.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.tencent.qqpim.R;
import app.util.AppInfo;
import com.tencent.belnonor.ui.FeedbackActivity;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.Logger;

/**
 * 应用反馈工具类
 */
public class FeedbackUtil {

    /**
     * 通过邮件发送反馈，无法发送时给出提示
     */
    public static void sendFeedbackEmail(Context context) {
        Intent it = new Intent(Intent.ACTION_SENDTO);
        // SENDTO with a mailto URI limits the handlers to mail apps; the address comes from
        // resources.
        it.setData(Uri.parse("mailto:" + context.getString(R.string.about_q_email_acc)));
        it.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.about_feedback_sub)); // 主题
        // 反馈邮件加入客户端渠道号
        int channelId = AppInfo.getChannelIdAsInt();
        String emailExtra = context.getString(R.string.about_feedback_content,
                AppInfo.getVersionName(context) + "."
                        + AppInfo.getVersionCode(context) + " " + "build_" + channelId,
                PlatformInfo.getModel() + " " + PlatformInfo.getOsVersion(), PlatformInfo.getDeviceId());
        it.putExtra(Intent.EXTRA_TEXT, emailExtra);
        // If no app can take the intent, the error is logged and a long toast tells the user the
        // mail could not be sent.
        try {
            context.startActivity(it);
        } catch (Exception e) {
            Logger.e("FeedbackUtil", "email():" + e.toString());
            ToastUtil.showToastRes(R.string.about_feedback_email_fail, Toast.LENGTH_LONG);
        }
    }

    /**
     * 打开反馈界面
     */
    public static void openFeedbackActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, FeedbackActivity.class);
        // There is no try here, so a failure to start the activity reaches the caller.
        context.startActivity(intent);
    }

}
