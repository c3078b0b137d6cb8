/*
 * Flattens one BackupItem into plain message fields for the cleanup rules. Each of the item's
 * lines is keyed by its first part, and the third part is kept as the value. Missing fields stay
 * empty, so the getters never return null.
 */
package sms.cleanup;

import android.text.TextUtils;

import app.transfer.BackupItem;
import com.tencent.belnonor.dao.object.VCardLine;

public class SmsRecord {

    private final String smsId;
    private final String sendName;
    private final String sender;
    private final String information;
    private final String sendDate;
    private final String folder;

    /**
     * A null item gives a record whose fields, including the id, are all empty strings.
     */
    public SmsRecord(BackupItem backupItem) {
        String smsId = "";
        String sendName = "";
        String sender = "";
        String information = "";
        String sendDate = "";
        String folder = "";

        if (backupItem != null) {
            // Reads lines from getContact() until isUploaded() or isDeleted() reports true,
            // calling isEmpty() after each line. Keys match case-insensitively, and a repeated key
            // keeps its last value.
            while (!backupItem.isUploaded() && !backupItem.isDeleted()) {
                VCardLine line = backupItem.getContact();
                if (line != null) {
                    if ("SENDNAME".equalsIgnoreCase(line.getPart(0))) {
                        sendName = line.getPart(2);
                    } else if ("INFORMATION".equalsIgnoreCase(line.getPart(0))) {
                        information = line.getPart(2);
                    } else if ("SENDER".equalsIgnoreCase(line.getPart(0))) {
                        sender = line.getPart(2);
                    } else if ("SENDDATE".equalsIgnoreCase(line.getPart(0))) {
                        sendDate = line.getPart(2);
                    } else if ("FOLDER".equalsIgnoreCase(line.getPart(0))) {
                        folder = line.getPart(2);
                    }
                }
                backupItem.isEmpty();
            }

            smsId = String.valueOf(backupItem.getSourceId());

            // A send name equal to the sender, ignoring case, is dropped, so SmsCleanupHelper's
            // non-empty send name check treats such messages as having no send name.
            if (sender.equalsIgnoreCase(sendName)) {
                sendName = "";
            }
        }

        this.smsId = smsId;
        this.sendName = sendName;
        this.sender = sender;
        this.information = information;
        this.sendDate = sendDate;
        this.folder = folder;
    }

    public boolean isInbox() {
        // folder is never null, so a record without a FOLDER line gives false.
        return "INBOX".equalsIgnoreCase(folder);
    }

    public String getSmsId() {
        return TextUtils.isEmpty(smsId) ? "" : smsId;
    }

    public String getSendName() {
        return TextUtils.isEmpty(sendName) ? "" : sendName;
    }

    public String getSender() {
        return TextUtils.isEmpty(sender) ? "" : sender;
    }

    public String getInformation() {
        return TextUtils.isEmpty(information) ? "" : information;
    }

    public String getSendDate() {
        return TextUtils.isEmpty(sendDate) ? "" : sendDate;
    }

}
