package app.sylatro;

import android.os.PowerManager;
import android.text.TextUtils;
import android.util.SparseIntArray;

import java.util.BitSet;
import java.util.Iterator;
import java.util.Map;

import adb.AppContext;
import adb.BaseOutlet;
import adb.ErrorCodes;

/**
 * Holds one RequestStat per key in a ContextInfo of capacity 200 until finishStatReport reports it
 * and removes it.
 */
public class RequestStatManager {
    private ContextInfo<Integer, RequestStat> statCache;
    private SparseIntArray pendingFlags;
    private BaseOutlet reporter;
    private SharkImpl config;
    private PowerManager powerManager;
    private SparseIntArray flagValues;

    public RequestStatManager(BaseOutlet rep, SharkImpl cfg) {
        this.statCache = new ContextInfo(200);
        this.pendingFlags = new SparseIntArray();
        this.reporter = null;
        this.config = null;
        this.powerManager = null;
        this.flagValues = new SparseIntArray();
        this.reporter = rep;
        this.config = cfg;

        try {
            // If this fails, powerManager stays null and every stat keeps screenOn false.
            this.powerManager = (PowerManager) AppContext.getContext().getSystemService("power");
        } catch (Throwable ignored) {
            ;
        }

        // Coming to the foreground marks every cached stat dirty. finishStatReport then remaps
        // category -50000 errors for those stats.
        AppLifecycle.getInstance().addListener(new AppLifecycle.ForegroundListener() {
            public void onForeground() {
                synchronized (RequestStatManager.this.statCache) {
                    if (RequestStatManager.this.statCache.size() <= 0) {
                        return;
                    }

                    Iterator iterator = RequestStatManager.this.statCache.getMap().entrySet().iterator();

                    while (iterator.hasNext()) {
                        Map.Entry<Integer, RequestStatManager.RequestStat> pair = (Map.Entry) iterator.next();
                        RequestStatManager.RequestStat stat = (RequestStatManager.RequestStat) pair.getValue();
                        stat.dirty = true;
                    }

                }
            }
        });
    }

    public void addStat(int flag, int statId, long startTime, String statName) {
        this.addStatWithFlags(flag, statId, startTime, statName, false, false);
    }

    public void addStatWithFlags(int flag, int statId, long startTime, String statName, boolean enableDebug, boolean local) {
        this.addStatFull(flag, statId, startTime, statName, enableDebug, local, (String) null);
    }

    /**
     * The stat is keyed by flag and replaces any earlier stat with that key. stat.local comes from
     * enableDebug, while local only decides pendingFlags tracking.
     */
    public void addStatFull(int flag, int statId, long startTime, String statName, boolean enableDebug, boolean local, String msg) {
        RequestStat stat = new RequestStat();
        stat.extraInfo = msg;
        stat.reportKey = statName;
        stat.startTime = startTime;
        stat.local = enableDebug;
        if (this.powerManager != null) {
            try {
                stat.screenOn = this.powerManager.isScreenOn();
            } catch (Throwable ignored) {
                ;
            }
        }

        synchronized (this.statCache) {
            //把RequestStat和flag  绑定在了一起。
            this.statCache.put(flag, stat);
        }

        if (local) {
            synchronized (this.pendingFlags) {
                // pendingFlags maps flag to statId. finishStatReport deletes by packetId and
                // hasPendingStats reads its size.
                this.pendingFlags.append(flag, statId);
            }
        }

    }

    /**
     * The lookup uses statId, and flag is not read. An unknown id is ignored.
     */
    public void setStatExtra(int flag, int statId, String msg) {
        RequestStat stat = null;
        synchronized (this.statCache) {
            stat = (RequestStat) this.statCache.get(statId);
        }

        if (stat != null) {
            stat.extraInfo = msg;
        }

    }

    /**
     * Records one item per packet, keyed by seqNo, with cmdId as actionId and code in the
     * bytesCount slot. With retryCount 2 and 3 packets, the detail is "2/3". With no retry, the
     * detail is null and the earlier detail is kept.
     */
    public void addReportPacket(String statName, int flag, SharkNetwork.PendingRequest request, int code, int retryCount) {
        if (request != null && request.items != null && request.items.size() > 0) {
            int packetCount = request.items.size();
            Iterator iterator = request.items.iterator();

            while (iterator.hasNext()) {
                PacketEntry packet = (PacketEntry) iterator.next();
                if (packet != null) {
                    String detail = null;
                    if (retryCount > 0) {
                        detail = String.format("%d/%d", retryCount, packetCount);
                    }

                    this.addReportItemFull(statName, packet.cmdId, packet.seqNo, packet, flag, code, detail);
                }
            }
        }

    }

    public void addReportItem(String statName, int actionId, int packetId, PacketEntry packet, int flag) {
        this.addReportItemFull(statName, actionId, packetId, packet, flag, 0, (String) null);
    }

    /**
     * Flags 41 and 33 count as sent and 52 as received, both forwarded to reporter. Any other flag
     * stores bytesCount in otherCode, which finishStatReport treats as the error.
     */
    public void addReportItemFull(String statName, int actionId, int packetId, PacketEntry packet, int flag, int bytesCount, String msg) {
        RequestStat stat = null;
        synchronized (this.statCache) {
            stat = (RequestStat) this.statCache.get(packetId);
        }

        if (stat != null) {
            stat.resultCode = actionId;
            stat.flagBits.set(flag, true);
            if (msg != null) {
                stat.detail = msg;
            }
            if (flag != 41 && flag != 33) {
                if (flag == 52) {
                    stat.recvCode = bytesCount;
                    if (this.reporter != null) {
                        this.reporter.onReceived(actionId, bytesCount);
                    }
                } else {
                    stat.otherCode = bytesCount;
                }
            } else {
                stat.sendCode = bytesCount;
                if (this.reporter != null) {
                    this.reporter.onSent(actionId, bytesCount);
                }
            }

            stat.updateTime = System.currentTimeMillis();
        }
    }

    public void addReportCode(String statName, int actionId, int packetId, int errorCode, int bytesCount) {
        this.addReportCodeFull(statName, actionId, packetId, errorCode, bytesCount, (String) null);
    }

    /**
     * Unlike addReportItemFull, only 41 counts as sent here, and reporter is not notified.
     */
    public void addReportCodeFull(String statName, int actionId, int packetId, int errorCode, int bytesCount, String msg) {
        RequestStat stat = null;
        synchronized (this.statCache) {
            stat = (RequestStat) this.statCache.get(packetId);
        }

        if (stat != null) {
            stat.resultCode = actionId;
            if (msg != null) {
                stat.extraDetail = msg;
            }

            stat.flagBits.set(errorCode, true);
            if (errorCode == 41) {
                stat.sendCode = bytesCount;
            } else if (errorCode == 52) {
                stat.recvCode = bytesCount;
            } else {
                stat.otherCode = bytesCount;
            }

            stat.updateTime = System.currentTimeMillis();
        }
    }

    public boolean finishStat(int packetId) {
        return this.finishStatReport(packetId, true);
    }

    /**
     * Returns whether bit 50 was set, or false when no stat exists. The stat is removed whether or
     * not it is reported.
     */
    public boolean finishStatReport(int packetId, boolean shouldReport) {
        RequestStat stat = null;
        synchronized (this.statCache) {
            stat = (RequestStat) this.statCache.get(packetId);
            if (stat != null) {
                this.statCache.remove(packetId);
            }
        }

        if (stat == null) {
            return false;
        }

        synchronized (this.pendingFlags) {
            this.pendingFlags.delete(packetId);
        }

        boolean isSent = stat.flagBits.get(50);
        stat.flagBits.get(51);
        boolean isTimeout = stat.flagBits.get(36);
        int errorCode = stat.otherCode;
        // Timeout (bit 36) overrides any error with -2700. For a dirty stat, if
        // getCategory(-50007) returns -50000, the result is -50007 + 50000 - 550000 = -550007.
        if (errorCode != 0) {
            if (isTimeout) {
                errorCode = -2700;
            } else {
                int errorBase = ErrorCodes.getCategory(errorCode);
                if (errorBase == -50000 && stat.dirty) {
                    errorCode = errorCode - errorBase - 550000;
                }
            }
        }

        // Stats created with enableDebug are never reported.
        if (this.reporter != null && !stat.local) {
            int rc = stat.resultCode;
            // Codes strictly between 10000 and 20000 are shifted down, for example 10123 becomes
            // 123.
            if (rc > 10000 && rc < 20000) {
                rc -= 10000;
            }

            // These codes are never reported. Successes are always reported, failures only when
            // shouldReport is true.
            if (rc != 999 && rc != 794 && rc != 797 && rc != 782) {
                if (errorCode == 0) {
                    if (!TextUtils.isEmpty(stat.extraInfo)) {
                        this.reporter.reportResultWithExtra(rc, stat.extraInfo, errorCode);
                    } else {
                        this.reporter.reportResult(rc, errorCode);
                    }
                } else if (shouldReport) {
                    if (!TextUtils.isEmpty(stat.extraInfo)) {
                        this.reporter.reportResultWithExtra(rc, stat.extraInfo, errorCode);
                    } else {
                        this.reporter.reportResult(rc, errorCode);
                    }
                }
            }
        }

        return isSent;
    }

    public void removeFlag(byte flag) {
        synchronized (this.flagValues) {
            this.flagValues.delete(flag);
        }
    }

    public void setFlag(byte flag, int packetId) {
        synchronized (this.flagValues) {
            // append acts like put when the key is not the largest, so an existing flag is
            // overwritten. getFlag returns -1 for an absent flag.
            this.flagValues.append(flag, packetId);
        }
    }

    public int getFlag(byte flag) {
        synchronized (this.flagValues) {
            return this.flagValues.get(flag, -1);
        }
    }

    public boolean hasPendingStats() {
        synchronized (this.pendingFlags) {
            return this.pendingFlags.size() > 0;
        }
    }

    private static class RequestStat {
        public BitSet flagBits;
        public int resultCode;
        public String extraInfo;
        public String reportKey;
        public boolean screenOn;
        public boolean dirty;
        public long startTime;
        public int sendCode;
        public int recvCode;
        public int otherCode;
        public long createTime;
        public long updateTime;
        public String detail;
        public String extraDetail;
        public boolean local;
        public boolean reported;

        private RequestStat() {
            this.flagBits = new BitSet();
            this.resultCode = 0;
            this.extraInfo = "";
            this.reportKey = "";
            this.screenOn = false;
            this.dirty = false;
            this.startTime = 0L;
            this.sendCode = 0;
            this.recvCode = 0;
            this.otherCode = 0;
            this.createTime = System.currentTimeMillis();
            this.updateTime = System.currentTimeMillis();
            this.detail = "";
            this.extraDetail = "";
            this.local = false;
            this.reported = false;
        }
    }
}
