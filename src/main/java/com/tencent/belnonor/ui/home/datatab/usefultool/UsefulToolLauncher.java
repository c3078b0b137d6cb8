/*
 * Launches two tool entries from the application-wide context. openSurveyPage opens a fixed survey
 * URL in the in-app web view, styled through bundle keys. openFileWithLogin hands a file path and
 * name to a mini program jump, but only for a logged-in account. Without a login it starts the
 * login flow and checks the account again in the callback, so the jump runs only if that login
 * succeeded. Both jump callbacks are empty, so the result of the jump is not acted on.
 */
package com.tencent.belnonor.ui.home.datatab.usefultool;

import android.app.Activity;
import android.os.Bundle;

import account.AccountInfo2;

import app.AppContext;

import login.LoginHelper;

import callback.ActivityCallback;

import com.tencent.belnonor.R;
import com.tencent.belnonor.common.webview.BelnoNorWebViewActivity;
import com.tencent.belnonor.file.ui.local.WechatMiniProgramJump;

public class UsefulToolLauncher {
    public static void openSurveyPage() {
        Bundle bundle = new Bundle();
        bundle.putString("url", "https://survey.example/v/2020092911291011861");
        // The colour and back-icon values put here are resource ids, not resolved colours or
        // drawables.
        bundle.putInt("KEY_STATUSBAR_COLOR", R.color.white);
        bundle.putInt("KEY_TOPBAR_COLOR", R.color.white);
        bundle.putInt("KEY_TOPBAR_TITLE_COLOR", R.color.black);
        bundle.putInt("KEY_BACK_RESOURCE", R.drawable.news_web_back);
        bundle.putBoolean("KEY_STATUSBAR_USE_DARK_MODE", true);
        bundle.putBoolean("KEY_FROM_SHUIDI", true);
        BelnoNorWebViewActivity.jumpToMe(AppContext.context, bundle);
    }

    public static void openFileWithLogin(final String filePath, final String fileName) {
        if (AccountInfo2.getInstance().isLogined()) {
            WechatMiniProgramJump.jumpToMiniProgram(AppContext.context, filePath, fileName, true, new WechatMiniProgramJump.JumpCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure() {
                }
            });
        } else {
            // Ask for login first and open the file once the login page returns logged in
            LoginHelper.getInstance().login(null, new ActivityCallback() {
                @Override
                public void run(Activity activity) {
                    // The activity handed back by the login flow is finished whether or not login
                    // succeeded.
                    if (activity != null && !activity.isFinishing()) {
                        activity.finish();
                    }

                    // This second check decides the outcome: a cancelled or failed login finishes
                    // the activity and does nothing else.
                    if (AccountInfo2.getInstance().isLogined()) {
                        if (activity != null && !activity.isFinishing()) {
                            activity.finish();
                        }
                        WechatMiniProgramJump.jumpToMiniProgram(AppContext.context, filePath, fileName, true, new WechatMiniProgramJump.JumpCallback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onFailure() {
                            }
                        });
                    }
                }
            });
        }
    }
}
