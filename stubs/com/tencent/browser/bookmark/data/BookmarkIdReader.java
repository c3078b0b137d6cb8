// Stand-in for the QQ browser's bookmark data SDK's BookmarkIdReader (no registry serves it):
// lists the ids of the bookmarks the browser app keeps in its own database. That database belongs
// to the outside app and cannot be reached from here, so the list is always empty.
package com.tencent.browser.bookmark.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BookmarkIdReader {

    /** Ids (as strings) of all bookmarks in the browser; empty when there are none. */
    public static List<String> getAllIds(Context context) {
        return new ArrayList<String>();
    }
}
