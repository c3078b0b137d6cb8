/*
 * Picks one secondary operating item to show at the end of the check and rotates through the
 * stored list. The loop sends the first non-null item for which markLaunchedOnce returns false for
 * its position pair. If every item returns true, the launched state is cleared and the first item
 * is tried again. A null or empty list gives code 0 with null data.
 */
package app.pelberen.task;

import com.tencent.qqpim.apps.pelberen.logic.PelbeRenPrefs;
import app.doctor.PelbeRenJumpParam;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

/**
 * 体检完毕的运营位
 */
public class OperatingEndDskTask extends DskTask {

    public OperatingEndDskTask() {
        // The literal 199 equals TASK_ID_CONFIG_OPERATING_ITEM_END, the id onResult uses below, so
        // start and result carry the same id.
        super(199);
    }

    @Override
    public void run2(final DskTaskListener listener) {
        FileLog.logInfo("OperatingEndPelbeRen", "OperatingEndPelbeRen run");
        if (listener == null) {
            throw new NullPointerException("OperatingEndPelbeRen run param listener cannot null");
        }
        listener.onStart(199);
        List<PelbeRenJumpParam> operatingList = PelbeRenPrefs.getSecondaryItems();
        if (operatingList != null && operatingList.size() > 0) {
            FileLog.logInfo("OperatingEndPelbeRen", "OperatingEndPelbeRen operatingList length = " + operatingList.size());

            // 先找有没有上次没曝光的
            for (PelbeRenJumpParam params : operatingList) {
                // Null entries are skipped here. If the list holds only nulls, the fallback below
                // also finds a null first item and reports code 0.
                if (params == null) continue;
                FileLog.logInfo("OperatingEndPelbeRen", "OperatingEndPelbeRen position = " +
                        params.taskPosition + ":" + params.innerPosition);
                // 每个位置上只显示一次
                if (!PelbeRenPrefs.markLaunchedOnce(params.taskPosition, params.innerPosition)) {
                    // markLaunchedOnce returned false for this position pair, so this item is sent
                    // as data with code 2 and the loop stops.
                    listener.onResult(DskTaskIds.TASK_ID_CONFIG_OPERATING_ITEM_END, toResultCode(true), params);
                    return;
                }
            }

            // 没找到只能循环了
            PelbeRenPrefs.clearLaunchedState();
            // Example: items A and B both return true in the loop. After the clear, A is tried and
            // is sent with code 2 if it now returns false.
            PelbeRenJumpParam params = operatingList.get(0);
            // A null first item, or a true return even after the clear, is treated as the error
            // path and reported as code 0 with null data.
            if (params == null || PelbeRenPrefs.markLaunchedOnce(params.taskPosition, params.innerPosition)) {
                FileLog.logError("OperatingEndPelbeRen", "TASK_ID_CONFIG_OPERATING_ITEM_END exception path");
                listener.onResult(DskTaskIds.TASK_ID_CONFIG_OPERATING_ITEM_END, toResultCode(false), null);
            } else {
                listener.onResult(DskTaskIds.TASK_ID_CONFIG_OPERATING_ITEM_END, toResultCode(true), params);
            }
        } else {
            FileLog.logInfo("OperatingEndPelbeRen", "OperatingEndPelbeRen operatingList null");
            listener.onResult(DskTaskIds.TASK_ID_CONFIG_OPERATING_ITEM_END, toResultCode(false), null);
        }
    }

}
