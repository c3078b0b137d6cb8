/*
 * Process-wide singleton that holds the last mission list, the sign-in state and two lookup maps
 * keyed by score id. Creating it reads a saved MissionCache, so getMissions can return the
 * previous list before any query has run. queryMissions copies each fresh GoldManager response,
 * keeps it, and writes it back to the same cache in the background. The sign-state and sign-in
 * calls forward to GoldManager and keep the latest successful SignState for getSignInfo.
 */
package com.tencent.belnonor.apps.health.missions;

import app.gold.data.SignResult;
import app.gold.data.SignState;
import app.gold.listener.SignResultCallback;
import app.gold.listener.SignStateCallback;
import executor.BackgroundExecutor;
import app.AppContext;
import belvinix.GoldManager;
import model.counter.FeatureCounts;

import androidx.annotation.NonNull;

import com.tencent.belnonor.apps.goldscore.GoldScoreItemStore;
import com.tencent.belnonor.apps.health.WechatStepsHelper;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MissionManager {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile MissionManager instance;
    private int scene;
    private ArrayList<FeatureCounts> missions;
    /**
     * Filled only by putItem, which writes both maps under the same scoreId; both are plain
     * HashMaps.
     */
    private Map<Integer, GoldScoreItemStore.BoundItem> goldScoreItems = new HashMap<>();
    private Map<Integer, SoftItem> softItems = new HashMap<>();
    private SignState signInfo;

    /**
     * The cache is read in the constructor, so the first getInstance call does that read on its
     * own thread.
     */
    private MissionManager() {
        loadMissions();
    }

    public static MissionManager getInstance() {
        if (instance == null) {
            synchronized (MissionManager.class) {
                if (instance == null) {
                    instance = new MissionManager();
                }
            }
        }
        return instance;
    }

    public GoldScoreItemStore.BoundItem getGoldScoreItem(int scoreId) {
        return goldScoreItems.get(scoreId);
    }

    public SoftItem getSoftItem(int scoreId) {
        return softItems.get(scoreId);
    }

    public void putItem(int scoreId, GoldScoreItemStore.BoundItem item, SoftItem data) {
        goldScoreItems.put(scoreId, item);
        softItems.put(scoreId, data);
    }

    /**
     * Returns the stored list itself, from the cache or the last query; it is null if neither has
     * produced one.
     */
    public List<FeatureCounts> getMissions() {
        return missions;
    }

    /**
     * Builds new Mission objects from the stored list on every call.
     */
    public List<Mission> getMissionList() {
        return WechatStepsHelper.buildMissions(missions);
    }

    public SignState getSignInfo() {
        return signInfo;
    }

    public void queryMissions(@NonNull final GoldManager.GoldListCallback callback) {
        GoldManager.getInstance().queryGoldList(new GoldManager.GoldListCallback() {
            @Override
            public void onGoldList(int result, List<FeatureCounts> dt) {
                // The copy is made before saving so the cache holds its own list. A null response
                // is stored as an empty list, but the caller still receives the original dt, which
                // may be null.
                ArrayList<FeatureCounts> data = dt == null ? new ArrayList<FeatureCounts>() : new ArrayList<FeatureCounts>(dt);
                saveMissions(result, data);
                callback.onGoldList(result, dt);
            }
        });
    }

    public void getSignState(final GoldManager.SignStateCallback callback) {
        GoldManager.getInstance().getSignState(new SignStateCallback() {
            @Override
            public void onSignState(int result, SignState signInfo) {
                // A failed call passes null even if GoldManager sent a state. A success with a
                // null state keeps the stored value but still passes null on.
                if (result != 0) {
                    callback.onSignState(result, null);
                } else {
                    if (signInfo != null) {
                        MissionManager.this.signInfo = signInfo;
                    }
                    callback.onSignState(result, signInfo);
                }
            }
        });
    }

    /**
     * On success the caller gets the stored state, which stays the previous one when the response
     * carries none; on failure it gets false and null.
     */
    public void requestSignIn(final GoldManager.SignCallback callback) {
        GoldManager.getInstance().doSign(new SignResultCallback() {

            @Override
            public void onSignResult(int result, SignResult signResult) {
                if (result != 0) {
                    callback.onSign(false, null);
                } else {
                    if (signResult != null && signResult.state != null) {
                        MissionManager.this.signInfo = signResult.state;
                    }
                    callback.onSign(true, MissionManager.this.signInfo);
                }
            }
        });
    }

    /**
     * Same handling as requestSignIn, but through doPatchSignIn.
     */
    public void requestSignInReward(final GoldManager.SignCallback callback) {
        GoldManager.getInstance().doPatchSignIn(new SignResultCallback() {

            @Override
            public void onSignResult(int result, SignResult signResult) {
                if (result != 0) {
                    callback.onSign(false, null);
                } else {
                    if (signResult != null && signResult.state != null) {
                        MissionManager.this.signInfo = signResult.state;
                    }
                    callback.onSign(true, MissionManager.this.signInfo);
                }
            }
        });
    }

    /**
     * The fields are updated at once on the calling thread; only the file write is deferred, and
     * it writes the same list object held in missions.
     */
    private void saveMissions(int sc, ArrayList<FeatureCounts> dt) {
        scene = sc;
        missions = dt;

        final MissionCache cache = new MissionCache(scene, missions);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                WechatStepsHelper.saveObject(AppContext.context, cache, "belnonor_he_g_de_c");
            }
        });
    }

    private void loadMissions() {
        try {
            // Any failure, such as a null result (reading its fields then throws) or an object of
            // another type, leaves scene and missions unchanged and only logs.
            MissionCache cache = (MissionCache) WechatStepsHelper.loadObject(AppContext.context, "belnonor_he_g_de_c");
            scene = cache.scene;
            missions = cache.missions;
        } catch (Exception e) {
            FileLog.logError(toString(), e.toString());
        }
    }
}
