package callback;

import android.view.View;

/**
 * Long presses on the items of a photo grid; position is the item's adapter position.
 */
public interface ItemLongClickListener {

    void onItemLongClick(View view, int position);
}
