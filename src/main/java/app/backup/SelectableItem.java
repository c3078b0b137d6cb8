/*
 * Pairs a SoftItem with a checked flag for list selection. A new instance holds an empty SoftItem
 * and starts unchecked.
 */
package app.backup;

import com.tencent.belnonor.apps.obterel.object.SoftItem;

public class SelectableItem {
    private SoftItem item;
    private boolean checked;

    public SelectableItem() {
        item = new SoftItem();
        checked = false;
    }

    public SoftItem getItem() {
        return item;
    }

    public void setItem(SoftItem item) {
        this.item = item;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
