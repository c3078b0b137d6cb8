/*
 * Asks the server for one package's reservation status in the background and reports it to a
 * DetailCallback. query stores the listener and the package name, then sends an ItemListHolder
 * holding one BwEntry through SharkNetworkManager. The inner ReservationCallback checks the
 * ReservationStatusResponse, finds the entry for that package and maps its numeric status to a
 * ReservationStatus.
 */
package app.reservation;

import BELNONOR.BwEntry;
import BELNONOR.ChannelManager;
import BELNONOR.ItemListHolder;
import BELNONOR.ReservationStatusResponse;

import executor.BackgroundExecutor;

import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.apps.gamereservate.serve.object.ReservationStatus;

import reserve.api.GameDetailService;

import java.util.ArrayList;

/**
 * Asks the server for the reservation status of one package and answers each request with exactly
 * one onDetailLoaded or onFail call.
 */
public class ReservationQuery implements GameDetailService {

    /**
     * Shared with ReservationCallback and read when the reply arrives, so a later query replaces
     * the listener for any reply still pending.
     */
    private DetailCallback listener;
    /**
     * Used both to build the request and to match the reply; a later query replaces it for every
     * pending request.
     */
    private String packageName;

    @Override
    public void query(final String packageName, DetailCallback listener) {
        this.listener = listener;
        this.packageName = packageName;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The body holds exactly one entry. The package is read from the field when this
                // task runs, so a query made in between changes what is sent.
                ItemListHolder body = new ItemListHolder();
                body.items = new ArrayList<>();

                BwEntry entry = new BwEntry();
                entry.pkgId = ReservationQuery.this.packageName;
                body.items.add(entry);

                SharkNetworkManager.getInstance().sendRequestWithCallback(7089, 0, body, new ReservationStatusResponse(), new ReservationCallback());
            }
        });
    }

    /**
     * 预约状态查询的网络请求回调
     */
    final class ReservationCallback implements ResponseCallback {

        @Override
        public void onFinish(int seqNo, int returnCode, int dataRetCode, final int errorType, PrileLia data) {
            // A transport or decode failure, a missing body, or a body of another type all end in
            // onFail.
            if (dataRetCode == 0 && data != null && data instanceof ReservationStatusResponse) {
                ReservationStatusResponse reservationResponse = (ReservationStatusResponse) data;
                // retCode is the server's result inside a decoded body, and any non-zero value
                // ends in onFail.
                if (reservationResponse.retCode == 0) {
                    if (listener != null) {
                        // 取回来的applist可能为null
                        if (reservationResponse.statusList == null || reservationResponse.statusList.size() <= 0) {
                            if (listener != null) {
                                listener.onFail(packageName);
                            }
                        } else {
                            // Only the first entry whose pkgId equals the queried package is used.
                            // The return stops the scan, so the onFail below runs only when
                            // nothing matched.
                            for (ChannelManager entity : reservationResponse.statusList) {
                                // Matching uses exact string equality with the queried package
                                // name, so an entry that differs only in case does not match.
                                if (entity.pkgId.equals(packageName)) {
                                    // 0 gives DEFAULT, 1 NO_RESERVATION and 2 RESERVATED. Any
                                    // other number keeps this initial DEFAULT, so a status of 5 is
                                    // reported as DEFAULT.
                                    ReservationStatus reservation_status = ReservationStatus.DEFAULT;
                                    switch (entity.status) {
                                        case 0:
                                            reservation_status = ReservationStatus.DEFAULT;
                                            break;
                                        case 1:
                                            reservation_status = ReservationStatus.NO_RESERVATION;
                                            break;
                                        case 2:
                                            reservation_status = ReservationStatus.RESERVATED;
                                            break;
                                        default:

                                    }
                                    if (listener != null) {
                                        listener.onDetailLoaded(packageName, reservation_status);
                                    }
                                    return;
                                }
                            }
                            if (listener != null) {
                                listener.onFail(packageName);
                            }
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onFail(packageName);
                    }
                }
            } else {
                if (listener != null) {
                    listener.onFail(packageName);
                }
            }
        }
    }
}
