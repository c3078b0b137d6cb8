package com.tencent.belnonor.ui.object;

/**
 * Holds up to four SyncItem slots, addressed by index 0 to 3.
 */
public class SlotGroup {
	public String label;
	public boolean expanded = false;
	public boolean checked; // checked state
	public boolean pinned = false;

	public SyncItem primary;
	public SyncItem secondary;
	public SyncItem tertiary;
	public SyncItem quaternary;
	
	/**
	 * Maps indexes 0 to 3 onto primary through quaternary. Any other index returns null, and so
	 * does a slot that was never set.
	 */
	public SyncItem getSlot(int slot) {
		SyncItem item = null;
		switch(slot) {
		case 0:
			item = primary;
			break;
		case 1:
			item = secondary;
			break;
		case 2:
			item = tertiary;
			break;
		case 3:
			item = quaternary;	
			break;
		}
		return item;
	}
}
