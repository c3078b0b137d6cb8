/*
 * Connects a listener to the mission manager's sign-in calls. Each request passes a callback that
 * looks up the listener through a soft reference and forwards the state. If the listener has been
 * reclaimed, the result is dropped. State queries are reported through onSignInfo, while the
 * sign-in request and the reward submission both report through onSignResult.
 */
package app.health.missions;

import app.gold.data.SignState;
import com.tencent.belnonor.apps.health.missions.MissionManager;
import belvinix.GoldManager;

import java.lang.ref.SoftReference;

public class SignPresenter {

    /**
     * The soft reference keeps the listener from being held strongly, so it can be cleared at any
     * time.
     */
    private SoftReference<SignListener> listenerRef;

    /**
     * One shared callback is reused by every state query, and the result code is ignored.
     */
    private GoldManager.SignStateCallback signCallback = new GoldManager.SignStateCallback() {
        @Override
        public void onSignState(int code, SignState state) {
            SignListener listener = listenerRef.get();
            if (listener != null) listener.onSignInfo(state);
        }
    };

    public SignPresenter(SignListener listener) {
        listenerRef = new SoftReference<>(listener);
    }

    /**
     * 获取签到信息
     */
    public void querySignState() {
        MissionManager.getInstance().getSignState(signCallback);
    }

    /**
     * 请求签到
     */
    public void requestSignInfo() {
        MissionManager.getInstance().requestSignIn(new GoldManager.SignCallback() {
            @Override
            public void onSign(boolean result, SignState state) {
                SignListener listener = listenerRef.get();
                if (listener != null) listener.onSignResult(result, state);
            }
        });
    }

    /**
     * 请求后台提交
     */
    public void submitSign() {
        MissionManager.getInstance().requestSignInReward(new GoldManager.SignCallback() {
            @Override
            public void onSign(boolean result, SignState state) {
                SignListener listener = listenerRef.get();
                if (listener != null) listener.onSignResult(result, state);
            }
        });
    }
}
