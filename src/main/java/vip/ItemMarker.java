/*
 * Empty marker interface with no members.
 */
package vip;

public interface ItemMarker {
}
