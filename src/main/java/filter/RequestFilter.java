/*
 * Decides whether a SyncRequest is accepted for the given network type.
 */
package filter;

import app.net.model.SyncRequest;

public interface RequestFilter {
    boolean accept(SyncRequest request, int networkType);
}
