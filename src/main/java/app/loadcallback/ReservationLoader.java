/*
 * Contract for loading reservation game entries; its callback receives the game list and,
 * separately, a changed count.
 */
package app.loadcallback;

import com.tencent.belnonor.apps.gamereservate.serve.object.ReservationGameInfo;

import java.util.List;

public interface ReservationLoader {
    void load(ReservationCallback callback);

    interface ReservationCallback {
        void onGamesLoaded(List<ReservationGameInfo> games);
        void onCountChanged(int count);
    }
}
