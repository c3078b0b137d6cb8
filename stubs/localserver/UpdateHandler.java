// Part of the local replacement of the app's server (see LocalServer): the cloud command of the
// app's own update (command 200), from the apps the server publishes (Catalog "apps": name,
// package, version name "a.b.c", versionCode, size in bytes, summary, download url).
// - shark 7000 (ConchPair) asks for the cloud commands of one kind. For 200 the answer holds one
//   task when the server publishes the phone's app (the package and version the phone gave with
//   its guid) with a higher version code: its conch carries the update (CmdTaskInfo, UTF-8: the
//   download url, version, version code, size, title, summary, and the download for the user,
//   not a silent one) and tips asking for a normal update (askType 2); the task number is the new
//   version code. For other kinds, the commands the server holds of that kind (Catalog "commands":
//   cmd, task number, values; its conch carries the values, CatfishSettingResp, UTF-8, or for the
//   commands of five fixed arguments, 301, 615 and 1701, the first five, ConchArgs; and the
//   validity an entry gives, "expires", the second it runs out at, as its priority, which the
//   hot patch, 6009, checks). Otherwise no task (the app's "no new command").
// - shark 3150 (LongStruct: a task number) double-checks a task before the app acts on it: res 1
//   when the server publishes an update of that task number, else 0.
package localserver;

import BELNONOR.ConchPair;
import BELNONOR.ProductVer;
import BELNONOR.PullConchsResult;
import BELNONOR.SilentDownload;
import DorveRio.CatfishSettingResp;
import DorveRio.CmdTaskInfo;
import DorveRio.ConchArgs;
import DorveRio.ConchTask;
import DorveRio.GalroDorInfo;
import DorveRio.PriorityInfo;
import DorveRio.PullConchsResp;
import DorveRio.TipsInfo;
import app.jce.struct2.LongStruct;
import app.jce.struct2.MixedStruct;

import com.qq.taf.jce.PrileLia;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

final class UpdateHandler {

    private final LocalServer server;

    UpdateHandler(LocalServer server) {
        this.server = server;
    }

    PrileLia answer(int cmd, byte[] body, String guid) {
        if (cmd == 3150) {
            LongStruct request = LocalServer.decode(body, new LongStruct());
            MixedStruct reply = new MixedStruct();
            reply.longValue = request.value;
            reply.otherValue = published(request.value) ? 1 : 0;
            return reply;
        }
        ConchPair request = LocalServer.decode(body, new ConchPair());
        PullConchsResult reply = new PullConchsResult();
        reply.resp = new PullConchsResp();
        reply.resp.conchTasks = new ArrayList<>();
        String device = server.accounts.deviceOf(guid);
        JSONObject update = request.conchState.cmdId == 200 ? newer(param(device, "package"), param(device, "version")) : null;
        if (update != null) {
            ConchTask task = new ConchTask();
            task.taskId = update.optInt("versionCode");
            task.conchList = new ArrayList<>();
            task.conchList.add(conch(update));
            reply.resp.conchTasks.add(task);
        }
        JSONArray commands = Catalog.list(server, "commands");
        for (int i = 0; i < commands.length(); i++) {
            JSONObject command = commands.optJSONObject(i);
            if (command != null && command.optInt("cmd") == request.conchState.cmdId) {
                ConchTask task = new ConchTask();
                task.taskId = command.optLong("task");
                task.conchList = new ArrayList<>();
                task.conchList.add(command(command));
                reply.resp.conchTasks.add(task);
            }
        }
        return reply;
    }

    private static GalroDorInfo command(JSONObject command) {
        CatfishSettingResp args = new CatfishSettingResp();
        args.values = new ArrayList<>();
        JSONArray values = command.optJSONArray("values");
        for (int i = 0; values != null && i < values.length(); i++) {
            args.values.add(values.optString(i));
        }
        GalroDorInfo conch = new GalroDorInfo();
        conch.cmdId = command.optInt("cmd");
        conch.data = args.toByteArray("UTF-8");
        if (conch.cmdId == 301 || conch.cmdId == 615 || conch.cmdId == 1701) {
            // These take five fixed arguments (ConchArgs), the first five values.
            ConchArgs fixed = new ConchArgs();
            fixed.arg1 = values == null ? "" : values.optString(0);
            fixed.arg2 = values == null ? "" : values.optString(1);
            fixed.arg3 = values == null ? "" : values.optString(2);
            fixed.arg4 = values == null ? "" : values.optString(3);
            fixed.arg5 = values == null ? "" : values.optString(4);
            conch.data = fixed.toByteArray("UTF-8");
        }
        if (command.has("expires")) {
            conch.priorityInfo = new PriorityInfo();
            conch.priorityInfo.priority = command.optInt("expires");
        }
        return conch;
    }

    /**
     * The app the server publishes under the package with a version code above the one ending the
     * phone's full version ("name.code"), the highest such; null when there is none.
     */
    private JSONObject newer(String packageName, String fullVersion) {
        int code;
        try {
            code = Integer.parseInt(fullVersion.substring(fullVersion.lastIndexOf('.') + 1));
        } catch (NumberFormatException e) {
            return null;
        }
        JSONObject newest = null;
        JSONArray apps = Catalog.list(server, "apps");
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.optJSONObject(i);
            if (app != null && app.optString("package").equals(packageName) && app.optInt("versionCode") > code
                    && (newest == null || app.optInt("versionCode") > newest.optInt("versionCode"))) {
                newest = app;
            }
        }
        return newest;
    }

    private boolean published(long taskId) {
        JSONArray apps = Catalog.list(server, "apps");
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.optJSONObject(i);
            if (app != null && app.optInt("versionCode") == taskId) {
                return true;
            }
        }
        return false;
    }

    private static GalroDorInfo conch(JSONObject app) {
        CmdTaskInfo info = new CmdTaskInfo();
        info.softUpdateId = app.optString("url");
        String[] version = app.optString("version").split("\\.");
        info.newVersion = new ProductVer(number(version, 0), number(version, 1), number(version, 2));
        info.newBuildNo = app.optInt("versionCode");
        // The app reads the download size from this field.
        info.uiStyle = app.optInt("size");
        info.title = app.optString("name") + " " + app.optString("version");
        info.summary = app.optString("summary");
        // Offered for the user's download, not a silent one.
        info.silentDownloadInfo = new SilentDownload();
        info.silentDownloadInfo.url = info.softUpdateId;
        info.silentDownloadInfo.size = info.uiStyle;
        info.silentDownloadInfo.packageName = app.optString("package");
        GalroDorInfo conch = new GalroDorInfo();
        conch.cmdId = 200;
        conch.data = info.toByteArray("UTF-8");
        conch.tipsInfo = new TipsInfo();
        conch.tipsInfo.askType = 2;
        conch.tipsInfo.title = info.title;
        conch.tipsInfo.content = info.summary;
        return conch;
    }

    private static int number(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i]) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A value of a device's form of ids ("" when it has none). */
    private static String param(String form, String name) {
        for (String pair : form.split("&")) {
            if (pair.startsWith(name + "=")) {
                try {
                    return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    return "";
                }
            }
        }
        return "";
    }
}
