/*
 * Section header row that carries a label string; view type 1.
 */
package tagitem;

public class LabelItem extends TagItem{
    public String label;

    @Override
    int computeViewType() {
        return 1;
    }
}
