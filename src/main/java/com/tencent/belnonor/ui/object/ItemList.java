/*
 * Gives bounds-checked read access to a GalroDorOption list: a null list counts as empty, and a
 * position outside it returns null.
 */
package com.tencent.belnonor.ui.object;

import cloud.quavavex.GalroDorOption;

import java.util.ArrayList;

public class ItemList {
	
	private ArrayList<GalroDorOption> items;
	
	public GalroDorOption getItem(int pos){
		if(items != null && pos >= 0 && pos < items.size()){
			return items.get(pos);
		}
		return null;
	}
	
	public int getSize(){
		return items == null ? 0 : items.size();
	}

}
