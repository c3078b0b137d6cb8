package gridadapter;

import android.view.View;

import java.util.List;

/**
 * Callbacks of the timeline photo grid.
 */
public final class AdapterCallbacks {

    private AdapterCallbacks() {
    }

    /** The grid's rows were replaced; items is the new row list. */
    public interface DataChangeListener {
        void onDataChanged(List items);
    }

    /** Taps and the loading of the grid's photos. */
    public interface SelectionListener {
        void onItemClick(View sourceView, int position);

        /** The grid holds selectable photos, so choose-all may show. */
        void onShowChooseAll();

        void onLoadStarted(String key);

        void onDataLoaded(String key);

        void onLoadFailed(String key);

        void onLoadCancelled();
    }
}
