/*
 * Maps a task id to the Scorer that rates that task's result. On MIUI the id is first shifted 4096
 * higher, so a separate set of MIUI scorers is chosen from the same switch. CheckController calls
 * it once per queued id when a run starts and stores the scorer under the unshifted id.
 */
package com.tencent.qqpim.apps.doctor.factory;

import com.tencent.qqpim.apps.doctor.check2.Scorer;
import com.tencent.qqpim.apps.doctor.check.scorer.AccountProtectScorer;
import com.tencent.qqpim.apps.doctor.check.scorer.ConfigCheckScorer;
import com.tencent.qqpim.apps.doctor.check.scorer.ContactChangedDetectScorer;
import com.tencent.qqpim.apps.doctor.check.scorer.ContactPermissionGuideScorer;
import com.tencent.qqpim.apps.doctor.check.scorer.MergeContactDetectScorer;
import com.tencent.qqpim.apps.doctor.check.scorer.MiuiAccountProtectScorer;
import com.tencent.qqpim.apps.doctor.check.scorer.MiuiContactChangedDetectScorer;
import com.tencent.qqpim.apps.doctor.check.scorer.MiuiContactPermissionGuideScorer;
import com.tencent.qqpim.apps.doctor.check.scorer.MiuiSmsCleanupScorer;
import com.tencent.qqpim.apps.doctor.check.scorer.MiuiSoftwareUpdateScorer;
import com.tencent.qqpim.apps.doctor.check.scorer.MiuiSyncDaysDetectScorer;
import com.tencent.qqpim.apps.doctor.check.scorer.SmsCleanupScorer;
import com.tencent.qqpim.apps.doctor.check.scorer.SoftwareUpdateScorer;
import com.tencent.qqpim.apps.doctor.check.scorer.SyncDaysDetectScorer;
import app.ui.util.MiuiJumpUtil;

public class HandlerFactory {
    /**
     * @param taskId 任务id, MIUI 下加 4096 选用对应的处理器
     * @return 处理器, 没有对应处理器时为 null
     */
    public static Scorer createHandler(int taskId) {
        // After the shift a MIUI device never reaches the plain cases: task 8 becomes 4104 and
        // gets MiuiSyncDaysDetectScorer, while task 16 becomes 4112, which has no case and yields
        // null.
        if (MiuiJumpUtil.isMiuiVersion()) {
            taskId += 4096;
        }
        Scorer handler = null;
        switch (taskId) {
            case 2:
                handler = new AccountProtectScorer();
                break;
            case 4:
            // Task 4 uses the same scorer on both platforms, since 4 + 4096 = 4100 lands on this
            // branch.
            case 4100:
                handler = new MergeContactDetectScorer();
                break;
            case 6:
                handler = new SmsCleanupScorer();
                break;
            case 8:
                handler = new SyncDaysDetectScorer();
                break;
            case 10:
                handler = new ContactChangedDetectScorer();
                break;
            case 11:
                handler = new ContactPermissionGuideScorer();
                break;
            case 16:
                handler = new ConfigCheckScorer();
                break;
            case 18:
                handler = new SoftwareUpdateScorer();
                break;

            case 4098:
                handler = new MiuiAccountProtectScorer();
                break;
            case 4102:
                handler = new MiuiSmsCleanupScorer();
                break;
            case 4104:
                handler = new MiuiSyncDaysDetectScorer();
                break;
            case 4106:
                handler = new MiuiContactChangedDetectScorer();
                break;
            case 4107:
                handler = new MiuiContactPermissionGuideScorer();
                break;
            case 4114:
                handler = new MiuiSoftwareUpdateScorer();
                break;
            // Ids without a scorer, such as 1 or 12, return null; CheckController then keeps the
            // result's own score for that task, and scoreTask gives 0.
            default:
                break;
        }
        return handler;
    }
}
