/*
 * Converts a VCALLLOG text record into a CallLogEntity and turns such an entity back into UTF-8
 * bytes. parseVcard2Entity only checks the first line and then hands the rest of the reader to the
 * inherited parse method. composeBasicVcard walks the entity's properties with moveToFirst and
 * moveToNext, writing NAME:value lines between BEGIN and END markers. Both directions work in the
 * inherited mStrVcard buffer. The contact and SMS hooks here always return false.
 */
package com.tencent.qqpim.sdk.defines;

import com.tencent.qqpim.sdk.entity.VCardEntity;
import com.tencent.qqpim.sdk.vcard.CallLogEntity;
import com.tencent.qqpim.sdk.vcard.VCardProperty;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

/**
 * 解析通话记录 VCALLLOG
 * 
 */
public class VCard4CallLog extends VCardParser {
	private final static String TAG = "VCard4CallLog";

	/**
	 * Matches only a first line that is exactly BEGIN:VCALLLOG in any letter case; surrounding
	 * spaces make it fail.
	 */
	private static final Pattern callogBeginPattern = Pattern.compile(
			"BEGIN:VCALLLOG", Pattern.CASE_INSENSITIVE);

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.tencent.qqpim.sdk.defines.VCardParser#parseVcard2Entity(java.lang
	 * .String)
	 */
	@Override
	protected VCardEntity parseVcard2Entity(final String strVCard)
			throws IOException 
	{
		// BufferedReader rejects a size of zero, so an empty input gets size 1; its first readLine
		// then returns null and the method returns null.
		BufferedReader reader = new BufferedReader(new StringReader(strVCard),
				Math.max(strVCard.length(), 1));
		String line = reader.readLine();

		// Stays null unless the first line is the begin marker, so an empty or foreign record
		// yields null.
		VCardEntity dstEntity = null;
		if (line == null) {
		} else if (line.length() == 0) {
		} else if (callogBeginPattern.matcher(line).matches()) {
			dstEntity = new CallLogEntity();
			// Empties the shared buffer so text from an earlier record does not carry into this
			// one.
			mStrVcard.delete(0, mStrVcard.length());
			parse(line, reader, dstEntity);
			reader.close();
		}
		return dstEntity;
	}

	@Override
	protected boolean check4contact(VCardProperty element,
			StringBuilder sbContactInfo) {
		return false;
	}

	@Override
	protected boolean check4sms(VCardEntity msgEntity, VCardProperty element) {
		return false;
	}

	@Override
	protected byte[] composeBasicVcard(VCardEntity vCalllogEntity,boolean bhide) {
		if (vCalllogEntity == null) {
			mStrVcard.delete(0, mStrVcard.length());
		} else {
			if (VCardEntity.EntityType.VCALLLOG == vCalllogEntity.getEntityType()) {
				mStrVcard.delete(0, mStrVcard.length());
				// The header is always written with a fixed VERSION of 1.0, whatever the parsed
				// record declared.
				mStrVcard.append("BEGIN:VCALLLOG\r\n").append("VERSION:1.0")
						.append("\r\n");
				vCalllogEntity.moveToFirst();
				while (!vCalllogEntity.isAfterLast()) {
					VCardProperty contactProperty = vCalllogEntity
							.getCurrentProperty();
					if (contactProperty != null) {
						// Index 0 holds the property name and index 2 its value, as both branches
						// below read them.
						String strAttributeName = contactProperty
								.getValue(0);

						if (strAttributeName.equals("N")) {
							// With bhide set, the N line is left out entirely; otherwise its value
							// is Base64-encoded, tagged CHARSET=UTF-8;ENCODING=BASE64 and followed
							// by an extra blank line.
							if(!bhide)
							{
								mStrVcard
									.append(strAttributeName)
									.append(";CHARSET=UTF-8;ENCODING=BASE64")
									.append(":")
									.append(Base64Util
											.encode(contactProperty.getValue(2)))
									.append("\r\n").append("\r\n");	
							}
							
						} else {
							mStrVcard.append(strAttributeName).append(":")
									.append(contactProperty.getValue(2))
									.append("\r\n");
						}
						vCalllogEntity.moveToNext();
					}
				}
				mStrVcard.append("END:VCALLLOG\r\n");
			}
			try {
				String strRecord = mStrVcard.toString();
				Logger.i(TAG, "composeBasicVcard() " + strRecord);
				// Java always supports UTF-8, so the catch below should not run; if it did, the
				// method returns null.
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
