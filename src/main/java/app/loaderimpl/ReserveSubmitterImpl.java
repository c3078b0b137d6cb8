/*
 * Submits a game reservation on BackgroundExecutor and forwards the service's answer to the
 * caller. submit stores the callback, builds GameReservationTexts from the parameters and the
 * logged-in account, and hands them to a new ReservationSubmitter with innerCallback, which maps
 * onSuccess and onFail onto the stored callback's onSuccess and onFailure.
 */
package app.loaderimpl;

import executor.BackgroundExecutor;
import com.tencent.belnonor.apps.gamereservate.serve.object.GameReservationTexts;
import app.loadcallback.ReserveParams;
import app.loadcallback.ReserveSubmitter;
import reserve.api.ReserveService;
import app.reservation.ReservationSubmitter;
import account.AccountInfo2;

public class ReserveSubmitterImpl implements ReserveSubmitter {
    /**
     * Callback of the latest submit; innerCallback reports to this field, so a later submit
     * redirects replies of an earlier one.
     */
    private ReserveCallback callback;

    private ReserveService.ReserveServiceCallback innerCallback = new ReserveService.ReserveServiceCallback() {
        @Override
        public void onSuccess(String msg) {
            if (callback != null) callback.onSuccess(msg);
        }

        @Override
        public void onFail(String msg) {
            if (callback != null) callback.onFailure(msg);
        }
    };

    @Override
    public void submit(final ReserveParams params, ReserveCallback callback) {
        this.callback = callback;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                GameReservationTexts texts = new GameReservationTexts();
                // The game id goes into subtitle, which is also the id argument passed to
                // submitReservation below.
                texts.title = params.gameName;
                texts.subtitle = params.gameId;
                // The account text goes into hint for account type 7 and into tip for type 10; any
                // other type, or no login, leaves both as empty strings rather than null.
                if (AccountInfo2.getInstance().isLogined()) {
                    switch (AccountInfo2.getInstance().getAccountType()) {
                        case 7:
                            texts.hint = AccountInfo2.getInstance().getAccount();
                            texts.tip = "";
                            break;
                        case 10:
                            texts.tip = AccountInfo2.getInstance().getAccount();
                            texts.hint = "";
                            break;
                        default:
                            texts.hint = "";
                            texts.tip = "";
                            break;
                    }
                } else {
                    texts.hint = "";
                    texts.tip = "";
                }
                ReservationSubmitter service = new ReservationSubmitter();
                service.submitReservation(texts.subtitle, texts, innerCallback);
            }
        });
    }
}
