/*
 * Adds a single onSelected(int) callback to the VipPageListener contract.
 */
package app.present;

import app.vip.VipPageListener;

public interface SelectionListener extends VipPageListener{
    void onSelected(int id);
}
