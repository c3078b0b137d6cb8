package app.result.entry;

/**
 * The contacts still waiting to be handled after a sync, for the pending-contacts result entry.
 */
public class BradeFenInfo {
    public int count;
}
