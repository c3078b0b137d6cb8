package app.recommend.model;

import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;

import java.util.List;

/**
 * The banner row of the game list: the banner items loaded with the cards.
 */
public class ItemListHolder {
    public List<BaseItemInfo> items;
}
