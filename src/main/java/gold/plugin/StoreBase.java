package gold.plugin;

/**
 * Marker type; start takes a map of these keyed by integer.
 */
public interface StoreBase {
}
