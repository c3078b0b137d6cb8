// The call-answer assistant's entry. The assistant answers the user's calls on the server's side
// and keeps what callers said; the number it answers for, how many answered calls are free, and
// how many calls it answered are the server's, asked through the app's shark channel (commands
// 7241 state, 7242 answered calls, 7243 opening) for the signed-in account. The state is kept in
// the settings, so that the home page can read it at once; a new message arrives as a push
// (PushRegistrar). Its page is AnswerAssistantActivity.
package app.answerassistant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qq.taf.jce.PrileLia;

import account.AccountApiProvider;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import prefs.SharedPrefsSettings;
import protocol.RequestHeader;
import vip.PlainIntStruct;

public class AnswerAssistant {

    private static final String TAG = "AnswerAssistant";

    static final int CMD_GET_STATE = 7241;
    static final int CMD_GET_MSG_COUNT = 7242;
    static final int CMD_OPEN = 7243;

    /** Settings keys: the bound number, the free answered calls, a message pushed and not seen. */
    static final String KEY_BOUND_NUMBER = "A_A_B_N";
    static final String KEY_FREE_TIMES = "A_A_F_T";
    static final String KEY_NEW_PUSH = "A_A_N_P";

    public interface CountCallback {
        void onResult(int nums);
    }

    /**
     * Told the outcome of a state request: 0 when the server answered, else the network layer's
     * error code.
     */
    public interface StateCallback {
        void onResult(int code);
    }

    /**
     * Whether a number is bound, as the server last told.
     */
    public static boolean hasBindNumber() {
        return !TextUtils.isEmpty(SharedPrefsSettings.getInstance().getString(KEY_BOUND_NUMBER, ""));
    }

    public static String getBoundNumber() {
        return SharedPrefsSettings.getInstance().getString(KEY_BOUND_NUMBER, "");
    }

    /**
     * Whether a message came in that the user has not seen on the assistant's page.
     */
    public static boolean hasNewPush() {
        return SharedPrefsSettings.getInstance().getBoolean(KEY_NEW_PUSH, false);
    }

    /**
     * How many answered calls are free, as the server last told.
     */
    public static int getCategory() {
        return SharedPrefsSettings.getInstance().getInt(KEY_FREE_TIMES, 0);
    }

    /**
     * Asks the server for the assistant's state and keeps it; callback may be null.
     */
    public static void refreshState(StateCallback callback) {
        sendStateRequest(CMD_GET_STATE, callback);
    }

    /**
     * Asks the server to answer the account's calls, and keeps the state it answers with.
     */
    public static void openAssistant(StateCallback callback) {
        sendStateRequest(CMD_OPEN, callback);
    }

    /**
     * How many calls the assistant answered, from the server; 0 when it cannot be asked.
     */
    public static void fetchMsgCount(final CountCallback callback) {
        SharkNetworkManager.getInstance().sendRequestWithCallback(CMD_GET_MSG_COUNT, createRequest(), new PlainIntStruct(), new ResponseCallback() {
            @Override
            public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, PrileLia rsp) {
                int nums = 0;
                if (retCode == 0 && rsp instanceof PlainIntStruct) {
                    nums = ((PlainIntStruct) rsp).value;
                }
                if (callback != null) {
                    callback.onResult(nums);
                }
            }
        });
    }

    public static void openAnswerAssistant(Context context) {
        Intent intent = new Intent(context, AnswerAssistantActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static void sendStateRequest(int cmd, final StateCallback callback) {
        SharkNetworkManager.getInstance().sendRequestWithCallback(cmd, createRequest(), new AnswerState(), new ResponseCallback() {
            @Override
            public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, PrileLia rsp) {
                if (retCode == 0 && rsp instanceof AnswerState) {
                    AnswerState state = (AnswerState) rsp;
                    SharedPrefsSettings.getInstance().putString(KEY_BOUND_NUMBER, state.boundNumber == null ? "" : state.boundNumber);
                    SharedPrefsSettings.getInstance().putInt(KEY_FREE_TIMES, state.freeTimes);
                }
                if (callback != null) {
                    callback.onResult(retCode);
                }
            }
        });
    }

    /**
     * The header carries only the account (as the user id).
     */
    private static RequestHeader createRequest() {
        RequestHeader request = new RequestHeader();
        request.userId = AccountApiProvider.getAccount().getAccount();
        return request;
    }
}
