/*
 * Mutable box holding the VipCenterPage that the banner tasks read when they run.
 */
package vip;

class PageHolder {
    VipCenterPage page;
}
