/*
 * Opens reporting when the DAO's hit flag is set; it keeps its own MonitorRecordDao instance,
 * separate from EventMonitor's.
 */
package app.monitor;

public class ReportGate {
    private MonitorRecordDao session = new MonitorRecordDao();

    public boolean isAvailable() {
        return session.isHitEnabled();
    }
}
