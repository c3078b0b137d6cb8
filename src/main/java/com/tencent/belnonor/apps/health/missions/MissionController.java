/*
 * Drives the mission screen flow. queryMissions fetches the gold list through MissionManager on a
 * background thread and turns it into Mission objects with WechatStepsHelper.buildMissions; when
 * that list is empty it retries up to three more times, then hands the result to the stored
 * MissionsCallback. Claims go through accomplishMission or, for automatic claims,
 * handleAutoReceive; both open an AccomplishMissionDialog and lead to receiveReward, which checks
 * today's step count from StepCounter against a walk mission's two targets and reports each open
 * target to GoldManager. loadMissionData separately turns FeatureCounts into gold score items
 * through a MergeNode. The callback, retry counter and last dialog are kept in fields, so a new
 * queryMissions call replaces the stored callback.
 */
package com.tencent.belnonor.apps.health.missions;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.annotation.NonNull;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.goldscore.GoldScoreItem;
import com.tencent.belnonor.apps.goldscore.GoldScoreManager;
import com.tencent.belnonor.apps.goldscore.MergeNode;
import com.tencent.belnonor.apps.health.WechatStepsHelper;
import com.tencent.belnonor.apps.health.ui.AccomplishMissionDialog;
import com.tencent.wscl.wslib.platform.FileLog;

import app.AppContext;
import executor.BackgroundExecutor;
import app.report2.SoftUseUploadController;
import belvinix.GoldManager;
import health.steps.StepCounter;
import model.counter.FeatureCounts;
import app.util4.MainThread2;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MissionController {
    /**
     * Callback from the latest queryMissions call; doQueryMissions reports to it once per query.
     */
    private MissionsCallback filter;
    /**
     * Last dialog shown; each claim replaces it with a new one.
     */
    private AccomplishMissionDialog dialog;
    private int queryResult;
    private List<Mission> missions;

    /**
     * Counts empty responses in the current query. It is reset to 0 once a result is delivered, so
     * each later query gets the full three retries.
     */
    private int retryCount = 0;
    private final int maxRetries = 3;

    private AtomicBoolean receiving = null;
    private AtomicBoolean busy = null;

    private List<FeatureCounts> rawMissions = null;
    /**
     * Callback from the last loadMissionData call; the goldScoreQuery listener forwards its
     * results here.
     */
    private GoldScoreCallback manager = null;

    /**
     * 获取Gold分数积分列表的类
     */
    private MergeNode goldScoreQuery = new MergeNode(rawMissions, new GoldScoreManager.DataCallback() {
        @Override
        public void onDataLoaded(final boolean isSuccess, final List<GoldScoreItem> data, int duration) {
            FileLog.logInfo(MissionController.this.toString(), "missionResult " + isSuccess + " " + data);

            if (isSuccess) {
                MissionController.this.manager.onResult(data);
            } else {
                MissionController.this.manager.onResult(null);
            }
        }

        @Override
        public void onCoinsUpdated(int newCoins) {
        }
    });

    public MissionController() {
    }

    /**
     * The callback is invoked from inside GoldManager's reply, so it runs on whatever thread
     * delivers that reply, not necessarily the caller's.
     */
    public void queryMissions(MissionsCallback callback) {
        filter = callback;

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                doQueryMissions();
            }
        });
    }

    private void doQueryMissions() {
        // Taken anew on each attempt, so the logged duration covers only the last retry.
        final long startQueryTime = System.currentTimeMillis();
        FileLog.logInfo(toString(), "doQueryMissions " + retryCount);
        MissionManager.getInstance().queryMissions(new GoldManager.GoldListCallback() {
            @Override
            public void onGoldList(int result, List<FeatureCounts> dt) {
                queryResult = result;
                missions = WechatStepsHelper.buildMissions(dt);

                FileLog.logInfo(MissionController.this.toString(), "healthyheinz details=" + dt + " mResult=" + String.valueOf(missions));

                // An empty or null list counts as a failed attempt. With maxRetries 3, retryCount
                // goes 1, 2, 3, so there are at most four queries; after the third retry the empty
                // list is delivered as it is.
                if (missions == null || missions.size() == 0) {
                    if (retryCount < maxRetries) {
                        retryCount++;
                        try {
                            // The pause blocks the thread running this reply callback before the
                            // next attempt starts.
                            Thread.sleep(500);
                        } catch (Exception e) {
                            FileLog.logError(MissionController.this.toString(), e.toString());
                        }
                        doQueryMissions();
                        // Skipping delivery here makes the callback fire once per query, from the
                        // final attempt only.
                        return;
                    }
                }

                final long endQueryTime = System.currentTimeMillis();

                FileLog.logInfo(MissionController.this.toString(), "doQueryMissions " + (missions != null && missions.size() > 0) + " 积分" + result + " 耗时" + (endQueryTime - startQueryTime));

                // result is the raw code from the last response, passed through unchanged with the
                // possibly empty list.
                filter.onMissions(result, missions);
                retryCount = 0;
            }
        });
    }

    /**
     * For a walk mission, the text names the target that today's steps have reached but that is
     * not yet received. When both targets apply, the second check runs last and its stepTitle text
     * wins. If no target is open the result is an empty string; other missions use their own
     * message.
     */
    private String getMissionMessage(Mission mission) {
        String message = "";
        if (mission instanceof WalkMission) {
            WalkMission walkMission = (WalkMission) mission;

            int step = StepCounter.getInstance().getTodayStep();

            if (step >= walkMission.firstTarget && !walkMission.received) {
                message = AppContext.context.getString(R.string.health_accomplish_mission_title, walkMission.title);
            }

            if (step >= walkMission.secondTarget && !walkMission.secondReceived) {
                message = AppContext.context.getString(R.string.health_accomplish_mission_title, walkMission.stepTitle);
            }
        } else {
            message = mission.message;
        }
        return message;
    }

    /**
     * Adds up the rewards of the walk targets reached today and not yet received. For example,
     * with targets 3000 and 10000, rewards 10 and 20, and neither received, 12000 steps gives 30
     * and 5000 steps gives 10. Non-walk missions always give 0.
     */
    private int getMissionReward(Mission info) {
        int reward = 0;
        if (info instanceof WalkMission) {
            WalkMission mission = (WalkMission) info;
            int step = StepCounter.getInstance().getTodayStep();

            if (step >= mission.firstTarget && !mission.received) {
                reward += mission.reward;
            }

            if (step >= mission.secondTarget && !mission.secondReceived) {
                reward += mission.secondReward;
            }
        }
        return reward;
    }

    /**
     * Shows the dialog and starts the claim together, so the dialog does not wait for the server's
     * answer. A walk mission with nothing to claim skips the dialog and reports failure with
     * reward 0, passing missionId as the result code. A non-walk mission always gets the dialog
     * with its own reward value. The dialog is built on the calling thread, unlike
     * showAccomplishDialog, which posts to the main thread.
     */
    public void accomplishMission(Context context, final Mission mission, final ReceiveCallback callback) {
        if (mission instanceof WalkMission) {
            final int reward = getMissionReward(mission);
            if (reward > 0) {
                String notice = getMissionMessage(mission);
                // Built with no click listener, so nothing in the dialog triggers the claim;
                // receiveReward starts it directly below.
                dialog  = new AccomplishMissionDialog(context, 1, notice, reward, null);
                dialog.show();
                receiveReward(mission, callback);
            } else {
                callback.onReceived(mission.missionId, false, 0, "");
            }
        } else {
            // 非 walk任务
            String notice = getMissionMessage(mission);
            dialog = new AccomplishMissionDialog(context, 1, notice, mission.reward, null);
            dialog.show();
            receiveReward(mission, callback);
        }
    }

    /**
     * Posts to the main thread, then computes the reward again there. The claim starts only when
     * the view with id health_receive_coins is clicked, and its result is forwarded to callback
     * with the message cleared. The cancel listener only logs and reports a count and does not
     * call callback. When nothing is claimable, failure with reward 0 is reported at once.
     */
    private void showAccomplishDialog(final Context context, final Mission mission, final int source, final ReceiveCallback callback) {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                int reward = getMissionReward(mission);
                if (reward > 0) {
                    String notice = getMissionMessage(mission);
                    dialog = new AccomplishMissionDialog(context, 0, notice, reward, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getId() == R.id.health_receive_coins) {
                                receiveReward(mission, new ReceiveCallback() {
                                    @Override
                                    public void onReceived(int errorCode, boolean success, int reward, String message) {
                                        callback.onReceived(errorCode, success, reward, "");
                                    }
                                });

                                // The second step is counted when the claim starts, not when it
                                // succeeds.
                                reportStepTwo(source);
                            }
                        }
                    });

                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            FileLog.logInfo(MissionController.this.toString(), "wtfhealth AccMissionDialog onCancel");
                            SoftUseUploadController.reportCount(35685, false);
                        }
                    });


                    dialog.show();
                    // The first step is counted when the dialog is shown, before the user acts.
                    reportStepOne(source);
                } else {
                    callback.onReceived(mission.missionId, false, 0, "");
                }
            }
        });
    }

    /**
     * Counts only for source 1; any other source does nothing.
     */
    private void reportStepOne(int source) {
        if (source == 1) {
            SoftUseUploadController.reportCount(35563, false);
        }
    }

    private void reportStepTwo(int source) {
        if (source == 1) {
            SoftUseUploadController.reportCount(35564, false);
        }
    }

    /**
     * Chooses what to claim for a walk mission from today's step count. A single open target is
     * claimed on its own id, missionId for the first and subId for the second. The reward passed
     * to callback is the sum computed here, not a value from the server. When no target is open,
     * only an error is logged and callback is not called.
     */
    private void receiveReward(final Mission info, final ReceiveCallback callback) {
        if (info instanceof WalkMission) {
            final WalkMission mission = (WalkMission) info;
            int reward = 0;
            final int step = StepCounter.getInstance().getTodayStep();

            boolean firstOK = false;
            boolean secondOK = false;

            if (step >= mission.firstTarget && !mission.received) {
                reward += mission.reward;
                firstOK = true;
            }

            if (step >= mission.secondTarget && !mission.secondReceived) {
                reward += mission.secondReward;
                secondOK = true;
            }

            // Both targets are open, so they are claimed one after another and a failed first
            // claim stops the second. With rewards 10 and 20, the callback gets 30 if both succeed
            // and 10 if only the first does.
            if (firstOK && secondOK) {
                final int totalReward = reward;
                GoldManager.getInstance().accomplishGold(mission.missionId, "", new GoldManager.AccomplishCallback() {
                    @Override
                    public void onAccomplishResult(final int result, final boolean isSuccess) {
                        if (isSuccess) {
                            SoftUseUploadController.reportCount(35561, false);
                            SoftUseUploadController.reportCount(35744, false);

                            // Report success for mission 1, we prepare for mission 2.
                            GoldManager.getInstance().accomplishGold(mission.subId, "", new GoldManager.AccomplishCallback() {
                                @Override
                                public void onAccomplishResult(int subResult, boolean subSuccess) {
                                    // Both missions succeed.
                                    if (subSuccess) {
                                        SoftUseUploadController.reportCount(35562, false);
                                        SoftUseUploadController.reportCount(35745, false);

                                        callback.onReceived(subResult, subSuccess, totalReward, "");
                                    } else {
                                        // second failed, but first mission succeeded: report the first mission's result and reward.
                                        callback.onReceived(result, isSuccess, mission.reward, "");
                                    }
                                }
                            });
                        } else {
                            // The first claim failed: the second is not tried, and the callback
                            // gets isSuccess false with the first target's reward value.
                            callback.onReceived(result, isSuccess, mission.reward, "");
                        }
                    }
                });
            } else if (firstOK) {
                // Handle first Mission.
                final int rewardFirst = reward;
                GoldManager.getInstance().accomplishGold(mission.missionId, "", new GoldManager.AccomplishCallback() {
                    @Override
                    public void onAccomplishResult(final int result, final boolean isSuccess) {
                        if (isSuccess) {
                            SoftUseUploadController.reportCount(35561, false);
                            SoftUseUploadController.reportCount(35744, false);
                        }
                        // Called on failure too, with isSuccess false but still carrying the
                        // computed reward.
                        callback.onReceived(result, isSuccess, rewardFirst, "");
                    }
                });
            } else if (secondOK) {
                // Handle second mission
                final int rewardSecond = reward;
                GoldManager.getInstance().accomplishGold(mission.subId, "", new GoldManager.AccomplishCallback() {
                    @Override
                    public void onAccomplishResult(final int result, final boolean isSuccess) {
                        if (isSuccess) {
                            SoftUseUploadController.reportCount(35562, false);
                            SoftUseUploadController.reportCount(35745, false);
                        }
                        callback.onReceived(result, isSuccess, rewardSecond, "");
                    }
                });
            } else {
                // Not reached a target number.
                FileLog.logError(toString(), "too few steps!" + step + " target:" + mission.firstTarget + " " + mission.secondTarget);
            }
        } else {
            // non-walk mission.
            if (info.received) {
                // An already received non-walk mission is not sent again; missionId is passed as
                // the result code, with failure and reward 0.
                callback.onReceived(info.missionId, false, 0, "任务已完成");
            } else {
                // The reward reported is the mission's own value whether or not the claim
                // succeeds.
                GoldManager.getInstance().accomplishGold(info.missionId, "", new GoldManager.AccomplishCallback() {
                    @Override
                    public void onAccomplishResult(final int result, final boolean isSuccess) {
                        callback.onReceived(result, isSuccess, info.reward, "");
                    }
                });
            }
        }
    }

    /**
     * When autoReceive is true, walks mResult in order and opens the dialog only for the first
     * mission with a claimable reward, then returns true; callback receives only the success flag.
     * getMissionReward is 0 for non-walk missions, so only walk missions can trigger this. The
     * method returns false when autoReceive is false or nothing is claimable, and callback is not
     * called then.
     */
    public boolean handleAutoReceive(boolean autoReceive, Context context, List<Mission> mResult, final int source, @NonNull final FinishCallback callback) {
        FileLog.logInfo(toString(), "handleAutoReceive " + autoReceive);

        if (autoReceive) {
            for (Mission mission : mResult) {
                int reward = getMissionReward(mission);

                if (reward > 0) {
                    // Counted once for each dialog opened here, before the user acts.
                    SoftUseUploadController.reportCount(35683, false);
                    showAccomplishDialog(context, mission, source, new ReceiveCallback() {

                        @Override
                        public void onReceived(int errorCode, boolean success, int reward, String message) {
                            FileLog.logInfo(MissionController.this.toString(), "handleAutoReceive result " + errorCode + " " + success + " " + reward);
                            callback.onFinished(success);
                        }
                    });

                    // Returning at the first match means at most one dialog opens per call.
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Stores the list and callback in fields, then starts a new MergeNode on featureList. The
     * callback gets the loaded GoldScoreItem list, or null when loading fails, from inside
     * MergeNode's DataCallback.
     */
    public void loadMissionData(List<FeatureCounts> featureList, @NonNull final GoldScoreCallback callback) {
        rawMissions = featureList;
        manager = callback;

        new MergeNode(featureList, new GoldScoreManager.DataCallback() {
            @Override
            public void onDataLoaded(final boolean isSuccess, final List<GoldScoreItem> data, int duration) {
                FileLog.logInfo(MissionController.this.toString(), "missionResult " + isSuccess + " " + data);

                if (isSuccess) {
                    // A failed load is passed on as null rather than as data, so callers detect
                    // failure by a null list.
                    callback.onResult(data);
                } else {
                    callback.onResult(null);
                }
            }

            @Override
            public void onCoinsUpdated(int newCoins) {
            }
        }).start();
    }

    /**
     * result is GoldManager's code. missions is the built list; it is checked for null or empty
     * only to decide on retries.
     */
    public interface MissionsCallback {
        void onMissions(int result, List<Mission> missions);
    }

    /**
     * result is the server code, or the missionId when no claim was sent. reward is computed
     * locally.
     */
    public interface ReceiveCallback {
        void onReceived(int result, boolean isSuccess, int reward, String message);
    }

    public interface FinishCallback {
        void onFinished(boolean success);
    }

    /**
     * data is null when loading failed.
     */
    public interface GoldScoreCallback {
        void onResult(List<GoldScoreItem> data);
    }
}
