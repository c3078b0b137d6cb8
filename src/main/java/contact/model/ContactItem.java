/*
 * List row model for one contact, with type code 0 (HeaderItem uses 1); its strings start empty.
 */
package contact.model;

public class ContactItem extends ContactModelBase {
    public String displayName;
    public String phoneNumber;
    public int sortKey;
    public boolean starred;

    public ContactItem() {
        displayName = "";
        phoneNumber = "";
        starred = false;
    }

    @Override
    int resolveType() {
        return 0;
    }
}
