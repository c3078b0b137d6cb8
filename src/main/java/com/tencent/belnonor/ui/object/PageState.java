/*
 * Mutable holder for a page's title, page index, selected index and loaded flag, with plain
 * getters and setters and no checks on the values.
 */
package com.tencent.belnonor.ui.object;

public class PageState {
	private String title = null;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	private int pageIndex = 0;
	/**
	 * Starts at -1 until a selection is set, while pageIndex starts at 0 and title starts null.
	 */
	private int selectedIndex = -1;

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	private boolean loaded = false;

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getPageIndex() {
		return pageIndex;
	}

}
