package adapter;

/**
 * What a photo grid adapter tells its list: the selection changed, scrolling must stop, and the
 * rows of an event are in place.
 */
public class AdapterListener {

    public interface SelectChangeListener {
        void onSelectChanged(boolean allSelected, int count);
    }

    public interface ScrollToTopListener {
        void onStopScroll();
    }

    public interface AdapterEventListener {
        void onDataLoaded(String tag);

        void onInfoMessage(String message);

        void onWarningMessage(String message);
    }
}
