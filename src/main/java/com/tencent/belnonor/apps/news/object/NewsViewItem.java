/*
 * View-model entry with a card type that defaults to NORMAL, a new empty content holder and an
 * optional serializable payload.
 */
package com.tencent.belnonor.apps.news.object;

import java.io.Serializable;

public class NewsViewItem {
    public NewsCardType cardType = NewsCardType.NORMAL;
    public NewsContentInfo content = new NewsContentInfo();
    public Serializable payload;
}
