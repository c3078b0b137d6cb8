/*
 * Contract for fetching one cursor-addressed page of contact records, answered asynchronously with
 * records and a cursor, or with failure.
 */
package cloud;

import java.util.ArrayList;

import app.protocol3.TagListRecordAlt;

public interface ContactPageSource {
    void fetchPage(PageCallback2 pageCallback, String cursor);

    interface PageCallback2 {
        void onPage(ArrayList<TagListRecordAlt> list, String curse);

        void onFailure();
    }
}
