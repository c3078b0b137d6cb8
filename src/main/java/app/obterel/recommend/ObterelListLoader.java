/*
 * Loads recommendation groups off the calling thread: requestList posts a task to
 * BackgroundExecutor that runs the protocol's request, and the protocol reports back through
 * protocolCallback, which hands non-empty lists to the ListLoadCallback given to the constructor.
 */
package app.obterel.recommend;

import BELNONOR.RecommendGroup;

import executor.BackgroundExecutor;

import com.tencent.belnonor.apps.obterel.protocol.UpdateBigRecommendProtocol;

import java.util.List;

public class ObterelListLoader {
    private ListLoadCallback listener;
    private UpdateBigRecommendProtocol protocol;
    private UpdateBigRecommendProtocol.UpdateBigListener protocolCallback = new UpdateBigRecommendProtocol.UpdateBigListener() {
        @Override
        public void onDataLoaded(List<RecommendGroup> amList) {
            // Empty results and onNoData both end with no call, so the caller is never told a
            // request produced nothing.
            if (listener != null && amList.size() != 0) {
                listener.onListLoaded(amList);
            }
        }

        @Override
        public void onNoData() {

        }
    };


    public ObterelListLoader(ListLoadCallback callback) {
        listener = callback;
        protocol = new UpdateBigRecommendProtocol(protocolCallback);
    }

    public void requestList() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                protocol.requestUpdateBigRecommend();
            }
        });

    }

    public interface ListLoadCallback {
        void onListLoaded(List<RecommendGroup> amList);
    }
}
