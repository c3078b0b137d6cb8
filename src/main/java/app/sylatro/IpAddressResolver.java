/*
 * Chooses which server IP addresses a connection should try, based on whether configuration and
 * the device allow IPv4, IPv6 or both. matches and getIpList are the consumers: each calls
 * detectIpStackType, then fills lists either from cached server-supplied addresses merged with the
 * static lists of client.ids, or from the static lists alone. Cached lists come from requestIpList
 * replies or from pushed IP lists, are stored in cache under a key tied to the current network,
 * and a push also sends an update broadcast. Report timing, probe timing and the forced-IPv4 flag
 * are instance state; report checks run on a handler bound to the looper of client.ids.
 */
package app.sylatro;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;
import java.util.List;

import app.rpc.model.IdHolder;
import app.rpc.model.ListMapReply;
import app.rpc.model.StringItem;
import adb.AppContext;
import adb.BaseOutlet;
import adb.CallbackListener;
import adb.IpCacheEntry;
import adb.PushListener;
import adb.SharkPushResult;
import com.tencent.belnonor.sdk.utils.NetworkTypeUtil;

/**
 * IP 地址解析器实现
 *
 * IP 栈类型：1=双栈 IPv6 优先，2=双栈 IPv4 优先，3=仅 IPv6，4=仅 IPv4
 */
public class IpAddressResolver implements ListMatcher {

    /** 上次上报时间 */
    private long lastReportTime = 0L;
    /** 上报间隔(秒)，默认 300 */
    private int reportIntervalSec = 0;

    /** 上次拉取 IP 列表的时间 */
    private long lastProbeTime = 0L;
    /** 计数，回到前台时清零 */
    private int retryCount = 0;

    /** 为 true 时强制使用 IPv4（类型 4），回到前台时清除 */
    private boolean ipStackForced = false;
    /** 当前 IP 栈类型（0=未初始化） */
    private int ipStackType = 0;

    /**
     * Used only to send the IP list update broadcast.
     */
    private Context context;
    /**
     * Key-value store for the IPv4 and IPv6 cache entries and for the persisted report interval.
     */
    private BaseOutlet cache;
    private ItemDetail client;
    /**
     * Bound to the looper of client.ids, so reportIpStack runs its checks and updates
     * lastReportTime on that thread.
     */
    private Handler handler;

    public IpAddressResolver(Context context, int ipStackType, BaseOutlet cache, ItemDetail client) {
        this.context = context;
        this.cache = cache;
        this.client = client;
        // client and client.ids must be non-null here; the listeners registered below capture this
        // instance, so pushes and foreground events can reach it as soon as the constructor
        // returns.
        this.handler = new Handler(this.client.ids.getLooper());

        registerNetworkListener();
        registerPushListeners();
    }

    /**
     * ListMatcher 接口：将当前 IP 栈对应的 IP 候选列表填入参数。
     *
     * @param firstList 首选 IP 候选列表
     * @param secondList 兜底IP候选列表
     * @return true=使用了有效缓存，false=使用静态列表
     */
    @Override
    public boolean matches(List<String> firstList, List<String> secondList) {
        // Both lists are only appended to, so entries already in them stay ahead of the ones added
        // here.
        if (firstList == null || secondList == null) {
            throw new IllegalArgumentException("getSocketAddressList: firstList and secondList must not be null!");
        }

        // 检测当前 IP 栈
        int detected = detectIpStackType();

        // 获取缓存，合并静态和动态配置，根据 IP 栈类型产出优先级队列
        String cacheKey = getCacheKey();
        // Both lookups delete an expired entry from the cache as a side effect, so a later call
        // sees no entry rather than a stale one.
        IpCacheEntry v4Entry = getCachedAddress(cacheKey, true);
        IpCacheEntry v6Entry = getCachedAddress(cacheKey + "_ipv6", true);
        // Case 1 puts IPv6 addresses first and IPv4 as fallback, case 2 the reverse; case 3 fills
        // only the IPv6 list, and 4 or any other value only IPv4, leaving secondList untouched.
        if (isCacheValid(v4Entry, v6Entry, detected)) {
            switch (detected) {
                case 1:
                    firstList.addAll(mergeIpList(v6Entry.ips, true));
                    secondList.addAll(mergeIpList(v4Entry.ips, false));
                    break;
                case 2:
                    firstList.addAll(mergeIpList(v4Entry.ips, false));
                    secondList.addAll(mergeIpList(v6Entry.ips, true));
                    break;
                case 3:
                    firstList.addAll(mergeIpList(v6Entry.ips, true));
                    break;
                default:
                    firstList.addAll(mergeIpList(v4Entry.ips, false));
                    break;
            }
            return true;
        }

        // 缓存不可用，使用静态列表
        switch (detected) {
            // Without a valid cache the static lists take over: allow and deny lists fill the IPv6
            // slot and white and black lists the IPv4 slot, the same split mergeIpList uses, with
            // the same stack-to-order mapping as above.
            case 1:
                firstList.addAll(client.ids.getAllowList());
                firstList.addAll(client.ids.getDenyList());
                secondList.addAll(client.ids.getWhiteList());
                secondList.addAll(client.ids.getBlackList());
                break;
            case 2:
                firstList.addAll(client.ids.getWhiteList());
                firstList.addAll(client.ids.getBlackList());
                secondList.addAll(client.ids.getAllowList());
                secondList.addAll(client.ids.getDenyList());
                break;
            case 3:
                firstList.addAll(client.ids.getAllowList());
                firstList.addAll(client.ids.getDenyList());
                break;
            default:
                firstList.addAll(client.ids.getWhiteList());
                firstList.addAll(client.ids.getBlackList());
                break;
        }
        return false;
    }

    /**
     * 检测当前 IP 栈类型
     * 受配置及本机网络栈影响
     * @return 1 / 2 / 3 / 4
     */
    public int detectIpStackType() {
        // 强制 IPv4
        if (ipStackForced) {
            // ipStackForced wins over configuration and the local stack; every branch stores its
            // result in ipStackType so getPriority can reuse it.
            ipStackType = 4;
            return ipStackType;
        }
        if (!client.ids.settings.configProvider.getConfig().isIpStackEnabled()) {
            ipStackType = 4;
            return ipStackType;
        }
        // 配置的 IP 栈类型
        int configured_ipstack = client.ids.settings.configProvider.getConfig().getIpStackType();
        // 按本机 IP 栈决定
        int overrideFor256 = 4;
        // Example: a local stack of 2 yields 3; a local stack of 3 yields the configured type,
        // e.g. 1 if the config asks for IPv6-first dual stack; any other local value keeps 4.
        switch (IpStackUtil.getIpStack())
        {
            case 2:
                overrideFor256 = 3;
                break;
            case 3:
                overrideFor256 = configured_ipstack;
                break;
            default:
                break;
        }
        ipStackType = overrideFor256;
        return ipStackType;
    }

    /**
     * 获取当前 IP 栈类型。
     * 已有 ipStackType 时直接返回，否则实时检测
     */
    @Override
    public int getPriority() {
        // Because every path through detectIpStackType stores a nonzero value, this returns the
        // last detection, refreshed whenever matches, getIpList or hasValidCache runs again.
        if (ipStackType != 0) return ipStackType;
        // 首次调用时实时检测
        return detectIpStackType();
    }

    /**
     * 按上报间隔上报当前 IP 栈类型。
     * 不影响 IP 栈选择。
     */
    public void reportIpStack(String trigger) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!client.ids.settings.configProvider.getConfig().isIpStackEnabled()) {
                    return;
                }

                // Skips reporting when the trust list is null or empty; the report below is sent
                // with 2560, the same value getIpList maps to this trust list.
                List<String> trustList = client.ids.getTrustList();
                if (trustList == null || trustList.size() == 0) {
                    return;
                }

                // The interval is in seconds but compared in milliseconds: with the default 300 a
                // report goes out at most once per 300000 ms, five minutes; the first run reports
                // at once because lastReportTime is 0.
                int intervalSec = getReportInterval();
                long now = System.currentTimeMillis();

                // 首次上报或超过间隔
                if (lastReportTime == 0L || now - lastReportTime > intervalSec * 1000) {
                    int localIpStack = IpStackUtil.getIpStack();

                    // 本机 IP 栈为 1 或 2 时不上报
                    if (localIpStack == 1 || localIpStack == 2) {
                        return;
                    }

                    // lastReportTime advances only after the enable, trust-list and local-stack
                    // checks pass, so a skipped run does not delay the next attempt.
                    lastReportTime = now;
                    DetailEntry entry = new DetailEntry();
                    entry.ipStack = detectIpStackType();
                    entry.info = "localIPStack=" + localIpStack;

                    // Sent with a 60000 ms timeout; the callback only checks for success and casts
                    // the reply, and nothing it does feeds back into stack selection.
                    client.ids.send(993, entry, new ReportRequest(),
                            2560, new CallbackListener() {
                                @Override
                                public void onCallback(int template, int cmd, int errorType, int errorCode, PrileLia response) {
                                    if (errorType != 0 || errorCode != 0 || response == null) {
                                        return;
                                    }
                                    ReportRequest resp = (ReportRequest) response;
                                    // 仅监控上报响应，不影响 IP 栈选择
                                }
                            }, 60000L);
                }
            }
        });
    }

    /**
     * 获取 IP 列表。
     *
     * @param kind 2560 时返回 trust 列表；2048 时取 recommend/fallback 队列，否则取 gray/suspend 队列
     * @return 根据当前ipstack封装ip列表
     */
    public List<String> getIpList(int kind) {
        // A new list on every call, so callers may modify it.
        List<String> ipList = new ArrayList<>();
        if (kind == 2560) {
            ipList.addAll(client.ids.getTrustList());
            return ipList;
        }
        // 获取当前IPStack
        int ipStack = detectIpStackType();
        // Kinds other than 2048 and 2560 take from the gray and suspend queues.
        final boolean IPALL = kind == 2048;
        // 根据当前IPStack装配ip列表，每个队列只取第一个
        switch (ipStack) {
            // Each queue must hold at least one entry, since get(0) is called on it. Case 1 puts
            // the fallback or suspend head first and the recommend or gray head second; case 2
            // reverses that; case 3 returns only the fallback or suspend head, and 4 or any other
            // value only the recommend or gray head.
            case 1: {
                String recommended = IPALL ? client.ids.getRecommendList().get(0) : client.ids.getGrayList().get(0);
                ipList.add(IPALL ? client.ids.getFallbackList().get(0) : client.ids.getSuspendList().get(0));
                ipList.add(recommended);
                break;
            }
            case 2:
                ipList.add(IPALL ? client.ids.getRecommendList().get(0) : client.ids.getGrayList().get(0));
                ipList.add(IPALL ? client.ids.getFallbackList().get(0) : client.ids.getSuspendList().get(0));
                break;
            case 3:
                ipList.add(IPALL ? client.ids.getFallbackList().get(0) : client.ids.getSuspendList().get(0));
                break;
            default:
                ipList.add(IPALL ? client.ids.getRecommendList().get(0) : client.ids.getGrayList().get(0));
                break;
        }
        return ipList;
    }

    // ==================== 网络类型 ====================

    /**
     * 获取网络类型
     * runMode 为 4 时固定返回 2，否则取已存的网络类型（为 -1 时返回 2）
     */
    public static int getNetType() {
        // Example: runMode 4 gives 2 regardless of storage; otherwise a stored 1 gives 1, and a
        // stored -1 falls back to 2.
        int mode = NetworkConfig.runMode;
        int networkType = 2;
        if (4 != mode) {
            int storedType = PageInfo.getStoredType(AppContext.getContext());
            if (-1 != storedType) {
                networkType = storedType;
            }
        }
        return networkType;
    }

    /**
     * 检查是否有有效缓存
     */
    public boolean hasValidCache() {
        // Uses the same keys and validity rule as matches, and likewise deletes expired entries
        // while checking.
        String baseKey = getCacheKey();
        IpCacheEntry entryV4 = getCachedAddress(baseKey, true);
        IpCacheEntry entryV6 = getCachedAddress(baseKey + "_ipv6", true);
        // 当前IPStack
        final int IPSTACK = detectIpStackType();
        // 有效性检查
        return isCacheValid(entryV4, entryV6, IPSTACK);
    }

    /**
     * 判断是否需要触发远端拉取（距上次拉取超过 10 分钟且缓存无效）
     */
    public boolean shouldRefreshIps() {
        // With ipConfig disabled no remote fetch is ever suggested.
        if (!client.ids.settings.ipConfig.isEnabled()) {
            return false;
        }
        long now = System.currentTimeMillis();
        // 600000 ms is ten minutes. requestIpList sets lastProbeTime before sending, so a failed
        // request also holds off the next fetch for ten minutes; on the first call (lastProbeTime
        // 0) only an invalid cache is needed.
        return (0L == lastProbeTime || now - lastProbeTime > 600000L)
                && !hasValidCache();
    }

    // ==================== IP 列表获取 ====================

    /**
     * 从远端获取 IP 列表。
     */
    public void requestIpList(int version, IpListCallback<Integer> callback, long timeout) {
        lastProbeTime = System.currentTimeMillis();
        StringItem stringItem = new StringItem();
        stringItem.value = "127.0.0.1";

        // Sent with 512. A successful reply is written to the cache without a broadcast; the
        // callback then gets errorType when nonzero, else errorCode, e.g. (0, 5) gives 5 and (3,
        // 0) gives 3, so 0 means success.
        client.ids.send(version, stringItem, new ListMapReply(),
                512, new CallbackListener() {
                    @Override
                    public void onCallback(int template, int cmd, int errorType, int errorCode, PrileLia response) {
                        if (errorType == 0 && errorCode == 0 && response != null) {
                            handleIpListResponse(false, (ListMapReply) response);
                        }
                        if (callback != null) {
                            callback.onResult(errorType == 0 ? errorCode : errorType);
                        }
                    }
                }, timeout);
    }

    // ==================== IP 列表处理（拉取 / 缓存 / 合并） ====================

    /**
     * 按 IP 栈类型检查 IPv4 / IPv6 缓存是否有效
     */
    private boolean isCacheValid(IpCacheEntry v4, IpCacheEntry v6, int ipStackType) {
        // Type 4 needs only the IPv4 entry and type 3 only the IPv6 entry; types 1, 2 and any
        // other value need both.
        if (ipStackType == 4) {
            return v4 != null && v4.isValid();
        }
        if (ipStackType == 3) {
            return v6 != null && v6.isValid();
        }

        // 双栈场景 都是有效的才行
        if (v4 == null || !v4.isValid()) return false;
        if (v6 == null || !v6.isValid()) return false;
        return true;
    }

    // ==================== 定时上报 ====================

    private int getReportInterval() {
        // Loaded from cache once, with 300 passed as the default, then held in memory;
        // handleConfigPush overwrites both copies. 0 marks "not loaded", so a stored 0 is re-read
        // on every call.
        if (reportIntervalSec == 0) {
            reportIntervalSec = cache.getReportInterval(300);
        }
        return reportIntervalSec;
    }

    // ==================== 事件注册 ====================

    private void registerPushListeners() {
        // ipListCmd is read once here, so the listener keeps matching the command value current at
        // construction.
        final IpStackIds ids = client.ids;
        final int ipListCmd = ids.settings.ipConfig.getIpListCmd();
        PushListener pushListener = new PushListener() {
            @Override
            public SharkPushResult<Long, Integer, PrileLia> onPush(int template, long seq, int cmd, PrileLia request) {
                if (request == null) {
                    return null;
                }

                // The casts rely on each command being registered with its matching reply type
                // below; null requests and unknown commands return null.
                if (cmd == ipListCmd) {
                    return handleIpListResponse(seq, template, (ListMapReply) request);
                }

                if (cmd == 10171) {
                    return handleConfigPush(seq, template, (PushConfig) request);
                }

                return null;
            }
        };

        // One listener instance serves both registrations and dispatches by cmd.
        ids.registerPushListener(0L, ipListCmd, new ListMapReply(), 0, pushListener);
        ids.registerPushListener(0L, 10171, new PushConfig(), 0, pushListener);
    }

    /**
     * Push variant: stores the list, broadcasts the update, then answers with the push's own seq,
     * the ipStackCmd command and an IdHolder carrying the response id.
     */
    private SharkPushResult<Long, Integer, PrileLia> handleIpListResponse(long seq, int template, ListMapReply response) {
        // 更新至IP缓存并发送广播
        handleIpListResponse(true, response);
        // 以同一 seq 回包确认
        IdHolder ackRequest = new IdHolder();
        ackRequest.id = response.id;
        int cmd = client.ids.settings.ipConfig.getIpStackCmd();
        return new SharkPushResult<>(seq, cmd, ackRequest);
    }

    /**
     * 处理配置推送
     */
    private SharkPushResult<Long, Integer, PrileLia> handleConfigPush(long seq, int template, PushConfig config) {
        // Only positive intervals are accepted; the value updates both the in-memory field and the
        // persisted copy, then a report is queued through the handler and is still subject to the
        // interval check.
        if (config.reportInterval > 0) {
            reportIntervalSec = config.reportInterval;
            cache.setReportInterval(config.reportInterval);
        }
        // 触发上报 IP 栈状态
        reportIpStack("push_instr");
        return null;
    }

    /**
     * 处理 IP 列表响应，按回包中的网络类型写入缓存
     */
    private void handleIpListResponse(boolean isFromPush, PrileLia struct) {
        if (struct == null) {
            return;
        }
        if (!(struct instanceof ListMapReply)) {
            return;
        }
        ListMapReply response = (ListMapReply) struct;
        // 全为 0/空：无操作
        if (response.id == 0 && response.ttlSeconds == 0 && (response.ipv4List == null || response.ipv4List.size() == 0) && (response.ipv6List == null || response.ipv6List.size() == 0)) {
            return;
        }
        // Multiplying by 1000L widens to long so large TTLs do not overflow; e.g. ttlSeconds 600
        // gives an expiry ten minutes from now, shared by both entries.
        long expireAt = System.currentTimeMillis() + response.ttlSeconds * 1000L;
        List<String> ipsV4 = IpCacheEntry.parseIps(response.ipv4List, false);
        List<String> ipsV6 = IpCacheEntry.parseIps(response.ipv6List, false);

        IpCacheEntry entryV4 = new IpCacheEntry(expireAt, ipsV4, false);
        IpCacheEntry entryV6 = new IpCacheEntry(expireAt, ipsV6, false);

        int network = NetworkTypeUtil.getNetworkType();
        int networkType = response.networkType;
        // A reply for the network the device is on now goes under the current key; one tagged with
        // another network type goes under that type's key, usable once the device switches to it.
        // For type 1 the key takes the SSID seen at write time.
        if (networkType == network) {
            String cacheKey = getCacheKey();

            cache.put(cacheKey, entryV4.expireAt, entryV4.ips);
            cache.put(cacheKey + "_ipv6", entryV6.expireAt, entryV6.ips);
        } else {
            String cacheKey = buildCacheKey(networkType);
            cache.put(cacheKey, entryV4.expireAt, entryV4.ips);
            cache.put(cacheKey + "_ipv6", entryV6.expireAt, entryV6.ips);
        }

        // IP 更新广播
        if (isFromPush) {
            sendUpdateBroadcast(context);
        }
    }

    /**
     * 发送 IP 列表更新广播（显式 action + setPackage）。
     */
    private void sendUpdateBroadcast(Context ctx) {
        // The intent is limited to this app's package and to receivers holding the broadcast
        // permission; any throwable is swallowed so a failed broadcast never aborts cache
        // handling.
        try {
            Intent intent = new Intent("a.ip.l.p");
            intent.setPackage(ctx.getPackageName());
            intent.putExtra("sharkPkg", client.ids.settings.sharkPkg);
            intent.putExtra("instanceName", client.ids.settings.instanceName);
            ctx.sendBroadcast(intent, AppContext.getBroadcastPermission());
        } catch (Throwable e) {
        }
    }

    private void registerNetworkListener() {
        // Only the foreground event matters here; background does nothing.
        AppLifecycle.getInstance().registerCallback(new AppLifecycle.LifecycleCallback() {
            @Override
            public void onForeground() {
                resetState();
            }

            @Override
            public void onBackground() {
            }
        });
    }

    // ==================== 工具方法 ====================

    /**
     * 合并远端列表与静态列表。
     * 远端列表不足 2 个时静态列表追加到末尾，否则插在第一个远端地址之后。
     *
     * @param remoteList 远端 IP 列表
     * @param ipv6Only true 时使用 allow 列表，否则使用 white 列表
     * @return 合并后的 IP 列表
     */
    private List<String> mergeIpList(List<String> remoteList, boolean ipv6Only) {
        // Example with remote [r1, r2, r3] and parsed static [s1, s2]: result is [r1, s1, s2, r2,
        // r3]; with remote [r1] it is [r1, s1, s2]; with no remote entries it is the static list
        // alone. A present first remote address always stays in front.
        List<String> result = new ArrayList<>();

        if (remoteList != null && remoteList.size() > 0) {
            result.addAll(remoteList);
        }

        List<String> staticList = ipv6Only ? client.ids.getAllowList() : client.ids.getWhiteList();
        if (result.size() < 2) {
            result.addAll(IpCacheEntry.parseIps(staticList, true));
        } else {
            result.addAll(1, IpCacheEntry.parseIps(staticList, true));
        }

        return result;
    }

    /**
     * 获取缓存条目，过期时可选删除
     *
     * @param cacheKey 缓存键
     * @param autoDeleteOnExpire true 时过期自动删除，false 时保留
     * @return 缓存条目，过期或不存在返回 null
     */
    private IpCacheEntry getCachedAddress(String cacheKey, boolean autoDeleteOnExpire) {
        // With autoDeleteOnExpire an expired entry is overwritten with expiry 0 and a null list;
        // either way only a valid entry is returned.
        IpCacheEntry entry = cache.get(cacheKey);
        if (entry != null) {
            if (entry.isValid()) {
                return entry;
            }
            if (autoDeleteOnExpire) {
                cache.put(cacheKey, 0L, null);
            }
        }
        return null;
    }

    /**
     * 获取缓存键，按网络类型维度区分
     */
    private String getCacheKey() {
        return buildCacheKey(NetworkTypeUtil.getNetworkType());
    }

    /**
     * 构建缓存键：wifi 时带 SSID，否则带网络类型
     */
    private String buildCacheKey(int networkType) {
        // Concatenating with "" turns a null sharkPkg into "null" instead of throwing. Example:
        // sharkPkg "p", configId 7, type 2 gives "p_st7_apn_2"; type 1 gives "p_st7_wifi_" plus
        // the current SSID. The IPv6 entry uses the same key plus "_ipv6".
        String pkg = "" + client.ids.settings.sharkPkg;
        String prefix = pkg + "_st" + client.ids.settings.configId + "_";
        return prefix + (networkType == 1 ? "wifi_" + WifiUtil.getSsid() : "apn_" + networkType);
    }

    /**
     * 回到前台时重置状态
     */
    private void resetState() {
        // Clearing the flag lets the next detection follow configuration and the local stack
        // again.
        ipStackForced = false;
        retryCount = 0;
    }
}
