/*
 * Groups one contact's id, subtitle, selectable values and backing record.
 */
package app.contact;

import app.transfer.BackupItem;

import java.util.ArrayList;

public class ContactItem {
	public String name;
	public String subtitle;
	public ArrayList<ContactValue> values;
	public BackupItem entity;
}
