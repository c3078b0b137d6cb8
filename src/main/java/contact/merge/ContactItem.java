/*
 * Plain record of one contact number's merge outcome, used for upload.
 */
package contact.merge;

public class ContactItem {
  public String name;
  
  public String number;
  
  public float score;
  
  public boolean isLocal;
  
  public boolean isNewEntry;
  
  public boolean isMerged;
}
