/*
 * Holds one contact's full field set for merging: uid, labeled name, phone, email, address and
 * website lists, plus single-string fields such as organization, title, birthday and note. The
 * accessors read and write the public fields directly. getDisplayName derives a name when none was
 * set.
 */
package com.tencent.belnonor.apps.mergecontact.vcard;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.mergecontact.model.Contact;
import com.tencent.qqpim.sdk.context.ContextHolder;

import java.util.List;

public class FullContact implements Contact {
	private String displayName;
	
	/**
	 * Public fields are read and written both directly and through the accessors, so both paths
	 * see the same values.
	 */
	public String uid;
	
	public List<LabeledValue> names;
	
	public List<LabeledValue> phones;
	
	public List<LabeledValue> emails;
	
	public String organization;
	
	public String title;
	
	public List<LabeledValue> addresses;
	
	public String url;
	
	public String nickname;
	
	public List<LabeledValue> websites;
	
	public String birthday;
	
	public String note;
	
	public String sortKey;
	
	
	@Override
	public void setDisplayName(String dn) {
		displayName = dn;
	}
	
	@Override
	public String getDisplayName() {
		// An explicitly set, non-empty display name always wins.
		if (displayName != null && displayName.length() != 0) {
			return displayName;
		}
		// Fallback order: the first name entry with non-null text; only when names is null or
		// empty, the first phone with non-null text; with neither, the localized no-name string.
		// Example: no display name, empty names and phones ["123"] give "123".
		if (names != null && names.size() > 0) {
			for (int i = 0; i < names.size(); i++) {
				LabeledValue lv = names.get(i);
				if (lv.text != null) {
					return lv.text;
				}
			}
		}
		else if (phones != null && phones.size() > 0) {
			for (int i = 0; i < phones.size(); i++) {
				LabeledValue lv = phones.get(i);
				if (lv.text != null) {
					return lv.text;
				}
			}
		}
		else {
			return ContextHolder.context.getString(R.string.no_name);
		}
		// Reached when the chosen list has entries but every text is null; this returns the unset
		// display name, null or empty.
		return displayName;
	}
	
	@Override
	public void setUid(String uid) {
		this.uid = uid;
	}
	
	@Override
	public String getUid() {
		return uid;
	}
	
	@Override
	public List<LabeledValue> getNames() {
		return names;
	}
	
	@Override
	public void setNames(List<LabeledValue> names) {
		this.names = names;
	}
	
	@Override
	public void setPhones(List<LabeledValue> phones) {
		this.phones = phones;
	}
	
	@Override
	public List<LabeledValue> getPhones() {
		return phones;
	}
	
	@Override
	public boolean hasNames() {
		if (names!=null && names.size()>0)
			return true;
		return false;
	}

	@Override
	public boolean hasPhones() {
		if (phones!=null && phones.size()>0)
			return true;
		return false;
	}
	
	@Override
	public void setEmails(List<LabeledValue> emails) {
		this.emails = emails;
	}
	
	@Override
	public List<LabeledValue> getEmails() {
		return emails;
	}
	
	@Override
	public String getOrganization() {
		return organization;
	}
	
	@Override
	public void setOrganization(String department) {
		organization = department;
	}
	
	@Override
	public String getTitle() {
		return title;
	}
	
	@Override
	public void setTitle(String title) {
		this.title = title;
	}
	
	@Override
	public List<LabeledValue> getAddresses() {
		return addresses;
	}
	
	@Override
	public void setAddresses(List<LabeledValue> addresses) {
		this.addresses = addresses;
	}
	
	@Override
	public String getUrl() {
		return url;
	}
	
	@Override
	public void setUrl(String url) {
		this.url = url;
	}
	
	@Override
	public String getNickname() {
		return nickname;
	}
	
	@Override
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	
	@Override
	public List<LabeledValue> getWebsites() {
		return websites;
	}
	
	@Override
	public void setWebsites(List<LabeledValue> websites) {
		this.websites = websites;
	}
	
	@Override
	public String getBirthday() {
		return birthday;
	}
	
	@Override
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	
	@Override
	public void setNote(String note) {
		this.note = note;
	}
	
	@Override
	public String getNote() {
		return note;
	}
	
	@Override
	public String getSortKey() {
		return sortKey;
	}
	
	@Override
	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}
	
	@Override
	public boolean hasNote() {
		// Null and empty notes both count as no note.
		return (note!=null && note.length()>0);
	}
}
