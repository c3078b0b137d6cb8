/*
 * Events a DoctorEngine reports: pass start and end, and first-page start and end.
 */
package doctor.engine2;

public interface EngineListener {
    void onEngineStart();

    void onEngineEnd(int backTaskId, int retCode, Object param);

    void onFirstPageTaskStart(int backTaskId);// 首页任务开始

    void onFirstPageTaskEnd(int backTaskId, Object param);
}
