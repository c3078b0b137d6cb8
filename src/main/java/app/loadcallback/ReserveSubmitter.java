/*
 * Contract for submitting a reservation, answered with a success or failure message.
 */
package app.loadcallback;

public interface ReserveSubmitter {
    void submit(ReserveParams params, ReserveCallback callback);

    interface ReserveCallback {
        void onSuccess(String msg);
        void onFailure(String msg);
    }
}
