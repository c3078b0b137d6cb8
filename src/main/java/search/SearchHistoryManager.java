/*
 * Stores recent search terms as one string list under a single preferences key, newest first and
 * without repeats. saveSearchHistory places the new tags ahead of the stored ones.
 * getSearchHistory wraps each stored string in a KeyWordItem, and clearSearchHistory writes an
 * empty list.
 */
package search;

import android.util.Log;

import app.share.PrefsCache;
import app.util4.CollectionUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * 用于处理搜索历史的保存与清除等操作
 */
public class SearchHistoryManager {

    public static void saveSearchHistory(String[] searchTags) {
        List<String> history = new LinkedList<>();
        history.addAll(PrefsCache.getInstance().getStringList("KEY_SEARCH_HISTORY"));

        // LinkedHashSet keeps insertion order and drops repeats, so a term searched again moves
        // ahead of its older copy.
        LinkedHashSet<String> set = new LinkedHashSet<>();

        for (String searchTag : searchTags) {
            Log.i("HistoryDataManager", "searchTag: " + searchTag);
            set.add(searchTag);
            // Each loop checks the size after adding, so it stops once the set holds more than 10;
            // new tags fill first, and older entries fill only the room left.
            if (set.size() > 10) {
                break;
            }
        }

        for (String searchTagold : history) {
            Log.i("HistoryDataManager", "searchTagold: " + searchTagold);
            set.add(searchTagold);
            if (set.size() > 10) {
                break;
            }
        }

        PrefsCache.getInstance().putStringList("KEY_SEARCH_HISTORY", new LinkedList<>(set));
    }

    public static List<KeyWordItem> getSearchHistory() {
        List<KeyWordItem> historys = new ArrayList<>();
        List<String> searchHis = PrefsCache.getInstance().getStringList("KEY_SEARCH_HISTORY");
        if (!CollectionUtils.isCollectionEmpty(searchHis)) {
            for (String his : searchHis) {
                historys.add(new KeyWordItem(his));
            }
        }
        return historys;
    }

    public static void clearSearchHistory() {

        // Writing an empty list, rather than removing the key, lets getSearchHistory return an
        // empty item list afterwards.
        PrefsCache.getInstance().putStringList("KEY_SEARCH_HISTORY", new LinkedList<String>());
    }
}
