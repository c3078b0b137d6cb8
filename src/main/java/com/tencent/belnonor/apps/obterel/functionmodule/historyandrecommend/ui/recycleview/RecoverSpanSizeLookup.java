/*
 * Tells a GridLayoutManager how many columns each adapter position spans. Header and footer rows
 * and the full-width item kinds take the whole row, while DATA and any other kind take one column.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.recycleview;

import androidx.recyclerview.widget.GridLayoutManager;

import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.RecoverSoftItem;

import java.util.List;

public class RecoverSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private RecoverSoftAdapter adapter;
    private int fullSpanSize = 1;
    List<RecoverSoftItem> items;

    public RecoverSpanSizeLookup(RecoverSoftAdapter adapter, int fullSpanSize, List<RecoverSoftItem> items) {
        this.adapter = adapter;
        this.fullSpanSize = fullSpanSize;
        this.items = items;
    }

    @Override
    public int getSpanSize(int position) {
        boolean isHeaderOrFooter = adapter.isHeaderPosition(position) || adapter.isFooterPosition(position);
        if (isHeaderOrFooter) {
            return fullSpanSize;
        }

        // Adapter positions count the header rows first, so subtracting the header count gives the
        // index into items. For example, with 2 headers, position 5 reads items.get(3).
        RecoverSoftItem.RecoverViewType viewType = items.get(position - adapter.getHeaderCount()).viewType;

        switch (viewType) {
            case BANNER:
            case SINGLE_CARD:
            case USEFUL_TITLE:
            case TOPIC_TITLE:
            case USERFUL_BTN:
            case USEFUL_VIEW:
            case FOOTER:
            case LOADING:
                return fullSpanSize;
            case DATA:

            default:
                return 1;
        }

    }
}
