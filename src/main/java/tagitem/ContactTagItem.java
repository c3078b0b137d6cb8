/*
 * List row for one contact, with a checked flag; view type 0.
 */
package tagitem;

import contacts2.Contact;

public class ContactTagItem extends TagItem {
    public boolean checked = false;
    public Contact contact;

    @Override
    int computeViewType() {
        return 0;
    }
}
