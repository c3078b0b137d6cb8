/*
 * Sends verification-code requests and protection operations through AccountSecurityService and
 * turns their result codes into handler messages. postText requests a code on the background
 * executor; postPacket copies its arguments into the instance fields, builds a request item, waits
 * for a GUID and then runs the call picked by operation. When a call reports code 0,
 * applyLocalSettings writes the stored fields into BindInfoStore before the success message is
 * sent. The fields are shared by all calls on one instance, so a result is applied with whatever
 * postPacket stored last.
 */
package app.security;

import android.os.Handler;

import com.tencent.belnonor.sdk.accesslayer.interfaces.ISecurityProtectProcessor;
import com.tencent.wscl.wslib.platform.FileLog;

import accountsecurity.AccountSecurityService;
import accountsecurity.BindInfoStore;
import accountsecurity.SoftwareApiClient;
import executor.BackgroundExecutor;
import app.callback3.MessageSink;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import cloud.quavavex.GalroDorItem;

/**
 * 安全保护验证码处理
 *
 */
public class SecurityProtectVerifyCodeModel implements MessageSink {
    private String account = null;
    private String ticket = null;
    private byte level = 0;
    private String extra = null;
    private int operation = -1;
    private AccountSecurityService authorizer = null;

    /**
     * Set to the current time each time a code request returns 0; static, so all instances share
     * it.
     */
    public static long lastVerifyTime = 0;

    public SecurityProtectVerifyCodeModel() {
        authorizer = new SoftwareApiClient();
    }

    @Override
    public void postText(final Handler handler, final String account) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                authorizer.requestVerifyCode(account, new ISecurityProtectProcessor.IAuthorizationVerifyCodeListener() {
                    @Override
                    public void result(int resp) {
                        FileLog.logInfo("SecurityProtectVerifyCodeActivityModel", "requestVerifyCode() resp = " + resp);
                        // Only codes 0, 7 and 8 send a message; any other code is logged and the
                        // handler hears nothing.
                        if (resp == 0) {
                            lastVerifyTime = System.currentTimeMillis();
                            handler.sendEmptyMessage(36887);
                        }
                        if (resp == 7) {
                            handler.sendEmptyMessage(36885);
                        }
                        if (resp == 8) {
                            handler.sendEmptyMessage(36889);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void postPacket(final Handler handler, final String account, final String ticket, final byte level, final String extra, final int operation) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SecurityProtectVerifyCodeModel.this.account = account;
                SecurityProtectVerifyCodeModel.this.ticket = ticket;
                SecurityProtectVerifyCodeModel.this.level = level;
                // The stored level is one more than the argument, e.g. 1 becomes 2, and that value
                // goes into the request flag and later into BindInfoStore; as a byte, 127 wraps to
                // -128.
                SecurityProtectVerifyCodeModel.this.level++;
                SecurityProtectVerifyCodeModel.this.extra = extra;
                SecurityProtectVerifyCodeModel.this.operation = operation;

                FileLog.logInfo("SecurityProtectVerifyCodeActivityModel", "level = " + (int) SecurityProtectVerifyCodeModel.this.level);
                // Mapping into the request item: ticket goes to param, level to flag, extra to
                // name and account to value.
                final GalroDorItem item = new GalroDorItem();
                item.param = SecurityProtectVerifyCodeModel.this.ticket;
                item.flag = SecurityProtectVerifyCodeModel.this.level;
                item.name = SecurityProtectVerifyCodeModel.this.extra;
                item.value = SecurityProtectVerifyCodeModel.this.account;
                SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
                    @Override
                    public void onGuid(String guid) {
                        // Operations 3 and 4 send the same modifySecurityLevel call and differ
                        // only in the log line; a value outside 0 to 4 sends nothing, so no
                        // message reaches the handler.
                        switch (operation) {
                            case 0:
                                FileLog.logInfo("SecurityProtectVerifyCodeActivityModel", "SECURITY_PROTECT_BIND");
                                authorizer.bindAccount(item, guid, new AccountSecurityService.SecurityOperationListener() {
                                    @Override
                                    public void onResult(int resp) {
                                        notifyResult(handler, resp);
                                    }
                                });
                                break;
                            case 1:
                                FileLog.logInfo("SecurityProtectVerifyCodeActivityModel", "SECURITY_PROTECT_UNBIND");
                                authorizer.unbindAccount(item, guid, new AccountSecurityService.SecurityOperationListener() {
                                    @Override
                                    public void onResult(int resp) {
                                        notifyResult(handler, resp);
                                    }
                                });
                                break;
                            case 2:
                                FileLog.logInfo("SecurityProtectVerifyCodeActivityModel", "SECURITY_PROTECT_MDFBIND");
                                authorizer.getSecurityLevel(item, guid, new AccountSecurityService.SecurityOperationListener() {
                                    @Override
                                    public void onResult(int resp) {
                                        notifyResult(handler, resp);
                                    }
                                });
                                break;
                            case 3:
                                FileLog.logInfo("SecurityProtectVerifyCodeActivityModel", "SECURITY_PROTECT_NOTIFICATION");
                                authorizer.modifySecurityLevel(item, guid, new AccountSecurityService.SecurityOperationListener() {
                                    @Override
                                    public void onResult(int resp) {
                                        notifyResult(handler, resp);
                                    }
                                });
                                break;
                            case 4:
                                FileLog.logInfo("SecurityProtectVerifyCodeActivityModel", "SECURITY_PROTECT_AUTHORIZATION");
                                authorizer.modifySecurityLevel(item, guid, new AccountSecurityService.SecurityOperationListener() {
                                    @Override
                                    public void onResult(int resp) {
                                        notifyResult(handler, resp);
                                    }
                                });
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * Maps a result code to one handler message: codes 0, 6, 9, 10 and 11 each have their own
     * message, and every other code shares the default one.
     */
    private void notifyResult(Handler handler, int resp) {
        switch (resp) {
            case 0:
                // Local state is updated before the message is sent, so the receiver sees the new
                // values.
                applyLocalSettings();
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

    /**
     * Copies the last request's values into BindInfoStore according to operation; any other
     * operation value changes nothing.
     */
    private void applyLocalSettings() {
        BindInfoStore current = BindInfoStore.getInstance();
        switch (operation) {
            case 0:
            case 2:
                current.setSecurityEnabled(true);
                current.setLevel(level);
                // For operations 0 and 2 the ticket field becomes the account number, and extra
                // replaces the stored ticket only when it is non-empty.
                current.setAccountNumber(ticket);
                if (extra != null && !extra.equals(""))
                    current.setTicket(extra);
                break;
            case 1:
                current.setSecurityEnabled(true);
                // The enabled flag is set before reset is called.
                current.reset();
                break;
            case 3:
            case 4:
                current.setLevel(level);
                break;
            default:
                break;
        }
    }
}
