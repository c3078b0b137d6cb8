package source;

/**
 * Where a photo list of the gallery SDK comes from; each source loads on its own thread.
 */
public enum SourceType {
    TRANSFER_STATION
}
