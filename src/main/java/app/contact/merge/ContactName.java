/*
 * Holds a contact's candidate display names: a custom name from setName, a primary name list and a
 * backup list. getName picks the first usable value in that order. The email and address accessors
 * expose the two lists, and the phone accessors a separate string field.
 */
package app.contact.merge;

import app.AppContext;
import callback2.ContactMergeState;
import com.tencent.belnonor.R;

import java.util.List;

public class ContactName implements ContactMergeState {
	public String name;
	/** 可选：显示的姓名 */
	private String customName;
	public List<String> nameList;
	/** nameList为空时用于显示的名称 */
	public List<String> backupNameList;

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
		if (customName != null && customName.length() > 0)
			return customName;

		// backupNameList is read only when nameList is null or empty; a nameList holding only
		// nulls does not fall through to it.
		if (nameList != null && nameList.size() > 0) {
			for (int i = 0; i < nameList.size(); i++) {
				String nameString = nameList.get(i);
				if (nameString != null)
					return nameString;
			}
		} else if (backupNameList != null && backupNameList.size() > 0) {
			for (int i = 0; i < backupNameList.size(); i++) {
				String nameString = backupNameList.get(i);
				if (nameString != null)
					return nameString;
			}
		} else {
			return AppContext.context.getString(R.string.no_name);
		}

		// Reached only when the chosen list holds nothing but nulls, so the result is customName,
		// which is then null or empty.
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

	@Override
	public List<String> getEmails() {
		return nameList;
	}

	@Override
	public void setEmails(List<String> emails) {
		this.nameList = emails;
	}

	@Override
	public void setAddresses(List<String> address) {
		this.backupNameList = address;
	}

	@Override
	public List<String> getAddresses() {
		return backupNameList;
	}

	/**
	 * True for any non-empty nameList, even one holding only nulls.
	 */
	@Override
	public boolean isSelected() {
		return (nameList != null && nameList.size() > 0);
	}

	@Override
	public boolean isMerged() {
		return (backupNameList != null && backupNameList.size() > 0);
	}
}
