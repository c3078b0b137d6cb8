/*
 * Builds an ordered queue of server addresses for one connection attempt and hands them out one at
 * a time. beginConnect first tries the servers stored in AccServerConfig, skipping any whose
 * "host:port" key appears in the config's server map, and takes a connect time from the config by
 * network type. Only when no config entry survives does it fall back to a built-in host list,
 * whose host order and port preference depend on the engine's net type. getAddr drains the queue,
 * finishConnect clears it, and saveFileServerAddr passes an address to the config's
 * addServerAndSave, so beginConnect must run before getAddr returns anything.
 */
package com.tencent.qqpim.sdk.libs.netengine;

import android.text.TextUtils;

import com.tencent.qqpim.sdk.accesslayer.netadapter.interfaces.IConnectStrategy;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.sync.datasync.dhw.AccServerConfig;
import com.tencent.qqpim.sdk.sync.datasync.dhw.ServerAddress;
import com.tencent.qqpim.sdk.util.NetworkUtil;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/***
 * 
 * 传输文件地址，端口策略
 *
 */
public class DhwConnectStrategy implements IConnectStrategy {
    private String primaryAddr = null;
    private String secondaryAddr = null;
    private String tertiaryAddr = null;
    private int primaryPort = 0;
    private int secondaryPort = 0;
    /**
     * Seconds allowed per connect attempt; it stays 15 until initSrvListFromConfig2 replaces it
     * with a config value.
     */
    private int connectTime = 15;
    /**
     * Each getAddr call removes the head, so addresses come out in the order they were added and
     * the queue is consumed as the adapter retries.
     */
    private final Queue<ServerAddress> srvQueue = new LinkedList<ServerAddress>();
    private Map<String, ServerAddress> failedAddrs = new HashMap<String, ServerAddress>();

    public DhwConnectStrategy() {
        resetState();
    }

    @Override
    public void beginConnect() {
        // 初始化连接超时时间
        setConnectTime(15);
        // The built-in list is used only when the config yielded no usable entry; a config whose
        // every server is in the server map counts the same as no config.
        if (!initSrvListFromConfig2()) {
            initDefaultSrvList();
        }
        printSrvList(srvQueue);
    }

    /***
     * 从配置中获取连接地址
     */
    private boolean initSrvListFromConfig2() {
        boolean bret = false;
        AccServerConfig config = null;
        Logger.d("DhwConnectStrategy", "initSrvListFromConfig");
        config = new AccServerConfig();
        config.load();
        // A null list returns false without touching the connect time, so the 15 set in
        // beginConnect remains.
        List<ServerAddress> srvlist = config.getServers();
        if (null != srvlist) {
            bret = false;
            Map failmap = config.getServerMap();
            for (ServerAddress srvaddr : srvlist) {
                if (srvaddr != null) {
                    // Lookup key is host, a colon, then port, e.g. host "h" and port 8080 give
                    // "h:8080"; a hit skips the entry and it does not count toward a true result.
                    Object addrfound = failmap.get(srvaddr.host + ":" + srvaddr.port);
                    if (addrfound != null) {
                        Logger.e("DhwConnectStrategy", "initSrvListFromConfig() fail addr = " + srvaddr.host + " port = " + srvaddr.port);
                    } else {
                        Logger.i("DhwConnectStrategy", "initSrvListFromConfig() addr = " + srvaddr.host + " port = " + srvaddr.port);
                        bret = true;
                        srvQueue.add(srvaddr);
                    }
                }
            }
            // The connect time is taken from the config whenever the list is non-null, even if
            // every entry was skipped and the built-in list ends up being used.
            int conntime = getConfigConnectTime(config);
            setConnectTime(conntime);
            Logger.d("DhwConnectStrategy", "initSrvListFromConfig conntime:" + conntime);
        } else {
            bret = false;
        }
        return bret;
    }

    /***
     * 从配置中获取连接时间
     */
    private int getConfigConnectTime(AccServerConfig config) {
        // Network type 2 picks the first limit, 3 the second, and 1 or any other value the third;
        // 15 is returned only when config is null.
        int time = 15;
        if (config != null) {
            int networktype = NetworkUtil.getNetworkType();
            switch (networktype) {
                case 1:
                    time = config.getThirdLimit();
                    break;
                case 2:
                    time = config.getFirstLimit();
                    break;
                case 3:
                    time = config.getSecondLimit();
                    break;
                default:
                    time = config.getThirdLimit();
                    break;
            }
        }
        return time;
    }

    @Override
    public void finishConnect() {
        resetState();

    }

    /***
     * 重置状态
     */
    private void resetState() {
        // Clears hosts, ports and the queue but leaves connectTime as it was, so the next
        // beginConnect must set it again.
        primaryAddr = null;
        secondaryAddr = null;
        tertiaryAddr = null;
        primaryPort = 0;
        secondaryPort = 0;
        if (srvQueue != null) {
            srvQueue.clear();
        }
    }

    /***
     * 连接地址和端口入队
     */
    private void enqueueAddrs(String primaryAddr, String secondaryAddr, String tertiaryAddr, int primaryPort, int secondaryPort) {
        // Each non-empty host adds two entries, primaryPort first then secondaryPort, hosts taken
        // in primary, secondary, tertiary order; three hosts give six entries, the fixed-server
        // case gives two.
        if (!TextUtils.isEmpty(primaryAddr)) {
            ServerAddress srvaddr1 = new ServerAddress(primaryAddr, primaryPort);
            srvQueue.offer(srvaddr1);
            ServerAddress srvaddr2 = new ServerAddress(primaryAddr, secondaryPort);
            srvQueue.offer(srvaddr2);
        }
        if (!TextUtils.isEmpty(secondaryAddr)) {
            ServerAddress srvaddr1 = new ServerAddress(secondaryAddr, primaryPort);
            srvQueue.offer(srvaddr1);
            ServerAddress srvaddr2 = new ServerAddress(secondaryAddr, secondaryPort);
            srvQueue.offer(srvaddr2);
        }
        if (!TextUtils.isEmpty(tertiaryAddr)) {
            ServerAddress srvaddr1 = new ServerAddress(tertiaryAddr, primaryPort);
            srvQueue.offer(srvaddr1);
            ServerAddress srvaddr2 = new ServerAddress(tertiaryAddr, secondaryPort);
            srvQueue.offer(srvaddr2);
        }
    }

    /***
     * 获取下一个地址
     */
    @Override
    public ServerAddress getAddr() {
        // Returns null once the queue is empty, which the adapter treats as every address having
        // been tried.
        return srvQueue.poll();
    }

    /***
     * 固定连接地址开关
     */
    private boolean isFixedServerEnabled() {
        boolean bret = PreferenceStore.getInstance().isFixedServerEnabled();
        return bret;
    }

    /***
     * 初始化默认连接地址
     */
    private void initDefaultSrvList() {
        Logger.d("DhwConnectStrategy", "initDefaultSrvList");
        // Net type 0 tries port 8080 before 14000 on each host; every other value tries 14000
        // first.
        int nettype = NetManagerProvider.getInstance().getNetType();
        if (nettype == 0) {
            primaryPort = 8080;
            secondaryPort = 14000;
        } else {
            primaryPort = 14000;
            secondaryPort = 8080;
        }
        boolean isfixed = isFixedServerEnabled();
        // With the fixed-server preference on, a single host is queued whatever the net type.
        if (isfixed) {
            primaryAddr = "203.0.113.1";
            secondaryAddr = null;
            tertiaryAddr = null;
        } else {
            // Net types 1, 2 and 3 each put a different host first; any other value uses the same
            // order as type 1.
            switch (nettype) {
                case 1:
                    primaryAddr = "203.0.113.2";
                    secondaryAddr = "203.0.113.3";
                    tertiaryAddr = "203.0.113.4";
                    break;
                case 2:
                    primaryAddr = "203.0.113.4";
                    secondaryAddr = "203.0.113.2";
                    tertiaryAddr = "203.0.113.3";
                    break;
                case 3:
                    primaryAddr = "203.0.113.3";
                    secondaryAddr = "203.0.113.2";
                    tertiaryAddr = "203.0.113.4";
                    break;
                default:
                    primaryAddr = "203.0.113.2";
                    secondaryAddr = "203.0.113.3";
                    tertiaryAddr = "203.0.113.4";
                    break;
            }
        }
        enqueueAddrs(primaryAddr, secondaryAddr, tertiaryAddr, primaryPort, secondaryPort);
    }

    /***
     * 打印地址
     */
    private void printSrvList(Queue<ServerAddress> srvQueue) {
        if (srvQueue == null || srvQueue.size() < 0) {
            Logger.d("DhwConnectStrategy", "srv list empty");
            return;
        } else {
            // Iterating logs every non-null entry without removing it, so the queue is still
            // complete for getAddr afterwards.
            for (ServerAddress srvaddr : srvQueue) {
                if (srvaddr != null) {
                    Logger.d("DhwConnectStrategy", "printSrvList addr:" + srvaddr.host + " port:" + srvaddr.port);
                }
            }
        }
    }

    /***
     * 连接时间
     */
    @Override
    public int getConnectTime() {
        return this.connectTime;
    }

    /***
     * 设置连接时间
     */
    private void setConnectTime(int sec) {
        this.connectTime = sec;
    }

    /***
     * 保存地址
     */
    @Override
    public void saveFileServerAddr(ServerAddress server) {
        // A null server is logged as "null"; a server with a null host is logged but not saved.
        // The config is loaded fresh on each call before the address is added.
        Logger.i("DhwConnectStrategy", "saveFileServerAddr() addr = " + ((server == null) ? ("null") : (server.host + ":" + server.port)));
        if (server != null && server.host != null) {
            AccServerConfig config = null;
            config = new AccServerConfig();
            config.load();
            config.addServerAndSave(server);
        }
    }
}
