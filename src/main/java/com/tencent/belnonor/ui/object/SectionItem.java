package com.tencent.belnonor.ui.object;

/**
 * A section of a sectioned list: its title and the index of its first item in the list.
 */
public class SectionItem {

    private final String title;
    private final int position;

    public SectionItem(String title, int position) {
        this.title = title;
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public int getPosition() {
        return position;
    }
}
