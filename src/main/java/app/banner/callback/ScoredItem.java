package app.banner.callback;

/**
 * One banner of a region's list; lists are shown highest weight first (vip.ItemSorter).
 */
public class ScoredItem {
    public int weight;
}
