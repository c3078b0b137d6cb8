// Part of the local replacement of the app's server (see LocalServer): the scanned-file check.
// 7181 sends the files a local scan found and asks which app folders they belong to. The rules of
// app folders are the store's (Catalog "app_dir_rules": one object an app, its appName and the
// keyword of its folder, e.g. {"appName":"微信","keyword":"WeiXin"}): each comes back with the files
// sent whose path holds its keyword; none in the store, an empty rule list.
package localserver;

import com.qq.taf.jce.PrileLia;

import filescan.AppDirRule;
import filescan.ArrangeFileRecord;
import filescan.FileScanRequest;
import filescan.FileScanResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

final class FileScanHandler {

    private final LocalServer server;

    FileScanHandler(LocalServer server) {
        this.server = server;
    }

    PrileLia answer(byte[] body) {
        FileScanRequest request = LocalServer.decode(body, new FileScanRequest());
        FileScanResponse response = new FileScanResponse();
        response.appDirRules = new ArrayList<>();
        JSONArray stored = Catalog.list(server, "app_dir_rules");
        for (int i = 0; i < stored.length(); i++) {
            JSONObject stock = stored.optJSONObject(i);
            if (stock == null || stock.optString("keyword").isEmpty()) {
                continue;
            }
            AppDirRule rule = new AppDirRule();
            rule.appName = stock.optString("appName");
            rule.keyword = stock.optString("keyword");
            rule.fileRecords = new ArrayList<>();
            for (ArrangeFileRecord file : request.fileRecords == null ? new ArrayList<ArrangeFileRecord>() : request.fileRecords) {
                if (file.path != null && file.path.contains(rule.keyword)) {
                    rule.fileRecords.add(file);
                }
            }
            response.appDirRules.add(rule);
        }
        return response;
    }
}
