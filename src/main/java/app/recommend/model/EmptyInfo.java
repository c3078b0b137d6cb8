package app.recommend.model;

/**
 * Marker row of the game list: the top edge of a topic card.
 */
public class EmptyInfo {
}
