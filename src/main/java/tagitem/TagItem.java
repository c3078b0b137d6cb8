/*
 * Base list row whose view type is fixed once, at construction, by computeViewType.
 */
package tagitem;

public abstract class TagItem {
    public int viewType;
    abstract int computeViewType();

    TagItem() {
        viewType = computeViewType();
    }

    public int getViewType() {
        return viewType;
    }
}
