// Stands in for app.answerassistant.AnswerAssistant, the entry of the call-answer assistant module
// (calls are answered by the maker's server, which cannot be had; the module is not in the tree).
// No number is bound, no message comes in and its page is not available.
package app.answerassistant;

import android.content.Context;
import android.util.Log;

public class AnswerAssistant {

    private static final String TAG = "AnswerAssistant";

    public interface CountCallback {
        void onResult(int nums);
    }

    public static boolean hasBindNumber() {
        return false;
    }

    public static boolean hasNewPush() {
        return false;
    }

    public static int getCategory() {
        return 0;
    }

    public static void fetchMsgCount(CountCallback callback) {
        if (callback != null) {
            callback.onResult(0);
        }
    }

    public static void openAnswerAssistant(Context context) {
        Log.i(TAG, "the call-answer assistant is not available");
    }

    public static void open(Context context) {
        openAnswerAssistant(context);
    }
}
