/*
 * Converts between VMESSAGE text records and SmsMessageEntity objects. It also replaces a
 * MYFOLDERS folder marker with an inbox or sent folder, chosen from the message's PDU property.
 * parseVcard2Entity only checks the first line and passes the reader to the inherited parse
 * method. check4sms keeps state between calls in the inherited mFolderRecord field: a
 * FOLDER:MYFOLDERS property is held back, and a later PDU property turns it into a new FOLDER
 * property, so the folder must come before the PDU. composeBasicVcard writes the properties back
 * between BEGIN and END markers, Base64-encoding INFORMATION and optionally dropping SENDNAME.
 */
package com.tencent.qqpim.sdk.defines;

import com.tencent.qqpim.sdk.entity.VCardEntity;
import com.tencent.qqpim.sdk.vcard.VCardProperty;
import com.tencent.qqpim.sdk.vcard.sms.SmsMessageEntity;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

/**
 * 用于解析短信 VCARD 表现为
 * 
 */
public class VCard4SMS extends VCardParser {
    private final static String TAG = "VCard4SMS";
    private final static String SENT_STRING = "SENT";
    private final static String INBOX_STRING = "INBOX";
    private final static String PDU_STRING = "PDU";
    private final static String MY_FOLDER_STRING = "MYFOLDERS";
    /**
     * PDU value read as sent; "0" below is read as received, and any other value is also filed as
     * received.
     */
    private final static String PDU_SEND_STRING = "2";
    private final static String PDU_RECV_STRING = "0";

    /**
     * Matches only a first line that is exactly BEGIN:VMESSAGE in any letter case.
     */
    private static final Pattern messageBeginPattern = Pattern.compile("BEGIN:VMESSAGE", Pattern.CASE_INSENSITIVE);

    /*
     * (non-Javadoc)
     * 
     * @see com.tencent.qqpim.sdk.defines.VCardParser#parseVcard2Entity(java.lang.String)
     */
    @Override
    protected VCardEntity parseVcard2Entity(final String strVCard) throws IOException {
        // The size is kept at least 1 because BufferedReader rejects zero; an empty string then
        // reads null and returns null.
        BufferedReader reader = new BufferedReader(new StringReader(strVCard), Math.max(1, strVCard.length()));
        String line = reader.readLine();

        VCardEntity vMessageEntity = null;
        if (line == null) {
        } else if (line.length() == 0) {
        } else if (messageBeginPattern.matcher(line).matches()) {
            vMessageEntity = new SmsMessageEntity();
            // Empties the shared buffer before parsing so an earlier record's text cannot leak in.
            mStrVcard.delete(0, mStrVcard.length());
            parse(line, reader, vMessageEntity);
            reader.close();
        }
        return vMessageEntity;
    }

    @Override
    protected boolean check4contact(VCardProperty element, StringBuilder sbContactInfo) {
        return false;
    }

    @Override
    protected boolean check4sms(VCardEntity msgEntity, VCardProperty mFolderRecord) {
        // Returned true only when a MYFOLDERS folder property has just been held back; a PDU
        // property or any other property returns false.
        boolean bNeedCollapse = false;
        if (msgEntity instanceof SmsMessageEntity) {
            // The property name must be exactly FOLDER, while MYFOLDERS is compared ignoring case.
            if ((mFolderRecord.getValue(0).equals("FOLDER"))
                    && (mFolderRecord.getValue(2).equalsIgnoreCase(MY_FOLDER_STRING))) {
                // The parameter has the same name as the inherited field, so "this." is needed to
                // store the record where the next call can find it.
                this.mFolderRecord = mFolderRecord;
                bNeedCollapse = true;
            } else if (mFolderRecord.getValue(0).equals(PDU_STRING)) {
                // A PDU with no held-back folder adds nothing.
                if (null != this.mFolderRecord) {
                    VCardProperty sms = new VCardProperty();
                    sms.setValue(0, "FOLDER");
                    sms.setValue(1, this.mFolderRecord.getValue(1));
                    // Cleared at once so one held folder produces at most one new FOLDER property.
                    this.mFolderRecord = null;
                    // 获取片中的PDU属性，判断收信类型，确定发件箱、收件箱
                    String _type = mFolderRecord.getValue(2);
                    // Example: FOLDER:MYFOLDERS followed by PDU:2 adds FOLDER:SENT, keeping the
                    // held record's index-1 value; PDU:0 or PDU:7 gives FOLDER:INBOX.
                    if (_type.equals(PDU_SEND_STRING)) {
                        sms.setValue(2, SENT_STRING);
                    } else if (_type.equals(PDU_RECV_STRING)) {
                        sms.setValue(2, INBOX_STRING);
                    } else {
                        sms.setValue(2, INBOX_STRING);
                    }
                    msgEntity.addProperty(sms);
                }
            }
        }
        return bNeedCollapse;
    }

    @Override
    protected byte[] composeBasicVcard(VCardEntity vMessageEntity, boolean bHideName) {
        if (vMessageEntity == null) {
            mStrVcard.delete(0, mStrVcard.length());
        } else {
            if (VCardEntity.EntityType.VMESSAGE == vMessageEntity.getEntityType()) {
                mStrVcard.delete(0, mStrVcard.length());
                mStrVcard.append("BEGIN:VMESSAGE\r\n").append("VERSION:1.0").append("\r\n");
                vMessageEntity.moveToFirst();
                while (!vMessageEntity.isAfterLast()) {
                    VCardProperty contactProperty = vMessageEntity.getCurrentProperty();
                    if (contactProperty != null) {
                        String strAttributeName = contactProperty.getValue(0);

                        // The message body is always Base64-encoded, and its line is followed by
                        // an extra blank line.
                        if (strAttributeName.equals("INFORMATION")) {
                            mStrVcard.append(strAttributeName).append(";ENCODING=BASE64").append(":")
                                    .append(Base64Util.encode(contactProperty.getValue(2))).append("\r\n").append("\r\n");
                        } else if (strAttributeName.equals("SENDNAME")) {
                            // With bHideName set, the sender name line is left out; all other
                            // properties are still written.
                            if (!bHideName) {
                                mStrVcard.append(strAttributeName).append(":").append(contactProperty.getValue(2))
                                        .append("\r\n");
                            }
                        } else {
                            mStrVcard.append(strAttributeName).append(":").append(contactProperty.getValue(2)).append("\r\n");
                        }
                        vMessageEntity.moveToNext();
                    }
                }
                mStrVcard.append("END:VMESSAGE\r\n");
            }
            try {
                String strRecord = mStrVcard.toString();
                // UTF-8 is always available in Java, so the catch is not expected to run; if it
                // did, null is returned.
                byte[] result = strRecord.getBytes("UTF-8");
                return result;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Logger.e(TAG, "composeBasicVcard():" + e.toString());
            }
        }
        return null;
    }

}
