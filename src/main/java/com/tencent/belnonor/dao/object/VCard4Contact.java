package com.tencent.belnonor.dao.object;

import app.transfer.BackupItem;
import app.transfer.BackupItem.ItemType;
import app.util.TextCodec;
import app.util5.VCardContact;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Codec for contacts as vCard 2.1 text, one BEGIN:VCARD ... END:VCARD block per contact. Each
 * line of the contact is written as name (part 0), its labels (part 1, joined with ';') and its
 * value (part 2); a PHOTO line carries its picture as data instead of a value.
 *
 * A value of printable ASCII is written as it is, with ';' escaped except in N, ADR and ORG, whose
 * ';' separate the fields. Any other value (CJK text, line breaks, a backslash, or text holding
 * VERSION, since parse() skips every line containing VERSION) is written as UTF-8 tagged
 * BASE64, followed by the blank line that ends an encoded value on reading back, so it comes back
 * unchanged. Values and custom labels are encoded with TextCodec, which parse() decodes with.
 */
public class VCard4Contact extends VCardCodec {
	private static final String PHOTO_STRING = "PHOTO";
	private static final String CUSTOM_LABEL = "X-CUSTOM=";

	private static final Pattern pmBegin = Pattern.compile("BEGIN:VCARD", Pattern.CASE_INSENSITIVE);

	/**
	 * Labels written as they are, such as CELL, WORK or TYPE=HOME. Any other label (a custom one,
	 * with spaces or CJK text) goes out as X-CUSTOM= with its UTF-8 text in base64, which parse()
	 * decodes back.
	 */
	private static final Pattern pmPlainLabel = Pattern.compile("[A-Za-z0-9_\\-]+(=[A-Za-z0-9_\\-,.]+)?");

	@Override
	protected byte[] composeBasicVcard(BackupItem entity, boolean isLocalSync) {
		// A local sync keeps every line of a contact, so isLocalSync changes nothing here.
		mStrVcard.delete(0, mStrVcard.length());
		if (entity == null || entity.getType() != ItemType.VCARD) {
			return null;
		}

		mStrVcard.append("BEGIN:VCARD\r\n").append("VERSION:2.1\r\n");

		// isChanged() rewinds the entity's cursor; isEmpty() advances it to the next line.
		entity.isChanged();
		while (!entity.isDeleted()) {
			VCardLine vcLine = entity.getContact();
			entity.isEmpty();
			if (vcLine != null) {
				appendLine(vcLine);
			}
		}

		mStrVcard.append("END:VCARD\r\n");

		try {
			return mStrVcard.toString().getBytes(VCardCodec.UTF8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	private void appendLine(VCardLine vcLine) {
		String part0 = vcLine.getPart(0);
		String value = vcLine.getPart(2);
		byte[] data = vcLine.getData();

		mStrVcard.append(part0);
		boolean hasParam = appendLabels(vcLine.getPart(1));
		if (vcLine.isPreferred()) {
			mStrVcard.append(";PREF");
			hasParam = true;
		}

		if (PHOTO_STRING.equals(part0) && data != null) {
			// The picture bytes as one base64 line; check4contact() turns them back into data.
			mStrVcard.append(";ENCODING=BASE64").append(":").append(TextCodec.encode(data)).append("\r\n\r\n");
		} else if (isPlainValue(value)) {
			// A line without any parameter would read back with the label OTHER, so an unlabelled
			// line names its charset instead and keeps its empty label.
			if (!hasParam) {
				mStrVcard.append(";CHARSET=UTF-8");
			}
			mStrVcard.append(":");
			if (isStructured(part0)) {
				mStrVcard.append(value);
			} else {
				mStrVcard.append(value.replace(";", "\\;"));
			}
			mStrVcard.append("\r\n");
		} else {
			mStrVcard.append(";CHARSET=UTF-8;ENCODING=BASE64").append(":")
					.append(TextCodec.encode(value.getBytes(StandardCharsets.UTF_8))).append("\r\n\r\n");
		}
	}

	/**
	 * Appends each label of part 1 as a parameter. Returns whether any was written.
	 */
	private boolean appendLabels(String labels) {
		if (labels == null || labels.length() == 0) {
			return false;
		}

		String[] keys = labels.split(";");
		for (int i = 0; i < keys.length; i++) {
			mStrVcard.append(";");
			if (isPlainLabel(keys[i])) {
				mStrVcard.append(keys[i]);
			} else {
				mStrVcard.append(CUSTOM_LABEL).append(TextCodec.encode(keys[i].getBytes(StandardCharsets.UTF_8)));
			}
		}
		return keys.length > 0;
	}

	/**
	 * A label parse() would read as something else (PREF, a charset, an encoding, a custom label
	 * or a VERSION line) is no plain label.
	 */
	private static boolean isPlainLabel(String label) {
		if (!pmPlainLabel.matcher(label).matches() || label.equals("PREF") || label.contains("VERSION")) {
			return false;
		}
		String upper = label.toUpperCase(Locale.US);
		return !upper.contains("CHARSET=") && !upper.contains("ENCODING=") && !upper.contains(CUSTOM_LABEL);
	}

	private static boolean isPlainValue(String value) {
		if (value.contains("VERSION")) {
			return false;
		}
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			if (ch < 0x20 || ch > 0x7E || ch == '\\') {
				return false;
			}
		}
		return true;
	}

	/**
	 * N, ADR and ORG hold several fields separated by ';'.
	 */
	private static boolean isStructured(String name) {
		return name.equals("N") || name.equals("ADR") || name.equals("ORG");
	}

	@Override
	protected BackupItem parseVcard2Entity(String source) throws IOException {
		if (source == null || source.length() == 0) {
			return null;
		}

		BufferedReader reader = new BufferedReader(new StringReader(source), source.length());

		String line = reader.readLine();

		// The first line must be BEGIN:VCARD, in any case. Anything else gives null.
		if (line == null || !pmBegin.matcher(line.trim()).matches()) {
			return null;
		}

		VCardContact item = new VCardContact();
		mStrVcard.delete(0, mStrVcard.length());
		parse(line, reader, item);
		reader.close();

		return item;
	}

	@Override
	protected boolean check4contact(VCardLine vcLine, StringBuilder field) {
		// A base64 photo becomes the line's data, as the contact DAO reads and writes it; every
		// other base64 value is decoded to text by parse().
		if (PHOTO_STRING.equals(vcLine.getPart(0))) {
			vcLine.setData(TextCodec.decode(field.toString()));
			return true;
		}
		return false;
	}

	@Override
	protected boolean check4sms(BackupItem item, VCardLine vcLine) {
		// A contact has no folder lines to hold back.
		return false;
	}
}
