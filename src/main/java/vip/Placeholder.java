/*
 * Declares an empty class with no fields or methods.
 */
package vip;

public class Placeholder {}
