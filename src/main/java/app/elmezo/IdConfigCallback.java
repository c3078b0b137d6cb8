/*
 * Receives the result of one ID config request, or null on failure.
 */
package app.elmezo;

import app.jce.model.IdConfigResponse;

public interface IdConfigCallback {

    void onConfigReceived(IdConfigResponse response);
}
