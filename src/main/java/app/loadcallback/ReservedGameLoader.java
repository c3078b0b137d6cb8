/*
 * Contract for loading reservation detail entries for games, reported as a list on success or a
 * bare failure call.
 */
package app.loadcallback;

import com.tencent.belnonor.apps.gamereservate.serve.object.GameReservationDetail;

import java.util.List;

public interface ReservedGameLoader {
    void load(ReservedGameCallback callback);

    interface ReservedGameCallback {
        void onGamesLoaded(List<GameReservationDetail> games);
        void onFail();
    }
}
