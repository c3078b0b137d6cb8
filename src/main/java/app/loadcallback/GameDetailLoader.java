/*
 * Contract for loading a game's reservation status by game id, reporting the status with that id
 * or a failure message.
 */
package app.loadcallback;

import com.tencent.belnonor.apps.gamereservate.serve.object.ReservationStatus;

public interface GameDetailLoader {
    void load(String gameId, GameDetailCallback callback);

    interface GameDetailCallback {
        void onDetailLoaded(String gameId, ReservationStatus status);
        void onFail(String msg);
    }
}
