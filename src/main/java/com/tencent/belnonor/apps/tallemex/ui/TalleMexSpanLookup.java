/*
 * Tells a GridLayoutManager how many columns each adapter position spans. Adapter header and
 * footer positions, and every item whose type is not DATA, fill the whole row; DATA items take one
 * cell.
 */
package com.tencent.belnonor.apps.tallemex.ui;

import androidx.recyclerview.widget.GridLayoutManager;

import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.recycleview.RecoverSoftAdapter;

import java.util.List;

public class TalleMexSpanLookup extends GridLayoutManager.SpanSizeLookup {
    List<TalleMexSoftItem> items;
    /**
     * Stays 1 only if never assigned; the constructor always overwrites it.
     */
    private int spanCount = 1;
    private RecoverSoftAdapter adapter;

    public TalleMexSpanLookup(RecoverSoftAdapter adapter, int spanCount, List<TalleMexSoftItem>
            items) {
        this.adapter = adapter;
        this.spanCount = spanCount;
        this.items = items;
    }

    @Override
    public int getSpanSize(int position) {
        boolean isHeaderOrFooter = (adapter.isHeaderPosition(position) || adapter.isFooterPosition(position));
        if (isHeaderOrFooter) {
            return spanCount;
        }
        // Adapter positions include the headers, so they are shifted to index the items list: with
        // one header, position 3 reads items[2]. The list must match the adapter's order, or get()
        // reads the wrong item or throws.
        int actualPosition = position - adapter.getHeaderCount();
        TalleMexSoftItem.ViewType viewType = items.get(actualPosition).viewType;
        switch (viewType) {
            case DATA:
                return 1;
            case TOPIC_TITLE:
            case BANNER:
            case SINGLE_CARD:
            case FOOTER:
                return spanCount;
            default:
                // Unreachable with the current five types, since each one has its own case above.
                return 1;
        }
    }
}
