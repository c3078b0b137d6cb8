package callback;

import java.util.ArrayList;

/**
 * What a photo list hears from the loading of its photos: the list (null when it failed), an
 * error code, and a progress tip to show or hide.
 */
public interface SelectionCallback<T> {
    boolean onDataReady(ArrayList<T> data);

    void onErrorCode(int errCode);

    void onResultTip(boolean isShow, int tipTextId, int pos, int total);
}
