/*
 * Shared base for the vCard-style codecs. getVCard picks a subclass by category through ClassIndex
 * and builds it reflectively, and subclasses write items in composeBasicVcard. parse turns text
 * lines into VCardLine records on a BackupItem, calling the subclass hooks check4contact and
 * check4sms for each line. mStrVcard is one scratch builder reused by composing and by each step
 * of parsing, cleared before each use.
 */
package com.tencent.belnonor.dao.object;

import app.sdk.syncengine.ClassIndex;
import app.transfer.BackupItem;
import app.transfer.VcardCodec;
import app.util.TextCodec;
import contact.vcard.QuotedPrintableDecoder;
import contact.vcard.VcardEscaper;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class VCardCodec implements VcardCodec {
	protected static final String UTF8 = "UTF-8";

	/**
	 * Pending folder record held by VCard4SMS between one parsed line and the next.
	 */
	protected VCardLine mFolderRecord = null;

	protected StringBuilder mStrVcard = new StringBuilder(128);
	protected StringBuilder mStrLine = new StringBuilder(128);

	public static VCardCodec getVCard(int category) {
		String className = null;

		// Categories 1 and 1024 map to the same class, as do 4 and 512. Any other value leaves
		// className null, so Class.forName throws and the catch makes the method return null.
		switch (category) {
		case 1:
		case 1024:
			className = ClassIndex.getVCardClassName(ClassIndex.VCardIndex.E_CLASS_INDEX_VCARD4CONTACT.toInt());
			break;
		case 4:
		case 512:
			className = ClassIndex.getVCardClassName(ClassIndex.VCardIndex.E_CLASS_INDEX_VCARD4SMS.toInt());
			break;
		case 2:
			className = ClassIndex.getVCardClassName(ClassIndex.VCardIndex.E_CLASS_INDEX_VCARD4CALENDAR.toInt());
			break;
		case 5:
			className = ClassIndex.getVCardClassName(ClassIndex.VCardIndex.E_CLASS_INDEX_VCARD4BOOKMARK.toInt());
			break;
		case 16:
			className = ClassIndex.getVCardClassName(ClassIndex.VCardIndex.E_CLASS_INDEX_VCARD4CALLLOG.toInt());
			break;
		default:
			className = null;
			break;
		}

		VCardCodec tape = null;
		try {
			tape = (VCardCodec) Class.forName(className).getConstructor().newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return tape;
	}

	protected abstract byte[] composeBasicVcard(BackupItem item, boolean isLocalSync);
	
	protected abstract boolean check4contact(VCardLine vcLine, StringBuilder field)
			throws UnsupportedEncodingException;

	protected abstract boolean check4sms(BackupItem item, VCardLine vcFolder);

	@Override
	public byte[] composeVcard(BackupItem entity) {
		return composeBasicVcard(entity, false);
	}
	
	public byte[] composeVcard4LocalSync(BackupItem entity) {
		return composeBasicVcard(entity, true);
	}
	

	protected void parse(String titleField, BufferedReader reader, BackupItem item) throws IOException {
		String line = null;

		while (true) {
			line = reader.readLine();
			if (line == null) {
				break;
			}
			
			// Any line mentioning VERSION is skipped, wherever the word appears, and so are empty
			// lines.
			if(line.contains("VERSION") || line.length() <= 0) {
				continue;
			}

				int metaStart = line.indexOf(";");
				int valueStart = line.indexOf(":");
				String key = null;

				// With no ';' before the ':', metaStart is moved to just before the ':' so the
				// label substring is empty. For example "N:Doe" gives key N and labels [OTHER],
				// while "TEL;CELL;PREF:123" gives key TEL, labels [CELL] and preferred true.
				if (metaStart == -1 || valueStart < metaStart) {
					key = line.substring(0, valueStart);
					metaStart = valueStart - 1;
				} else {
					key = line.substring(0, metaStart);
				}

				if (key.equals("END"))
					break;
				
				VCardLine vcLine = new VCardLine();
				vcLine.appendPart(0, key);
				

				AtomicBoolean preferred = new AtomicBoolean();
				ArrayList labels = parseVcardLabel2List(line.substring(metaStart + 1, valueStart),
						preferred);
				
				vcLine.setPreferred(preferred.get());


				mStrVcard.delete(0, mStrVcard.length());
				boolean isBase64 = false;
				boolean isQuotedPrintable = false;
				// Encoding labels only set the flags; every other label is joined with ';' into
				// part 1.
				for (int i = 0; i < labels.size(); ++i) {


					if (((String) labels.get(i)).toUpperCase(Locale.US).contains("ENCODING=BASE64")) {
						isBase64 = true;
					} else if (((String) labels.get(i)).toUpperCase(Locale.US).contains(
							"ENCODING=QUOTED-PRINTABLE")) {
						isQuotedPrintable = true;
					} else {
						if (mStrVcard.length() > 0) {
							mStrVcard.append(";" + (String) labels.get(i));
						} else {
							mStrVcard.append((String) labels.get(i));
						}
					}


				}

				vcLine.appendPart(1, mStrVcard.toString());

				mStrVcard.delete(0, mStrVcard.length());
				mStrVcard.append(line.substring(valueStart + 1));
				// A plain value is only the rest of the current line; no continuation lines are
				// joined to it.
				if (isBase64 || isQuotedPrintable) {
					// encoded values continue up to the next empty line
					while (true) {
						line = reader.readLine();
						if (line == null) {
							break;
						}
						
						if(line.equals("")) {
							break;
						}

						// Continuation lines are joined with no separator, and the terminating
						// empty line is consumed.
						mStrVcard.append(line);
					}

					try {
						if (isBase64) {
							// A true result from check4contact skips the generic decode here;
							// VCard4SMS always returns false, so its BASE64 values are decoded.
							if (!check4contact(vcLine, mStrVcard)) {
							line = new String(TextCodec.decode(mStrVcard
									.toString().getBytes(VCardCodec.UTF8)), VCardCodec.UTF8);
							vcLine.appendPart(2, line);

							}
						} else {
							if (isQuotedPrintable) {
								line = QuotedPrintableDecoder.decodeToString(mStrVcard.toString().getBytes(VCardCodec.UTF8), UTF8);
								vcLine.appendPart(2, line);
							}
						}
					} catch (Exception e) {
						// A decoding failure drops only this line. Parsing goes on with the
						// following lines.
						e.printStackTrace();
						continue;
					}
					
				} else {
					vcLine.appendPart(2, VcardEscaper.unescape(mStrVcard.toString()));
				}

				// check4sms returning true means the line is held by the subclass and not added to
				// the item.
				if (check4sms(item, vcLine)) {
					continue;
				}

				item.setContact(vcLine);
						
		} 
	}

	public BackupItem parseVcard(String source) throws IOException {
		return parseVcard2Entity(source);
	}

	@Override
	public BackupItem parseVcard(byte[] source) throws IOException {
		return parseVcard2Entity(new String(source, VCardCodec.UTF8));
	}

	protected abstract BackupItem parseVcard2Entity(String source) throws IOException;

	ArrayList parseVcardLabel2List(String label, AtomicBoolean hasPreferred) {
		// An empty label returns [OTHER] and leaves hasPreferred as the caller set it.
		if (label == null || label.length() == 0) {
			ArrayList<String> rst = new ArrayList(1);
			rst.add("OTHER");
			return rst;
		}

		// Example: "HOME;PREF;CHARSET=UTF-8" yields [HOME] with the flag true, and "PREF" alone
		// yields an empty list, so part 1 ends up empty.
		String[] keys = label.split(";");
		ArrayList<String> rst = new ArrayList(keys.length);
		boolean hasPref = false;

		if (hasPreferred != null) {
			hasPreferred.set(false);
		}

		for (int i = 0; i < keys.length; i++) {
			if (keys[i].equals("PREF")) {
				hasPref = true;
			} else if (keys[i].contains("X-CUSTOM=")) {
				// Nine is the length of "X-CUSTOM=", so this takes what follows the prefix when it
				// starts the label; a value that fails to decode is dropped.
				String value = (String) keys[i].subSequence(9, keys[i].length());

				try {
					rst.add(new String(TextCodec.decode(value.getBytes(UTF8)), UTF8));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (keys[i].contains("CHARSET=")) {
				// charset labels are dropped
			} else {
				rst.add(keys[i]);
			}
		}

		if (hasPreferred != null)
			hasPreferred.set(hasPref);

		return rst;
	}
}
