/*
 * Returns the result of BonusLoader.getBonuses for the product id unchanged.
 */
package app.welfare;

import vip.BonusLoader;

import java.util.List;

public class WelfareItemList {
    public static List<WelfareGroup> listWelfare(int productId) {
        return BonusLoader.getBonuses(productId);
    }
}
