/*
 * Converts text messages to and from VMESSAGE text for the VCardBase framework. composeVcard
 * writes the item's properties into the inherited shared buffer and returns UTF-8 bytes.
 * parseVcard checks the first line and passes the rest to parseLines, which fills a CrcChecksum.
 * During parsing, checkItem keeps a FOLDER:MYFOLDERS property in folderProperty until the next PDU
 * line, then adds a FOLDER property marked SENT or INBOX. For this to happen, the FOLDER line must
 * come before PDU.
 */
package com.tencent.belnonor.sdk.defines;

import com.tencent.belnonor.sdk.contract.SyncItem;
import com.tencent.qqpim.sdk.model.VcardProperty;
import com.tencent.qqpim.sdk.sync.model.CrcChecksum;
import com.tencent.qqpim.sdk.util.CipherUtil;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.BufferedReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

public class VCard4SMS extends VCardBase {

	/**
	 * Matched against the whole first line, ignoring case.
	 */
	private static final Pattern beginPattern = Pattern.compile("BEGIN:VMESSAGE", Pattern.CASE_INSENSITIVE);

	/**
	 * 编码V卡
	 * 
	 * @param item
	 * @param withPhoto
	 */
	@Override
	byte[] composeVcard(SyncItem item, boolean withPhoto) {
		byte[] result = null;
		if (item == null) {
			buffer.delete(0, buffer.length());
		} else {
			if (item.getType() == SyncItem.ItemType.VMESSAGE) {
				buffer.delete(0, buffer.length());
				buffer.append("BEGIN:VMESSAGE").append("\r\n").append("VERSION:1.0").append("\r\n");

				item.reset();
				while (!item.isAtEnd()) {
					VcardProperty property = item.getProperty();
					if (property != null) {
						String fieldName = property.getSegment(0);
						// INFORMATION is labelled BASE64, has its third segment passed through
						// CipherUtil.decodeString, and ends with an empty line. SENDNAME is left
						// out when withPhoto is true.
						if (fieldName.equals("INFORMATION")) {
							buffer.append(fieldName).append(";ENCODING=BASE64").append(":")
									.append(CipherUtil.decodeString(property.getSegment(2))).append("\r\n\r\n");
						} else if (fieldName.equals("SENDNAME")) {
							if (!withPhoto) {
								buffer.append(fieldName).append(":").append(property.getSegment(2)).append("\r\n");
							}
						} else {
							buffer.append(fieldName).append(":").append(property.getSegment(2)).append("\r\n");
						}
						item.moveNext();
					}
				}
				buffer.append("END:VMESSAGE").append("\r\n");
			}
			try {
				result = buffer.toString().getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				Logger.e("VCard4SMS", "composeBasicVcard():" + e.toString());
			}
		}
		return result;
	}

	/**
	 * 解析V卡
	 * 
	 * @param vCardText
	 */
	@Override
	SyncItem parseVcard(String vCardText) throws Exception {
		// The reader's buffer size is the text length, at least 1, so an empty string gives null.
		BufferedReader br = new BufferedReader(new StringReader(vCardText), Math.max(vCardText.length(), 1));
		String line = br.readLine();
		// An empty or non-matching first line returns null without reading further.
		if ((line != null) && (line.length() != 0) && beginPattern.matcher(line).matches()) {
			CrcChecksum oContactData = new CrcChecksum();
			buffer.delete(0, buffer.length());
			parseLines(line, br, oContactData);
			br.close();
			return oContactData;
		}
		return null;
	}

	/**
	 * 细节检测
	 * 
	 * @param item
	 * @param property
	 */
	@Override
	boolean checkItem(SyncItem item, VcardProperty property) {
		if (item instanceof CrcChecksum) {
			// 记下MYFOLDERS文件夹属性，等PDU行决定收件箱或发件箱
			if (property.getSegment(0).equals("FOLDER") && property.getSegment(2).equalsIgnoreCase("MYFOLDERS")) {
				folderProperty = property;
				return true;
			}
		}
		if (item instanceof CrcChecksum) {
			if (property.getSegment(0).equals("PDU") && folderProperty != null) {
				VcardProperty property2 = new VcardProperty();
				property2.appendSegment(0, "FOLDER");
				property2.appendSegment(1, folderProperty.getSegment(1));
				// Cleared here so a later PDU line with no new MYFOLDERS line adds nothing.
				folderProperty = null;
				String inboxOrSent = property.getSegment(2);
				// For example, PDU:2 gives FOLDER with value SENT, while PDU:0 or any other value
				// gives INBOX. Segment 1 is copied from the saved MYFOLDERS line.
				if (inboxOrSent.equals("2")) {
					property2.appendSegment(2, "SENT");
				} else if (inboxOrSent.equals("0")) {
					property2.appendSegment(2, "INBOX");
				} else {
					property2.appendSegment(2, "INBOX");
				}
				item.setProperty(property2);
			}
		}
		return false;
	}

	/**
	 * VCARD属性行拼装
	 * 
	 * @param property
	 * @param buffer
	 */
	@Override
	boolean appendProperty(VcardProperty property, StringBuilder buffer) {
		return false;
	}
}
