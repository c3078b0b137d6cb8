/*
 * Picks one main operating item to show at the start of the check and rotates through the stored
 * list. This task uses markStartedOnce and clearStartedState, not the launched-state calls of the
 * end task. The loop sends the first non-null item for which markStartedOnce returns false for its
 * position pair. If every item returns true, the started state is cleared and the first item is
 * tried again. A null or empty list gives code 0 with null data.
 */
package app.pelberen.task;

import com.tencent.qqpim.apps.pelberen.logic.PelbeRenPrefs;
import app.doctor.PelbeRenJumpParam;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

/**
 * 体检开始的运营位
 */
public final class OperatingStartDskTask extends DskTask {

    public OperatingStartDskTask() {
        super(DskTaskIds.TASK_ID_OPERATING_START_ITEM);
    }

    @Override
    public void run2(final DskTaskListener listener) {
        if (listener == null) {
            throw new NullPointerException("OperatingStartPelbeRen run param listener cannot null");
        }
        listener.onStart(DskTaskIds.TASK_ID_OPERATING_START_ITEM);
        List<PelbeRenJumpParam> operatingList = PelbeRenPrefs.getMainItems();
        if (operatingList != null && operatingList.size() > 0) {
            FileLog.logInfo("OperatingStartPelbeRen", "OperatingStartPelbeRen operatingList length = " + operatingList.size());

            // 先找有没有上次没曝光的
            for (PelbeRenJumpParam params : operatingList) {
                // Null entries are skipped. A list of only nulls reaches the fallback and gives
                // code 0.
                if (params == null) continue;
                FileLog.logInfo("OperatingStartPelbeRen", "OperatingStartPelbeRen operating position = " +
                        params.taskPosition + " : " + params.innerPosition);
                // 每个位置上只显示一次
                if (!PelbeRenPrefs.markStartedOnce(params.taskPosition, params.innerPosition)) {
                    // markStartedOnce returned false for this position pair, so this item is
                    // exposed now and sent as data with code 2.
                    FileLog.logInfo("OperatingStartPelbeRen", "need exposure operation = " +
                            params.taskPosition + " : " + params.innerPosition);
                    listener.onResult(DskTaskIds.TASK_ID_OPERATING_START_ITEM, toResultCode(true), params);
                    return;
                }
            }

            // 没找到只能循环了
            PelbeRenPrefs.clearStartedState();
            // Example: items A and B both return true in the loop. After the clear, A is tried and
            // sent if markStartedOnce now returns false for its pair.
            PelbeRenJumpParam params = operatingList.get(0);
            // A null first item, or a true return after the clear, reports code 0 with null data.
            if (params == null || PelbeRenPrefs.markStartedOnce(params.taskPosition, params.innerPosition)) {
                FileLog.logError("OperatingStartPelbeRen", "TASK_ID_CONFIG_OPERATING_ITEM_START exception path");
                listener.onResult(DskTaskIds.TASK_ID_OPERATING_START_ITEM, toResultCode(false), null);
            } else {
                listener.onResult(DskTaskIds.TASK_ID_OPERATING_START_ITEM, toResultCode(true), params);
            }
        } else {
            listener.onResult(DskTaskIds.TASK_ID_OPERATING_START_ITEM, toResultCode(false), null);
        }
    }

}
