/*
 * Type with no fields or methods; instances carry only their identity.
 */
package app.model.holder;

public class EmptyHolder {

}
