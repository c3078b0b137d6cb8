/*
 * Contract for a store of RecoverSelection items chosen for recovery. Callers change the selection
 * one item, one index or all at once, then read its size and count, turn it into recover or
 * soft-info lists, and attach an observer for progress.
 */
package app.pridano;

import BELNONOR.RecoverSoftInfo;

import app.selection.RecoverSelection;

import com.tencent.belnonor.sdk.accesslayer.def.SoftwareRecoverInfo;

import java.util.ArrayList;

public interface PridaNoManager {
	public long getTotalSize();
	public boolean addItem(RecoverSelection item);
	public void removeItem(RecoverSelection item);
	public void clearItems();

    public ArrayList<SoftwareRecoverInfo> getRecoverList(boolean withWaste);

    public ArrayList<RecoverSoftInfo> getSoftInfoList(ArrayList<Integer> softList);

    public int getRecoverCount();

    /**
     * 设置恢复相关的观察者
     */
    public void setObserver(PridaNoObserver observer);

    /**
     * 移除列表index位置的数据
     */
    public void removeByIndex(int index);
}
