/*
 * Base class for list rows; type is filled from the subclass's resolveType during construction.
 */
package contact.model;

abstract public class ContactModelBase {
    ContactModelBase() {
    }
    public int getType() {
        return type;
    }
    public int type = resolveType();
    abstract int resolveType();
}
