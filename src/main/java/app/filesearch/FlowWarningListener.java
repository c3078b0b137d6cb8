/*
 * Reports a flow warning dialog's choice: waiting for Wi-Fi or downloading right away.
 */
package app.filesearch;

public interface FlowWarningListener {
    void onAction(FlowWarningAction flowWarningAction);

    void onConfirm();

    public enum FlowWarningAction {
        FLOW_WARNING_DIALOG_WAIT_WIFI,
        FLOW_WARNING_DIALOG_DOWNLOAD_RIGHTNOW
    }
}
