package app.newscard.model;

/**
 * Listener of the news card page's placeholder views; it declares no callbacks.
 */
public interface PlaceholderListener {
}
