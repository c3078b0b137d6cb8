/*
 * Stores two ints in PreferenceStore: under S_C_S_I, which recommendation entry the sync result
 * page shows next, and under S_C_S_C, whether that entry has been shown yet. getInstance creates a
 * single instance on first use. nextIndex reads the pair and moves it forward, setIndex2 jumps to
 * a given index, and advanceIndex moves to the next index without showing the current one.
 */
package com.tencent.qqpim.ui.synccontact;

import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.wscl.wslib.platform.Logger;

public class ResultEntryController {

	/**
	 * Declared volatile so the double-checked locking in getInstance hands other threads a fully
	 * built instance.
	 */
	private static volatile ResultEntryController instance = null;
	public static ResultEntryController getInstance() {
		if(null == instance){
			synchronized (ResultEntryController.class) {
				if(null == instance){
					instance = new ResultEntryController();
				}
			}
		}
		return instance;
	}
	
	/**
	 * 
	 * 设置显示下一条
	 * 
	 */
	public void setIndex2(int _index, boolean _show) {
		Logger.d("ResultEntryContoller", "setIndex():"+_index);
		PreferenceStore.getInstance().putInt("S_C_S_I", _index);
		// When _show is true the count is left as it is, so if it is already 1 the next nextIndex
		// call moves past this index at once.
		if(_show == false) {
			PreferenceStore.getInstance().putInt("S_C_S_C", 0);
		}
	}
	
	/**
	 * 
	 * 获取下一条显示的内容
	 * 
	 */
	public int nextIndex() {
		// Example: with no stored index, the first call stores 0 with count 1 and returns 0. The
		// next call sees count 1, stores index 1 and returns 1. A count of 0, as left by
		// advanceIndex or by setIndex2 with false, makes the next call return the stored index
		// unchanged and only set the count to 1. The returned index is not limited to any list
		// size.
		int index = PreferenceStore.getInstance().getInt("S_C_S_I", -1);
		if(-1 != index) {
			int showCount = PreferenceStore.getInstance().getInt("S_C_S_C", 0);
			if(showCount >= 1) {
				index++;
				PreferenceStore.getInstance().putInt("S_C_S_I", index);
				PreferenceStore.getInstance().putInt("S_C_S_C", 1);
			} else {
				showCount++;
				PreferenceStore.getInstance().putInt("S_C_S_C", showCount);
			}
			Logger.d("ResultEntryContoller", "getIndex():"+index+","+showCount);
		} else {
			PreferenceStore.getInstance().putInt("S_C_S_I", 0);
			PreferenceStore.getInstance().putInt("S_C_S_C", 1);
			index = 0;
		}
		return index;
	}
	
	/**
	 * 
	 * 设置下条弹出内容的下一条应该显示的索引
	 * 
	 */
	public void advanceIndex() {
		
		// A missing index (-1) starts the sequence at 0. Either way the count resets to 0, so the
		// next nextIndex call returns this index once before moving on.
		int index = PreferenceStore.getInstance().getInt("S_C_S_I", -1);
		if(-1 != index) {
			index++;
			PreferenceStore.getInstance().putInt("S_C_S_I", index);
			PreferenceStore.getInstance().putInt("S_C_S_C", 0);
		} else {
			PreferenceStore.getInstance().putInt("S_C_S_I", 0);
			PreferenceStore.getInstance().putInt("S_C_S_C", 0);
		}
		
	}
	
}
