/*
 * Base layout fields for every card item, defaulting to span 12, corner 0 and layout type 3.
 */
package app.obterel.item;

/**
 * 展示部件数据对应Item的基类
 */

public class ListItem {
    public int spanSize = 12;
    public int cornerType = 0;
    public int layoutType = 3;
}
