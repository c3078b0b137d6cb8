package com.tencent.belnonor.apps.news.protocol;

/**
 * Reports one user action (e.g. how often a greeting push was closed) to the server.
 */
public interface HelpActionCallbacks {

    void reportAction(int action, HelpActionCallback listener);

    interface HelpActionCallback {
        void onSuccess();

        void onFailure();
    }
}
