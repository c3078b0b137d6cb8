/*
 * Source of NormeTo items; a fetch answers its callback with a list or a failure.
 */
package app.normeto.source;

import java.util.List;

import app.normeto.model.NormeToItem;

public interface NormeToSource {

    void fetch(Callback callback);


    interface Callback {

        void onSuccess(List<NormeToItem> normeToItems);

        void onFailed();
    }
}
