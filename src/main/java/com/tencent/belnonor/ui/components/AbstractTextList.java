/*
 * Wraps a list of items and turns each item into display text through the subclass's formatItem,
 * reporting count and emptiness with a null list counted as empty.
 */
package com.tencent.belnonor.ui.components;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字描述列表，用于格式化一个列表，输出字符串描述
 *
 * @param <T>
 */
public abstract class AbstractTextList<T> {
    List<T> items = new ArrayList<T>();

    public AbstractTextList(List<T> items) {
        this.items = items;
    }

    /**
     * Positions at or past the end give an empty string, and formatItem runs only for an item that
     * exists.
     */
    public final String getItemText(int pos) {
        String itemText = "";
        if (pos < items.size()) {
            itemText = formatItem(items.get(pos));
        }
        return itemText;
    }

    public int getItemCount() {
        return null == items || items.isEmpty() ? 0 : items.size();
    }

    public boolean isEmpty() {
        return null == items || items.isEmpty();
    }

    protected abstract String formatItem(T t);
}
