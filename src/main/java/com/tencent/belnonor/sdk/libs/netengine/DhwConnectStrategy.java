/*
 * Builds the ordered list of access-server addresses that a connection attempt walks through, plus
 * the connect timeout to use. beginConnect first tries the AccServerConfig entry list. Only if
 * that queues nothing does it fall back to ConfigFacade hosts and ports, ordered by carrier type.
 * getAddr then hands out one address per call until the queue is empty, finishConnect clears the
 * queue and the host fields, and saveFileServerAddr writes an address back through
 * AccServerConfig.
 */
package com.tencent.belnonor.sdk.libs.netengine;

import android.text.TextUtils;

import com.tencent.belnonor.sdk.accesslayer.netadapter.interfaces.IConnectStrategy;
import com.tencent.belnonor.sdk.sync.datasync.dhw.AccEntry;
import com.tencent.belnonor.sdk.sync.datasync.dhw.AccServerConfig;
import com.tencent.belnonor.sdk.utils.NetworkTypeUtil;
import com.tencent.wscl.wslib.platform.FileLog;

import app.device.ConfigFacade;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class DhwConnectStrategy implements IConnectStrategy {

    private String primaryHost = null;

    private String secondaryHost = null;

    private String tertiaryHost = null;

    private int primaryPort = 0;

    private int secondaryPort = 0;

    /**
     * Connect timeout handed on to NetRequest. beginConnect restores it to 15, and the config's
     * limit replaces it whenever the config entry list is non-null.
     */
    private int connectTime = 15;

    /**
     * Addresses in try order. beginConnect appends entries; getAddr and resetState remove them.
     * Calling beginConnect twice without finishConnect therefore queues the list twice.
     */
    private final Queue<AccEntry> addrQueue = new LinkedList<AccEntry>();

    DhwConnectStrategy() {
        resetState();
    }

    @Override
    public void beginConnect() {
        // Resetting first means that, when the config has no entry list, the timeout is 15 rather
        // than a limit left over from an earlier read.
        setConnectTime(15);
        if (!initSrvListFromConfig2()) {
            initDefaultSrvList();
        }
        printSrvList(addrQueue);
    }

    /**
     * Queues each non-null config entry whose "host:port" key has no non-null value in the
     * config's entry map; entries that have such a value are only logged. Returns true only if at
     * least one entry was queued. The connect time is still taken from the config whenever the
     * list is non-null, even if nothing was queued.
     */
    private boolean initSrvListFromConfig2() {
        FileLog.logInfo("DhwConnectStrategy", "initSrvListFromConfig");
        final AccServerConfig msdkCfg = new AccServerConfig();
        msdkCfg.load();
        List<AccEntry> list = msdkCfg.getEntries();
        if (list == null) {
            return false;
        }
        Map map = msdkCfg.getEntryMap();

        boolean flag = false;
        for (AccEntry accBean : list) {
            if (accBean == null) {
                continue;
            }
            String key = accBean.host + ":" + accBean.port;
            if(map.get(key) != null){
                FileLog.logError("DhwConnectStrategy", "initSrvListFromConfig() fail addr = " + accBean.host + " port = " + accBean.port);
            }else {
                FileLog.logInfo("DhwConnectStrategy", "initSrvListFromConfig() addr = " + accBean.host + " port = " + accBean.port);
                addrQueue.add(accBean);
                flag = true;
            }
        }
        final int connectTime = configConnectTime(msdkCfg);
        setConnectTime(connectTime);
        FileLog.logInfo("DhwConnectStrategy", "initSrvListFromConfig conntime:" + connectTime);
        return flag;
    }

    /**
     * Picks one of three configured limits by network type: type 2 uses the first limit, type 3
     * the second, and type 1 or any other value the third. A null config gives the default of 15.
     */
    private int configConnectTime(final AccServerConfig msdkCfg) {
        if (msdkCfg == null) {
            return 15;
        }
        int ret;
        final int connectionType = NetworkTypeUtil.getNetworkType();
        switch (connectionType) {
            case 1:
                ret = msdkCfg.getThirdLimit();
                break;
            case 2:
                ret = msdkCfg.getFirstLimit();
                break;
            case 3:
                ret = msdkCfg.getSecondLimit();
                break;
            default:
                ret = msdkCfg.getThirdLimit();
                break;
        }
        return ret;
    }


    @Override
    public void finishConnect() {
        resetState();
    }

    /**
     * Runs from the constructor and from finishConnect, clearing the hosts, ports and queue so the
     * next beginConnect starts from an empty list.
     */
    private void resetState() {
        primaryHost = null;
        secondaryHost = null;
        tertiaryHost = null;
        primaryPort = 0;
        secondaryPort = 0;
        if (addrQueue != null) {
            addrQueue.clear();
        }
    }


    /**
     * Each non-empty host adds two entries, port1 then port2, and hosts are queued primary,
     * secondary, tertiary, so there are at most six addresses. A null or empty host adds nothing.
     */
    private void enqueueAddrs(String primaryHost, String secondaryHost,
                              String tertiaryHost, int port1, int port2) {
        if (!TextUtils.isEmpty(primaryHost)) {
            AccEntry bean = new AccEntry(primaryHost, port1);
            addrQueue.offer(bean);
            bean = new AccEntry(primaryHost, port2);
            addrQueue.offer(bean);
        }
        if (!TextUtils.isEmpty(secondaryHost)) {
            AccEntry bean = new AccEntry(secondaryHost, port1);
            addrQueue.offer(bean);
            bean = new AccEntry(secondaryHost, port2);
            addrQueue.offer(bean);
        }
        if (!TextUtils.isEmpty(tertiaryHost)) {
            AccEntry bean = new AccEntry(tertiaryHost, port1);
            addrQueue.offer(bean);
            bean = new AccEntry(tertiaryHost, port2);
            addrQueue.offer(bean);
        }
    }

    /**
     * Returns null once the queue is empty; DhwNetAdapter takes that to mean every address has
     * been tried.
     */
    @Override
    public AccEntry getAddr() {
        return addrQueue.poll();
    }

    private boolean isSpecialMode() {
        if (ConfigFacade.isServerReachable()) {
            return true;
        }
        return false;
    }

    /**
     * Port order depends on the carrier: type 0 tries getServerPort before getServerPortSecure,
     * and any other type the reverse. When isSpecialMode holds, only the fourth server IP is used;
     * otherwise the carrier rotates the first three IPs. Example: carrier 2 outside special mode
     * queues the third IP on the secure then the plain port, then the first IP, then the second
     * IP, giving six entries if none is empty.
     */
    private void initDefaultSrvList() {
        FileLog.logInfo("DhwConnectStrategy", "initDefaultSrvList");
        final int type = NetEngineProvider.getInstance().getCarrierType();
        if (type == 0) {
            primaryPort = ConfigFacade.getServerPort();
            secondaryPort = ConfigFacade.getServerPortSecure();
        } else {
            primaryPort = ConfigFacade.getServerPortSecure();
            secondaryPort = ConfigFacade.getServerPort();
        }
        if (isSpecialMode()) {
            primaryHost = ConfigFacade.getFourthServerIp();
            secondaryHost = null;
            tertiaryHost = null;
        } else {
            switch (type) {
                case 1:
                    primaryHost = ConfigFacade.getFirstServerIp();
                    secondaryHost = ConfigFacade.getSecondServerIp();
                    tertiaryHost = ConfigFacade.getThirdServerIp();
                    break;
                case 2:
                    primaryHost = ConfigFacade.getThirdServerIp();
                    secondaryHost = ConfigFacade.getFirstServerIp();
                    tertiaryHost = ConfigFacade.getSecondServerIp();
                    break;
                case 3:
                    primaryHost = ConfigFacade.getSecondServerIp();
                    secondaryHost = ConfigFacade.getFirstServerIp();
                    tertiaryHost = ConfigFacade.getThirdServerIp();
                    break;
                default:
                    primaryHost = ConfigFacade.getFirstServerIp();
                    secondaryHost = ConfigFacade.getSecondServerIp();
                    tertiaryHost = ConfigFacade.getThirdServerIp();
                    break;
            }
        }
        enqueueAddrs(primaryHost, secondaryHost, tertiaryHost, primaryPort, secondaryPort);
    }

    private void printSrvList(Queue<AccEntry> queue) {
        if (queue != null && queue.size() > 0) {
            for (AccEntry accEntry : queue) {
                if (accEntry == null) {
                    continue;
                }
                FileLog.logInfo("DhwConnectStrategy", "printSrvList addr:" + accEntry.host + " port:" + accEntry.port);
            }
        } else {
            FileLog.logInfo("DhwConnectStrategy", "srv list empty");
        }
    }

    @Override
    public int getConnectTime() {
        return connectTime;
    }

    private void setConnectTime(int time) {
        connectTime = time;
    }

    /**
     * A null address or a null host is ignored. Otherwise the address is added through
     * addEntryToList on a freshly loaded config.
     */
    @Override
    public void saveFileServerAddr(AccEntry bean) {
        FileLog.logInfo("DhwConnectStrategy", "saveFileServerAddr() addr = " + (bean == null ? "null" : bean.host + ":" + bean.port));
        if (bean == null || bean.host == null) {
            return;
        }
        final AccServerConfig msdkCfg = new AccServerConfig();
        msdkCfg.load();
        msdkCfg.addEntryToList(bean);
    }

}
