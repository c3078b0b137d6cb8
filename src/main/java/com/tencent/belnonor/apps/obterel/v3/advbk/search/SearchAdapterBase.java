/*
 * Contract for the per-mode controllers of the search screen: each keeps the context and adapter,
 * reports loaded items and progress through the activity's listeners, and handles row button taps.
 */
package com.tencent.belnonor.apps.obterel.v3.advbk.search;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.file.ui.transfercenter.downloader.FileTransferBtn;

abstract class SearchAdapterBase {
    Context context;
    RecyclerView.Adapter adapter;

    public SearchAdapterBase(Context context, RecyclerView.Adapter adapter) {
        this.context = context;
        this.adapter = adapter;
    }

    abstract void setResultListener(AdvancedBackupSearchActivity.ResultListener listener);

    abstract void setProgressListener(AdvancedBackupSearchActivity.ProgressListener listener);

    abstract void bindButton(int position, SearchItem item, FileTransferBtn btn);

    /**
     * Called from the activity's onDestroy.
     */
    abstract void release();
}
