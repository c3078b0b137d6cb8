/*
 * Holds one listed contact for the batch screen: its raw contact id (the adapter looks it up as
 * RawContacts._ID), its phone-number count and whether the user has ticked it.
 */
package com.tencent.qqpim.apps.bradefen;

/**
 * 异常联系人实体
 *
 */
public class BradeFen {
    public String contactId;
    public boolean checked = false;
    public int phoneCount;

    public BradeFen(String contactId, int phoneCount) {
        this.contactId = contactId;
        this.phoneCount = phoneCount;
    }
    public String getContactId() {
		return contactId;
	}
    public boolean isChecked() {
		return checked;
	}
    public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
