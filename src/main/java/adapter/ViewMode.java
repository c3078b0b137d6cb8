package adapter;

/**
 * How a photo grid is shown; its item binder is chosen per mode.
 */
public enum ViewMode {
    NONE,
    NORMAL,
    UPLOAD
}
