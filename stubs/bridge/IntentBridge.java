// Stands in for bridge.IntentBridge of the EP framework (not in the tree; no registry serves it):
// runs the framework's numbered intent requests (a proxy screen started for a result). The
// framework's request screens are not available: every request answers "cancelled".
package bridge;

import android.app.Activity;
import android.content.Context;

import intent.IntentDispatcher;

public class IntentBridge {

    private static final IntentBridge INSTANCE = new IntentBridge();

    public static IntentBridge getInstance() {
        return INSTANCE;
    }

    /**
     * Runs request requestCode and hands its result to callback; answers RESULT_CANCELED with no
     * data.
     */
    public void request(Context context, int requestCode, IntentDispatcher.IntentCallback callback) {
        if (callback != null) {
            callback.onResult(Activity.RESULT_CANCELED, null);
        }
    }
}
