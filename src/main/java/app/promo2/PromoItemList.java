/*
 * Config result holding the currently active promo items, ordered by position.
 */
package app.promo2;

import app.config2.ConfigResult;

import java.util.List;

public class PromoItemList extends ConfigResult {
    public List<PromoItem> items; // 此次入参对应的结果
}
