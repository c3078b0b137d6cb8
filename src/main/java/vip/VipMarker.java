/*
 * Declares an empty interface with no methods.
 */
package vip;

public interface VipMarker {

}
