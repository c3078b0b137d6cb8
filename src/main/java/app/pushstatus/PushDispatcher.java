/*
 * Routes push content to business handlers and routes their results back out. init must run first,
 * since it creates the handler maps and lists. dispatchPush lets listeners and remote receivers
 * see or rewrite a content list, picks the first content whose handler accepts it, gates it with
 * checkPushAllowed, adds extras, lets the owning handler adjust it and hands it to
 * ServiceConnector; handlePush enters that path with a ready PushData. Business ids of 1000 or
 * more share one default handler, while lower ids use a local handler or a remote channel
 * registered through HandlerRegistrar. Contents and results with no handler yet are queued and
 * replayed by registerCallback when under ten minutes old.
 */
package app.pushstatus;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import protocol.PushCondition;
import permission.PermissionService;
import service.ServiceLocator;
import app.push.message.PushMessageService;
import app.push.intent.PushIntentReceiver;
import app.push.service.PushServiceRegistry;
import app.pushremote.ErrorReportHandler;
import push.core.NotifyDataCache;
import push.report.ReportManager;
import app.push.PushRuleUtils;
import stats.StatReporter;

import com.tencent.qqpimsecure.pushcore.api.handle.ActionCallback;
import com.tencent.qqpimsecure.pushcore.api.handle.ContentListCallback;
import com.tencent.qqpimsecure.pushcore.api.handle.NotificationBundle;
import com.tencent.qqpimsecure.pushcore.api.handle.PushData;
import com.tencent.qqpimsecure.pushcore.api.handle.PushManager;
import com.tencent.qqpimsecure.pushcore.api.handle.ResultCallback;
import com.tencent.qqpimsecure.pushcore.common.ContentInfoForPush;
import com.tencent.qqpimsecure.pushcore.common.PushContentBatch;
import com.tencent.qqpimsecure.pushcore.common.PushCore;
import com.tencent.qqpimsecure.pushcore.common.PushMessageInfo;
import com.tencent.qqpimsecure.pushcore.common.ScreenStatus;
import com.tencent.qqpimsecure.pushcore.connect.ServiceConnector;
import com.tencent.qqpimsecure.pushcore.connect.multiprocess.ChannelManager;
import com.tencent.qqpimsecure.pushcore.connect.multiprocess.ChannelWrapper;
import com.tencent.qqpimsecure.pushcore.service.record.PushRecordManager;
import com.tencent.qqpimsecure.pushcore.ui.NotificationActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PushDispatcher implements PushManager {
    // 默认处理者
    private ResultCallback defaultHandler;
    // 处理器 根据业务Id 处理结果回调
    private SparseArray<ResultCallback> handlers;

    /**
     * A business id in this set skips all four checks in checkPushAllowed.
     */
    private Set<Integer> disabledIds;

    private List<ActionCallback> interceptors;
    /**
     * Added through loadContents without duplicates; each sees the content list in runInterceptors
     * before any remote receiver changes it.
     */
    private List<ContentListCallback> listeners;
    /**
     * Business id to the channel of another process, filled by registerRemoteIds; an entry is
     * dropped when a call over its channel returns null.
     */
    private SparseArray<ChannelWrapper> remoteHandlers;
    /**
     * Order matters: in runInterceptors each receiver gets the list returned by the one before it.
     */
    private List<ChannelWrapper> remoteReceivers;

    // 暂存的push
    private List<PushContentBatch> pendingPushes = new ArrayList<>();

    // 暂存的Result
    private List<PushMessageInfo> pendingResults = new ArrayList<>();

    /**
     * Guards the handler maps, callback lists, disabled ids and pending queues. Listener, handler
     * and remote channel calls in runInterceptors and dispatchPush run while it is held.
     */
    private final Object lock = new Object();

    /**
     * Called before the listeners; its exceptions are printed and swallowed, while a listener's
     * exception leaves runInterceptors.
     */
    @Deprecated
    private ContentListCallback legacyListener;
    /**
     * Set each time a push passes the checks; isRecentlyPushed compares against it, and 0 after
     * init lets the first push through.
     */
    private long lastPushTime;
    /**
     * Set by dispatch: true after a type 4 result, false after any other recorded type.
     */
    private boolean handled;

    /**
     * count and start go into every error report as trigger id and uid; replays from
     * resendPendingPushes pass start 0.
     */
    public void dispatchPush(int pushType, List<ContentInfoForPush> contents, int count, long start) {
        if (contents == null || contents.isEmpty()) {
            // 没有拿到content
            sendErrorReport(13, count, pushType, start);
            return;
        }
        // The session is taken from the first content before runInterceptors can change the list.
        String monitorSession = contents.get(0).content;

        PushMessageService service =
                (PushMessageService) PushServiceRegistry.getInstance().getService(10005);
        ReportManager.getInstance().reportAction(19, "", monitorSession, pushType, null);
        StringBuilder processedBids = new StringBuilder();
        ContentInfoForPush content = runInterceptors(pushType, contents, processedBids, count);
        String processedBid = processedBids.toString();
        // Null means no content was accepted. The message joins pushType, the tried bids and 3:
        // pushType 2 with bids 5 and 7 not accepted gives processedBid "#5##7#" and the message
        // "2##5##7##3".
        if (content == null) {
            service.sendMessage(3, pushType + "#" + processedBid + "#3");
            // 上报处理
            Map<String, String> extraInfo = new HashMap<>();
            String code = String.valueOf(0x01);
            extraInfo.put("ret_code", code);
            ReportManager.getInstance().reportAction(21, "", monitorSession, pushType, extraInfo);
            sendErrorReport(0x0E, count, pushType, start);
            return;
        }

        if (!checkPushAllowed(pushType, monitorSession, content.businessId)) {
            // 被check过滤掉
            sendErrorReport(0x0F, count, pushType, start);
            return;
        }

        PushData handle = PushRuleUtils.buildPushHandle(content);
        fillPushExtras(handle);

        // For bid 1000 or more the default handler's onError sees the handle. Below that a local
        // handler wins; otherwise a registered remote channel gets it through RemoveItemHandler
        // and its reply replaces the handle, while a null reply unregisters the channel and keeps
        // the original.
        synchronized (lock) {
            if (content.businessId >= 1000) {
                if (defaultHandler != null) {
                    defaultHandler.onError(handle);
                }
            } else {
                if (handlers.indexOfKey(content.businessId) >= 0) {
                    handlers.get(content.businessId).onError(handle);
                } else if (remoteHandlers.indexOfKey(content.businessId) >= 0) {
                    ChannelWrapper wrapper = remoteHandlers.get(content.businessId);
                    Bundle data = handle.getBundle();
                    Bundle res = ChannelManager.getInstance().invokeChannel(RemoveItemHandler.class, wrapper, data);
                    if (res == null) {
                        remoteHandlers.remove(content.businessId);
                    } else {
                        handle = new PushData(res);
                    }
                }
            }
        }

        // Stamped only after the checks pass, so the next push within 15 s is refused.
        lastPushTime = System.currentTimeMillis();

        // Hand-off needs a control class and a bid other than -1; success is reported as 1000,
        // otherwise ret_code 2 and error 16.
        if (!TextUtils.isEmpty(handle.getControlClass()) && handle.getBusinessId() != -1) {
            ServiceConnector.getInstance().handle(1,
                    new int[]{handle.getBusinessId(), handle.getBusinessDataParserKey()}, handle.getBundle(), null);

            sendErrorReport(0x03E8, count, pushType, start);
        } else {
            Map<String, String> extraInfo = new HashMap<>();
            String code = String.valueOf(0x02);
            extraInfo.put("ret_code", code);
            ReportManager.getInstance().reportAction(21, "", monitorSession, pushType, extraInfo);

            sendErrorReport(0x10, count, pushType, start);
        }
    }

    /**
     * The Bundle keys take the caller's count, pushType and start in that order, whatever the
     * parameter names say.
     */
    private void sendErrorReport(int errorCode, int triggerId, int dataResType, long uid) {
        Bundle bundle = new Bundle();
        bundle.putInt("key_error_code", errorCode);
        bundle.putInt("key_trigger_id", triggerId);
        bundle.putInt("key_data_res_type", dataResType);
        bundle.putLong("key_uid", uid);

        ChannelManager.getInstance().broadcastToChannels(ErrorReportHandler.class, bundle);
    }

    @Override
    public void handlePush(PushData handle) {
        if (handle == null) {
            return;
        }
        String monitorSession = handle.getBundle().getString("key_session_id");
        if (monitorSession == null) {
            // A missing session id is taken from the receiver service's name and written back so
            // later results carry it.
            monitorSession = ((PushIntentReceiver) PushServiceRegistry.getInstance().getService(10001)).getName();
            handle.getBundle().putString("key_session_id", monitorSession);
        }
        ReportManager.getInstance().reportAction(19, "", monitorSession, 4, null);

        if (!checkPushAllowed(4, monitorSession, handle.getBusinessId())) {
            // 被check过了
            return;
        }
        fillPushExtras(handle);
        lastPushTime = System.currentTimeMillis();

        if (!TextUtils.isEmpty(handle.getControlClass()) && handle.getBusinessId() != -1) {
            ServiceConnector.getInstance().handle(1,
                    new int[]{handle.getBusinessId(), handle.getBusinessDataParserKey()}, handle.getBundle(), null);
        } else {
            Map<String, String> extraInfo = new HashMap<>();
            String code = String.valueOf(0x02);
            extraInfo.put("ret_code", code);
            ReportManager.getInstance().reportAction(21, "", monitorSession, 4, extraInfo);
        }
    }

    @Override
    public void loadContents(ContentListCallback callback) {
        synchronized (lock) {
            if (callback != null && !listeners.contains(callback)) {
                listeners.add(callback);
            }
        }
    }

    @Override
    public void registerCallback(int bid, ResultCallback callback) {
        synchronized (lock) {
            if (bid >= 1000) {
                defaultHandler = callback;
            } else {
                handlers.put(bid, callback);
            }
        }
        resendPendingPushes();
        resendPendingResults();
    }

    @Override
    public void init() {
        lastPushTime = 0;
        handled = false;

        interceptors = new ArrayList<>();
        listeners = new ArrayList<>();
        handlers = new SparseArray<>();
        remoteHandlers = new SparseArray<>();
        disabledIds = new HashSet<>();
        remoteReceivers = new ArrayList<>();
    }

    private boolean isRecentlyPushed() {
        // For example, a last push at time t and a call at t + 14,999 ms gives true; at t + 15,000
        // ms, false.
        return System.currentTimeMillis() - lastPushTime < 15 * 1000;
    }

    private boolean checkPushAllowed(int pushType, String monitorSession, int bid) {
        PushMessageService service
                = (PushMessageService) PushServiceRegistry.getInstance().getService(10005);

        // Checks run in order: recent push, screen off, landscape, cached conditions. Each
        // rejection reports ret_code 3 to 6, and the first three also send message 4, 5 or 6, so
        // pushType 1 inside 15 s sends "1#4". A disabled bid passes all.
        if (!isIdDisabled(bid) && isRecentlyPushed()) {
            // 15s内PUSH过了
            service.sendMessage(4, pushType + "#4");
            Map<String, String> extraInfo = new HashMap<>();
            String code = String.valueOf(0x03);
            extraInfo.put("ret_code", code);
            ReportManager.getInstance().reportAction(21, "", monitorSession, pushType, extraInfo);
            return false;
        }
        if (!isIdDisabled(bid) && !ScreenStatus.getInstance().isScreenActive()) {
            // 黑屏
            service.sendMessage(5, pushType + "#5");
            Map<String, String> extraInfo = new HashMap<>();
            String code = String.valueOf(0x04);
            extraInfo.put("ret_code", code);
            ReportManager.getInstance().reportAction(21, "", monitorSession, pushType, extraInfo);
            return false;
        }
        if (!isIdDisabled(bid) && ScreenStatus.getInstance().isLandscape()) {
            // 横屏
            service.sendMessage(6, pushType + "#6");
            Map<String, String> extraInfo = new HashMap<>();
            String code = String.valueOf(0x05);
            extraInfo.put("ret_code", code);
            ReportManager.getInstance().reportAction(21, "", monitorSession, pushType, extraInfo);
            return false;
        }
        if (!isIdDisabled(bid)) {
            PushCondition condition = NotifyDataCache.getInstance().getExtras();
            if (condition != null) {
                if (!PushRuleUtils.checkConditions(condition)) {
                    Map<String, String> extraInfo = new HashMap<>();
                    String code = String.valueOf(0x06);
                    extraInfo.put("ret_code", code);
                    ReportManager.getInstance().reportAction(21, "", monitorSession, pushType, extraInfo);
                    return false;
                }
            }
        }
        return true;
    }


    private boolean isIdDisabled(int id) {
        // Before init the set is null and no id counts as disabled.
        if (disabledIds != null) {
            synchronized (lock) {
                return disabledIds.contains(id);
            }
        }
        return false;
    }

    // 判断该内容是否被处理者接收，尚无处理者的内容放入pending
    private boolean tryDeliver(ContentInfoForPush content, List<ContentInfoForPush> pending) {
        // Callers hold lock, as handlers and remoteHandlers are read here without it. Only
        // contents with no handler at all go to pending; one whose handler declines is not queued.
        // A remote check sends key_check_bid through CheckBidHandler and reads key_result; a null
        // reply unregisters the channel.
        if (content == null) {
            return false;
        }
        if (content.businessId >= 1000) {
            if (defaultHandler == null) {
                pending.add(content);
                return false;
            }
            return defaultHandler.isSupported(content.businessId);
        } else {
            if (handlers.indexOfKey(content.businessId) >= 0) {
                return handlers.get(content.businessId).isSupported(content.businessId);
            } else if (remoteHandlers.indexOfKey(content.businessId) >= 0) {
                ChannelWrapper channel = remoteHandlers.get(content.businessId);
                Bundle bundle = new Bundle();
                bundle.putInt("key_check_bid", content.businessId);
                Bundle res = ChannelManager.getInstance().invokeChannel(CheckBidHandler.class, channel, bundle);
                if (res == null) {
                    remoteHandlers.remove(content.businessId);
                    return false;
                }
                return res.getBoolean("key_result");
            }
            pending.add(content);
            return false;
        }
    }

    private ContentInfoForPush runInterceptors(int pushType, List<ContentInfoForPush> contents,
                                               StringBuilder builder, int count) {
        synchronized (lock) {
            if (legacyListener != null) {
                try {
                    legacyListener.onContentsLoaded(contents);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (listeners != null && listeners.size() > 0) {
                for (ContentListCallback callback : listeners) {
                    if (callback != null) {
                        callback.onContentsLoaded(contents);
                    }
                }
            }

            // Remote receivers run as a chain: each gets the list the last one returned, and a
            // receiver answering null is removed while the list passes on unchanged. If the last
            // reply holds no list, contents stays empty and nothing is delivered.
            if (!remoteReceivers.isEmpty()) {
                ArrayList<ContentInfoForPush> remoteContents = new ArrayList<>(contents);
                // contents is cleared because it is refilled with the chain's final output, which
                // dispatchPush then reads.
                contents.clear();
                Iterator<ChannelWrapper> wrapperIterator = remoteReceivers.iterator();
                while (wrapperIterator.hasNext()) {
                    ChannelWrapper channel = wrapperIterator.next();
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("key_content_list", remoteContents);
                    Bundle res = ChannelManager.getInstance().
                            invokeChannel(ContentListHandler.class, channel, bundle);
                    if (res == null) {
                        // remove
                        wrapperIterator.remove();
                    } else {
                        // 重新复制
                        remoteContents = res.getParcelableArrayList("key_content_list");
                    }
                }
                if (remoteContents != null) {
                    contents.addAll(remoteContents);
                }
            }
        }
        boolean delivered = false;
        ContentInfoForPush deliverImp = null;
        List<ContentInfoForPush> pending = new ArrayList<>();
        synchronized (lock) {
            // The first accepted content ends the loop; later contents are neither tried nor
            // queued. Each bid not accepted is appended as "#bid#" for the message in
            // dispatchPush.
            for (ContentInfoForPush content : contents) {
                if (tryDeliver(content, pending)) {
                    delivered = true;
                    deliverImp = content;
                    break;
                }
                builder.append("#");
                builder.append(content.businessId);
                builder.append("#");
            }
        }

        // 暂存尚无处理者的内容，待处理者注册后重发
        if (pending.size() > 0) {
            // The batch keeps pushType, count and the time, so resendPendingPushes can replay it
            // through dispatchPush and drop it after ten minutes.
            PushContentBatch cache = new PushContentBatch();
            cache.pushType = pushType;
            cache.contents = pending;
            cache.count = count;
            cache.timestamp = System.currentTimeMillis();
            synchronized (lock) {
                if (pendingPushes == null) {
                    pendingPushes = new ArrayList<>();
                }
                pendingPushes.add(cache);
            }
        }
        return delivered ? deliverImp : null;
    }

    private void resendPendingPushes() {
        // The queue is copied and cleared under lock and replayed outside it. Replays pass start 0
        // and go through the same checks, including the 15 s spacing, and still-unhandled contents
        // are queued again with a new timestamp.
        List<PushContentBatch> holder;
        synchronized (lock) {
            if (pendingPushes == null || pendingPushes.size() < 1) {
                return;
            }
            holder = new ArrayList<>(pendingPushes);
            pendingPushes.clear();
        }

        long curTimeStamp = System.currentTimeMillis();
        for (PushContentBatch cache : holder) {
            if (curTimeStamp - cache.timestamp > 10 * 60 * 1000) {
                // 10分钟
                continue;
            }
            dispatchPush(cache.pushType, cache.contents, cache.count, 0);
        }
    }

    /**
     * Same pattern as pending pushes. deliverResult re-queues still-unhandled results with a fresh
     * timestamp.
     */
    private void resendPendingResults() {
        List<PushMessageInfo> resultHolder;
        synchronized (lock) {
            if (pendingResults == null || pendingResults.size() < 1) {
                return;
            }
            resultHolder = new ArrayList<>(pendingResults);
            pendingResults.clear();
        }

        long curTimeStamp = System.currentTimeMillis();
        for (PushMessageInfo result : resultHolder) {
            // For example, a result queued 11 minutes before is dropped; one queued 9 minutes
            // before is delivered again.
            if (curTimeStamp - result.timestamp > 10 * 60 * 1000) {
                // 10分钟
                continue;
            }
            deliverResult(result.requestType, result.requestCode, result.handle);
        }
    }

    /**
     * The activity window is usable while getRecordCount(3) is below values[45], which defaults to 10.
     * For example, 9 recorded with no limit set means usable. Without cached conditions, that flag
     * is left as it was. The window and toast flags are true only when permissions 5 (overlay) and
     * 37 (toast window) are granted (checkPermission gives 0).
     * key_push_id is overwritten on every call.
     */
    private void fillPushExtras(PushData data) {
        PermissionService config = ServiceLocator.get(PermissionService.class);
        PushCondition condition = NotifyDataCache.getInstance().getExtras();
        if (condition != null) {
            Integer pushNum = condition.values.get(45);
            data.setActivityWindowUsable(PushRecordManager.getInstance().getRecordCount(3)
                    < (pushNum == null ? 10 : pushNum));
        }
        data.setWindowUsable(config.checkPermission(5) == 0);
        data.setTypeToastUsable(config.checkPermission(37) == 0);

        long curTimeStamp = System.currentTimeMillis();
        data.getBundle().putLong("key_push_id", curTimeStamp);
    }

    @Override
    public void dispatch(int type, int bid, PushData data) {
        // Types 0, 7 and 100 or more are not recorded. Type 4 is recorded and sets handled to
        // true; type 5 from showNotification is recorded too.
        if (type != 0 && type != 7 && type < 100) {
            handled = type == 4;
            long pushId = data.getBundle().getLong("key_push_id");
            int pushType = data.getBundle().getInt("key_push_type");
            int opType = data.getContentInfo() == null ? 0 : data.getContentInfo().opType;
            PushRecordManager.getInstance().record(pushId, data.getBusinessId(), opType, pushType, type);
        }
        deliverResult(type, bid, data);
    }

    // Replayed results come here directly: they were recorded when they first arrived.
    private void deliverResult(int type, int bid, PushData data) {
        synchronized (lock) {
            if (pendingResults == null) {
                pendingResults = new ArrayList<>();
            }
        }

        // Only the default handler serves bids of 1000 or more; without it the result is queued
        // and nothing else runs.
        if (bid >= 1000) {
            if (defaultHandler == null) {
                PushMessageInfo info = new PushMessageInfo();
                info.requestType = type;
                info.requestCode = bid;
                info.handle = data;
                info.timestamp = System.currentTimeMillis();
                synchronized (lock) {
                    pendingResults.add(info);
                }
                return;
            }
            defaultHandler.onResult(bid, type, data);
        } else {
            ResultCallback handler;
            boolean remote;
            synchronized (lock) {
                handler = handlers.get(bid);
                remote = remoteHandlers.indexOfKey(bid) >= 0;
            }
            // A local handler wins. A bid known only remotely calls nothing here but still reaches
            // the interceptors and the ReceiveHandler broadcast; a bid with neither is queued and
            // stops.
            if (handler != null) {
                handler.onResult(bid, type, data);
            } else if (!remote) {
                // 尚无处理者，暂存
                PushMessageInfo info = new PushMessageInfo();
                info.requestType = type;
                info.requestCode = bid;
                info.handle = data;
                info.timestamp = System.currentTimeMillis();
                synchronized (lock) {
                    pendingResults.add(info);
                }
                return;
            }
        }

        synchronized (lock) {
            // Every interceptor sees every delivered result, called while lock is held.
            for (ActionCallback callback : interceptors) {
                callback.onAction(bid, type, data);
            }
        }

        // The result's bundle is broadcast through ChannelManager to ReceiveHandler.
        ChannelManager.getInstance().broadcastToChannels(ReceiveHandler.class, data.getBundle());
        ContentInfoForPush content = data.getContentInfo();
        if (content == null) {
            // intent
            int action = -1;
            Map<String, String> extraInfo = null;
            String sessionId = data.getBundle().getString("key_session_id");
            if (type == 4) {
                action = 20;
            } else if (type == 3) {
                action = 22;
            } else if (type == 1) {
                action = 24;
            } else if (type == 2) {
                action = 23;
            } else if (type == 7) {
                action = 21;
                extraInfo = new HashMap<>();
                extraInfo.put("ret_code", String.valueOf(type));
            } else if (type == 5) {
                action = 29;
            } else if (type == 6) {
                action = 30;
            }
            if (action != -1) {
                ReportManager.getInstance().reportAction(action, "", sessionId, 4, extraInfo);
            }
        } else {
            // Same mapping plus type 8 to action 31, reported per notification with the content
            // fields, then flushed at once.
            int reportAction = -1;
            Map<String, String> extraInfo = null;
            if (type == 4) {
                reportAction = 20;
            } else if (type == 3) {
                reportAction = 22;
            } else if (type == 1) {
                reportAction = 24;
            } else if (type == 2) {
                reportAction = 23;
            } else if (type == 7) {
                reportAction = 21;
                extraInfo = new HashMap<>();
                extraInfo.put("ret_code", "7");
            } else if (type == 5) {
                reportAction = 29;
            } else if (type == 6) {
                reportAction = 30;
            } else if (type == 8) {
                reportAction = 31;
            }
            if (reportAction != -1) {
                // When contentInfo is null, an id is built instead. For example, action 20 with bid 5
                // gives "error_item_id_20_5".
                String rdK = content.contentInfo == null ? "error_item_id_" + reportAction + "_" + bid : content.contentInfo.title;
                ReportManager.getInstance().reportNotifyAction(reportAction, content.content, content.title, rdK,
                        content.data, content.type, extraInfo);
                // 强制上报
                ReportManager.getInstance().flush();
            }
        }

        // Only types 4 and 3 are counted, under separate stat ids.
        if (ServiceLocator.get(StatReporter.class) != null) {
            if (type == 4) {
                ServiceLocator.get(StatReporter.class).report(275729, 4);
            } else if (type == 3) {
                ServiceLocator.get(StatReporter.class).report(275730, 4);
            }
        }
    }

    public void showNotification(PushData handle) {
        NotificationBundle notification = (handle == null) ? null : handle.getNotificationBundle();
        if (notification != null) {
            // The request code is the bid, so each bid keeps one PendingIntent;
            // FLAG_UPDATE_CURRENT replaces the extras of an earlier one for the same bid.
            Intent pendingIntent = new Intent(PushCore.getContext(), NotificationActivity.class);
            pendingIntent.putExtra("key_push_bundle", handle.getBundle());
            pendingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notification.contentIntent = PendingIntent.getActivity(
                    PushCore.getContext(), handle.getBusinessId(),
                    pendingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Only a successful show is recorded: the push type is set to 131072 and type 5 is
            // dispatched, which records it and delivers it as a result.
            if (NotificationHelper.getInstance().show(notification)) {
                // 成功
                handle.getBundle().putInt("key_push_type", 131072);
                dispatch(5, handle.getBusinessId(), handle);
            }
        }
    }

    /**
     * Returns null for a bid with no local handler, including one served only by a remote channel.
     */
    public ClassLoader getHandlerClassLoader(int bid) {
        ResultCallback callback = null;
        if (bid >= 1000) {
            callback = defaultHandler;
        } else {
            callback = handlers.get(bid);

        }
        return callback == null ? null : callback.getClass().getClassLoader();
    }

    /**
     * 处理 HandlerRegistrar发过来的远程处理者注册
     */
    void registerRemoteIds(int[] ids, ChannelWrapper channel) {
        // A later channel for the same id replaces the earlier one. Ids of 1000 or more are
        // stored, but routing for them checks only defaultHandler.
        synchronized (lock) {
            for (int id : ids) {
                remoteHandlers.put(id, channel);
            }
        }
    }

    void updateRemoteReceiver(ChannelWrapper channel, boolean add) {
        // Adding a channel that is already present does nothing. Removing takes out the last match
        // found by isSameChannel; a channel not present is ignored.
        synchronized (lock) {
            ChannelWrapper actual = null;
            for (ChannelWrapper wrapper : remoteReceivers) {
                if (wrapper.isSameChannel(channel)) {
                    if (add) {
                        return;
                    }
                    actual = wrapper;
                }
            }
            if (actual != null) {
                remoteReceivers.remove(actual);
            }
            if (add) {
                remoteReceivers.add(channel);
            }
        }
    }
}
