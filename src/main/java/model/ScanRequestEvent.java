package model;

/**
 * EventBus event asking the file home page to scan the local files again.
 */
public class ScanRequestEvent {

    /**
     * Passed to FileHomeActivity.startScan as its arrange flag.
     */
    public final boolean checked;

    public ScanRequestEvent(boolean checked) {
        this.checked = checked;
    }
}
