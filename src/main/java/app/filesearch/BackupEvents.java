/*
 * Callback contract through which backup flows report progress: onStatus tells which check stopped
 * or redirected a backup, onDialogAction which dialog button was used, and onCancel is what
 * doBackup calls just before it starts the upload.
 */
package app.filesearch;

public interface BackupEvents {

    public enum DialogAction {
        IGNORE_BIGFILE_DIALOG_BACKUP_ACTION,
        IGNORE_BIGFILE_DIALOG_IGN_BACKUP_ACTION,
        NOT_VIP_STORAGE_NOT_ENOUGH_DIALOG_OPENVIP_ACTION,
        FLOW_WARNING_DIALOG_WAIT_WIFI,
        FLOW_WARNING_DIALOG_BACKUP_RIGHTNOW
    }

    public enum StatusType {
        ACCOUNT_TYPE,
        NO_NET_TYPE,
        CLOUD_EXIST_TYPE,
        VIP_STORAGE_NOT_ENOUGH_TYPE,
        NOT_VIP_STORAGE_NOT_ENOUGH_TYPE,
        IGNORE_BIGFILE_BACKUP_TYPE,
        FLOW_WARINING_TYPE,
        TOAST_ALREADY_ON_CLOUD
    }

    void onCancel();

    void onDialogAction(DialogAction dialogAction);

    void onStatus(StatusType statusType);
}
