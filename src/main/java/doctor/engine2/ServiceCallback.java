/*
 * Events DoctorService passes on, with a pass's end split into finished or needs-handling.
 */
package doctor.engine2;

public interface ServiceCallback {

    void onEngineStart();
    void onEngineFinished();
    void onTaskNeedsHandling(int backTaskId, Object param);

    void onFirstPageTaskStart(int backTaksId);

    void onFirstPageTaskEnd(int backTaskId, Object param);

}
