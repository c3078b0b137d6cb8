package app.contact.merge;

import app.AppContext;
import callback2.ContactMergeItem;
import com.tencent.belnonor.R;

import java.util.List;

/**
 * Several interface accessors store into a differently named field. VCardConverter reads through
 * this mapping, so changing a field changes the vCard output.
 */
public class DetailedContact implements ContactMergeItem {

	/** 电话号码 */
	public List<LabeledValue> phones;
	/** 可选：显示的姓名 */
	private String customName;
	public String name;
	/** 电子邮件 */
	public List<LabeledValue> emails;
	/** 地址 */
	public List<LabeledValue> addresses;
	public String org;
	public String title;
	public List<LabeledValue> ims;
	public String nickname;
	public String note;
	public List<LabeledValue> urls;
	public String birthday;
	public String photo;
	public String remark;

	@Override
	public void setName(String name) {
		this.customName = name;
	}

	/**
	 * 获取名称用于显示
	 * 
	 * @return the name
	 */
	@Override
	public String getName() {
		// Order is a non-empty customName, then the first non-null phone value, then the first
		// non-null email value when phones is null or empty, else the no_name resource.
		if (customName != null && customName.length() > 0)
			return customName;

		if (phones != null && phones.size() > 0) {
			for (int i = 0; i < phones.size(); i++) {
				LabeledValue phoneName = phones.get(i);
				if (phoneName.value != null)
					return phoneName.value;
			}
		} else if (emails != null && emails.size() > 0) {
			for (int i = 0; i < emails.size(); i++) {
				LabeledValue emailName = emails.get(i);
				if (emailName.value != null)
					return emailName.value;
			}
		} else {
			return AppContext.context.getString(R.string.no_name);
		}

		// Reached only when phones is non-empty with every value null; customName is then null or
		// empty.
		return customName;
	}

	@Override
	public void setPhone(String name) {
		this.name = name;
	}

	@Override
	public String getPhone() {
		return name;
	}

	/**
	 * @return the phones
	 */
	@Override
	public List<LabeledValue> getContacts() {
		return phones;
	}

	@Override
	public boolean isDeleted() {
		// True exactly when photo is non-empty; photo is set through setCompany and read by
		// getBirthday.
		return photo != null && photo.length() > 0;
	}

	/**
	 * @param phones
	 *            the phones to set
	 */
	@Override
	public void setContacts(List<LabeledValue> phones) {
		this.phones = phones;
	}

	/**
	 * @param emails
	 *            the emails to set
	 */
	@Override
	public void setGroups(List<LabeledValue> emails) {
		this.emails = emails;
	}

	/**
	 * @return the emails
	 */
	@Override
	public List<LabeledValue> getGroups() {
		return emails;
	}

	@Override
	public boolean isFavorite() {
		// isFavorite tracks phones and isStarred tracks emails; each is true only for a non-empty
		// list.
		return phones != null && phones.size() > 0;
	}

	@Override
	public boolean isStarred() {
		return emails != null && emails.size() > 0;
	}

	@Override
	public void setAccounts(List<LabeledValue> addrs) {
		// setAccounts fills addresses, which getOthers returns; setOthers fills urls, which
		// getAccounts returns.
		this.addresses = addrs;
	}

	/**
	 * @return the addresses
	 */
	@Override
	public List<LabeledValue> getOthers() {
		return addresses;
	}

	/**
	 * @return the org
	 */
	@Override
	public String getCompany() {
		return org;
	}

	/**
	 * @param email
	 *            the org to set
	 */
	@Override
	public void setEmail(String email) {
		// Stores into org, which getCompany returns.
		this.org = email;
	}

	/**
	 * @return title
	 */
	@Override
	public String getTitle() {
		return title;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	@Override
	public void setNote(String title) {
		this.title = title;
	}

	/**
	 * @return the ims
	 */
	@Override
	public List<LabeledValue> getTags() {
		return ims;
	}

	/**
	 * @param ims
	 *            the ims to set
	 */
	@Override
	public void setTags(List<LabeledValue> ims) {
		this.ims = ims;
	}

	/**
	 * @return nickname
	 */
	@Override
	public String getEmail() {
		// Returns nickname, set through setAddress; VCardConverter writes it as NICKNAME.
		return nickname;
	}

	/**
	 * @param nickName
	 *            the nickname to set
	 */
	@Override
	public void setAddress(String nickName) {
		this.nickname = nickName;
	}

	/**
	 * @return note
	 */
	@Override
	public String getNote() {
		return note;
	}

	/**
	 * @param note
	 *            the note to set
	 */
	@Override
	public void setBirthday(String note) {
		// Stores into note, which getNote returns.
		this.note = note;
	}

	/**
	 * @return the urls
	 */
	@Override
	public List<LabeledValue> getAccounts() {
		return urls;
	}

	/**
	 * @param urls
	 *            the urls to set
	 */
	@Override
	public void setOthers(List<LabeledValue> urls) {
		this.urls = urls;
	}

	/**
	 * @return birthday
	 */
	@Override
	public String getAddress() {
		// Returns birthday, set through setNickname; VCardConverter writes it as BDAY.
		return birthday;
	}

	/**
	 * @param nickName
	 *            the birthday to set
	 */
	@Override
	public void setNickname(String nickName) {
		this.birthday = nickName;
	}

	@Override
	public void setCompany(String company) {
		this.photo = company;
	}

	@Override
	public String getBirthday() {
		return photo;
	}

	@Override
	public String getNickname() {
		return remark;
	}

	@Override
	public void setTitle(String title) {
		// Stores into remark, which getNickname returns.
		this.remark = title;
	}
}
