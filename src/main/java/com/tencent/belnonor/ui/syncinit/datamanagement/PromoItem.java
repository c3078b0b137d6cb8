/*
 * Mutable record for one promotion, filled by PromoSelector.toPromo and read through its public
 * fields; only isSelected, weight and extra get defaults here.
 */
package com.tencent.belnonor.ui.syncinit.datamanagement;

import app.jump.DataAction;

import java.util.List;

/**
 * 推广项
 */
public class PromoItem {
    public boolean isSelected = false;
    public int type;
    public String name;
    public String desc;

    public String url;
    public String iconUrl;

    public List<String> picUrls;

    public int weight = 0;
    public int order;

    public String extra = "";
    public DataAction payload;

}
