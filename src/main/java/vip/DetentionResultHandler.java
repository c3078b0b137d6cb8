/*
 * Parses a fetched result with DetentionParser and forwards the outcome to the callback field,
 * which must be set before onResult runs.
 */
package vip;

import android.text.TextUtils;

import app.detention.DetentionCallbacks;
import app.detention.DetentionConfig;
import config.ConfigFetcher;

final class DetentionResultHandler implements ConfigFetcher.FetchCallback {
    DetentionCallbacks.DetentionCallback callback;

    DetentionResultHandler() {
    }

    @Override
    public void onResult(int i, String str) {
        if (i != 0 || TextUtils.isEmpty(str)) {
            this.callback.onDetention(i, null);
            return;
        }
        DetentionConfig parseDetention = DetentionParser.parseDetention(str);
        if (parseDetention != null) {
            this.callback.onDetention(i, parseDetention);
        } else {
            // A successful fetch whose body fails to parse is reported as -1001, apart from fetch
            // error codes, which pass through above.
            this.callback.onDetention(-1001, null);
        }
    }
}
