/*
 * Reports the selected SyncItem lists, kept separate for net and local, plus a select-all flag,
 * both when the selection changes and when it is confirmed.
 */
package com.tencent.belnonor.ui.components.listener;

import com.tencent.belnonor.ui.object.SyncItem;

import java.util.List;

/**
 * 选中监听接口
 */
public interface SelectionListener {

    public void onSelectionChanged(List<SyncItem> lstSelOfNet, List<SyncItem> lstSelOfLocal, boolean isSelectAll);

    public void onSelectionConfirmed(List<SyncItem> lstSelOfNet, List<SyncItem> lstSelOfLocal, boolean isSelectAll);
}
