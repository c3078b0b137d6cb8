package recyclerwrap;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts a header view on top of a list whose adapter is a WrapperAdapter.
 */
public class HeaderAttacher {

    /**
     * The list's adapter must already be set. Lists with any other adapter are left unchanged.
     */
    public static void attach(RecyclerView recyclerView, View header) {
        if (recyclerView == null || header == null) {
            return;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof WrapperAdapter) {
            ((WrapperAdapter) adapter).addHeaderView(header);
        }
    }
}
