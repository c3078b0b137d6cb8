/*
 * Takes a request code and a DataCallback; ServiceRegistry maps it to ContactFetcher.
 */
package app.result;

import app.data.DataCallback;

public interface ResultCallback {
    void onResult(
            int requestCode,
            DataCallback task
    );
}
