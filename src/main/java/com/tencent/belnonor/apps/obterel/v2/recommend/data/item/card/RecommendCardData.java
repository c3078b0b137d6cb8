/*
 * Plain holder for a titled card of software items, with a separate top list and a count.
 */
package com.tencent.belnonor.apps.obterel.v2.recommend.data.item.card;

import com.tencent.belnonor.apps.obterel.object.SoftItem;

import java.util.List;

public class RecommendCardData {
    public List<SoftItem> softItems;
    public List<SoftItem> topSoftItems;
    public int count;
    public String title;
}
