/*
 * Page listener that also exposes a readable and writable text value.
 */
package app.view;

import app.vip.VipPageListener;

public interface Labeled extends VipPageListener {
    String getText();

    void setText(String text);
}
