/*
 * Holds a parsed notification and routes taps on it. jumpToBusiness parses an action URI into a
 * JumpTarget and dispatches on its type, registering the back URI for in-app and web targets.
 * backToBusiness later takes that registered URI by scene, jumps to it, and returns whether a jump
 * was started.
 */
package com.tencent.belnonor.common.galrodor.business.generalnotification;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.jump2.JumpTarget;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;
import com.tencent.belnonor.jumpcontroller.JumpRouter;
import com.tencent.wscl.wslib.platform.FileLog;

import java.io.Serializable;

/**
 * 实体类：通知
 */
public final class GeneralNotification implements Serializable {

    public long startTime;
    public long endTime;

    @NonNull
    public String title = "";

    @NonNull
    public String subtitle = "";

    @NonNull
    public String iconName = "";

    /**
     * 点击通知的跳转链接
     */
    @NonNull
    public String actionUri = "";

    @NonNull
    public String backUri = "";

    public String iconLocalPath;
    public GalroDorConfigEntry galroDorObject;

    public static void jumpToBusiness(String actionUri, String backUri) {
        JumpTarget targetInfo;
        try {
            // A URI that fails to parse falls back to the main UI. A null result does nothing.
            targetInfo = JumpTarget.parse(actionUri);
        } catch (Exception e) {
            FileLog.logError("GeneralNotification", "GeneralNotification jumpToBusiness parseUri crash = " + e.getMessage());
            JumpRouter.jumpWithParams("mainui", null, null, GeneralNotification.class.getCanonicalName());
            return;
        }
        if (targetInfo == null) {
            return;
        }
        switch (targetInfo.type) {
            case 0:
                // The back URI is keyed by the target URL, so backToBusiness finds it only when
                // given that URL as scene.
                GeneralNotificationBackRegister.register(targetInfo.url, backUri);
                JumpRouter.jumpWithParams(targetInfo.url, targetInfo.params, null, GeneralNotification.class.getCanonicalName());
                break;
            case 1:
                GeneralNotificationBackRegister.register(targetInfo.url, backUri);
                JumpRouter.jumpToUrl(targetInfo.url, GeneralNotification.class.getCanonicalName());
                break;
            // Types 2 and 3 register no back URI, and any unknown type opens the main UI.
            case 2:
                JumpRouter.jumpToWxUrl(targetInfo.url, GeneralNotification.class.getCanonicalName());
                break;
            case 3:
                JumpRouter.jumpToDownloadCenter(targetInfo.url, targetInfo.params, GeneralNotification.class.getCanonicalName());
                break;
            default:
                JumpRouter.jumpWithParams("mainui", null, null, GeneralNotification.class.getCanonicalName());
                break;
        }
    }

    public static boolean backToBusiness(String scene) {
        String backUri = GeneralNotificationBackRegister.takeBackUri(scene);
        if (TextUtils.isEmpty(backUri)) {
            return false;
        }
        try {
            // Passing null as the back URI means the return jump registers nothing, since register
            // ignores empty values.
            GeneralNotification.jumpToBusiness(backUri, null);
            return true;
        } catch (Exception e) {
            FileLog.logError("GeneralNotification", "GeneralNotification backToBusiness crash = " + e.getMessage());
            return false;
        }
    }
}
