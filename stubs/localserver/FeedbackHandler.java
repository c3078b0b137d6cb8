// Part of the local replacement of the app's server (see LocalServer): the feedback service.
// WUP servant "supportapi", function AddPost: the post (ActivityItem: title, text, the account and
// its login key, the phone's details) of a signed-in account is kept, one JSON object a line in
// feedback/posts.txt under the server's data folder. errType answers as the app reads it: 0 kept,
// -2 the login key is not valid (the app signs in again), -1 a post without title or text.
package localserver;

import BELNONOR.ActivityItem;
import BELNONOR.AddPostResponse;

import com.qq.jce.wup.UniPacket;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class FeedbackHandler {

    private final LocalServer server;

    FeedbackHandler(LocalServer server) {
        this.server = server;
    }

    synchronized void answerWup(String function, UniPacket request, Map<String, Object> answer) {
        if (!"AddPost".equals(function)) {
            return;
        }
        ActivityItem post = request.getByClass("req", new ActivityItem());
        AddPostResponse response = new AddPostResponse();
        String loginKey = post == null || post.contact == null ? null : post.contact.loginKey;
        if (post == null || server.accounts.byLoginKey(post.account, loginKey) == null) {
            response.errType = -2;
        } else if (post.title.isEmpty() || post.description.isEmpty() || !keep(post)) {
            response.errType = -1;
        }
        answer.put("resp", response);
    }

    private boolean keep(ActivityItem post) {
        File folder = new File(server.getDataDir(), "feedback");
        folder.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(folder, "posts.txt"), true)) {
            JSONObject line = new JSONObject();
            line.put("account", post.account);
            line.put("title", post.title);
            line.put("description", post.description);
            line.put("version", post.contact.versionName);
            line.put("os", post.contact.osVersion);
            line.put("time", System.currentTimeMillis());
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException | JSONException e) {
            return false;
        }
    }
}
