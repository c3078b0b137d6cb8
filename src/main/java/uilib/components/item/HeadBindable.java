package uilib.components.item;

import model.ItemData;

/**
 * A section-header row: the list binds its header item to it.
 */
public interface HeadBindable {

    void bind(ItemData data);
}
