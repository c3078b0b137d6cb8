/*
 * Runs two independent asynchronous requests and forwards their results to the DataLoadCallback
 * given at construction. loadRecommend fetches a page of contact summaries and passes the list on.
 * startLogin starts a TopicPresenter and keeps it in a field so that any of its three outcomes can
 * stop it. Only a successful login reaches the callback; the failed and cached outcomes are logged
 * and the presenter is stopped.
 */
package com.tencent.belnonor.ui.syncinit;

import protocol.CloudResponse;
import protocol.ContactSummary;

import app.contactlist.ContactPageService;
import app.contactlist.ResponseCallback;
import app.topic.TopicPresenter;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

public class SyncinitDataLoader {

    /**
     * Tag used for every FileLog entry in this class.
     */
    public static final String TAG = "g";

    private DataLoadCallback callback;
    /**
     * Held so that releaseLogin can stop the presenter from inside its own callbacks.
     */
    private TopicPresenter loginRequester;

    public interface DataLoadCallback {
        void onLoginSuccess(String cid, String key, String cookie);

        void onRecommendLoaded(List<ContactSummary> recommendSummary);
    }

    public SyncinitDataLoader(DataLoadCallback callback) {
        this.callback = callback;
    }

    public void loadRecommend() {
        ContactPageService.getInstance().fetchContactsPage(0, 20, new ResponseCallback() {
            @Override
            public void onResponse2(CloudResponse cloudResponse) {
                // A null response is dropped, so the callback is never told when this fetch fails.
                if (cloudResponse != null) {
                    if (SyncinitDataLoader.this.callback != null)
                        SyncinitDataLoader.this.callback.onRecommendLoaded(cloudResponse.contList);
                }
            }
        });
    }

    public void startLogin() {
        loginRequester = new TopicPresenter(new TopicPresenter.TopicCallback() {
            @Override
            public void onTopicLoaded(String cid, String loginKey, String cookieStr) {
                FileLog.logInfo(TAG, "resultSuccess");
                if (SyncinitDataLoader.this.callback != null) {
                    SyncinitDataLoader.this.callback.onLoginSuccess(cid, loginKey, cookieStr);
                }
                // Stopped only after the callback returns, so the presenter is still running while
                // onLoginSuccess executes.
                releaseLogin();
            }

            @Override
            public void onFailed() {
                FileLog.logInfo(TAG, "resultFail");
                releaseLogin();
            }

            @Override
            public void onCached() {
                FileLog.logInfo(TAG, "resultLoginkeyExpire");
                releaseLogin();
            }
        });
        loginRequester.start();
    }

    private void releaseLogin() {
        // The null check covers a call that arrives before startLogin has created the presenter.
        if (loginRequester != null) {
            loginRequester.stop();
        }
    }
}
