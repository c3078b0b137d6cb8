package uilib.components.item;

import android.widget.ImageView;

/**
 * A list row that shows one item: the list binds each item to its row.
 */
public interface DataBindable<T> {

    void bind(T data);

    ImageView getIconView();
}
