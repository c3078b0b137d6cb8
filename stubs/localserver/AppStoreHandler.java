// Part of the local replacement of the app's server (see LocalServer): the software updates and
// recommendations of the software pages, from the apps the server publishes (Catalog "apps": each
// app's name, package, version name, versionCode, update time, size in bytes, summary, download
// url, icon, rating and maker ("developer"); the url is where the app downloads the installer, as
// a rule this server's GET /apks/<name>).
// - WUP servant "backup", function SoftwareCheckUpdate: of the phone's apps (CheckUpdateRequest,
//   each with its version code in uid), those the store has a higher version of, as the app reads
//   them (the new version code in uid, the download url in sourceDir and installSource);
// - shark 7068 (UpdateBigRequest): the recommended apps, one group whose topic holds every app of
//   the store (the page leaves out those in its update list; the download url in the detail's
//   description and the extra info's iconUrl and downloadUrl, where the app reads it);
// - WUP servant "backup", function GetSoftInfo (SoftInfoRequest, the packages by name; or, from the
//   uninstall list, GetSoftInfoRequest, each of the phone's apps a ClientSoftInfo): the apps of the
//   store among them, each as a recommendation (recommendFlag 1) with its download url and rating
//   (the extra info's downloadCount, which the uninstall list reads for its star); to a
//   GetSoftInfoRequest also an entry without rating for each other package asked.
package localserver;

import BELNONOR.ApkDetail;
import BELNONOR.ApkExtInfo;
import BELNONOR.CheckUpdateRequest;
import BELNONOR.CheckUpdateResponse;
import BELNONOR.ClientSoftInfo;
import BELNONOR.GetSoftInfoRequest;
import BELNONOR.LocationInfo;
import BELNONOR.RecommendGroup;
import BELNONOR.RecoverItemInfo;
import BELNONOR.RecoverSoftInfo;
import BELNONOR.SoftInfoRequest;
import BELNONOR.SoftInfoResponse;
import BELNONOR.TopicDetail;
import BELNONOR.TopicItem;
import BELNONOR.UpdateBigResponse;

import com.qq.jce.wup.ObjectCreateException;
import com.qq.jce.wup.UniPacket;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class AppStoreHandler {

    private final LocalServer server;

    AppStoreHandler(LocalServer server) {
        this.server = server;
    }

    void answerWup(UniPacket request, Map<String, Object> answer) {
        CheckUpdateRequest check = request.getByClass("req", new CheckUpdateRequest());
        CheckUpdateResponse response = new CheckUpdateResponse();
        response.updateList = new ArrayList<>();
        JSONArray apps = Catalog.list(server, "apps");
        if (check != null && check.softList != null) {
            for (RecoverSoftInfo soft : check.softList) {
                for (int i = 0; i < apps.length(); i++) {
                    JSONObject app = apps.optJSONObject(i);
                    if (app != null && app.optString("package").equals(soft.packageName) && app.optInt("versionCode") > soft.uid) {
                        RecoverItemInfo update = new RecoverItemInfo();
                        update.packageName = soft.packageName;
                        update.appName = app.optString("name");
                        update.versionName = app.optString("version");
                        update.uid = app.optInt("versionCode");
                        update.sizeKb = app.optLong("size") / 1024;
                        update.signature = soft.signature;
                        // The app checks the download url in one field and downloads from the other.
                        update.sourceDir = app.optString("url");
                        update.installSource = update.sourceDir;
                        response.updateList.add(update);
                    }
                }
            }
        }
        answer.put("resp", response);
    }

    PrileLia answer(byte[] body) {
        UpdateBigResponse reply = new UpdateBigResponse();
        reply.groups = new ArrayList<>();
        JSONArray apps = Catalog.list(server, "apps");
        if (apps.length() == 0) {
            return reply;
        }
        TopicItem topic = new TopicItem();
        topic.detail = new TopicDetail();
        topic.appItems = new ArrayList<>();
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.optJSONObject(i);
            if (app == null) {
                continue;
            }
            topic.appItems.add(location(app));
        }
        RecommendGroup group = new RecommendGroup();
        group.topic = topic;
        reply.groups.add(group);
        return reply;
    }

    /** GetSoftInfo: the store's apps among the packages asked, as recommendations. */
    void answerSoftInfo(UniPacket request, Map<String, Object> answer) {
        List<String> names = new ArrayList<>();
        boolean everyAsked = false;
        try {
            SoftInfoRequest ask = request.getByClass("req", new SoftInfoRequest());
            if (ask != null && ask.names != null) {
                names.addAll(ask.names);
            }
        } catch (ObjectCreateException e) {
            // The uninstall list's request: its apps are structs, not names.
            GetSoftInfoRequest ask = request.getByClass("req", new GetSoftInfoRequest());
            everyAsked = true;
            if (ask.clientSoftList != null) {
                for (ClientSoftInfo soft : ask.clientSoftList) {
                    names.add(soft.packageName);
                }
            }
        }
        SoftInfoResponse response = new SoftInfoResponse();
        response.items = new ArrayList<>();
        JSONArray apps = Catalog.list(server, "apps");
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.optJSONObject(i);
            if (app != null && names.contains(app.optString("package"))) {
                LocationInfo item = location(app);
                item.recommendFlag = 1;
                response.items.add(item);
            }
        }
        if (everyAsked) {
            // The uninstall list reads an entry back for each app it asked about: those outside the store, unrated.
            List<String> answered = new ArrayList<>();
            for (LocationInfo item : response.items) {
                answered.add(item.itemDetail.packageName);
            }
            for (String name : names) {
                if (!answered.contains(name)) {
                    LocationInfo item = new LocationInfo();
                    item.itemDetail = new ApkDetail();
                    item.itemDetail.packageName = name;
                    item.recommendFlag = 1;
                    response.items.add(item);
                    answered.add(name);
                }
            }
        }
        answer.put("resp", response);
    }

    /** An app of the store as the app's recommended app record. */
    private static LocationInfo location(JSONObject app) {
        LocationInfo item = new LocationInfo();
        item.itemType = 1;
        item.appName = app.optString("name");
        item.developerName = app.optString("developer");
        item.summary = app.optString("summary");
        item.logoUrl = app.optString("icon");
        item.permissions = new ArrayList<>();
        item.itemDetail = new ApkDetail();
        item.itemDetail.packageName = app.optString("package");
        item.itemDetail.versionName = app.optString("version");
        // The update time the app's detail page shows, as the operator writes it.
        item.itemDetail.updateTime = app.optString("updated");
        item.itemDetail.apkUrl = app.optString("url");
        item.itemDetail.fileSizeKb = app.optLong("size") / 1024;
        item.itemDetail.uniqueId = item.itemDetail.packageName;
        // The app reads the version code from this field.
        item.itemDetail.md5Code = Integer.toString(app.optInt("versionCode"));
        // The download url: the app checks it here and downloads from the extra info's iconUrl
        // (downloadUrl where it starts from a looked-up app).
        item.itemDetail.description = app.optString("url");
        item.detailEntry = new ApkExtInfo();
        item.detailEntry.iconUrl = item.itemDetail.description;
        item.detailEntry.downloadUrl = item.itemDetail.description;
        item.detailEntry.downloadCount = app.optInt("rating");
        return item;
    }
}
