/*
 * Turns one ContactMergeItem into a VCardContact, returned as a BackupItem. Each value becomes one
 * VCardLine, with the tag in part 0, the label in part 1 and the value in part 2. toVCard calls
 * the adders in a fixed order, so lines appear as name, phones, emails, addresses, organization,
 * title, IM, nickname, note, URLs and birthday. Every adder catches Throwable and only logs it, so
 * a failure drops the rest of that one section while later sections are still added.
 */
package app.contact.merge;

import app.report2.LogFacade;
import app.transfer.BackupItem;
import app.util5.VCardContact;
import callback2.ContactMergeItem;
import com.tencent.belnonor.dao.object.VCardLine;
import com.tencent.wscl.wslib.platform.FileLog;

/**
 * vCard格式转换类
 * 每行的第0部分为标签, 第1部分为类型, 第2部分为值
 */
public class VCardConverter {
	
	/**
	 * A null item gives null instead of an empty card.
	 */
	public static BackupItem toVCard(ContactMergeItem detailedContact) {
		if (detailedContact == null)
			return null;
		
		VCardContact ci = new VCardContact();
		addDisplayName(detailedContact, ci);
		addPhones(detailedContact, ci);
		addEmails(detailedContact, ci);
		addAddresses(detailedContact, ci);
		addOrg(detailedContact, ci);
		addTitle(detailedContact, ci);
		addIms(detailedContact, ci);
		addNickname(detailedContact, ci);
		addNote(detailedContact, ci);
		addUrls(detailedContact, ci);
		addBirthday(detailedContact, ci);
		
		return ci;
	}
	
	private static void addDisplayName(ContactMergeItem detailedContact, VCardContact ci) {
		try {
			// Each value gets a fresh VCardLine, and setContact is called once per line, so every
			// value becomes its own card line.
			VCardLine vl = new VCardLine();
			vl.appendPart(0, "FN");
			vl.appendPart(2, detailedContact.getName());
			ci.setContact(vl);
		} catch (Throwable e) {
			FileLog.logError("MergeUtil", e.getMessage());
			LogFacade.logInfo("getDisplayName Throwable " + e.getMessage());
		}
	}
	
	private static void addPhones(ContactMergeItem detailedContact, VCardContact ci) {
		try {
			// TEL lines come from getContacts. A null list makes the for-each throw, leaving the
			// phone section empty. A throw partway through keeps the lines already added.
			for (LabeledValue phoneLV : detailedContact.getContacts()) {
				VCardLine vl = new VCardLine();
				vl.appendPart(0, "TEL");
				vl.appendPart(2, phoneLV.value);
				vl.appendPart(1, phoneLV.label);
				ci.setContact(vl);
			}
		} catch (Throwable e) {
			FileLog.logError("MergeUtil", e.getMessage());
			LogFacade.logInfo("getPhone Throwable " + e.getMessage());
		}
	}
	
	private static void addEmails(ContactMergeItem detailedContact, VCardContact ci) {
		try {
			// EMAIL lines come from getGroups, one per entry.
			for (LabeledValue emailLV : detailedContact.getGroups()) {
				VCardLine vl = new VCardLine();
				vl.appendPart(0, "EMAIL");
				vl.appendPart(2, emailLV.value);
				vl.appendPart(1, emailLV.label);
				ci.setContact(vl);
			}
		} catch (Throwable e) {
			FileLog.logError("MergeUtil", e.getMessage());
			LogFacade.logInfo("getEmail Throwable " + e.getMessage());
		}
	}
	
	private static void addAddresses(ContactMergeItem detailedContact, VCardContact ci) {
		try {
			// ADR lines come from getOthers, one per entry.
			for (LabeledValue addrLV : detailedContact.getOthers()) {
				VCardLine vl = new VCardLine();
				vl.appendPart(0, "ADR");
				vl.appendPart(2, addrLV.value);
				vl.appendPart(1, addrLV.label);
				ci.setContact(vl);
			}
		} catch (Throwable e) {
			FileLog.logError("MergeUtil", e.getMessage());
			LogFacade.logInfo("getAddress Throwable " + e.getMessage());
		}
	}
	
	private static void addOrg(ContactMergeItem detailedContact, VCardContact ci) {
		try {
			VCardLine vl = new VCardLine();
			vl.appendPart(0, "ORG");
			// ORG takes getCompany; like the other single-value adders it appends no part 1.
			vl.appendPart(2, detailedContact.getCompany());
			ci.setContact(vl);
		} catch (Throwable e) {
			FileLog.logError("MergeUtil", e.getMessage());
			LogFacade.logInfo("getOrg Throwable " + e.getMessage());
		}
	}
	
	private static void addTitle(ContactMergeItem detailedContact, VCardContact ci) {
		try {
			VCardLine vl = new VCardLine();
			vl.appendPart(0, "TITLE");
			// TITLE takes getTitle.
			vl.appendPart(2, detailedContact.getTitle());
			ci.setContact(vl);
		} catch (Throwable e) {
			FileLog.logError("MergeUtil", e.getMessage());
			LogFacade.logInfo("getOrg Throwable " + e.getMessage());
		}
	}
	
	private static void addIms(ContactMergeItem detailedContact, VCardContact ci) {
		try {
			// X-TC-IM lines come from getTags, and each entry's label becomes the type part.
			for (LabeledValue imLV : detailedContact.getTags()) {
				VCardLine vl = new VCardLine();
				vl.appendPart(0, "X-TC-IM");
				vl.appendPart(2, imLV.value);
				vl.appendPart(1, imLV.label);
				ci.setContact(vl);
			}
		} catch (Throwable e) {
			FileLog.logError("MergeUtil", e.getMessage());
			LogFacade.logInfo("getIM Throwable " + e.getMessage());
		}
	}
	
	private static void addNickname(ContactMergeItem detailedContact, VCardContact ci) {
		try {
			VCardLine vl = new VCardLine();
			vl.appendPart(0, "NICKNAME");
			// NICKNAME takes its value from getEmail.
			vl.appendPart(2, detailedContact.getEmail());
			ci.setContact(vl);
		} catch (Throwable e) {
			FileLog.logError("MergeUtil", e.getMessage());
			LogFacade.logInfo("getNickName Throwable " + e.getMessage());
		}
	}
	
	private static void addNote(ContactMergeItem detailedContact, VCardContact ci) {
		try {
			VCardLine vl = new VCardLine();
			vl.appendPart(0, "NOTE");
			// NOTE takes getNote.
			vl.appendPart(2, detailedContact.getNote());
			ci.setContact(vl);
		} catch (Throwable e) {
			FileLog.logError("MergeUtil", e.getMessage());
			LogFacade.logInfo("getNickName Throwable " + e.getMessage());
		}
	}
	
	
	private static void addUrls(ContactMergeItem detailedContact, VCardContact ci) {
		try {
			// URL lines come from getAccounts.
			for (LabeledValue urlLV : detailedContact.getAccounts()) {
				VCardLine vl = new VCardLine();
				vl.appendPart(0, "URL");
				vl.appendPart(2, urlLV.value);
				vl.appendPart(1, urlLV.label);
				ci.setContact(vl);
			}
		} catch (Throwable e) {
			FileLog.logError("MergeUtil", e.getMessage());
			LogFacade.logInfo("getNickName Throwable " + e.getMessage());
		}
	}
	
	private static void addBirthday(ContactMergeItem detailedContact, VCardContact ci) {
		try {
			VCardLine vl = new VCardLine();
			vl.appendPart(0, "BDAY");
			// BDAY takes its value from getAddress.
			vl.appendPart(2, detailedContact.getAddress());
			ci.setContact(vl);
		} catch (Throwable e) {
			FileLog.logError("MergeUtil", e.getMessage());
			LogFacade.logInfo("getNickName Throwable " + e.getMessage());
		}
	}
}
