// Registers the call-answer assistant for its pushes on the app's shark channel: a push (command
// 17242) tells that the assistant answered a call; it is kept until the assistant's page is seen,
// and the assistant's state is asked for again.
package app.answerassistant;

import com.qq.taf.jce.PrileLia;

import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import prefs.SharedPrefsSettings;
import vip.PlainIntStruct;

public class PushRegistrar {

    static final int CMD_PUSH_NEW_MSG = 17242;

    /**
     * Listens for the assistant's pushes and asks for its state once.
     */
    public static void registerPush() {
        SharkNetworkManager.getInstance().listenSharkPush(CMD_PUSH_NEW_MSG, new PlainIntStruct(), new ResponseCallback() {
            @Override
            public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, PrileLia rsp) {
                if (retCode == 0) {
                    SharedPrefsSettings.getInstance().putBoolean(AnswerAssistant.KEY_NEW_PUSH, true);
                    AnswerAssistant.refreshState(null);
                }
            }
        });
        AnswerAssistant.refreshState(null);
    }
}
