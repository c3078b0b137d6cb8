/*
 * Concrete Record subtype that adds no fields or behavior of its own.
 */
package app.model2;

public class DefaultRecord extends Record {
}
