/*
 * Base ad entry that holds placement numbers, display texts and the attached display model.
 */
package app.ads.model;

import com.tencent.qqpim.discovery.AdDisplayModel;

public class AdItem {

    public int position;

    public int index;

    public String title;

    public String subtitle;

    public String label;

    public AdDisplayModel displayModel;

    /**
     * Returns label unchanged, even when it is null.
     */
    @Override
    public String toString() {
        return label;
    }
}
