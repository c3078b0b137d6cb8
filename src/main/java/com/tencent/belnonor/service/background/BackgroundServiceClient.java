/*
 * Singleton client through which callers reach the background service: init4 registers the
 * background services and looks up the one named "WsBackgroundService", and the request methods
 * then send android.os.Message objects to it. Most request methods build a pooled Message with a
 * fixed ID in what, a sub-operation code in arg1, and an optional payload in obj or, for
 * DownloadItem lists, in a Bundle under "key_list". init4 must run first: until it succeeds, each
 * sending method builds its message and then drops it silently. Listeners are bound to message IDs
 * through addListenerForType and removed through addListener, and stopService2 disconnects the
 * service.
 */
package com.tencent.belnonor.service.background;

import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;

import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.qqpim.apps.startreceiver.access.BgMsg;
import com.tencent.belnonor.service.background.obj.NetworkChangeObject;
import com.tencent.belnonor.service.background.obj.SoftInstallReportOperateTaskObject;
import com.tencent.belnonor.service.background.obj.SoftwareUpdateArgs;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wsframework.access.WsServiceContext;
import com.tencent.wscl.wsframework.services.sys.backgroundservice.BgServiceApi;
import com.tencent.wscl.wsframework.services.sys.backgroundservice.MessageListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 后台服务请求客户端，所有到后台服务的请求需调用本类接口.
 */
public class BackgroundServiceClient {

    /**
     * volatile makes the double-checked lock in getInstance publish a fully constructed object, so
     * a thread that sees a non-null value without taking the lock never gets a half-built client.
     */
    private volatile static BackgroundServiceClient instance;
    /**
     * Null until init4 looks the service up. Each request method tests it only after building its
     * message and returns without sending when it is null, so calls made before initialisation are
     * lost without any error.
     */
    private BgServiceApi backgroundService;

    /**
     * Creates the single client lazily. The second null test inside the lock stops two threads
     * that both passed the first test from each creating an instance.
     */
    public static BackgroundServiceClient getInstance() {
        if (instance == null) {
            synchronized (BackgroundServiceClient.class) {
                if (instance == null) {
                    instance = new BackgroundServiceClient();
                }
            }
        }
        return instance;
    }

    private BackgroundServiceClient() {
    }

    /**
     * 初始化服务
     */
    public void init4() {
        // Registration runs before the lookup by name. Any Throwable is caught and only printed,
        // so on failure the field keeps its previous value (null on a first call) and later
        // requests become no-ops instead of crashing the caller.
        try {
            FileLog.logInfo("BackgroundServiceClient", "init()");
            BackgroundServiceRegistry bgRegistry = new BackgroundServiceRegistry();
            bgRegistry.registerServices();
            backgroundService = (BgServiceApi) WsServiceContext.getService("WsBackgroundService");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止服务
     */
    public void stopService2() {
        FileLog.logInfo("BackgroundServiceClient", "stopService()");
        // Without a successful init4 there is nothing to disconnect. The field is not cleared
        // afterwards, so later requests still call sendMessage on the disconnected object.
        if (backgroundService == null) {
            return;
        }
        backgroundService.disconnect();
    }

    /**
     * 为新增消息绑定注册Listener
     *
     * @param listener MessageListener的实例
     * @param msgId    消息ID号
     */
    public void addListenerForType(MessageListener listener, int msgId) {
        // The single ID is wrapped in a one-element list because registerListener takes a list.
        // With no service the listener is never registered, and it will not be added later once
        // init4 succeeds.
        if (backgroundService == null) {
            return;
        }
        List<Integer> msgIds = new ArrayList<Integer>();
        msgIds.add(msgId);
        backgroundService.registerListener(listener, msgIds);
    }

    /**
     * 反注册Listener：解除该listener对所有消息ID的绑定（调用方在释放、取消时调用）
     */
    public void addListener(MessageListener listener) {
        // Calls unregisterListener for every ID bound to this listener. Before init4 has set the
        // service there is nothing to remove, so the call returns.
        if (backgroundService == null) {
            return;
        }
        backgroundService.unregisterListener(listener);
    }

    /**
     * 向后台服务发送一条消息
     *
     * @param what 消息ID
     * @param obj  附带数据，可为null
     */
    public void sendMessage(int what, Object obj) {
        FileLog.logInfo("BackgroundServiceClient", "sendMessage() what = " + what);
        // Generic entry point: what and obj go into a pooled Message exactly as given, and arg1
        // and arg2 stay at zero. The specialised methods below are fixed presets of this same
        // pattern.
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        if (backgroundService == null) {
            return;
        }
        backgroundService.sendMessage(msg);
    }

    /**
     * 监听云指令
     */
    public void listenGalroDorV32() {
        FileLog.logInfo("BackgroundServiceClient", "listenGalroDorV3()");
        Message msg = Message.obtain();
        // ID 8213 is shared by six requests that differ only in arg1: 1 here, then 6, 2, 3, 4 and
        // 5 in the methods that follow. This is the only one of them that also sets arg2, to 100.
        msg.what = 8213;
        msg.arg1 = 1;
        msg.arg2 = 100;
        if (backgroundService == null) {
            return;
        }
        backgroundService.sendMessage(msg);
    }

    /**
     * 应用评级相关
     */
    public void appAutoGradeWithPull2() {
        FileLog.logInfo("BackgroundServiceClient", "appAutoGradeWithPull()");
        Message msg = Message.obtain();
        msg.what = 8213;
        msg.arg1 = 6;
        if (backgroundService == null) {
            return;
        }
        backgroundService.sendMessage(msg);
    }

    /**
     * 手动更新请求
     */
    public void updateManualV32() {
        FileLog.logInfo("BackgroundServiceClient", "updateManualV3()");
        Message msg = Message.obtain();
        msg.what = 8213;
        msg.arg1 = 2;
        if (backgroundService == null) {
            return;
        }
        backgroundService.sendMessage(msg);
    }

    /**
     * 取消请求
     */
    public void cancelUpdateManualReqV32() {
        FileLog.logInfo("BackgroundServiceClient", "cancelUpdateManualReqV3():");
        Message msg = Message.obtain();
        msg.what = 8213;
        msg.arg1 = 3;
        if (backgroundService == null) {
            return;
        }
        backgroundService.sendMessage(msg);
    }

    /**
     * 获得推送云命令
     */
    public void getPushV32() {
        FileLog.logInfo("BackgroundServiceClient", "getPushV3():");
        Message msg = Message.obtain();
        msg.what = 8213;
        msg.arg1 = 4;
        if (backgroundService == null) {
            return;
        }
        backgroundService.sendMessage(msg);
    }

    /**
     * 请求好友地图数据：FriendMapServer (8198) 在 arg1 == 1 时发起请求，结果以 8198 回给注册的监听
     */
    public void requestFriendMap() {
        FileLog.logInfo("BackgroundServiceClient", "requestFriendMap():");
        Message msg = Message.obtain();
        msg.what = 8198;
        msg.arg1 = 1;
        if (backgroundService == null) {
            return;
        }
        backgroundService.sendMessage(msg);
    }

    /**
     * 发送定时推送通知
     */
    public void pushTimingNotification2(String payload) {
        FileLog.logInfo("BackgroundServiceClient", "pushTimingNotification():");
        Message msg = Message.obtain();
        msg.what = 8213;
        msg.arg1 = 5;
        // The payload string travels in obj with no check, so a null payload is sent as is.
        msg.obj = payload;
        if (backgroundService == null) {
            return;
        }
        backgroundService.sendMessage(msg);
    }

    /**
     * 渠道号数据上报
     */
    public void uploadChannelData2() {
        FileLog.logInfo("BackgroundServiceClient", "uploadChannelData()");
        Message msg = Message.obtain();
        // No arg1 is set, so the receiver sees arg1 as 0 and only the ID selects this request.
        msg.what = 8196;
        if (backgroundService == null) {
            return;
        }
        backgroundService.sendMessage(msg);
    }

    /**
     * 新增软件安装上报任务
     *
     * @param soft 上报任务对象
     */
    public void addSoftInstallUploadTask2(SoftInstallReportOperateTaskObject soft) {
        FileLog.logInfo("BackgroundServiceClient", "install_log addSoftInstallUploadTask()");
        Message msg = Message.obtain();
        msg.what = 8207;
        // A null task is not rejected: the message still goes out, with obj left null.
        if (soft != null) {
            msg.obj = soft;
        }

        if (backgroundService == null) {
            return;
        }
        backgroundService.sendMessage(msg);
    }

    /**
     * 检查联系人数据变化
     */
    public void checkContactChange2() {
        FileLog.logInfo("BackgroundServiceClient", "checkContactChange()");
        Message msg = Message.obtain();
        // 8197 carries two operations, arg1 1 here and arg1 2 in noticeContactSchedule2.
        msg.what = 8197;
        msg.arg1 = 1;
        if (backgroundService == null) {
            return;
        }
        backgroundService.sendMessage(msg);
    }

    /**
     * 通知联系人调度
     */
    public void noticeContactSchedule2() {
        FileLog.logInfo("BackgroundServiceClient", "noticeContactSchedule()");
        Message msg = Message.obtain();
        msg.what = 8197;
        msg.arg1 = 2;
        if (backgroundService == null) {
            return;
        }
        backgroundService.sendMessage(msg);
    }

    /**
     * app启动起点
     */
    public void noticeAppStart2() {
        FileLog.logInfo("BackgroundServiceClient", "noticeAppStart()");
        Message msg = Message.obtain();
        // The start and exit notices use IDs 258 and 259 with no arguments, unlike the four-digit
        // IDs used elsewhere in this class.
        msg.what = 258;
        if (backgroundService == null) {
            return;
        }
        backgroundService.sendMessage(msg);
    }

    /**
     * app退出点
     */
    public void noticeAppExit2() {
        FileLog.logInfo("BackgroundServiceClient", "noticeAppExit()");
        Message msg = Message.obtain();
        msg.what = 259;
        if (backgroundService == null) {
            return;
        }
        backgroundService.sendMessage(msg);
    }

    //————————————————————————————————————————————————————————————————————————————————————
    //--------------------------------- 下载相关 ----------------------------------------
    //————————————————————————————————————————————————————————————————————————————————————

    /*
     *	开始下载
     */
    public void requestStartDownload2(
        List<DownloadItem> downloadItems) {
        FileLog.logInfo("BackgroundServiceClient", "requestStartDownload()");
        // A null or empty list sends nothing at all, so the service never receives an empty start
        // request from this method.
        if (null != downloadItems && downloadItems.size() > 0) {
            Message msg = Message.obtain();
            msg.what = 8221;
            msg.arg1 = 1;

            // Whatever List type the caller passed, the copy is a real ArrayList, which the cast
            // and putParcelableArrayList require. Items added to or removed from the caller's list
            // afterwards do not change what is sent.
            List<DownloadItem> downloadItemList = new ArrayList<DownloadItem>(
                downloadItems);
            Bundle bundle = new Bundle();
            // The items go into the Bundle under "key_list" rather than into obj. The three
            // download-info requests further down use the same key and layout.
            bundle.putParcelableArrayList("key_list",
                (ArrayList<? extends Parcelable>) downloadItemList);
            msg.setData(bundle);

            if (backgroundService == null) {
                return;
            }
            backgroundService.sendMessage(msg);
        }
    }

    /*
     *	暂停下载
     */
    public void requestPauseDownload2(List<String> packageNameList) {
        FileLog.logInfo("BackgroundServiceClient", "requestPauseDownload()");
        if (null != packageNameList && packageNameList.size() > 0) {
            Message msg = Message.obtain();
            msg.what = 8221;
            msg.arg1 = 2;
            // Unlike the start request, the caller's own list is attached as obj without copying,
            // so later changes the caller makes to it are visible through the message.
            msg.obj = packageNameList;

            if (backgroundService == null) {
                return;
            }
            backgroundService.sendMessage(msg);
        }
    }

    /*
     *	取消下载
     */
    public void requestCancelDownload2(List<String> packageNameList) {
        FileLog.logInfo("BackgroundServiceClient", "requestCancelDownload()");
        // size() != 0 is the same emptiness test as size() > 0 in the pause method: a null or
        // empty list sends nothing.
        if (null != packageNameList && packageNameList.size() != 0) {
            Message msg = Message.obtain();
            msg.what = 8221;
            msg.arg1 = 3;
            msg.obj = packageNameList;

            if (backgroundService == null) {
                return;
            }
            backgroundService.sendMessage(msg);
        }
    }

    /*
     *	检查软件有没有可以升级的
     */
    public void requestCheckSoftUpdate2() {
        FileLog.logInfo("BackgroundServiceClient", "requestCheckSoftUpdate()");
        Message msg = Message.obtain();
        // Sends exactly the same message as reqLoadUpdateLocalSoft2: ID 8220 with arg1 6.
        msg.what = 8220;
        msg.arg1 = 6;

        if (backgroundService == null) {
            return;
        }
        backgroundService.sendMessage(msg);
    }

    /*
     *	立即升级或安装
     */
    public void softwareUpdateImmediately2(SoftwareUpdateArgs softwareUpdateArgs) {
        FileLog.logInfo("BackgroundServiceClient", "softwareUpdateImmediately()");
        Message msg = Message.obtain();
        // 8200 selects the operation by arg1: 1 here, 2 in softwareUpdateWhenHasWifi and 3 in
        // stopSoftwareUpdate2.
        msg.what = 8200;
        msg.arg1 = 1;
        msg.obj = softwareUpdateArgs;
        // Here a null argument also stops the send, after the message has been built. The Wi-Fi
        // variant below has no such check and sends a null obj.
        if (backgroundService == null || softwareUpdateArgs == null) {
            return;
        }
        backgroundService.sendMessage(msg);
    }

    /*
     *	有WiFi时升级和安装
     */
    public void softwareUpdateWhenHasWifi(SoftwareUpdateArgs softwareUpdateArgs) {
        FileLog.logInfo("BackgroundServiceClient", "softwareUpdateWhenhasWifi()");
        Message msg = Message.obtain();
        msg.what = 8200;
        msg.arg1 = 2;
        msg.obj = softwareUpdateArgs;
        if (backgroundService == null) {
            return;
        }
        backgroundService.sendMessage(msg);
    }

    /*
     *	停止安装或升级
     */
    public void stopSoftwareUpdate2() {
        FileLog.logInfo("BackgroundServiceClient", "stopSoftwareUpdate()");
        Message msg = Message.obtain();
        msg.what = 8200;
        msg.arg1 = 3;
        if (backgroundService == null) {
            return;
        }
        backgroundService.sendMessage(msg);
    }

    /*
     *	请求加载本地软件列表
     */
    public void requestLoadLocalSoft2() {

        FileLog.logInfo("BackgroundServiceClient", "requestLoadLocalSoft()");
        Message msg = Message.obtain();
        // 8206 selects the operation by arg1: 1 here, 2 addLocalSoft2, 3 replaceLocalSoft2, 4
        // removeLocalSoft2, 5 requestReleaseLocalSoft2, 100 getLocalSoft2 and 101
        // getAllIncludeExceptionLocalSoft2.
        msg.what = 8206;
        msg.arg1 = 1;
        if (backgroundService == null) {
            return;
        }
        backgroundService.sendMessage(msg);
    }

    /*
     *	释放本地软件列表
     */
    public void requestReleaseLocalSoft2() {

        FileLog.logInfo("BackgroundServiceClient", "requestReleaseLocalSoft()");
        Message msg = Message.obtain();
        msg.what = 8206;
        msg.arg1 = 5;
        if (backgroundService == null) {
            return;
        }
        backgroundService.sendMessage(msg);
    }

    /*
     *	 获得软件列表
     */
    void getLocalSoft2() {

        // Package-private, unlike its neighbours, so only classes in this package can request the
        // list through this method.
        FileLog.logInfo("BackgroundServiceClient", "getLocalSoft()");
        Message msg = Message.obtain();
        msg.what = 8206;
        msg.arg1 = 100;
        if (backgroundService == null) {
            return;
        }
        backgroundService.sendMessage(msg);
    }

    /**
     * 获取应用列表，包括获取异常数据
     */
    public void getAllIncludeExceptionLocalSoft2() {
        FileLog.logInfo("BackgroundServiceClient", "getAllIncludeExceptionLocalSoft()");
        Message msg = Message.obtain();
        msg.what = 8206;
        msg.arg1 = 101;
        if (backgroundService == null) {
            return;
        }
        backgroundService.sendMessage(msg);
    }

    /*
     *	增加软件到列表里
     */
    public void addLocalSoft2(String packageName) {
        FileLog.logInfo("BackgroundServiceClient", "addLocalSoft()");
        Message msg = Message.obtain();
        msg.what = 8206;
        msg.arg1 = 2;
        // The package name is sent in obj without any check. The same holds for the remove and
        // replace variants, so null or empty names reach the service unchanged.
        msg.obj = packageName;
        if (backgroundService == null) {
            return;
        }
        backgroundService.sendMessage(msg);
    }

    /*
     *	给软件列表移除某软件
     */
    public void removeLocalSoft2(String packageName) {
        FileLog.logInfo("BackgroundServiceClient", "removeLocalSoft()");
        Message msg = Message.obtain();
        msg.what = 8206;
        msg.arg1 = 4;
        msg.obj = packageName;
        if (backgroundService == null) {
            return;
        }
        backgroundService.sendMessage(msg);
    }

    public void replaceLocalSoft2(String packageName) {
        FileLog.logInfo("BackgroundServiceClient", "replaceLocalSoft()");
        Message msg = Message.obtain();
        msg.what = 8206;
        msg.arg1 = 3;
        msg.obj = packageName;
        if (backgroundService == null) {
            return;
        }
        backgroundService.sendMessage(msg);
    }

    /*
     *	 释放软件初始化数据缓存
     */
    public void requestReleaseSoftInitCache2() {
        FileLog.logInfo("BackgroundServiceClient", "requestReleaseSoftInitCache()");
        Message msg = Message.obtain();
        // 8214 is shared with requestLoadRecoverInit2 (arg1 1) and requestGetRecoverInit2 (arg1
        // 101). This release request uses arg1 3.
        msg.what = 8214;
        msg.arg1 = 3;
        if (backgroundService == null) {
            return;
        }
        backgroundService.sendMessage(msg);
    }



    /*
     *	 仅记录日志
     */
    public void getUpdateLocalSoft2() {
        FileLog.logInfo("BackgroundServiceClient", "getUpdateLocalSoft()");
    }

    /*
     *	获得升级软件列表
     */
    public void getUpdateSoft2() {
        FileLog.logInfo("BackgroundServiceClient", "getUpdateSoft()");
        Message msg = Message.obtain();
        // This method uses arg1 100. The update-list methods that follow use 6, 5, 2, 4 and 3 on
        // the same ID 8220.
        msg.what = 8220;
        msg.arg1 = 100;
        if (backgroundService == null) {
            return;
        }
        backgroundService.sendMessage(msg);
    }

    /*
     *	请求加载升级软件列表
     */
    public void reqLoadUpdateLocalSoft2() {
        FileLog.logInfo("BackgroundServiceClient", "reqLoadUpdateLocalSoft()");
        Message msg = Message.obtain();
        msg.what = 8220;
        msg.arg1 = 6;
        if (backgroundService == null) {
            return;
        }
        backgroundService.sendMessage(msg);
    }

    /*
     *	释放升级软件列表
     */
    public void requestReleaseUpdateSoftCache2() {
        FileLog.logInfo("BackgroundServiceClient", "requestReleaseUpdateSoftCache()");
        Message msg = Message.obtain();
        msg.what = 8220;
        msg.arg1 = 5;
        if (backgroundService == null) {
            return;
        }
        backgroundService.sendMessage(msg);
    }

    /*
     *	给升级列表增加某软件
     */
    public void addUpdateLocalSoft2(String packageName) {
        FileLog.logInfo("BackgroundServiceClient", "addUpdateLocalSoft()");
        Message msg = Message.obtain();
        msg.what = 8220;
        msg.arg1 = 2;
        msg.obj = packageName;
        if (backgroundService == null) {
            return;
        }
        backgroundService.sendMessage(msg);
    }

    /*
     *	给升级列表移除某软件
     */
    public void removeUpdateLocalSoft2(String packageName) {
        FileLog.logInfo("BackgroundServiceClient", "removeUpdateLocalSoft()");
        Message msg = Message.obtain();
        msg.what = 8220;
        msg.arg1 = 4;
        msg.obj = packageName;
        if (backgroundService == null) {
            return;
        }
        backgroundService.sendMessage(msg);
    }

    /*
     *	替换升级列表里的某软件
     */
    public void replaceUpdateLocalSoft2(String packageName) {
        FileLog.logInfo("BackgroundServiceClient", "replaceUpdateLocalSoft()");
        Message msg = Message.obtain();
        msg.what = 8220;
        msg.arg1 = 3;
        msg.obj = packageName;
        if (backgroundService == null) {
            return;
        }
        backgroundService.sendMessage(msg);
    }


    /**
     * 请求检查当前应用
     */
    public void requestCheckCurrentApp2() {
        FileLog.logInfo("BackgroundServiceClient", "requestCheckCurrentApp()");
        Message msg = Message.obtain();
        // 8209 takes arg1 1 for this check and arg1 2 in requestUploadCurrentApp2.
        msg.what = 8209;
        msg.arg1 = 1;
        if (backgroundService == null) {
            return;
        }
        backgroundService.sendMessage(msg);
    }

    /**
     * 请求上传当前应用
     */
    public void requestUploadCurrentApp2() {
        FileLog.logInfo("BackgroundServiceClient", "requestUploadCurrentApp()");
        Message msg = Message.obtain();
        msg.what = 8209;
        msg.arg1 = 2;
        if (backgroundService == null) {
            return;
        }
        backgroundService.sendMessage(msg);
    }

    /**
     * 通知网络状态变化
     */
    public void notifyNetworkStateChange2(NetworkChangeObject obj) {
        FileLog.logInfo("BackgroundServiceClient", "notifyNetworkStateChange()");
        Message msg = Message.obtain();
        msg.what = 8210;
        msg.arg1 = 1;
        // The NetworkChangeObject is passed in obj without a check, so null is sent as is.
        msg.obj = obj;
        if (backgroundService == null) {
            return;
        }
        backgroundService.sendMessage(msg);
    }

    /**
     * 请求删除下载信息
     */
    public void requestDeleteDownloadInfo2(List<DownloadItem> downloadItemList) {
        FileLog.logInfo("BackgroundServiceClient", "requestDeleteDownloadInfo()");
        Message msg = Message.obtain();
        msg.what = 8211;
        msg.arg1 = 3;

        // The list must not be null, because the ArrayList copy constructor throws
        // NullPointerException before anything is sent. An empty list is still sent, unlike in
        // requestStartDownload2.
        ArrayList<DownloadItem> applist = new ArrayList<DownloadItem>(downloadItemList);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("key_list", (ArrayList<? extends Parcelable>) applist);
        msg.setData(bundle);

        if (backgroundService == null) {
            return;
        }
        backgroundService.sendMessage(msg);
    }

    public void requestAddDownloadInfo2(List<DownloadItem> downloadItemList) {
        FileLog.logInfo("BackgroundServiceClient", "requestAddDownloadInfo()");
        Message msg = Message.obtain();
        msg.what = 8211;
        // The Bundle layout is the same as in the delete request, and only arg1 differs: 2 here, 3
        // for delete and 4 for update.
        msg.arg1 = 2;

        ArrayList<DownloadItem> applist = new ArrayList<DownloadItem>(downloadItemList);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("key_list", (ArrayList<? extends Parcelable>) applist);
        msg.setData(bundle);

        if (backgroundService == null) {
            return;
        }
        backgroundService.sendMessage(msg);
    }

    public void requestUpdateDownloadInfo2(List<DownloadItem> downloadItemList) {
        FileLog.logInfo("BackgroundServiceClient", "requestUpdateDownloadInfo()");
        Message msg = Message.obtain();
        msg.what = 8211;
        msg.arg1 = 4;

        // The same non-null precondition on the list applies here.
        ArrayList<DownloadItem> applist = new ArrayList<DownloadItem>(downloadItemList);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("key_list", (ArrayList<? extends Parcelable>) applist);
        msg.setData(bundle);

        if (backgroundService == null) {
            return;
        }
        backgroundService.sendMessage(msg);
    }

    /**
     * 获取预下载软件列表
     */
    public void requestGetPreDownloadList2() {
        FileLog.logInfo("BackgroundServiceClient", "requestGetPreDownloadList()");
        Message msg = Message.obtain();
        // No arg1 is set. PreDownloadTask's handleMessage acts on this ID, 8212, and applies its
        // own daily, login and Wi-Fi checks.
        msg.what = 8212;
        if (backgroundService == null) {
            return;
        }
        backgroundService.sendMessage(msg);
    }

    public void requestLoadRecoverInit2() {
        FileLog.logInfo("BackgroundServiceClient", "sales_init requestLoadRecoverInit()");
        Message msg = Message.obtain();
        msg.what = 8214;
        msg.arg1 = 1;
        if (backgroundService == null) {
            return;
        }
        backgroundService.sendMessage(msg);
    }

    public void requestGetRecoverInit2() {
        FileLog.logInfo("BackgroundServiceClient", "sales_init requestGetRecoverInit()");
        Message msg = Message.obtain();
        msg.what = 8214;
        msg.arg1 = 101;
        if (backgroundService == null) {
            return;
        }
        backgroundService.sendMessage(msg);
    }

    /**
     * 向后台启动服务发送任务消息
     */
    public void sendMsgToBgStartServer(BgMsg bgMsg) {
        FileLog.logInfo("BackgroundServiceClient", "BgTask sendMsgToBgStartServer");
        Message msg = Message.obtain();
        msg.what = 8216;
        // A null BgMsg still sends the ID, just without any data Bundle. Otherwise the message's
        // data is the Bundle that toBundle() produces.
        if (null != bgMsg) {
            msg.setData(bgMsg.toBundle());
        }
        if (backgroundService == null) {
            return;
        }
        backgroundService.sendMessage(msg);
    }

    /**
     * 仅记录日志
     */
    public void startUninstallDaemon2(boolean doOrnot) {
        // The flag is ignored and no message is sent.
        FileLog.logInfo("BackgroundServiceClient", "startUninstallDaemon()");
    }

    /**
     * 上报画像操作
     *
     * @param key 操作类型
     * @param obj 附带数据
     */
    public void reportProfileOperation2(int key, Object obj) {
        FileLog.logInfo("BackgroundServiceClient", "reportProfileOperation()");
        Message msg = Message.obtain();
        msg.what = 8218;
        // Unlike the fixed presets, arg1 comes straight from the caller's key, and obj is likewise
        // passed through unvalidated.
        msg.arg1 = key;
        msg.obj = obj;
        if (backgroundService == null) {
            return;
        }
        backgroundService.sendMessage(msg);
    }
}
