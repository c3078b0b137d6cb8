/*
 * Titled group of WelfareItemModel entries; count is stored separately and is not computed from
 * items.
 */
package app.welfare;

import java.util.List;

public class WelfareGroup {
    public String groupTitle;
    public int count;
    public List<WelfareItemModel> items;
    @Deprecated
    public boolean enabled = true;
}
