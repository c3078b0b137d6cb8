/*
 * Section header row model that carries a label; its type code is 1.
 */
package contact.model;

public class HeaderItem extends ContactModelBase {
    public String label;

    @Override
    int resolveType() {
        return 1;
    }
}
