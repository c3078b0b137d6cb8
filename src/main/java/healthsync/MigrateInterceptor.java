/*
 * Moves an old account's coins into the health account once per device and never fails the chain:
 * each path that reaches next calls onResult(true). A saved flag marks the migration done, and the
 * migration is skipped when that flag is set or when no unionId or login key is available.
 * Otherwise a chain of asynchronous calls runs: fetch the guid, ask the gold record whether
 * migration is needed, query missions and coins, then accomplish mission 10004 after a delay and
 * record the result. Usage counts are reported at each outcome.
 */
package healthsync;

import android.text.TextUtils;

import com.tencent.belnonor.apps.health.HealthLoginManager;
import com.tencent.belnonor.apps.health.missions.Mission;
import com.tencent.belnonor.apps.health.missions.MissionController;
import com.tencent.wscl.wslib.platform.FileLog;

import executor.BackgroundExecutor;
import app.report2.SoftUseUploadController;
import belvinix.GoldManager;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import prefs.SharedPrefsSettings;
import app.steps.sync.GoldRecordHelper;

import java.util.List;

public class MigrateInterceptor implements Interceptor {
    @Override
    public void intercept(final Next next) {
        // The flag is read here and written on each settled outcome (no migration needed, zero
        // coins, no mission found or a successful mission); a failed mission leaves it unset so a
        // later run tries again.
        boolean hadMigrated = SharedPrefsSettings.getInstance().getBoolean("K_H_H_E_T_M", false);
        final String unionId = HealthLoginManager.getInstance().getUnionId();
        final String login = HealthLoginManager.getInstance().getLoginKey();

        // A missing unionId or login key passes without setting the flag, so the attempt happens
        // on a later run once both exist.
        if (hadMigrated || TextUtils.isEmpty(unionId) || TextUtils.isEmpty(login)) {
            FileLog.logInfo(toString(), "本机已完成迁移 " + hadMigrated + ", " + unionId + ", " + login);
            next.onResult(true);
            return;
        }
        FileLog.logInfo(toString(), "尝试迁移 ");
        SoftUseUploadController.reportCount(35909, false);

        tryMigrate(unionId, login, next);
    }


    private void tryMigrate(final String unionId, final String login, final Next next) {
        FileLog.logInfo(toString(), "test_migrate doTryMigrate " + unionId + " " + login);
        SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
            @Override
            public void onGuid(final String guid) {
                GoldRecordHelper.queryGoldRecord(guid, unionId, login, new GoldRecordHelper.GetGoldCallback() {
                    @Override
                    public void onGetResult(boolean needMigrate) {
                        // Inside the anonymous callbacks a bare toString() returns the callback
                        // object's own string, so only lines using MigrateInterceptor.this log
                        // under this interceptor's tag.
                        FileLog.logInfo(MigrateInterceptor.this.toString(), "test_migrate 1.getGoldRecord needMigrate=" + needMigrate);
                        if (needMigrate) {

                            // GoldManager is set to default mode for the mission query and
                            // switched back by initForHealth as soon as missions arrive, before
                            // any branch, so the later accomplishGold call runs after
                            // initForHealth.
                            GoldManager.getInstance().initForDefault();
                            final MissionController missionController = new MissionController();
                            missionController.queryMissions(new MissionController.MissionsCallback() {
                                @Override
                                public void onMissions(int myCoins, List<Mission> missions) {
                                    FileLog.logInfo(toString(), "test_migrate 2.getGoldList myGolds=" + myCoins);
                                    GoldManager.getInstance().initForHealth();

                                    // Zero or negative coins mean there is nothing to move; that
                                    // case falls through to the end of this callback and is marked
                                    // done.
                                    if (myCoins > 0) {
                                        Mission targetMission = null;
                                        // missions must be non-null when myCoins is positive, as
                                        // it is iterated without a check; the first mission with
                                        // id 10004 is taken.
                                        for (Mission m : missions) {
                                            if (m.missionId == 10004) {
                                                targetMission = m;
                                                break;
                                            }
                                        }
                                        FileLog.logInfo(toString(), "test_migrate 3.migrate mission=" + targetMission);
                                        if (targetMission == null) {
                                            FileLog.logInfo(toString(), "没有账号迁移任务");
                                            SharedPrefsSettings.getInstance().putBoolean("K_H_H_E_T_M", true);
                                            SoftUseUploadController.reportCount(35912, false);
                                            next.onResult(true);
                                            return;
                                        }
                                        // The accomplish call is posted to the background executor
                                        // 1500 ms later instead of running inside this callback;
                                        // the return below keeps the zero-coin code from also
                                        // running.
                                        BackgroundExecutor.getInstance().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                GoldManager.getInstance().accomplishGold(10004, "", new GoldManager.AccomplishCallback() {
                                                    @Override
                                                    public void onAccomplishResult(int newCoinCount, boolean success) {
                                                        FileLog.logInfo(toString(), "test_migrate 4.accomplish migrate mission " + success);

                                                        if (success) {
                                                            FileLog.logInfo(toString(), "迁移结果 成功");
                                                            // The chain resumes before the flag is saved and the
                                                            // gold record is written; the record write's result
                                                            // is only logged.
                                                            next.onResult(true);
                                                            SharedPrefsSettings.getInstance().putBoolean("K_H_H_E_T_M", true);
                                                            SoftUseUploadController.reportCount(35913, false);
                                                            GoldRecordHelper.setGoldRecord(guid, unionId, login, new GoldRecordHelper.SetGoldCallback() {
                                                                @Override
                                                                public void onSetResult(boolean success) {
                                                                    FileLog.logInfo(MigrateInterceptor.this.toString(), "迁移结果记录 " + success);
                                                                }
                                                            });
                                                        } else {
                                                            // A failed mission still lets the chain go on, but
                                                            // the flag stays unset.
                                                            FileLog.logInfo(toString(), "迁移结果 失败");
                                                            SoftUseUploadController.reportCount(35914, false);
                                                            next.onResult(true);
                                                        }
                                                    }
                                                });
                                            }
                                        }, 1500);

                                        return;
                                    }
                                    FileLog.logInfo(toString(), "旧账号金币为0，无需迁移");
                                    SoftUseUploadController.reportCount(35911, false);
                                    SharedPrefsSettings.getInstance().putBoolean("K_H_H_E_T_M", true);
                                    next.onResult(true);
                                }
                            });

                        } else {
                            // The gold record says this account needs no migration, so it is
                            // marked done.
                            FileLog.logInfo(toString(), "本账号已完成迁移");
                            SoftUseUploadController.reportCount(35910, false);
                            SharedPrefsSettings.getInstance().putBoolean("K_H_H_E_T_M", true);
                            next.onResult(true);
                        }
                    }
                });
            }
        });
    }
}
