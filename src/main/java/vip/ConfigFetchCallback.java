/*
 * Parses a JSON response into a PresentedShowModel and hands it back through shared fields, so
 * another thread can block on latch and then read result. The caller must set both latch and
 * result before the callback runs.
 */
package vip;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

import services.HttpClient;
import app.present.PresentedShowModel;

final class ConfigFetchCallback implements HttpClient.HttpCallback {
    /**
     * Counted down exactly once per onResult, whether or not parsing succeeded, so a thread
     * awaiting it is released on errors too.
     */
    CountDownLatch latch;
    AtomicReference result;

    @Override
    public void onResult(int errorCode, JSONObject json) {
        // Only the first entry of data.list is read. A missing key, a wrong type or an empty list
        // throws inside the try, which leaves result as it was.
        if (errorCode == 0 && json != null) {
            try {
                JSONObject dataJson = json.getJSONObject("data");
                JSONObject presentJson = dataJson.getJSONArray("list").getJSONObject(0);
                PresentedShowModel model = new PresentedShowModel();
                model.name = presentJson.getString("name");
                model.title = presentJson.getString("main_title");
                model.subTitle = presentJson.getString("sec_title");
                model.iconBg = presentJson.getString("s_logo");
                model.btnText = presentJson.getString("btn_doc");
                model.btnTips = presentJson.getString("btn_label");
                model.btnMore = presentJson.getString("btn_btm_doc");
                model.icon1 = presentJson.getString("icon1");
                model.text1 = presentJson.getString("doc1");
                model.icon2 = presentJson.getString("icon2");
                model.text2 = presentJson.getString("doc2");
                model.icon3 = presentJson.getString("icon3");
                model.text3 = presentJson.getString("doc3");
                model.icon4 = presentJson.getString("icon4");
                model.text4 = presentJson.getString("doc4");
                model.presentId = presentJson.getInt("direct_id");
                model.days = presentJson.getInt("send_day");
                // result is set only after every field has parsed, so a partly filled model is
                // never published.
                result.set(model);
            }
            catch (Exception ignored) {

            }
        }
        latch.countDown();
    }
}
