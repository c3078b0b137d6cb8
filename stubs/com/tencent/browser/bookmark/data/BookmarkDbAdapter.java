// Stand-in for the QQ browser's bookmark data SDK's BookmarkDbAdapter (no registry serves it):
// reads and writes the bookmarks that the browser app keeps in its own database, and is also the
// record type getBookmark hands back (title and url of one bookmark). The browser's database
// belongs to that outside app and cannot be reached from here, so this stand-in behaves as a
// browser with no bookmarks: nothing is found, counted, inserted, updated or deleted.
package com.tencent.browser.bookmark.data;

import android.content.ContentValues;
import android.content.Context;

public class BookmarkDbAdapter {

    /** Title of the bookmark this object holds as a record. */
    public String title;

    /** Url of the bookmark this object holds as a record. */
    public String url;

    private final boolean record;

    /**
     * Opens the browser's bookmarks under the given folder; parent names a sub-folder (null for
     * the folder itself) and includeFolders whether folders are listed as bookmarks too.
     */
    public BookmarkDbAdapter(Context context, String folder, String parent, boolean includeFolders) {
        this.record = false;
    }

    private BookmarkDbAdapter(String title, String url) {
        this.title = title;
        this.url = url;
        this.record = true;
    }

    /** Whether this object holds a bookmark read from the browser. */
    public boolean exists() {
        return record;
    }

    /** Deletes the bookmark with the given id; returns the number of rows removed. */
    public int delete(int id) {
        return 0;
    }

    /** The bookmark with the given id, or null when the browser has none with that id. */
    public BookmarkDbAdapter getBookmark(int id) {
        return null;
    }

    /** Inserts a bookmark (title, url, folder, created); returns its new id, or -1 on failure. */
    public int insert(ContentValues values) {
        return -1;
    }

    /** Updates the bookmark with the given id; returns whether a row was changed. */
    public boolean update(int id, ContentValues values) {
        return false;
    }

    /** Number of bookmarks in the browser. */
    public int getCount() {
        return 0;
    }
}
