/*
 * Plain holder for a named contact list, its completion flag and cursor.
 */
package contact.merge;

import app.transfer.BackupItem;

import java.util.List;

public class ContactGroup {
	
	public String name;
	public boolean complete;
	public List<ContactInfo> contacts;
	public BackupItem cursor;
}
