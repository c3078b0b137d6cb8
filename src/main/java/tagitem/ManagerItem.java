/*
 * Row with no fields of its own, bound with fixed text; view type 2.
 */
package tagitem;

public class ManagerItem extends TagItem{
    @Override
    int computeViewType() {
        return 2;
    }
}
