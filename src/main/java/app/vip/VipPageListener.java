/*
 * Base callback extended by every listener interface in these files: a page type query plus show,
 * hide and close notifications.
 */
package app.vip;

public interface VipPageListener {
    int getPageType();
    void onHide();
    void onClose();
    void onShow();
}
