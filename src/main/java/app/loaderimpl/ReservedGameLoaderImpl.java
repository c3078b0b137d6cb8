/*
 * Loads the reserved game list through AppListFetcher and forwards its success list or its failure
 * to the stored callback.
 */
package app.loaderimpl;

import com.tencent.belnonor.apps.gamereservate.serve.object.GameReservationDetail;
import app.loadcallback.ReservedGameLoader;
import reserve.api.ReservedGameService;
import app.reservation.AppListFetcher;

import java.util.List;

public class ReservedGameLoaderImpl implements ReservedGameLoader {
    private ReservedGameService loader;
    private ReservedGameCallback callback;

    public ReservedGameLoaderImpl() {
        loader = new AppListFetcher();
    }

    private ReservedGameService.ReservedGameServiceCallback innerCallback = new ReservedGameService.ReservedGameServiceCallback() {
        @Override
        public void onSuccess(List<GameReservationDetail> list) {
            if (callback != null) callback.onGamesLoaded(list);
        }

        @Override
        public void onFail() {
            if (callback != null) callback.onFail();
        }
    };

    @Override
    public void load(final ReservedGameCallback callback) {
        // Unlike the other loaders here, the fetch starts on the calling thread; the callback
        // field is set first so replies reach it.
        this.callback = callback;
        loader.fetchAppList(innerCallback);
    }
}
