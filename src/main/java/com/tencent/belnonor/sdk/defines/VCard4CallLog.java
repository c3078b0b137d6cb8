/*
 * Converts call-log items to and from VCALLLOG text for the VCardBase framework. composeVcard
 * rebuilds the inherited shared buffer from the item's properties and returns it as UTF-8 bytes.
 * parseVcard checks the first line and hands the rest to the inherited parseLines, which fills a
 * CallLogData. Both clear the shared buffer before use, so calls on one instance must not overlap.
 * checkItem and appendProperty always return false.
 */
package com.tencent.belnonor.sdk.defines;

import com.tencent.belnonor.sdk.contract.SyncItem;
import com.tencent.qqpim.sdk.model.CallLogData;
import com.tencent.qqpim.sdk.model.VcardProperty;
import com.tencent.qqpim.sdk.util.CipherUtil;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.BufferedReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

public class VCard4CallLog extends VCardBase {
	/**
	 * Must match the whole first line, ignoring case, so a line with extra text makes parseVcard
	 * return null.
	 */
	private static final Pattern beginPattern = Pattern.compile("BEGIN:VCALLLOG", Pattern.CASE_INSENSITIVE);

	/**
	 * 编码V卡
	 * 
	 * @param item
	 * @param withPhoto
	 */
	@Override
	byte[] composeVcard(SyncItem item, boolean withPhoto) {
		byte[] result = null;
		// A null item only clears the buffer and returns null.
		if (item == null) {
			buffer.delete(0, buffer.length());
		} else {
			if (item.getType() == SyncItem.ItemType.VCALLLOG) {
				buffer.delete(0, buffer.length());
				buffer.append("BEGIN:VCALLLOG").append("\r\n").append("VERSION:1.0").append("\r\n");
				// Rewinds the property cursor so an item read before is written from its first
				// property.
				item.reset();
				while (!item.isAtEnd()) {
					VcardProperty property = item.getProperty();
					if (property != null) {
						String fieldName = property.getSegment(0);
						// N is written only when withPhoto is false: its third segment is passed
						// through CipherUtil.decodeString and followed by an empty line. Every
						// other field is written as name, colon, third segment.
						if (fieldName.equals("N")) {
							if (!withPhoto) {
								buffer.append(fieldName)
										.append(";CHARSET=UTF-8;ENCODING=BASE64:")
										.append(CipherUtil.decodeString(property.getSegment(2))).append("\r\n\r\n");
							}
						} else {
							buffer.append(fieldName).append(":").append(property.getSegment(2)).append("\r\n");
						}
						item.moveNext();
					}
				}
				buffer.append("END:VCALLLOG").append("\r\n");
			}

			try {
				result = buffer.toString().getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				Logger.e("VCard4CallLog", "composeBasicVcard():" + e.toString());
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
		// The reader's buffer size is the text length, at least 1, so an empty string gives null;
		// null throws before reading.
		BufferedReader br = new BufferedReader(new StringReader(vCardText), Math.max(vCardText.length(), 1));
		String line = br.readLine();
		if ((line != null) && (line.length() != 0) && beginPattern.matcher(line).matches()) {
			CallLogData oContactData = new CallLogData();
			// Cleared here because parseLines works in the same shared buffer that composeVcard
			// uses.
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
		// Always returns false, adding no per-property handling for call logs.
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
