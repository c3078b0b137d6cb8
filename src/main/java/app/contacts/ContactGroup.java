/*
 * Plain holder for one set of contacts offered together for merging.
 */
package app.contacts;

import app.transfer.BackupItem;

import java.util.List;

public class ContactGroup {
   public List<BackupItem> contacts;
   /** 组内任意两个联系人冲突时置为 false*/
   public boolean consistent;
   public boolean selected;
}
