/*
 * Callback through which each doctor task signals that it started (notifyStatus) and delivers its
 * result card (notifyResult).
 */
package doctor.task;

import recommend.model.CardItem;

public interface DoctorTaskListener {

    void notifyStatus(int taskId);

    void notifyResult(int taskId, CardItem result);
}
