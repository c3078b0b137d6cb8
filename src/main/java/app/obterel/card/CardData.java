/*
 * Card contract: ordered display items, their count and a numeric type.
 */
package app.obterel.card;

import java.util.List;

import app.obterel.item.ListItem;

/**
 * 卡片描述接口
 */

public interface CardData {
    List<ListItem> getItems();

    int getItemCount();

    int getType();
}
