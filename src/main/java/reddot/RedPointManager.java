/*
 * Decides which function items get a red point, capping the set at two types per computation, and
 * persists per-type display counters and hide timestamps in SharedPrefsSettings.
 * computeVisibleTypes fills up to two slots in a fixed order: the cleanup check, then pending
 * items of action type 8, then the default priority list. shouldShow checks a type against that
 * set and a 24-hour cooldown, and updateRedPoint applies the answer to a view and counts the
 * display. visibleCount, the size of the last computed set, is shared state that selects which
 * hide timestamp is read and written.
 */
package reddot;

import android.util.Log;
import android.view.View;

import com.tencent.belnonor.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ui.adapter.MoreDataAdapter;
import app.AppContext;
import app.ui.util.MiuiJumpUtil;
import app.reddot.ContactCleanupRedDot;
import prefs.SettingsStore;
import prefs.SharedPrefsSettings;
import app.util4.MainThread2;

public class RedPointManager {

    // 使用双重校验锁单例模式
    private static volatile RedPointManager instance;

    /**
     * Items registered through addItems, which computeVisibleTypes scans for action type 8.
     * addItems appends without de-duplication, so an item added twice is scanned twice.
     */
    private List<MoreDataAdapter.FunctionItem> pendingItems = new ArrayList<>();
    /**
     * Makes the first updateRedPoint call on this instance a no-op; every later call does the real
     * work.
     */
    private boolean firstTime = true;

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * constructed instance, and the locked second check stops two threads from each creating one.
     */
    public static RedPointManager getInstance() {
        if (instance == null) {
            synchronized (RedPointManager.class) {
                if (instance == null) {
                    instance = new RedPointManager();
                }
            }
        }
        return instance;
    }

    public void addItems(List<MoreDataAdapter.FunctionItem> items) {
        pendingItems.addAll(items);
    }

    public static List<Integer> emptyIdList() {
        return new ArrayList<>();
    }

    /**
     * Size of the set from the most recent computeVisibleTypes call (0, 1 or 2). It stays 0 until
     * that first runs, and with 0 no per-count hide timestamp is read or written.
     */
    private int visibleCount = 0;

    /**
     * Fallback types in descending precedence. computeVisibleTypes walks this list last and takes
     * the first enabled ones until two slots are filled. A fresh mutable list is returned on each
     * call.
     */
    public static List<Integer> defaultRedPointTypes() {
        List<Integer> priority = new ArrayList<>(Arrays.asList(
                25,
                8,
                27,
                21,
                22,
                17,
                19,
                18,
                9
        ));
        return priority;
    }

    private void setViewVisible(boolean visible, View view) {
        if (view != null) {
            if (visible) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Applies shouldShow to the item's view and, when the point is shown, schedules a counter
     * increment. The first call returns before doing any work, even when the item is null.
     */
    public void updateRedPoint(MoreDataAdapter.FunctionItem item, View view) {
        if (firstTime) {
            firstTime = false;
            return;
        }
        if (item != null) {
            boolean needShow = shouldShow(item.actionType);
            // Storing the result under RED_POINT_NEED_SHOW_WITH_TYPE plus the action type means a
            // type shown now skips the 24-hour check on the next shouldShow, as long as it is
            // still in the visible set. A hidden result stores false and clears that skip.
            SharedPrefsSettings.getInstance().putBoolean("RED_POINT_NEED_SHOW_WITH_TYPE" + item.actionType, needShow);
            Log.i("RedPointManager", "setSpecialSetting: " + item.title + " " + needShow);
            setViewVisible(needShow, view);
            recordDisplayCount(needShow, item);
            firstTime = false;
        }
    }

    /**
     * Returns true only if the type is among the at most two computed visible types, and either
     * its stored need-show flag is set or more than 24 hours (86,400,000 ms) have passed since the
     * later of the click-hide time and the hide time for the current visibleCount. Example: a type
     * in the set with a last hide stamp 25 hours ago gives true; with a stamp 23 hours ago it
     * gives false unless the flag is set.
     */
    public boolean shouldShow(int redPointType) {
        //获取点击间隔
        SettingsStore preferences = SharedPrefsSettings.getInstance();
        long lastClickHideTime = 0;
        lastClickHideTime = preferences.getLong("TIME_LAST_RED_POINT_CLICK_HIDE_TIME", 0);
        long lastHideTime = 0;
        // visibleCount here still holds the size from the previous computation, because
        // computeVisibleTypes only runs further down. When it is 0, no hide stamp is read and only
        // the click-hide time counts.
        if (visibleCount == 2) {
            lastHideTime = SharedPrefsSettings.getInstance().getLong("TIME_LAST_RED_POINT_HIDE_WHEN_TWO_POINTS", 0);
        } else if (visibleCount == 1) {
            lastHideTime = SharedPrefsSettings.getInstance().getLong("TIME_LAST_RED_POINT_HIDE_WHEN_ONE_POINTS", 0);
        }

        // Missing keys default to 0, so with no stamps stored the elapsed time is the full epoch
        // time and the cooldown has already passed.
        long lastTimestamp = Math.max(lastClickHideTime, lastHideTime);

        boolean redPointNeedShow = SharedPrefsSettings.getInstance().getBoolean("RED_POINT_NEED_SHOW_WITH_TYPE" + redPointType, false);
        List<Integer> showRedPoints = new ArrayList<>(computeVisibleTypes());
        for (int pointType : showRedPoints) {
            if (pointType == redPointType) {
                if (redPointNeedShow) {
                    //特殊情况，点击隐藏也会重新显示
                    return true;
                }
                if ((System.currentTimeMillis() - lastTimestamp) > 1000 * 60 * 60 * 24) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Fills a set of at most two types in precedence order: the contact-cleanup check adds type 1,
     * a pending item of action type 8 adds 8, then enabled types come from defaultRedPointTypes.
     * Because it is a set, adding a type that is already present does not use a slot; for example,
     * 8 from a pending item and 8 again from the priority list counts once.
     */
    private Set<Integer> computeVisibleTypes() {
        Set<Integer> tempVisibleTypes = new HashSet<>();
        List<Integer> types = RedPointManager.emptyIdList();
        List<Integer> priorityTypes = RedPointManager.defaultRedPointTypes();

        for (int type : types) {
            boolean isRedPointShow = isTypeEnabled(type);
            if (tempVisibleTypes.size() < 2 && isRedPointShow) {
                tempVisibleTypes.add(type);
            }
        }
        boolean clean = new ContactCleanupRedDot().hasRedDot(MiuiJumpUtil.isMiuiVersion());
        if (clean && tempVisibleTypes.size() < 2) {
            tempVisibleTypes.add(1);
        }
        for (MoreDataAdapter.FunctionItem pendingItem : pendingItems) {
            if (pendingItem.actionType == 8
                    && tempVisibleTypes.size() < 2) {
                // A pending type-8 item counts if its title-plus-iconUrl preference is true, which
                // is the default when nothing is stored. Otherwise it counts if its badge text
                // equals the data_fragment_daibeifen string resource.
                if (SharedPrefsSettings.getInstance().getBoolean(pendingItem.title + pendingItem.iconUrl, true)) {
                    tempVisibleTypes.add(8);
                } else if (AppContext.context.getString(R.string.data_fragment_daibeifen).equals(pendingItem.badgeText)) {
                    tempVisibleTypes.add(8);
                }
            }
        }
        for (int type : priorityTypes) {
            boolean isRedPointShow = isTypeEnabled(type);
            if (isRedPointShow && tempVisibleTypes.size() < 2) {
                tempVisibleTypes.add(type);
            }
        }
        // Saved for shouldShow, recordShowTime and hideRedPoint, which use it to pick the
        // two-point or one-point hide timestamp.
        visibleCount = tempVisibleTypes.size();
        return tempVisibleTypes;
    }

    /**
     * Each listed type needs its enable flag (default true) and a display counter below its cap: 3
     * shows for most types and 4 for type 19. Any other type returns false.
     */
    private boolean isTypeEnabled(int type) {
        switch (type) {
            case 8: {
                int count = SharedPrefsSettings.getInstance().getInt("NUM_RED_POINT_NEW_INSTALL_REC40640", 0);
                return (SharedPrefsSettings.getInstance().getBoolean("RED_POINT_NEW_INSTALL_REC40640", true))
                        && count < 3;
            }
            case 9: {
                int count = SharedPrefsSettings.getInstance().getInt("NUM_RED_POINT_NEW_REC40517", 0);
                return (SharedPrefsSettings.getInstance().getBoolean("RED_POINT_NEW_REC40517", true))
                        && count < 3;
            }
            case 17: {
                int count = SharedPrefsSettings.getInstance().getInt("NUM_RED_POINT_NEW_FILE_BACKUP", 0);
                return SharedPrefsSettings.getInstance().getBoolean("RED_POINT_NEW_FILE_BACKUP", true)
                        && count < 3;
            }
            case 18: {
                int count = SharedPrefsSettings.getInstance().getInt("NUM_RED_POINT_NEW_DATA_MANAGER", 0);
                return SharedPrefsSettings.getInstance().getBoolean("RED_POINT_NEW_DATA_MANAGER", true)
                        && count < 3;
            }
            case 19: {
                int count = SharedPrefsSettings.getInstance().getInt("NUM_RED_POINT_NEW_PHONE_CLEAN", 0);
                return SharedPrefsSettings.getInstance().getBoolean("RED_POINT_NEW_PHONE_CLEAN", true)
                        && count < 4;
            }
            case 21: {
                int count = SharedPrefsSettings.getInstance().getInt("NUM_RED_POINT_NEW_ANSWER_HELPER", 0);
                return SharedPrefsSettings.getInstance().getBoolean("RED_POINT_NEW_ANSWER_HELPER", true)
                        && count < 3;
            }
            case 22: {
                int count = SharedPrefsSettings.getInstance().getInt("NUM_RED_POINT_NEW_CONTACT_IMPORT", 0);
                return SharedPrefsSettings.getInstance().getBoolean("RED_POINT_NEW_CONTACT_IMPORT", true)
                        && count < 3;
            }
            case 27: {
                int count = SharedPrefsSettings.getInstance().getInt("NUM_RED_POINT_ANSWER_ASSISTAN_HELPER", 0);
                return SharedPrefsSettings.getInstance().getBoolean("RED_POINT_NEW_ANSWER_ASSISTAN", true)
                        && count < 3;
            }
            default:
                return false;
        }
    }

    /**
     * When the point was shown, reads the type's display counter now; 500 ms later on the main
     * thread it stores count + 1 and passes that value to recordShowTime. Nothing is recorded for
     * a hidden point or an unlisted action type.
     */
    private void recordDisplayCount(boolean isRedPointShow, MoreDataAdapter.FunctionItem item) {
        if (isRedPointShow) {
            switch (item.actionType) {
                case 8: {
                    final int count = SharedPrefsSettings.getInstance().getInt("NUM_RED_POINT_NEW_INSTALL_REC40640", 0);
                    //显示
                    MainThread2.runOnMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SharedPrefsSettings.getInstance().putInt("NUM_RED_POINT_NEW_INSTALL_REC40640", count + 1);
                            recordShowTime(count + 1);
                        }
                    }, 500);
                    break;
                }
                case 9: {
                    int count = SharedPrefsSettings.getInstance().getInt("NUM_RED_POINT_NEW_REC40517", 0);
                    //显示
                    MainThread2.runOnMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SharedPrefsSettings.getInstance().putInt("NUM_RED_POINT_NEW_REC40517", count + 1);
                            recordShowTime(count + 1);
                        }
                    }, 500);
                    break;
                }
                case 17: {
                    int count = SharedPrefsSettings.getInstance().getInt("NUM_RED_POINT_NEW_FILE_BACKUP", 0);
                    //显示
                    MainThread2.runOnMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SharedPrefsSettings.getInstance().putInt("NUM_RED_POINT_NEW_FILE_BACKUP", count + 1);
                            recordShowTime(count + 1);
                        }
                    }, 500);
                    break;

                }
                case 18: {
                    int count = SharedPrefsSettings.getInstance().getInt("NUM_RED_POINT_NEW_DATA_MANAGER", 0);
                    //显示
                    MainThread2.runOnMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SharedPrefsSettings.getInstance().putInt("NUM_RED_POINT_NEW_DATA_MANAGER", count + 1);
                            recordShowTime(count + 1);
                        }
                    }, 500);
                    break;
                }
                case 19: {
                    int count = SharedPrefsSettings.getInstance().getInt("NUM_RED_POINT_NEW_PHONE_CLEAN", 0);
                    //显示
                    MainThread2.runOnMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SharedPrefsSettings.getInstance().putInt("NUM_RED_POINT_NEW_PHONE_CLEAN", count + 1);
                            recordShowTime(count + 1);
                        }
                    }, 500);
                    break;
                }
                case 21: {
                    int count = SharedPrefsSettings.getInstance().getInt("NUM_RED_POINT_NEW_ANSWER_HELPER", 0);
                    //显示
                    MainThread2.runOnMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SharedPrefsSettings.getInstance().putInt("NUM_RED_POINT_NEW_ANSWER_HELPER", count + 1);
                            recordShowTime(count + 1);
                        }
                    }, 500);
                    break;
                }
                case 22: {
                    int count = SharedPrefsSettings.getInstance().getInt("NUM_RED_POINT_NEW_CONTACT_IMPORT", 0);
                    //显示
                    MainThread2.runOnMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SharedPrefsSettings.getInstance().putInt("NUM_RED_POINT_NEW_CONTACT_IMPORT", count + 1);
                            recordShowTime(count + 1);
                        }
                    }, 500);
                    break;
                }
                case 27: {
                    int count = SharedPrefsSettings.getInstance().getInt("NUM_RED_POINT_ANSWER_ASSISTAN_HELPER", 0);
                    //显示
                    MainThread2.runOnMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SharedPrefsSettings.getInstance().putInt("NUM_RED_POINT_ANSWER_ASSISTAN_HELPER", count + 1);
                            recordShowTime(count + 1);
                        }
                    }, 500);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * 第3次显示时记录隐藏时间戳
     */
    private void recordShowTime(int count) {
        // Only the third display writes a stamp. The key depends on visibleCount at the moment the
        // delayed task runs, and with 0 nothing is stored. shouldShow measures its 24-hour
        // cooldown from this stamp.
        if (count == 3) {
            if (visibleCount == 2) {
                SharedPrefsSettings.getInstance().putLong("TIME_LAST_RED_POINT_HIDE_WHEN_TWO_POINTS", System.currentTimeMillis());
            } else if (visibleCount == 1) {
                SharedPrefsSettings.getInstance().putLong("TIME_LAST_RED_POINT_HIDE_WHEN_ONE_POINTS", System.currentTimeMillis());
            }
        }
    }

    /**
     * If the type would currently show, stamps the hide time for the freshly computed
     * visibleCount, so shouldShow returns false for the next 24 hours unless the type's need-show
     * flag is set. The stamp is not per type, so it also holds back every other type while
     * visibleCount stays the same.
     */
    public void hideRedPoint(int redPointType) {
        if (shouldShow(redPointType)) {
            if (visibleCount == 2) {
                SharedPrefsSettings.getInstance().putLong("TIME_LAST_RED_POINT_HIDE_WHEN_TWO_POINTS", System.currentTimeMillis());
            } else if (visibleCount == 1) {
                SharedPrefsSettings.getInstance().putLong("TIME_LAST_RED_POINT_HIDE_WHEN_ONE_POINTS", System.currentTimeMillis());
            }
        }
    }
}
