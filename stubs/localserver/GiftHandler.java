// Part of the local replacement of the app's server (see LocalServer): the game centre's gift
// packages, from the store (Catalog "game_gifts": one object a game, its "package" (also its game
// id), "name", "icon", "areas" (each "id" and "name"), "roles" (each "area", "id" and "name") and
// "gifts": each "id" (a number), "list" (qq, wx, qqExtra or wxExtra: the QQ or WeChat packages, the
// extra ones being the daily sign-in packages), "name", "desc", "detail", "codes" (the codes still
// to give) and "taken" (each given code with its "user": "qq:" and the QQ union id or "wx:" and the
// WeChat open id of the login, "area" and "role")).
// - 2202 lists the games that have gifts (those of the packages asked, when some are), one page.
// - 2203 the game's gifts in their four lists (each may be empty); a gift's button reads 已领取
//   (style 1) once the signed-in QQ/WeChat user took a code of it, 领取 (style 2, not receivable)
//   when no code is left, else 领取 (style 0).
// - 2204 the game's areas, in one group.
// - 2205 the roles of the area (retCode 1 without a QQ/WeChat login); the app asks them for one
//   gift (its id in the request's roleName) and names only the role when it receives, so a role's
//   id here is "<gift id>/<role id>".
// - 2206 gives the user the gift's next code (the answer's message) and moves it to "taken" in the
//   store; retCode 1 without a QQ/WeChat login or for a gift the game has not on the login's
//   platform, 2 when the user took one already, 3 when none is left.
package localserver;

import com.qq.taf.jce.PrileLia;

import gameprotocol.AvailablePackageRequest;
import gameprotocol.AvailablePackageResponse;
import gameprotocol.GameAreaRequest;
import gameprotocol.GameAreaResponse;
import gameprotocol.LoginResult;
import gameprotocol.MergeNode;
import gameprotocol.PackageListRequest;
import gameprotocol.QueryRoleResponse;
import gameprotocol.ReceivePackageRequest;
import gameprotocol.ReceivePackageResponse;
import gameprotocol.RemoteButton;
import gameprotocol.RemoteCategory;
import gameprotocol.RemoteGame;
import gameprotocol.RemoteGameInfo;
import gameprotocol.RemoteGroup;
import gameprotocol.RemoteGroupItem;
import gameprotocol.RemotePackage;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class GiftHandler {

    private final LocalServer server;

    GiftHandler(LocalServer server) {
        this.server = server;
    }

    PrileLia answer(int cmd, byte[] body) {
        switch (cmd) {
            case 2202:
                return games(LocalServer.decode(body, new AvailablePackageRequest()));
            case 2203:
                return gifts(LocalServer.decode(body, new PackageListRequest()));
            case 2204:
                return areas(LocalServer.decode(body, new GameAreaRequest()));
            case 2205:
                return roles(LocalServer.decode(body, new MergeNode()));
            default:
                return receive(LocalServer.decode(body, new ReceivePackageRequest()));
        }
    }

    private AvailablePackageResponse games(AvailablePackageRequest request) {
        AvailablePackageResponse reply = new AvailablePackageResponse();
        reply.notInstalledList = new ArrayList<>();
        JSONArray games = Catalog.list(server, "game_gifts");
        for (int i = 0; i < games.length(); i++) {
            JSONObject game = games.optJSONObject(i);
            if (game != null && (request.packageNames == null || request.packageNames.isEmpty() || request.packageNames.contains(game.optString("package")))) {
                RemoteGameInfo info = new RemoteGameInfo();
                info.gameId = game.optString("package");
                info.gameName = game.optString("name");
                info.iconUrl = game.optString("icon");
                info.packageName = info.gameId;
                reply.notInstalledList.add(info);
            }
        }
        int from = Math.min(request.page * request.pageSize, reply.notInstalledList.size());
        reply.notInstalledList = new ArrayList<>(reply.notInstalledList.subList(from, Math.min(from + request.pageSize, reply.notInstalledList.size())));
        return reply;
    }

    private RemotePackage gifts(PackageListRequest request) {
        RemotePackage reply = new RemotePackage();
        reply.qqCategories = new ArrayList<>();
        reply.wxCategories = new ArrayList<>();
        reply.qqExtraCategories = new ArrayList<>();
        reply.wxExtraCategories = new ArrayList<>();
        JSONObject game = game(Catalog.list(server, "game_gifts"), request.gameId);
        JSONArray gifts = game.optJSONArray("gifts");
        String user = user(request.loginResult);
        for (int i = 0; gifts != null && i < gifts.length(); i++) {
            JSONObject gift = gifts.optJSONObject(i);
            RemoteGame item = new RemoteGame();
            item.gameId = gift.optInt("id");
            item.gameName = gift.optString("name");
            item.iconUrl = game.optString("icon");
            item.description = gift.optString("desc");
            item.packageName = game.optString("package");
            item.extraInfo = gift.optString("detail");
            item.button = new RemoteButton();
            item.button.style = takenBy(gift, user) ? 1 : gift.optJSONArray("codes") == null || gift.optJSONArray("codes").length() == 0 ? 2 : 0;
            item.button.text = item.button.style == 1 ? "已领取" : "领取";
            RemoteCategory category = new RemoteCategory();
            category.name = item.gameName;
            category.games = new ArrayList<>();
            category.games.add(item);
            String list = gift.optString("list");
            (list.equals("qq") ? reply.qqCategories : list.equals("wx") ? reply.wxCategories
                    : list.equals("qqExtra") ? reply.qqExtraCategories : reply.wxExtraCategories).add(category);
        }
        return reply;
    }

    private GameAreaResponse areas(GameAreaRequest request) {
        JSONObject game = game(Catalog.list(server, "game_gifts"), request.gameId);
        RemoteGroup group = new RemoteGroup();
        group.name = game.optString("name");
        group.id = game.optString("package");
        group.items = new ArrayList<>();
        JSONArray areas = game.optJSONArray("areas");
        for (int i = 0; areas != null && i < areas.length(); i++) {
            RemoteGroupItem area = new RemoteGroupItem();
            area.value = areas.optJSONObject(i).optString("name");
            area.extra = areas.optJSONObject(i).optString("id");
            group.items.add(area);
        }
        GameAreaResponse reply = new GameAreaResponse();
        reply.areaList = new ArrayList<>();
        reply.areaList.add(group);
        return reply;
    }

    private QueryRoleResponse roles(MergeNode request) {
        QueryRoleResponse reply = new QueryRoleResponse();
        reply.params = new HashMap<>();
        if (user(request.loginResult) == null) {
            reply.retCode = 1;
            reply.message = "请先登录";
            return reply;
        }
        JSONArray roles = game(Catalog.list(server, "game_gifts"), request.gameId).optJSONArray("roles");
        for (int i = 0; roles != null && i < roles.length(); i++) {
            JSONObject role = roles.optJSONObject(i);
            if (role.optString("area").equals(request.areaId)) {
                reply.params.put(request.roleName + "/" + role.optString("id"), role.optString("name"));
            }
        }
        return reply;
    }

    private ReceivePackageResponse receive(ReceivePackageRequest request) {
        ReceivePackageResponse reply = new ReceivePackageResponse();
        String user = user(request.loginResult);
        String[] role = request.roleId.split("/", 2);
        synchronized (GiftHandler.class) {
            JSONArray games = Catalog.list(server, "game_gifts");
            JSONArray gifts = game(games, request.gameId).optJSONArray("gifts");
            JSONObject gift = null;
            for (int i = 0; gifts != null && i < gifts.length(); i++) {
                if (gifts.optJSONObject(i).optString("id").equals(role[0])) {
                    gift = gifts.optJSONObject(i);
                }
            }
            if (user == null || gift == null || role.length < 2
                    || !gift.optString("list").startsWith(request.loginResult.loginType == 1 ? "qq" : "wx")) {
                reply.retCode = 1;
                reply.message = user == null ? "请先登录" : "没有这个礼包";
            } else if (takenBy(gift, user)) {
                reply.retCode = 2;
                reply.message = "已领取";
            } else if (gift.optJSONArray("codes") == null || gift.optJSONArray("codes").length() == 0) {
                reply.retCode = 3;
                reply.message = "礼包已领完";
            } else {
                reply.message = (String) gift.optJSONArray("codes").remove(0);
                try {
                    if (gift.optJSONArray("taken") == null) {
                        gift.put("taken", new JSONArray());
                    }
                    gift.optJSONArray("taken").put(new JSONObject().put("code", reply.message).put("user", user)
                            .put("area", request.areaId).put("role", role[1]));
                    Files.write(new File(new File(server.getDataDir(), "store"), "game_gifts.json").toPath(), games.toString().getBytes(StandardCharsets.UTF_8));
                } catch (IOException | JSONException e) {
                    reply.retCode = 4;
                    reply.message = "";
                }
            }
        }
        return reply;
    }

    /** The store's game of the given package, an empty one when there is none. */
    private static JSONObject game(JSONArray games, String gameId) {
        for (int i = 0; i < games.length(); i++) {
            JSONObject game = games.optJSONObject(i);
            if (game != null && game.optString("package").equals(gameId)) {
                return game;
            }
        }
        return new JSONObject();
    }

    /** The QQ or WeChat user of the login (the QQ union id, the WeChat open id), null without one. */
    private static String user(LoginResult login) {
        String id = login == null ? null : login.loginType == 1 && login.qqResult != null ? login.qqResult.unionId
                : login.loginType == 2 && login.wxResult != null ? login.wxResult.openId : null;
        return id == null || id.isEmpty() ? null : (login.loginType == 1 ? "qq:" : "wx:") + id;
    }

    private static boolean takenBy(JSONObject gift, String user) {
        JSONArray taken = gift.optJSONArray("taken");
        for (int i = 0; user != null && taken != null && i < taken.length(); i++) {
            if (user.equals(taken.optJSONObject(i).optString("user"))) {
                return true;
            }
        }
        return false;
    }
}
