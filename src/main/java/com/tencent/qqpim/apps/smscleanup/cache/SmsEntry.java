/*
 * Flattens one SyncItem's property sequence into fixed string fields for a single SMS. Scanning
 * code then classifies the message by id, sender name and folder. A null item leaves every field
 * empty.
 */
package com.tencent.qqpim.apps.smscleanup.cache;

import android.text.TextUtils;

import com.tencent.belnonor.sdk.contract.SyncItem;
import com.tencent.qqpim.sdk.model.VcardProperty;

public class SmsEntry {
    
    private final String smsId;
    private final String senderName;
    private final String sender;
    private final String body;
    private final String sendDate;
    private final String folder;
    
    public SmsEntry(SyncItem syncItem)
    {
        String smsId = "";
        String senderName = "";
        String sender = "";
        String body = "";
        String sendDate = "";
        String folder = "";
        
        if(syncItem != null)
        {
            // Walks the item's properties until it is dirty or at its end, which leaves the item's
            // cursor consumed. Segment 0 names the field and segment 2 holds its value. Unknown
            // names are ignored, and a repeated name keeps its last value.
            while (!syncItem.isDirty()&& !syncItem.isAtEnd()) {
                VcardProperty cp = syncItem.getProperty();
                if (cp != null) {

                    if ("SENDNAME".equalsIgnoreCase(cp.getSegment(0))) {
                        senderName = cp.getSegment(2);
                    } else if ("INFORMATION".equalsIgnoreCase(cp.getSegment(0))) {
                        body = cp.getSegment(2);
                    } else if ("SENDER".equalsIgnoreCase(cp.getSegment(0))) {
                        sender = cp.getSegment(2);
                    } else if ("SENDDATE".equalsIgnoreCase(cp.getSegment(0))) {
                        sendDate = cp.getSegment(2);
                    } else if ("FOLDER".equalsIgnoreCase(cp.getSegment(0))) {
                        folder = cp.getSegment(2);
                    }
                }

                syncItem.moveNext();
            }
            
            // The id comes from the item's key, read after the properties.
            smsId = String.valueOf(syncItem.getKey());
            
            // A sender name equal to the sender (ignoring case) is dropped. With both "12345" the
            // name becomes "", so the scan treats the message as having no sender name.
            if (sender.equalsIgnoreCase(senderName)) {
                senderName = "";
            }
        }
        
        
        this.smsId = smsId;
        this.senderName = senderName;
        this.sender = sender;
        this.body = body; 
        this.sendDate = sendDate;
        this.folder = folder;
    }

    public boolean isInbox() {
        return ("INBOX".equalsIgnoreCase(folder));
    }
    
    public String getSmsId() {
        // Each getter maps a null value to "", so callers never get null.
        return TextUtils.isEmpty(smsId) ? "" : smsId;
    }

    public String getSenderName() {
        return TextUtils.isEmpty(senderName) ? "" : senderName;
    }

    public String getSender() {
        return TextUtils.isEmpty(sender) ? "" : sender;
    }

    public String getBody() {
        return TextUtils.isEmpty(body) ? "" : body;
    }

    public String getSendDate() {
        return TextUtils.isEmpty(sendDate) ? "" : sendDate;
    }
}
