/*
 * Converts call-log backup items to and from VCALLLOG text. Parsing reads only the first line to
 * check the BEGIN marker, then passes the rest of the reader to the inherited parse to fill a new
 * CallLogEntity. Composing rebuilds the text in the inherited mStrVcard buffer and returns it as
 * UTF-8 bytes. That buffer is shared across calls, so each path decides whether to clear it first.
 */
package com.tencent.belnonor.dao.object;

import app.transfer.BackupItem;
import app.util.CodecUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

public  class  VCard4CallLog extends VCardCodec
{
	private static final String TAG = "VCard4CallLog"; 
	
	/**
	 * Because matches() is used, the whole first line must be exactly BEGIN:VCALLLOG ignoring
	 * case; any extra characters on the line cause rejection.
	 */
	private static final Pattern callogBeginPattern = Pattern.compile("BEGIN:VCALLLOG", Pattern.CASE_INSENSITIVE);

    @Override
    protected BackupItem parseVcard2Entity(String vcard) throws IOException {
        // BufferedReader rejects a size of zero, so an empty vcard still gets a size of 1.
        BufferedReader reader = new BufferedReader(new StringReader(vcard), Math.max(vcard.length(), 1));
        CallLogEntity callLogEntity = null;
        String line = reader.readLine();
        // A missing, empty or non-matching first line yields null instead of an entity.
        if (line == null || line.length() == 0 || !callogBeginPattern.matcher(line).matches()) {
            return callLogEntity;
        }
        //init
        callLogEntity = new CallLogEntity();
        // Clears text left in the shared buffer from an earlier item before parse runs.
        mStrVcard.delete(0, mStrVcard.length());
        parse(line, reader, callLogEntity);
        reader.close();
        return callLogEntity;
    }
    
  
    @Override
    protected boolean check4contact(VCardLine vcardLine,  StringBuilder event)
    {
    	
    	return false;//call log is only one vcard item in item
    }
    
    @Override
    protected boolean  check4sms(BackupItem entity, VCardLine vcardLine){
    	
    	return false;//call log is only one vcard item in item
    }
    
    
    @Override
    protected byte[] composeBasicVcard(BackupItem backupItem, boolean omitName) {
        if (backupItem == null) {
            mStrVcard.delete(0, mStrVcard.length());
            return null;
        }
        // For an item that is not a call log, the buffer is not cleared, so whatever it currently
        // holds is returned.
        if (backupItem.getType() != BackupItem.ItemType.VCALLLOG) {
            try {
                return mStrVcard.toString().getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }
        }
        mStrVcard.delete(0, mStrVcard.length());
        mStrVcard.append("BEGIN:VCALLLOG\r\nVERSION:1.0\r\n");
        backupItem.isChanged();
        
        // Loops until isDeleted() returns true, calling isEmpty() after each contact, including
        // when getContact() returns null.
        while (!backupItem.isDeleted()) {
            VCardLine contact = backupItem.getContact();
            if (contact == null) {
                backupItem.isEmpty();
                continue;
            }
            String label = contact.getPart(0);
            // An N line is written with charset and encoding parameters and is followed by a blank
            // line; when omitName is set, it is dropped entirely.
            if (label.equals("N")) {
                if (! omitName) {
                    mStrVcard.append(label);
                    mStrVcard.append(";CHARSET=");
                    mStrVcard.append("UTF-8");
                    mStrVcard.append(";ENCODING=");
                    mStrVcard.append("BASE64");
                    mStrVcard.append(":");
                    mStrVcard.append(CodecUtils.decryptString(contact.getPart(2)));
                    mStrVcard.append("\r\n\r\n");
                }
            }
            else {
                // Every other line is written as the label from part 0, a colon, and the raw value
                // from part 2.
                mStrVcard.append(label).append(":").append(contact.getPart(2)).append("\r\n");
            }
           
            backupItem.isEmpty();
        }
        mStrVcard.append("END:VCALLLOG\r\n");

        try {
            return mStrVcard.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }
}
