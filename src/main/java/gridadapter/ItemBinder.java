package gridadapter;

import androidx.recyclerview.widget.RecyclerView;

import adapter.ViewMode;
import item.PhotoItem;

/**
 * Per view mode rules of the timeline grid: which photos may be selected, and extra binding of a
 * photo cell.
 */
public interface ItemBinder {

    boolean accept(PhotoItem item, ViewMode viewMode);

    void bind(PhotoItem item, ViewMode viewMode, RecyclerView.ViewHolder holder);
}
