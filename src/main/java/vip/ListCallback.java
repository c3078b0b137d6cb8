/*
 * Converts a list response into ScoredItem objects, sorts them by descending weight and hands them
 * to the listener with the response's own retCode. A non-zero transport result skips the
 * conversion and yields -1001 with a null list.
 */
package vip;

import app.banner.callback.BannerListListener;
import app.banner.callback.ScoredItem;

import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;
import java.util.List;

/**
 * 获得banner列表 callback
 */
final class ListCallback implements JceCaller.ResponseListener {

    BannerListListener listener;

    @Override
    public void onResult(int result, PrileLia rsp) {
        if (result == 0) {
            ItemListStruct response = (ItemListStruct) rsp;
            List<ScoredItem> list = new ArrayList<ScoredItem>();
            ArrayList<ListItemStruct> items = response.items;
            // A null items field still produces an empty list, so the listener never gets null
            // when result is 0.
            if (items != null) {
                for (ListItemStruct struct : items) {
                    ScoredItem item = new ScoredItem();
                    item.id = struct.id;
                    item.title = struct.title;
                    item.weight = struct.weight;
                    item.content = struct.content;
                    item.imageUrl = struct.imageUrl;
                    item.jumpUrl = struct.jumpUrl;
                    item.extra = struct.extra;
                    list.add(item);
                }
            }
            // An empty list is passed on unsorted; sorting it would change nothing.
            if (list.size() > 0) {
                ItemSorter.sortDescending(list);
            }
            // The status forwarded is response.retCode, not result, which is already known to be 0
            // here.
            listener.onBannerList(response.retCode, list);
        } else {
            listener.onBannerList(-1001, null);
        }
    }
}
