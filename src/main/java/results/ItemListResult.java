/*
 * Wraps a public list of base item records as one result type.
 */
package results;

import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;

import java.util.List;

public class ItemListResult {
    public List<BaseItemInfo> items;
}
