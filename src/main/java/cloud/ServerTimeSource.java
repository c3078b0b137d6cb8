/*
 * Contract for obtaining a server time asynchronously, delivered as a long or as failure.
 */
package cloud;

public interface ServerTimeSource {
    void fetchServerTime(TimeCallback timeCallback);


    interface TimeCallback {
        void onTime(long time);

        void onFailure();
    }
}
