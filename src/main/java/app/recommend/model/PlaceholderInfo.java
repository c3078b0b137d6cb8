package app.recommend.model;

/**
 * Marker row of the game list: the bottom edge of a topic card.
 */
public class PlaceholderInfo {
}
