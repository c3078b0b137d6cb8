/*
 * Fetches the current account's history tags from the server and hands them to a caller's
 * callback. fetchHistoryTags builds a request holding the account's proto form and sends it with
 * command 7713 through the shared network manager. The answer arrives later in onFinish. A nonzero
 * retCode or a null response yields an empty list, and a success yields the labels from the
 * response.
 */
package app.tag;

import account.AccountInfo2;
import app.protocol3.ReferenceHolder;
import app.protocol3.StringListHolder;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

import com.qq.taf.jce.PrileLia;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;

public class TagFetcher {

    public final static String logTag = "a";

    public interface TagsCallback {
        void onTagsLoaded(ArrayList<String> tags);
    }

    public void fetchHistoryTags(final TagsCallback callback) {
        ReferenceHolder req = new ReferenceHolder();
        req.owner = AccountInfo2.getInstance().toProto();

        // 7713 is the command id. The new StringListHolder is the response type, which is why
        // onFinish casts resp back to it.
        SharkNetworkManager.getInstance().sendRequestWithCallback(
                7713,
                req,
                new StringListHolder(),
                new ResponseCallback() {
                    @Override
                    public void onFinish(int Seq, int cmdID, int retCode, int reserve, PrileLia resp) {
                        FileLog.logInfo(logTag, "fetchHistoryTags retCode "+retCode);

                        // On failure the callback gets a new empty list rather than null, so
                        // callers can iterate without a null check.
                        if (retCode != 0) {
                            if (callback != null) {
                                callback.onTagsLoaded(new ArrayList<String>());
                                FileLog.logInfo(logTag, "fetchHistoryTags error shark: ");
                            }
                            return;
                        }

                        if (resp == null) {
                            if (callback != null) {
                                callback.onTagsLoaded(new ArrayList<String>());
                                FileLog.logInfo(logTag, "fetchHistoryTags error resp null: ");
                            }
                            return;
                        }

                        // With a null callback the response is dropped and nothing is logged.
                        if (callback != null) {
                            StringListHolder respHolder = (StringListHolder) resp;
                            callback.onTagsLoaded(respHolder.labels);
                            FileLog.logInfo(logTag, "fetchHistoryTags success: " + respHolder.labels);
                        }
                    }
                }
        );
    }
}
