package util;

import android.content.Context;
import android.view.View;

import model.CheckItemData;
import model.HeadItemData;
import model.IconArrowItemData;
import model.IconTextItemData;
import model.ItemData;
import model.TextArrowItemData;

import uilib.components.item.DataBindable;
import uilib.components.item.HeadBindable;
import uilib.components.item.QDLCheckItemView;
import uilib.components.item.QDLTextItemView;
import uilib.components.item.QSLArrowItemView;
import uilib.components.item.QSLHeadItemView;
import uilib.components.item.QSLTextArrowItemView;

/**
 * The row view of each uilib item class, bound to the item.
 */
public final class ListItemFactory {

    private ListItemFactory() {
    }

    public static View createItemView(Context context, ItemData item) {
        View view;
        if (item instanceof HeadItemData) {
            view = new QSLHeadItemView(context);
        } else if (item instanceof CheckItemData) {
            view = new QDLCheckItemView(context, null);
        } else if (item instanceof IconTextItemData) {
            view = new QDLTextItemView(context, null);
        } else if (item instanceof IconArrowItemData) {
            view = new QSLArrowItemView(context, null);
        } else if (item instanceof TextArrowItemData) {
            view = new QSLTextArrowItemView(context, null);
        } else {
            throw new IllegalArgumentException("no row view for " + item.getClass().getName());
        }
        bindItemView(view, item);
        return view;
    }

    @SuppressWarnings("unchecked")
    public static void bindItemView(View view, ItemData item) {
        if (view instanceof HeadBindable) {
            ((HeadBindable) view).bind(item);
        } else {
            ((DataBindable<ItemData>) view).bind(item);
        }
    }
}
