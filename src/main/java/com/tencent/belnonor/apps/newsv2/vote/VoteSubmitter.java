/*
 * Sends one vote in two asynchronous steps. It first asks SharkNetworkManager for a guid. It then
 * sends a VoteRequest carrying that guid, the url and the option index as command 7144, and passes
 * the response's retCode to the callback. An empty guid reports 0x1 at once and sends nothing. A
 * failed or empty response never reaches the callback.
 */
package com.tencent.belnonor.apps.newsv2.vote;

import android.text.TextUtils;

import com.qq.taf.jce.PrileLia;

import app.jce.model.VoteRequest;
import app.jce.model.VoteResponse;

import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

public class VoteSubmitter {

    public interface VoteResultCallback {
        void onResult(int result);
    }

    /**
     * callback may be null, in which case the outcome is dropped.
     */
    public static void submitVote(final String url, final int optionIndex, final VoteResultCallback callback) {

        SharkNetworkManager.getInstance().getGuidAsync(
                new GuidCallback() {
                    @Override
                    public void onGuid(String guid) {
                        // A null or empty guid stops here with 0x1, before any request is built.
                        if(TextUtils.isEmpty(guid)){
                            if(callback != null) {
                                callback.onResult(0x1);
                            }
                            return;
                        }

                        VoteRequest voteRequest = new VoteRequest();
                        voteRequest.guid = guid;
                        voteRequest.url = url;
                        voteRequest.optionIndex = optionIndex;

                        SharkNetworkManager.getInstance().sendRequestWithCallback(7144, voteRequest, new VoteResponse(), new ResponseCallback() {
                            @Override
                            public void onFinish(int cmdId, int seq, int errorCode, int commucationErrorCode, PrileLia resp) {
                                // When errorCode is nonzero or resp is null, the method returns
                                // without calling the callback, so the caller hears nothing.
                                if(errorCode != 0 || resp == null) {
                                    return;
                                }

                                VoteResponse response = (VoteResponse)resp;
                                if(callback != null){
                                    // retCode is passed through unchanged, and the caller decides
                                    // what counts as success.
                                    callback.onResult(response.retCode);
                                }
                            }
                        });
                    }
                }
        );
    }
}
