package app.recommend.model;

/**
 * Marker row of the game list: an empty padding cell that fills a topic card's last row.
 */
public class ReservedInfo {
}
