/*
 * Empty class with no members or behavior.
 */
package vip;

public class VipPlaceholder {}
