/*
 * Uploads every stored NewsMazuReportInfo record to the server in one request and reports the
 * outcome to a ReportCallback. reportMazu reads the records from MazuReportStore, maps each one to
 * a StringMapStruct keyed by integers, and sends them as an ItemListStruct through
 * SharkNetworkManager. ReportResponseHandler maps a zero error code to onSuccess and any other
 * code to onFailure.
 */
package ixrerix;

import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.apps.news.object.NewsMazuReportInfo;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.AppContext;
import app.news.store.MazuReportStore;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import protocol.jce.ItemListStruct;
import protocol.jce.StringMapStruct;

import java.util.ArrayList;
import java.util.HashMap;

public class MazuReporter {
    private static final String TAG = "a";

    public static void reportMazu(ReportCallback listener) {
        ItemListStruct request = new ItemListStruct();

        request.count = 162;
        request.extras = new HashMap<>();
        request.items = new ArrayList<>();

        ArrayList<NewsMazuReportInfo> reports = new MazuReportStore(AppContext.context).getAllReports();

        // A null record list counts as success and sends nothing, while an empty list still sends
        // a request with no items.
        if (reports != null) {
            for (NewsMazuReportInfo info : reports) {
                StringMapStruct struct = new StringMapStruct();

                struct.values = new HashMap<>();
                // Each record's scene, extra, action and content are stored under keys 5, 8, 7 and
                // 6, all as strings.
                struct.values.put(5, String.valueOf(info.scene));
                struct.values.put(8, String.valueOf(info.extra));
                // EXPOSE is sent as "1", and every other action is sent as "2".
                struct.values.put(7,
                        String.valueOf(info.action == NewsMazuReportInfo.ReportAction.EXPOSE ? 1 : 2));
                struct.values.put(6, StringUtil.nullToEmpty(info.content));

                request.items.add(struct);
            }

            // No reply object is passed, so the handler decides by the error code alone.
            SharkNetworkManager.getInstance()
                    .sendRequestWithCallback(4060, 0, request, null, new ReportResponseHandler(listener));
        } else {
            if (listener != null) {
                listener.onSuccess();
            }
        }
    }

    public interface ReportCallback {

        void onSuccess();

        void onFailure();

    }

    static class ReportResponseHandler implements ResponseCallback {

        private ReportCallback listener;

        public ReportResponseHandler(ReportCallback listener) {
            this.listener = listener;
        }

        @Override
        public void onFinish(int seqNo, int cmd, int errCode, int errType, PrileLia body) {
            if (errCode == 0) {
                if (listener != null) {
                    listener.onSuccess();
                }
            } else {
                if (listener != null) {
                    listener.onFailure();
                }
            }
        }
    }


}
