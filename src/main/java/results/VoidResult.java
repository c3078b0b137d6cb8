/*
 * Declares an empty result type that carries no fields or data.
 */
package results;

public class VoidResult {}
