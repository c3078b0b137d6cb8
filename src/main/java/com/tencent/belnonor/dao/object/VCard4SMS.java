/*
 * Converts SMS backup items to and from VMESSAGE text. Composing walks the item's records with its
 * cursor calls and writes one property line per record between BEGIN and END markers. Parsing
 * checks the BEGIN line, then lets the shared parse loop in VCardCodec fill a new SmsEntity,
 * calling back into check4sms for every line. check4sms folds a MYFOLDERS folder line and the PDU
 * line after it into a SENT or INBOX folder record, keeping the pending folder in the inherited
 * mFolderRecord between calls.
 */
package com.tencent.belnonor.dao.object;

import app.transfer.BackupItem;
import app.transfer.BackupItem.ItemType;
import app.util.CodecUtils;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

public class VCard4SMS extends VCardCodec {
	private static final String TAG = "VCard4SMS";

	private static final String MY_FOLDER_STRING = "MYFOLDERS";
	private static final String PDU_STRING = "PDU";
	private static final String PDU_SEND_STRING = "2";
	private static final String PDU_RECV_STRING = "0";

	private static final String SENT_STRING = "SENT";
	private static final String INBOX_STRING = "INBOX";

	private static final Pattern pmBegin = Pattern.compile("BEGIN:VMESSAGE", Pattern.CASE_INSENSITIVE);


	@Override
	protected byte[] composeBasicVcard(BackupItem entity, boolean isLocalSync) {
		if (entity == null) {
			mStrVcard.delete(0, mStrVcard.length());
			return null;
		}

		if (entity.getType() == ItemType.VMESSAGE) {
			mStrVcard.delete(0, mStrVcard.length());
			mStrVcard.append("BEGIN:VMESSAGE\r\n").append("VERSION:1.0\r\n");

			// isChanged rewinds the cursor and isEmpty advances it, so with VCardEntity this
			// visits every record once, in order.
			entity.isChanged();
			while (!entity.isDeleted()) {
				VCardLine vcLine = entity.getContact();
				if (vcLine != null) {
					String part0 = vcLine.getPart(0);
					// INFORMATION is written as a BASE64 value followed by an empty line, which is
					// what ends an encoded value when parse reads it back.
					if (part0.equals("INFORMATION")) {
						mStrVcard.append(part0).append(";ENCODING=BASE64").append(":")
								.append(CodecUtils.decryptString(vcLine.getPart(2))).append("\r\n\r\n");
					} else if (part0.equals("SENDNAME") && isLocalSync == true) {
						// the sender name is left out for a local sync
					} else {
						mStrVcard.append(part0).append(":").append(vcLine.getPart(2)).append("\r\n");
					}

					entity.isEmpty();
				}
			}

			mStrVcard.append("END:VMESSAGE\r\n");
		}

		try {
			return mStrVcard.toString().getBytes(VCardCodec.UTF8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected BackupItem parseVcard2Entity(String source) throws IOException {
		// BufferedReader rejects a buffer size below 1, so an empty source still gets size 1.
		BufferedReader reader = new BufferedReader(new StringReader(source), Math.max(source.length(), 1));

		String line = reader.readLine();

		if (line == null || line.length() == 0 || !pmBegin.matcher(line).matches()) {
			return null;
		}

		BackupItem item = new SmsEntity();
		mStrVcard.delete(0, mStrVcard.length());
		parse(line, reader, item);
		reader.close();

		return item;
	}

	@Override
	protected boolean check4contact(VCardLine vcLine, StringBuilder field) {
		return false;
	}

	@Override
	protected boolean check4sms(BackupItem item, VCardLine vcFolder) {
		if (item instanceof SmsEntity) {
			// Example: lines FOLDER:MYFOLDERS then PDU:2 leave records FOLDER:SENT followed by
			// PDU:2; the MYFOLDERS line itself is held back by returning true.
			if (vcFolder.getPart(0).equals("FOLDER") && vcFolder.getPart(2).equalsIgnoreCase(MY_FOLDER_STRING)) {
				mFolderRecord = vcFolder;
				return true;
			} else if (vcFolder.getPart(0).equals(PDU_STRING)) {
				if (mFolderRecord != null) {
					VCardLine vcLine = new VCardLine();
					vcLine.appendPart(0, "FOLDER");
					vcLine.appendPart(1, mFolderRecord.getPart(1));
					mFolderRecord = null;
					
					String folderValue = vcFolder.getPart(2);
					if (folderValue.equals(PDU_SEND_STRING)) {
						vcLine.appendPart(2, SENT_STRING);
					} else {
						// any value other than PDU_SEND_STRING (normally PDU_RECV_STRING) counts as received
						vcLine.appendPart(2, INBOX_STRING);
					}
					((SmsEntity) item).setContact(vcLine);
				}

				return false;

			}
		}

		return false;
	}
}
