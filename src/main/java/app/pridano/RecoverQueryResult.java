/*
 * Plain holder for one page of recover items and its paging totals.
 */
package app.pridano;

import BELNONOR.RecoverItemData;

import java.util.ArrayList;

public class RecoverQueryResult {
    public ArrayList<RecoverItemData> items;
    public int pageIndex;
    public int total;
}
