/*
 * Picks one topic item for the operating slot and rotates by title through the stored list. The
 * first non-null item for which markGuideShown returns false is sent with code 2. When none
 * qualifies, the marks are cleared and the first item is tried once more. A null or empty list
 * gives code 0 with null data.
 */
package app.pelberen.task;

import com.tencent.qqpim.apps.pelberen.logic.PelbeRenPrefs;
import app.doctor.PelbeRenJumpParam;

import java.util.List;

/**
 * 体检运营位
 */
public class OperatingGameCmsDskTask extends DskTask {

    public OperatingGameCmsDskTask() {
        super(DskTaskIds.TASK_ID_CONFIG_OPERATING_ITEM);
    }

    @Override
    public void run2(final DskTaskListener listener) {
        if (listener == null) {
            throw new NullPointerException("OperatingGameCMSPelbeRen run param listener cannot null");
        }
        listener.onStart(DskTaskIds.TASK_ID_CONFIG_OPERATING_ITEM);
        List<PelbeRenJumpParam> list = PelbeRenPrefs.getTopicItems();
        if (list != null && list.size() > 0) {
            for (PelbeRenJumpParam params : list) {
                // Null entries are skipped and do not stop the search.
                if (params == null) continue;
                if (!PelbeRenPrefs.markGuideShown(params.title)) {
                    // The check uses only the title, while the start and end tasks use position
                    // pairs.
                    listener.onResult(DskTaskIds.TASK_ID_CONFIG_OPERATING_ITEM, toResultCode(true), params);
                    return;
                }
            }
            // After all titles are used, the guide marks are cleared. The fallback checks the
            // first item's title through markGuideShown, the same state the loop above uses.
            PelbeRenPrefs.clearGuideMark();
            PelbeRenJumpParam param = list.get(0);
            // A null first item also falls through to code 0 with null data.
            if (param != null && !PelbeRenPrefs.markGuideShown(param.title)) {
                listener.onResult(DskTaskIds.TASK_ID_CONFIG_OPERATING_ITEM, toResultCode(true), param);
            } else {
                listener.onResult(DskTaskIds.TASK_ID_CONFIG_OPERATING_ITEM, toResultCode(false), null);
            }
        } else {
            listener.onResult(DskTaskIds.TASK_ID_CONFIG_OPERATING_ITEM, toResultCode(false), null);
        }
    }

}
