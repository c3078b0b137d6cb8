/*
 * Runs account-security requests on short-lived background threads and reports outcomes to a
 * caller's Handler as empty messages. notifyStatus asks the service to send a verification code
 * and records the send time on success. notifyResult stores its arguments in instance fields,
 * performs the request chosen by operation, then maps the response code to a message. On success,
 * saveSecurityState reads those same fields to update the BindInfo singleton, so overlapping
 * notifyResult calls on one instance share them.
 */
package com.tencent.qqpim.account;

import android.os.Handler;

import com.tencent.belnonor.sdk.accesslayer.def.AccInfoObject;
import com.tencent.belnonor.sdk.apps.account.AccountObjectFactory;
import com.tencent.qqpim.sdk.apps.security.BindInfo;
import com.tencent.belnonor.sdk.apps.security.SecurityProtectProtocol;
import com.tencent.qqpim.sdk.apps.security.AccountSecurityService;
import com.tencent.belnonor.sdk.contract.Notifier;
import com.tencent.qqpim.sdk.model.RawEntry;
import com.tencent.wscl.wslib.platform.Logger;

public class SecurityProtectModel implements Notifier {

    private String question = null;
    private String answer = null;
    private byte level = (byte) 0;
    private String value = null;

    private AccountSecurityService protocol = null;

    /**
     * Static, so every instance shares it. Written only when a code request returns 0, in
     * milliseconds since the epoch.
     */
    public static long lastCodeSentTime;

    public SecurityProtectModel() {
        protocol = new SecurityProtectProtocol();
    }

    @Override
    public void notifyStatus(final Handler handler, final String account) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                AccInfoObject infoObj = AccountObjectFactory.create();
                int resp = protocol.verifyCodeReq(infoObj, account);
                Logger.i("SecurityProtectVerifyCodeActivityModel", "requestVerifyCode() resp = " + resp);
                // Only responses 0 and 7 produce a message; any other code leaves the handler
                // without a reply.
                if (resp == 0) {
                    lastCodeSentTime = System.currentTimeMillis();
                    handler.sendEmptyMessage(36887);
                }
                if (resp == 7) {
                    handler.sendEmptyMessage(36885);
                }
            }
        };
        Thread thread = new Thread(task, "thread_request_verifycode_protocol");
        thread.start();
    }

    @Override
    public void notifyResult(final Handler handler, final String question, final String answer, final byte level, final String value, final int operation) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                int resp = -1;
                SecurityProtectModel.this.question = question;
                SecurityProtectModel.this.answer = answer;
                SecurityProtectModel.this.level = level;
                // The stored level is one above the argument, so 1 becomes 2. This raised value
                // goes into the request and, on success, into BindInfo. As a byte, 127 wraps to
                // -128.
                SecurityProtectModel.this.level++;
                SecurityProtectModel.this.value = value;
                SecurityProtectModel.this.operation = operation;
                Logger.i("SecurityProtectVerifyCodeActivityModel", "level = " + SecurityProtectModel.this.level);

                // The fields are placed crosswise: answer into name, level into flag, value into
                // label and question into value.
                RawEntry item = new RawEntry();
                item.name = SecurityProtectModel.this.answer;
                item.flag = SecurityProtectModel.this.level;
                item.label = SecurityProtectModel.this.value;
                item.value = SecurityProtectModel.this.question;
                AccInfoObject infoObj = AccountObjectFactory.create();
                // Cases 3 and 4 issue the same level-change request and differ only in the log
                // text. An operation outside 0 to 4 sends no request, leaves resp at -1 and so
                // ends in the default message.
                switch (operation) {
                    case 0:
                        Logger.i("SecurityProtectVerifyCodeActivityModel", "SECURITY_PROTECT_BIND");
                        resp = protocol.accountSecurityBind(infoObj, item);
                        break;
                    case 1:
                        Logger.i("SecurityProtectVerifyCodeActivityModel", "SECURITY_PROTECT_UNBIND");
                        resp = protocol.accountSecurityUnBind(infoObj, item);
                        break;
                    case 2:
                        Logger.i("SecurityProtectVerifyCodeActivityModel", "SECURITY_PROTECT_MDFBIND");
                        resp = protocol.accountSecurityRecover(infoObj, item);
                        break;
                    case 3:
                        Logger.i("SecurityProtectVerifyCodeActivityModel", "SECURITY_PROTECT_NOTIFICATION");
                        resp = protocol.accountSecurityMdfLevel(infoObj, item);
                        break;
                    case 4:
                        Logger.i("SecurityProtectVerifyCodeActivityModel", "SECURITY_PROTECT_AUTHORIZATION");
                        resp = protocol.accountSecurityMdfLevel(infoObj, item);
                        break;
                }
                sendResultMessage(handler, resp);
            }
        };
        Thread thread = new Thread(task, "thread_security_send_verifycode_protocol");
        thread.start();
    }

    /**
     * Each listed code maps to one message, and any other code, including -1, falls to the
     * default. Only 0 changes local state, and it does so before sending, so the receiver sees the
     * updated BindInfo.
     */
    private void sendResultMessage(Handler handler, int resp) {
        switch (resp) {
            case 0:
                saveSecurityState();
                handler.sendEmptyMessage(36879);
                break;
            case 6:
                handler.sendEmptyMessage(36880);
                break;
            case 9:
                handler.sendEmptyMessage(36881);
                break;
            case 10:
                handler.sendEmptyMessage(36882);
                break;
            case 11:
                handler.sendEmptyMessage(36883);
                break;
            default:
                handler.sendEmptyMessage(36884);
                break;
        }
    }

    private void saveSecurityState() {
        BindInfo bindInfo = BindInfo.getInstance();
        // Uses the fields set by the latest notifyResult on this instance. Cases 0 and 2 update
        // level and key, and keep the old token when value is null or empty. Case 1 marks the info
        // bound, then calls reset. Cases 3 and 4 change only the level.
        switch (operation) {
            case 0:
                bindInfo.setBound(true);
                bindInfo.setLevel(level);
                bindInfo.setBindKey(answer);
                if (value != null && !value.equals("")) {
                    bindInfo.setBindToken(value);
                }
                break;
            case 1:
                bindInfo.setBound(true);
                bindInfo.reset();
                break;
            case 2:
                bindInfo.setBound(true);
                bindInfo.setLevel(level);
                bindInfo.setBindKey(answer);
                if (value != null && !value.equals("")) {
                    bindInfo.setBindToken(value);
                }
                break;
            case 3:
                bindInfo.setLevel(level);
                break;
            case 4:
                bindInfo.setLevel(level);
                break;
        }
    }

    /**
     * Starts at -1, which matches no case in saveSecurityState until notifyResult sets it.
     */
    private int operation = -1;
}
