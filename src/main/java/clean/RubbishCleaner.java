/*
 * Keeps one shared scan-and-clean session over a CleanManager taken from ManagerProvider and
 * passes its callbacks on to CleanListener objects. Callers go through addScanListener, stopScan,
 * startClean and stopClean. Each of these checks the current CleanState under stateLock and then
 * either starts or cancels manager work, or answers at once from cached results. ScanCallback and
 * CleanCallback move the state forward and cache the found entities and the RubbishHolder, so a
 * scan listener that joins late gets a finished scan replayed. Each purpose list of listeners is
 * cleared when its operation ends, so one registration gets one outcome.
 */
package clean;

import android.text.format.DateUtils;
import android.util.Log;

import com.tencent.wscl.wslib.platform.FileLog;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.AppContext;
import network.NetworkChecker;
import manager.ManagerProvider;
import prefs.SharedPrefsSettings;
import tmsdkforclean.fg.module.cleanV2.CleanManager;
import tmsdkforclean.fg.module.cleanV2.ICleanTaskCallBack;
import tmsdkforclean.fg.module.cleanV2.IScanTaskCallBack;
import tmsdkforclean.fg.module.cleanV2.IUpdateCallBack;
import tmsdkforclean.fg.module.cleanV2.RubbishEntity;
import tmsdkforclean.fg.module.cleanV2.RubbishHolder;

public class RubbishCleaner {

    private static final String TAG = "a";
    /**
     * Set once by getInstance; volatile so the unlocked read in getInstance sees a fully built
     * instance.
     */
    private static volatile RubbishCleaner instance;
    /**
     * Handed to every cleanRubbish call; its methods carry the CLEANINIG state to its end.
     */
    private CleanCallback cleanCallback = new CleanCallback();
    private CleanManager cleanManager;
    /**
     * Created in the constructor and passed to each easyScan call, so every scan reports into the
     * same cache fields.
     */
    private IScanTaskCallBack scanCallback;
    /**
     * Each listener list has its own lock object, held by the add, remove, clear and notify steps.
     * allListeners gets every notification of every kind, after the purpose list, skipping
     * listeners already called.
     */
    private final Object allListenersLock = new Object();
    private List<CleanListener> allListeners = Collections
            .synchronizedList(new ArrayList<>());
    private final Object scanListenersLock = new Object();
    /**
     * Callers waiting on the current scan; emptied when a scan finishes, errs or is refused, but
     * not when it is cancelled.
     */
    private List<CleanListener> scanListeners = Collections
            .synchronizedList(new ArrayList<>());
    private final Object stopScanListenersLock = new Object();
    /**
     * Callers of stopScan waiting for the scan to stop; they are told through onScanReset and then
     * dropped.
     */
    private List<CleanListener> stopScanListeners = Collections
            .synchronizedList(new ArrayList<>());
    private final Object cleanListenersLock = new Object();
    /**
     * Callers of startClean waiting for the outcome of the clean.
     */
    private List<CleanListener> cleanListeners = Collections
            .synchronizedList(new ArrayList<>());
    /**
     * Fixed set of paths filled in the constructor and passed with every easyScan call.
     */
    private Set<String> whitelistPaths = new HashSet<>();
    private final Object rubbishEntitiesLock = new Object();
    /**
     * Every entity reported during the current scan, kept so addScanListener can replay them after
     * SCAN_FINISH. Cleared when a scan starts, when a clean finishes and on an app-list change.
     */
    private List<RubbishEntity> rubbishEntities = new ArrayList<>();
    private final Object holderLock = new Object();
    /**
     * Result of the last finished scan and the input of cleanRubbish; null before a scan finishes
     * and after a clean finishes.
     */
    private RubbishHolder rubbishHolder;
    private final Object stateLock = new Object();

    /**
     * DEFAULT goes to SCANING when easyScan accepts, SCANING to SCAN_FINISH on onScanFinished,
     * SCAN_FINISH to CLEANINIG when cleanRubbish accepts, and CLEANINIG to CLEAN_FINISH on
     * onCleanFinished. A scan cancel or error, a clean cancel and stopClean return to DEFAULT; a
     * clean error returns to SCAN_FINISH.
     */
    enum CleanState {
        DEFAULT, SCANING, SCAN_FINISH, CLEANINIG, CLEAN_FINISH
    }

    /**
     * Read and written only under stateLock.
     */
    private CleanState state = CleanState.DEFAULT;
    /**
     * Holds the scan start time in milliseconds until onScanFinished, which overwrites it with the
     * elapsed time for the log summary.
     */
    private long scanStartTime;
    /**
     * Passed to updateRule; records the time of each finished rule update.
     */
    UpdateCallback updateCallback = new UpdateCallback();

    private RubbishCleaner() {
        whitelistPaths.add("/belnonor");
        whitelistPaths.add("/tencent/MicroMsg");
        whitelistPaths.add("/Android/data/com.tencent.mm");
        whitelistPaths.add("tencent/MicroMsg");
        whitelistPaths.add("Android/data/com.tencent.mm");
        // Every scan, cancel, clean and rule update goes through this one manager.
        cleanManager = ManagerProvider.get(CleanManager.class);
        scanCallback = new ScanCallback();
    }

    /**
     * Double-checked locking: the unlocked null test skips the lock once the instance exists, and
     * the second test under the class lock keeps two racing threads from both constructing it.
     */
    public static RubbishCleaner getInstance() {
        if (instance == null) {
            synchronized (RubbishCleaner.class) {
                if (instance == null) {
                    instance = new RubbishCleaner();
                }
            }
        }
        return instance;
    }

    /**
     * A listener that had asked to stop is taken off the stop list, so it gets scan results
     * instead of a stop notice. A null listener still runs the state switch, so it can start a
     * scan with no caller of its own.
     */
    public void addScanListener(CleanListener listener) {
        if (listener != null) {
            synchronized (scanListenersLock) {
                if (!scanListeners.contains(listener)) {
                    scanListeners.add(listener);
                }
            }
            synchronized (stopScanListenersLock) {
                stopScanListeners.remove(listener);
            }
        }
        // The whole switch runs under stateLock, so a callback cannot change the state between the
        // check and the action.
        synchronized (stateLock) {
            switch (state) {
                case DEFAULT:
                    // Recorded before easyScan so the elapsed time covers the whole scan.
                    scanStartTime = System.currentTimeMillis();
                    synchronized (rubbishEntitiesLock) {
                        // Entities from an earlier scan must go before new onRubbishFound calls
                        // add to the list.
                        rubbishEntities.clear();
                    }
                    // State moves to SCANING only when the manager accepts the scan. On refusal
                    // the listeners get onScanReset and are dropped, and the state stays DEFAULT,
                    // so the next call tries again.
                    if (cleanManager.easyScan(scanCallback, whitelistPaths)) {
                        FileLog.logInfo(TAG, "startScan start");
                        state = CleanState.SCANING;
                    } else {
                        FileLog.logInfo(TAG, "startScan end");
                        notifyScanReset();
                        clearScanListeners();
                    }
                    break;
                // A scan is already running, so the listener just waits for the live callbacks.
                case SCANING:

                    break;
                // Replays the finished scan to the waiting listeners: every cached entity, then
                // the suggested size and the holder, or size 0 when the holder is null.
                case SCAN_FINISH:
                    synchronized (rubbishEntitiesLock) {
                        for (RubbishEntity entity : rubbishEntities) {
                            notifyRubbishFound(entity);
                        }
                    }
                    synchronized (holderLock) {
                        if (rubbishHolder != null) {
                            notifySuggestedSize(rubbishHolder.getSuggetRubbishFileSize());
                            notifyScanFinished(rubbishHolder);
                        } else {
                            notifySuggestedSize(0);
                        }
                    }
                    clearScanListeners();
                    break;
                case CLEANINIG:
                    //清理过程中，停止掉扫描过程
                    notifyScanReset();
                    clearScanListeners();
                    break;
                // After a clean the cache is empty, so listeners get size 0 and no scan starts
                // while the state stays CLEAN_FINISH; setAppListChanged is the shown way back to
                // DEFAULT.
                case CLEAN_FINISH:
                    notifySuggestedSize(0);
                    clearScanListeners();
                    break;
            }
        }
    }

    /**
     * Moves the listener from the scan list to the stop list, then answers by state. In every
     * state except SCANING the stop is reported at once through onScanReset to the stop listeners,
     * which are then dropped.
     */
    public void stopScan(CleanListener listener) {
        FileLog.logInfo(TAG, "stopScan");
        if (listener != null) {
            synchronized (stopScanListenersLock) {
                if (!stopScanListeners.contains(listener)) {
                    stopScanListeners.add(listener);
                }
            }
            synchronized (scanListenersLock) {
                scanListeners.remove(listener);
            }
        }
        synchronized (stateLock) {
            switch (state) {
                case DEFAULT:
                    notifyStopScan();
                    clearStopListeners();
                    break;
                case SCANING:
                    // The scan is cancelled only when no other scan listener still wants it;
                    // otherwise it keeps running for them and this caller is answered at once.
                    // When cancelScan is accepted, the answer comes later through
                    // ScanCallback.onScanCanceled.
                    if (isNoListeners(listener)) {
                        if (cleanManager.cancelScan(1)) {
                            FileLog.logInfo(TAG, "stopScan start");
                        } else {
                            notifyStopScan();
                            clearStopListeners();
                        }
                    } else {
                        notifyStopScan();
                        clearStopListeners();
                    }
                    break;
                case SCAN_FINISH:
                    notifyStopScan();
                    clearStopListeners();
                    break;
                case CLEANINIG:
                    notifyStopScan();
                    clearStopListeners();
                    break;
                case CLEAN_FINISH:
                    notifyStopScan();
                    clearStopListeners();
                    break;
            }
        }
    }

    // True when no other scan listener than the given one is left.
    private boolean isNoListeners(CleanListener listener) {
        synchronized (scanListenersLock) {
            if (scanListeners.size() == 0) {
                return true;
            } else if (scanListeners.size() == 1 && scanListeners.get(0) == listener) {
                return true;
            }
            return false;
        }
    }

    /**
     * Withdraws a clean listener. During CLEANINIG it also cancels the clean when no other clean
     * listener is left, and sets DEFAULT whether or not cancelClean is accepted. The withdrawing
     * listener gets no callback here, and in other states only the removal happens.
     */
    public void stopClean(CleanListener listener) {
        FileLog.logInfo(TAG, "stopClean");
        if (listener != null) {
            synchronized (cleanListenersLock) {
                cleanListeners.remove(listener);
            }
        }
        synchronized (stateLock) {
            switch (state) {
                case CLEANINIG:
                    if (isNoCleanListeners(listener)) {
                        if (cleanManager.cancelClean()) {
                            FileLog.logInfo(TAG, "stopScan start");
                            state = CleanState.DEFAULT;
                        } else {
                            state = CleanState.DEFAULT;
                        }
                    }
                    break;
            }
        }
    }

    // True when no other clean listener than the given one is left.
    private boolean isNoCleanListeners(CleanListener listener) {
        synchronized (cleanListenersLock) {
            if (cleanListeners.size() == 0) {
                return true;
            } else if (cleanListeners.size() == 1 && cleanListeners.get(0) == listener) {
                return true;
            }
            return false;
        }
    }

    /**
     * Before a scan has finished, the clean is refused with onCleanCanceled. After SCAN_FINISH the
     * cached holder goes to cleanRubbish and the outcome arrives through CleanCallback. After
     * CLEAN_FINISH the caller is told at once that the clean is finished.
     */
    public void startClean(CleanListener listener) {
        if (listener != null) {
            synchronized (cleanListenersLock) {
                if (!cleanListeners.contains(listener)) {
                    cleanListeners.add(listener);
                }
            }
        }
        synchronized (stateLock) {
            switch (state) {
                case DEFAULT:
                    notifyCleanCanceled();
                    clearCleanListeners();
                    break;
                case SCANING:
                    notifyCleanCanceled();
                    clearCleanListeners();
                    break;
                case SCAN_FINISH:
                    synchronized (holderLock) {
                        // With a null holder nothing is called, and the listener stays registered
                        // until a later clean outcome clears the list.
                        if (rubbishHolder != null) {
                            if (cleanManager.cleanRubbish(rubbishHolder, cleanCallback)) {
                                FileLog.logInfo(TAG, "开始清理");
                                state = CleanState.CLEANINIG;
                            } else {
                                notifyCleanCanceled();
                                clearCleanListeners();
                            }
                        }
                    }
                    break;
                // A clean is already running, so the listener waits for its outcome.
                case CLEANINIG:

                    break;
                case CLEAN_FINISH:
                    notifyCleanFinished();
                    clearCleanListeners();
                    break;
            }
        }
    }

    /**
     * True between a scan that finished with a holder and the next clean finish or app-list
     * change.
     */
    public boolean hasRubbish() {
        return rubbishHolder != null;
    }

    /**
     * Installing or removing an app makes a finished scan (or clean) stale: its cached results are
     * dropped and the state goes back to DEFAULT, so the next addScanListener scans again. A
     * running scan or clean is left alone.
     */
    public void setAppListChanged(boolean changed) {
        if (!changed) {
            return;
        }
        synchronized (stateLock) {
            if (state == CleanState.SCAN_FINISH || state == CleanState.CLEAN_FINISH) {
                synchronized (holderLock) {
                    rubbishHolder = null;
                }
                synchronized (rubbishEntitiesLock) {
                    rubbishEntities.clear();
                }
                state = CleanState.DEFAULT;
            }
        }
    }

    /**
     * Asks the manager for new rules when NetworkChecker reports the network available and either
     * wifiChanged is true or more than a day has passed since the stored time. The stored time
     * defaults to 0, so the first such call always updates; UpdateCallback.updateEnd stores the
     * new time.
     */
    public void updateCleanRule(boolean wifiChanged) {
        long lastTime = SharedPrefsSettings.getInstance().getLong("LAST_TIME_UPDATE_CLEAN_RULE", 0);
        if (NetworkChecker.isNetworkAvailable(AppContext.context)) {
            if (wifiChanged || System.currentTimeMillis() - lastTime > DateUtils.DAY_IN_MILLIS) {
                cleanManager.updateRule(updateCallback, -1);
            }
        }
    }

    // Formats a byte count as K, M, G or T; negative counts give "0KB".
    public String formatSize(long bytes, boolean isUnit) {
        // The loop multiplies size by 1024 until bytes / size is 0, so index counts whole 1024
        // steps: 0 below 1024 bytes, then 1 to 4 for K, M, G and T. For 5,000,000 bytes, 4882 and
        // 4 are above 0 and the next quotient of 0 stops the loop at index 2; that gives 4.768 M,
        // which formatDecimal truncates to 4.7M.
        long size = 1024;
        boolean isMinus = false;
        if (bytes < 0) {
            bytes *= -1L;
            isMinus = true;
        }
        String result = null;
        int index = 0;
        while (bytes / size > 0) {
            size *= 1024;
            index++;
        }
        switch (index) {
            // Anything below 1024 bytes, including 0, prints as 0K.
            case 0:
                result = "0K";
                break;
            case 1:
                // From 1000 K upward the value switches to M so it keeps at most three integer
                // digits. The K value comes from integer division and has no fraction: 500,000
                // bytes gives 488K.
                if (bytes / (1024) < 1000) {
                    result = formatDecimal(bytes / 1024, 1) + "K";
                } else {
                    result = formatDecimal(bytes * 1.0d / (1024 * 1024), 1) + "M";
                }
                break;
            case 2:
                double mValue = bytes * 1.0d / (1024 * 1024);
                if (mValue < 1000) {
                    result = formatDecimal(mValue, 1) + "M";
                } else {
                    double gValue = bytes * 1.0d / (1024 * 1024 * 1024);
                    result = formatDecimal(gValue, 1) + "G";
                }
                break;
            case 3:
                double mValue2 = bytes * 1.0d / (1024 * 1024 * 1024);
                // Two decimals are asked for below 1000 G, but formatDecimal cuts that to one from
                // 100 G up. 3 GiB prints as 3G because the pattern drops trailing zeros.
                if (mValue2 < 1000) {
                    result = formatDecimal(mValue2, 2) + "G";
                } else {
                    double tValue = bytes * 1.0d / (1024L * 1024 * 1024 * 1024);
                    result = formatDecimal(tValue, 1) + "T";
                }
                break;
            case 4:
                double tValue = bytes * 1.0d / (1024L * 1024 * 1024 * 1024);
                result = formatDecimal(tValue, 2) + "T";
                break;
            // Counts of 1024^5 bytes and more match no case, so result stays null.
            default:
                break;
        }
        if (isMinus) {
            result = "0KB";
        }
        return result;
    }

    /**
     * Truncates num with ROUND_DOWN, never rounding up, to a number of decimals that shrinks as
     * the value grows: none from 1000, at most one from 100, otherwise the requested count. The
     * pattern has only optional digits, so trailing zeros are dropped: 4.70 prints as 4.7 and
     * 12.00 as 12.
     */
    private String formatDecimal(double num, int decimal) {
        String format = "";
        double value = num;
        if (num >= 1000) {
            decimal = 0;
        } else if (num >= 100) {
            decimal = 1;
        }
        BigDecimal bigDecimal = new BigDecimal(num);
        try {
            if (decimal <= 0) {
                value = bigDecimal.setScale(0, BigDecimal.ROUND_DOWN)
                        .floatValue();
            } else {
                value = bigDecimal.setScale(decimal, BigDecimal.ROUND_DOWN)
                        .floatValue();
            }
        } catch (ArithmeticException e) {
            String name = "Unit.getFloatValue";
            Log.w(name, e.getMessage());
        }
        if (decimal <= 0) {
            format = "#";
        } else {
            for (int i = 0; i < decimal; i++) {
                format += "#";
            }
        }
        // Builds the pattern from '###.' plus one '#' per decimal. With decimal 0 it is '###.#',
        // which prints no fraction because value was already truncated to a whole number.
        DecimalFormat df = new DecimalFormat("###." + format);
        return df.format(value);
    }

    /**
     * Same two passes as every notify method: each listener in the purpose list is called and
     * remembered, then allListeners is walked and only listeners not yet called are reached, so a
     * listener in both lists hears once. Callbacks run while the list's lock is held, and, when
     * reached from the public methods, while stateLock is held too.
     */
    private void notifyScanReset() {
        Set<CleanListener> notifiedListeners = new HashSet<>();
        synchronized (scanListenersLock) {
            for (CleanListener listener : scanListeners) {
                if (listener != null) {
                    listener.onScanReset();
                    notifiedListeners.add(listener);
                }
            }
        }
        synchronized (allListenersLock) {
            for (CleanListener listener : allListeners) {
                if (listener != null && !notifiedListeners.contains(listener)) {
                    listener.onScanReset();
                }
            }
        }
    }

    /**
     * Ends the registration: a listener must call addScanListener again to hear about the next
     * scan.
     */
    private void clearScanListeners() {
        synchronized (scanListenersLock) {
            scanListeners.clear();
        }
    }

    private void clearStopListeners() {
        synchronized (stopScanListenersLock) {
            stopScanListeners.clear();
        }
    }

    /**
     * Receives the manager's events for scans started by easyScan and turns them into state
     * changes, cached results and listener notifications.
     */
    private class ScanCallback implements IScanTaskCallBack {

        @Override
        public void onRubbishFound(RubbishEntity entity) {
            // Cached before it is forwarded, so a listener that joins after the scan gets the same
            // entity through the SCAN_FINISH replay.
            synchronized (rubbishEntitiesLock) {
                rubbishEntities.add(entity);
            }
            notifyRubbishFound(entity);
        }

        @Override
        public void onDirectoryChange(String path, int allFileNum) {
        }

        @Override
        public void onScanFinished(RubbishHolder aRubbishHolder) {
            // The holder is stored before the state turns SCAN_FINISH, so a caller that sees
            // SCAN_FINISH under stateLock also finds the holder.
            synchronized (holderLock) {
                rubbishHolder = aRubbishHolder;
            }
            synchronized (stateLock) {
                state = CleanState.SCAN_FINISH;
            }
            // From here on scanStartTime holds elapsed milliseconds, not a start time.
            scanStartTime = System.currentTimeMillis() - scanStartTime;
            if (aRubbishHolder != null) {
                long al = aRubbishHolder.getAllRubbishFileSize();
                long cl = aRubbishHolder.getSuggetRubbishFileSize();
                StringBuilder builder = new StringBuilder(50);
                // Builds a log summary of total size, suggested size and elapsed time.
                builder.append("\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u3010\u6c47\u603b\u3011 \u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\n ")
                        .append("总的垃圾大小 ：：" + formatSize(al, true))
                        .append("\n")
                        .append("建议删除大小 ：：" + formatSize(cl, true))
                        .append("\n")
                        .append("扫描耗时 ：：" + scanStartTime)
                        .append("\n");
                FileLog.logInfo(TAG, "onScanFinished:" + builder);
                // Live listeners get the same order as the replay in addScanListener: entities
                // during the scan, then the size, then the holder.
                notifySuggestedSize(aRubbishHolder.getSuggetRubbishFileSize());
                notifyScanFinished(aRubbishHolder);
            } else {
                FileLog.logInfo(TAG, "onScanFinished aRubbishHolder=NULL");
                notifySuggestedSize(0);
            }
            // Scan listeners are cleared after every finish, so each registration receives one
            // result.
            clearScanListeners();
        }

        @Override
        public void onScanStarted() {
            FileLog.logInfo(TAG, "onScanStarted");
        }

        @Override
        public void onScanCanceled(RubbishHolder aRubbishHolder) {
            // Reached after stopScan gets cancelScan accepted; the waiting stop listeners get
            // onScanReset here and are dropped, while the scan list is left as it is.
            FileLog.logInfo(TAG, "onScanCanceled");
            synchronized (stateLock) {
                state = CleanState.DEFAULT;
            }
            notifyStopScan();
            clearStopListeners();
        }

        @Override
        public void onScanError(int i, RubbishHolder aRubbishHolder) {
            // The error returns the state to DEFAULT, so the next addScanListener starts a fresh
            // scan; the waiting scan listeners hear onScanReset.
            synchronized (stateLock) {
                state = CleanState.DEFAULT;
            }
            notifyScanReset();
            clearScanListeners();
        }
    }

    /**
     * Stop listeners hear onScanReset, the same callback that reports a refused or failed scan,
     * since CleanListener has no separate stop callback.
     */
    private void notifyStopScan() {
        Set<CleanListener> notifiedListeners = new HashSet<>();
        synchronized (stopScanListenersLock) {
            for (CleanListener listener : stopScanListeners) {
                if (listener != null) {
                    listener.onScanReset();
                    notifiedListeners.add(listener);
                }
            }
        }
        synchronized (allListenersLock) {
            for (CleanListener listener : allListeners) {
                if (listener != null && !notifiedListeners.contains(listener)) {
                    listener.onScanReset();
                }
            }
        }
    }

    /**
     * Passes the size suggested for deletion, not the total size.
     */
    private void notifySuggestedSize(long size) {
        Set<CleanListener> notifiedListeners = new HashSet<>();
        synchronized (scanListenersLock) {
            for (CleanListener listener : scanListeners) {
                if (listener != null) {
                    listener.onSizeUpdated(size);
                    notifiedListeners.add(listener);
                }
            }
        }
        synchronized (allListenersLock) {
            for (CleanListener listener : allListeners) {
                if (listener != null && !notifiedListeners.contains(listener)) {
                    listener.onSizeUpdated(size);
                }
            }
        }
    }

    private void notifyScanFinished(RubbishHolder holder) {
        Set<CleanListener> notifiedListeners = new HashSet<>();
        synchronized (scanListenersLock) {
            for (CleanListener listener : scanListeners) {
                if (listener != null) {
                    listener.onScanFinished(holder);
                    notifiedListeners.add(listener);
                }
            }
        }
        synchronized (allListenersLock) {
            for (CleanListener listener : allListeners) {
                if (listener != null && !notifiedListeners.contains(listener)) {
                    listener.onScanFinished(holder);
                }
            }
        }
    }

    /**
     * Called live from ScanCallback and as a replay from addScanListener.
     */
    private void notifyRubbishFound(RubbishEntity entity) {
        Set<CleanListener> notifiedListeners = new HashSet<>();
        synchronized (scanListenersLock) {
            for (CleanListener listener : scanListeners) {
                if (listener != null) {
                    listener.onRubbishFound(entity);
                    notifiedListeners.add(listener);
                }
            }
        }
        synchronized (allListenersLock) {
            for (CleanListener listener : allListeners) {
                if (listener != null && !notifiedListeners.contains(listener)) {
                    listener.onRubbishFound(entity);
                }
            }
        }
    }

    private void clearCleanListeners() {
        synchronized (cleanListenersLock) {
            cleanListeners.clear();
        }
    }

    /**
     * Receives the outcome of the cleanRubbish call made in startClean.
     */
    private class CleanCallback implements ICleanTaskCallBack {

        @Override
        public void onCleanStarted() {
            FileLog.logInfo(TAG, "onCleanStarted");
        }

        @Override
        public void onCleanProcessChange(int cur, String pkg) {
            // cur is logged with a percent sign; listeners get no progress callback.
            FileLog.logInfo(TAG, "onCleanProcessChange : " + cur + "% ::" + pkg);
        }

        @Override
        public void onCleanCanceled() {
            FileLog.logInfo(TAG, "onCleanCanceled : ");
            // A cancel ends at DEFAULT and drops the clean listeners without calling them; the
            // holder is kept.
            synchronized (stateLock) {
                state = CleanState.DEFAULT;
            }
            clearCleanListeners();
        }

        @Override
        public void onCleanFinished() {
            FileLog.logInfo(TAG, "onCleanFinish : ");
            // The cleaned results are dropped before the state turns CLEAN_FINISH, so hasRubbish
            // returns false and a later addScanListener reports size 0.
            synchronized (holderLock) {
                rubbishHolder = null;
            }
            synchronized (rubbishEntitiesLock) {
                rubbishEntities.clear();
            }
            synchronized (stateLock) {
                state = CleanState.CLEAN_FINISH;
            }
            notifyCleanFinished();
            clearCleanListeners();
        }

        @Override
        public void onCleanError(int result) {
            FileLog.logInfo(TAG, "onCleanError : " + result);
            synchronized (stateLock) {
                // An error goes back to SCAN_FINISH with the holder kept, so startClean can try
                // the same results again; the waiting clean listeners get onCleanCanceled.
                state = CleanState.SCAN_FINISH;
            }
            notifyCleanCanceled();
            clearCleanListeners();
        }
    }

    /**
     * Also used by startClean in CLEAN_FINISH to answer a caller that arrives after the clean.
     */
    private void notifyCleanFinished() {
        Set<CleanListener> notifiedListeners = new HashSet<>();
        synchronized (cleanListenersLock) {
            for (CleanListener listener : cleanListeners) {
                if (listener != null) {
                    listener.onCleanFinished();
                    notifiedListeners.add(listener);
                }
            }
        }
        synchronized (allListenersLock) {
            for (CleanListener listener : allListeners) {
                if (listener != null && !notifiedListeners.contains(listener)) {
                    listener.onCleanFinished();
                }
            }
        }
    }

    /**
     * Reports a refused or failed clean; stopClean does not call it.
     */
    private void notifyCleanCanceled() {
        Set<CleanListener> notifiedListeners = new HashSet<>();
        synchronized (cleanListenersLock) {
            for (CleanListener listener : cleanListeners) {
                if (listener != null) {
                    listener.onCleanCanceled();
                    notifiedListeners.add(listener);
                }
            }
        }
        synchronized (allListenersLock) {
            for (CleanListener listener : allListeners) {
                if (listener != null && !notifiedListeners.contains(listener)) {
                    listener.onCleanCanceled();
                }
            }
        }
    }

    /**
     * updateEnd stores the current time whatever result says, which restarts the one-day wait in
     * updateCleanRule.
     */
    class UpdateCallback implements IUpdateCallBack {

        @Override
        public void updateEnd(int result) {
            SharedPrefsSettings.getInstance().putLong("LAST_TIME_UPDATE_CLEAN_RULE", System.currentTimeMillis());
        }
    }
}
