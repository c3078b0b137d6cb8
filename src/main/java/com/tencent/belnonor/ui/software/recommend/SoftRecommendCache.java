/*
 * Serializable holder that pairs a list of software items with a list of icon byte arrays, built
 * by SoftRecommendActivity.save and written to disk as one object; the setters store the given
 * lists by reference in place of the empty ones the constructor creates.
 */
package com.tencent.belnonor.ui.software.recommend;

import BELNONOR.SoftwareItem;

import java.io.Serializable;
import java.util.ArrayList;

public class SoftRecommendCache implements Serializable {
    private ArrayList<SoftwareItem> softList;
    private ArrayList<byte[]> icons;

    public SoftRecommendCache() {
        softList = new ArrayList<SoftwareItem>();
        icons = new ArrayList<byte[]>();
    }

    public ArrayList<SoftwareItem> getSoftList() {
        return softList;
    }

    public void setSoftList(ArrayList<SoftwareItem> softList) {
        this.softList = softList;
    }

    public void setIcons(ArrayList<byte[]> icons) {
        this.icons = icons;
    }

    public ArrayList<byte[]> getIcons() {
        return icons;
    }
}
