/*
 * Decides whether the device counts as a new phone and, if so, which tip style to report.
 * checkNewPhone validates its input and then starts a background thread to run the check. That
 * check sends a server request through NewPhoneCheckProtocol when the network is available, and
 * otherwise uses a local check. On a positive result it fetches the cloud host configuration
 * through NewPhoneConfigHostLogic. handleTips branches on how many host entries came back and
 * hands off to the default, single-product or multi-product handler; each handler ends by calling
 * the callback once with SHOW_NOTHING, SHOW_NOTIFICATION or SHOW_DIALOG. The class keeps no
 * instance state, so results reach the caller only through the callback.
 */
package com.tencent.transfer.apps.newphone.logic;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tencent.transfer.apps.newphone.protocol.NewPhoneCheckProtocol;
import com.tencent.transfer.apps.newphone.utils.CheckNewPhoneUtil;
import com.tencent.transfer.apps.serverinteract.ImageAdInteract.HostParams;
import com.tencent.transfer.apps.serverinteract.ImageAdInteract.NewPhoneConfigHostParams;
import com.tencent.transfer.ui.bussiness.INewPhoneConfigObsv;
import com.tencent.transfer.ui.bussiness.NewPhoneConfigHostLogic;
import com.tencent.transferqqpim.sdk.utils.log.Plog;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;

import java.util.List;

/**
 * 提供新手机检测
 *
 * 支持云端下发配置
 *
 */
public class NewPhoneCheck {

    static final String TAG = NewPhoneCheck.class.getSimpleName();

    /**
     * 
     * 检测是否是新机，并根据云端配置决定提示方式
     * 
     * @param activity 用于获取上下文
     * @param productId 产品标识
     * @param tipsStyle 提示方式
     * @param callback 回调
     */
    public void checkNewPhone(final Activity activity, final String productId, final int tipsStyle,
            final INewPhoneCheckCallback callback) {
        // Invalid input is answered at once on the caller's thread, with showTips false and before
        // any thread starts. Every other result arrives later from the worker thread or the
        // configuration observer.
        if (activity == null || TextUtils.isEmpty(productId)) {
            if (callback != null) {
                callback.onResult(false, NewPhoneConfig.SHOW_NOTHING);
            }
            return;
        }
        
        // The check may make a network request, so it runs on a new thread; callers must not
        // expect the callback on their own thread.
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {

                // A negative check ends here with showTips false. Only a positive check goes on to
                // the cloud configuration lookup.
                if (!doCheckIsNewPhone(activity.getApplicationContext())) {
                    Plog.i(TAG, "上报不是新机，无需干事情");
                    if (callback != null) {
                        callback.onResult(false, NewPhoneConfig.SHOW_NOTHING);
                    }
                } else {
                    Plog.i(TAG, "检测是新机，需要根据云端配置来决定是否弹框提示");
                    // 根据云端配置来走
                    handleTips(productId, tipsStyle, callback);
                }
            }

        });
        t.start();
        
    }

    /**
     * Returns false for a null context. When the network is reported unavailable it falls back to
     * the local check. Otherwise the server's answer is used alone, with no local fallback if the
     * request fails.
     */
    final boolean doCheckIsNewPhone(Context context) {
        if (context == null) {
            return false;
        }
        
        // 网络不可用时走本地检测
        if (!NetworkUtil.isNetworkAvailable(context)) {
            return defaultCheckNewPhone(context);
        }
        
        final NewPhoneCheckProtocol protocol = new NewPhoneCheckProtocol();
        boolean isNewPhone = protocol.reqeustCheck(context);
        
        return isNewPhone;
    }

    /**
     * 尝试使用本地的检测方法来检测
     * 
     * @param context 上下文
     * @return true - 检测到是新机
     */
    private boolean defaultCheckNewPhone(Context context) {
        Plog.i(TAG, "defaultCheckNewPhone()");
        return CheckNewPhoneUtil.defaultNewPhoneCheck(context);
    }

    /**
     * 根据云端配置的来做处理
     * 
     * @param productId 产品
     * @param tipsStyle 提示样式
     * @param callback 回调
     */
    final void handleTips(final String productId, final int tipsStyle,
            final INewPhoneCheckCallback callback) {
        // The configuration arrives asynchronously through the observer. Every branch below
        // reports showTips true, because this path is reached only after the device was judged
        // new.
        final NewPhoneConfigHostLogic logic = new NewPhoneConfigHostLogic();
        logic.checkNewPhoneHostConfigParams(new INewPhoneConfigObsv() {

            @Override
            public void onResult(NewPhoneConfigHostParams params) {
                if (params == null) {// 在新机状态下，没有拿到有效的云端配置，直接走不提示逻辑
                    if (callback != null) {
                        callback.onResult(true, NewPhoneConfig.SHOW_NOTHING);
                    }
                } else {
                    // 去处理各种情况
                    List<HostParams> paramList = params.getHostParamList();
                    // A null params object, a null list and an empty list all mean there is no
                    // usable configuration, and each ends with SHOW_NOTHING.
                    if (paramList == null || paramList.size() <= 0) {// 如果云端没有配置，不提示
                        if (callback != null) {
                            callback.onResult(true, NewPhoneConfig.SHOW_NOTHING);
                        }
                    } else if (paramList.size() == 1) {// 说明配了默认的，或者只配了特定产品的参数
                        HostParams hostParam = paramList.get(0);
                        // With exactly one entry, a null or blank host counts as bad data. The
                        // special host all_host, matched case-insensitively, applies to every
                        // product; any other host is compared with productId.
                        if (hostParam == null || TextUtils.isEmpty(hostParam.host)) {// 云端数据异常，不提示
                            if (callback != null) {
                                callback.onResult(true, NewPhoneConfig.SHOW_NOTHING);
                            }
                            return;
                        }

                        if (hostParam.host.equalsIgnoreCase("all_host")) { // 通用类型的
                            Plog.i(TAG, "default local config");
                            // For example, a lone entry with host "ALL_HOST" also lands here, so
                            // only its open flags and the requested style decide the result, and
                            // productId is ignored.
                            handleShowTipsWithDefault(hostParam, tipsStyle, callback);
                            return;
                        }

                        // 单独的一个产品
                        handleShowTipsWithSingleConfig(hostParam, productId, tipsStyle,
                                callback);
                    } else {// 配了多个产品的参数
                        // With two or more entries, the list is searched for the entry whose host
                        // equals productId.
                        handleShowTipsWithConfig(paramList, productId, tipsStyle, callback);
                    }
                }
            }

        });
    }

    /**
     * 只有一个通用参数的情况
     */
    final void handleShowTipsWithDefault(final HostParams hostParam, final int tipsStyle,
            final INewPhoneCheckCallback callback) {
        // A requested style is honoured only when its flag is on: SHOW_NOTIFICATION needs
        // notificationOpen and SHOW_DIALOG needs dialogOpen. Any other requested value,
        // SHOW_NOTHING included, yields SHOW_NOTHING.
        switch (tipsStyle) {
            case NewPhoneConfig.SHOW_NOTIFICATION:

                Plog.i(TAG, "handleShowTipsWithDefault() SHOW_NOTIFICATION");
                if (hostParam.notificationOpen) {
                    // 显示通知栏
                    if (callback != null) {
                        callback.onResult(true, NewPhoneConfig.SHOW_NOTIFICATION);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(true, NewPhoneConfig.SHOW_NOTHING);
                    }
                }
                break;

            case NewPhoneConfig.SHOW_DIALOG:
                Plog.i(TAG, "handleShowTipsWithDefault() SHOW_DIALOG");
                if (hostParam.dialogOpen) {
                    // 显示弹框
                    if (callback != null) {
                        callback.onResult(true, NewPhoneConfig.SHOW_DIALOG);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(true, NewPhoneConfig.SHOW_NOTHING);
                    }
                }
                break;
            default :
                if (callback != null) {
                    callback.onResult(true, NewPhoneConfig.SHOW_NOTHING);
                }
                break;
        }
    }

    /**
     * 单个产品的配置，需要有个两个参数
     */
    final void handleShowTipsWithSingleConfig(final HostParams hostParam, final String productId, final int tipsStyle,
            final INewPhoneCheckCallback callback) {
        // The caller must pass an entry with a non-null host, because host.equalsIgnoreCase is
        // called directly. For a matching host the matching flag decides. For a host naming
        // another product, a notification request still returns SHOW_NOTIFICATION, but a dialog
        // request returns SHOW_NOTHING. For example, productId wesync with host wesecurity and
        // style SHOW_NOTIFICATION gives SHOW_NOTIFICATION.
        if (tipsStyle == NewPhoneConfig.SHOW_NOTIFICATION) {
            if (hostParam.host.equalsIgnoreCase(productId)) {
    
                if (hostParam.notificationOpen) {
                    // 显示通知栏
                    if (callback != null) {
                        callback.onResult(true, NewPhoneConfig.SHOW_NOTIFICATION);
                    }
                } else {
                    // 对于此产品来说，不显示通知栏就不走弹框
                    if (callback != null) {
                        callback.onResult(true, NewPhoneConfig.SHOW_NOTHING);
                    }
                }
            } else {
                if (callback != null) {
                    callback.onResult(true, NewPhoneConfig.SHOW_NOTIFICATION);
                }
            }
        } else if (tipsStyle == NewPhoneConfig.SHOW_DIALOG) {
            // 提示开关
            if (hostParam.host.equalsIgnoreCase(productId)) {
                if (hostParam.dialogOpen) {
                    if (callback != null) {
                        callback.onResult(true, NewPhoneConfig.SHOW_DIALOG);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(true, NewPhoneConfig.SHOW_NOTHING);
                    }
                }
            } else {
                if (callback != null) {
                    callback.onResult(true, NewPhoneConfig.SHOW_NOTHING);
                }
            }
        } else {
            // Any style other than notification or dialog reports SHOW_NOTHING, and that includes
            // SHOW_NOTHING itself.
            Plog.e(TAG, "无效的弹窗样式");
            // 没有这种情况，直接走本地的提示
            if (callback != null) {
                callback.onResult(true, NewPhoneConfig.SHOW_NOTHING);
            }
        }
    }

    /**
     * 显示对应产品的配置
     */
    final void handleShowTipsWithConfig(List<HostParams> paramList, String productId, int tipsStyle,
            INewPhoneCheckCallback callback) {
        // 查找是否有这个产品的配置
        int index = 0;
        // index lives outside the loop so that, once the loop ends, index == size means no entry
        // matched. Entries that are null or have a blank host are skipped. productId is non-null
        // here because checkNewPhone rejects an empty one.
        final int size = paramList.size();
        HostParams hostParam = null;
        for (; index < size; index++) {
            hostParam = paramList.get(index);
            if (hostParam == null || TextUtils.isEmpty(hostParam.host)) {
                continue;
            }

            // 配了这个产品的配置，需要根据配置来走
            Plog.i(TAG, "hostParam.host = " + hostParam.host + " / "
                   + hostParam.notificationOpen + " / " + hostParam.dialogOpen);
            if (productId.equalsIgnoreCase(hostParam.host)) {
                // 找到这款产品，退出循环
                break;
            }
        }

        // For example, entries wesecurity and all_host with productId wesync run off the end of
        // the list. A notification request then returns SHOW_NOTIFICATION and a dialog request
        // returns SHOW_NOTHING. In a multi-entry list, all_host is compared like any other host.
        if (index >= size) {
            // 没有配这个产品的参数
            Plog.i(TAG, "没有配这个产品的参数");
            if (tipsStyle == NewPhoneConfig.SHOW_NOTIFICATION) {
                if (callback != null) {
                    callback.onResult(true, NewPhoneConfig.SHOW_NOTIFICATION);
                }
            } else {
                if (callback != null) {
                    callback.onResult(true, NewPhoneConfig.SHOW_NOTHING);
                }
            }
        } else {
            if (hostParam == null) {
                // 没有配这个产品的参数
                Plog.i(TAG, "没有配这个产品的参数");
                if (callback != null) {
                    callback.onResult(true, NewPhoneConfig.SHOW_NOTIFICATION);
                }
                return;
            }

            // 配了这个产品的参数
            Plog.i(TAG, "配了这个产品的参数");
            // A matched entry goes through the single-entry rules, where the case-insensitive host
            // comparison succeeds again because it is symmetric.
            handleShowTipsWithSingleConfig(hostParam, productId, tipsStyle, callback);
        }
    }

}
