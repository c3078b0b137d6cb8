// Part of the local replacement of the app's server (see LocalServer): the game centre's lists.
// - Shark command 2236 (CardRequest: a scene and the position to start at) answers one page of
//   cards from the store (Catalog "games": each game's name, package, version, size in bytes,
//   summary, download url and icon): one software-list card whose one topic holds the games, as
//   recommended games (category game, kept by the app); no banner. The games fit one page. The
//   game's detail page looks the game up among the store's apps (AppStoreHandler, GetSoftInfo).
// - 7087 lists the games to come that can be reserved (Catalog "game_reservations": each game's
//   id, name, description, reservation count and text, start and end time in ms, package), none
//   reserved yet by the phone's account.
package localserver;

import BELNONOR.ApkDetail;
import BELNONOR.LocationInfo;
import BELNONOR.ReservationAccount;
import BELNONOR.ReservationItem;
import BELNONOR.ReservationListResponse;

import app.prilelia.CardItem;
import app.prilelia.CardRequest;
import app.prilelia.CardResponse;
import app.prilelia.CategoryListItem;
import app.prilelia.ConfigFileBatch;
import app.prilelia.ConfigFileInfo;
import app.prilelia.ConfigFileRequest;
import app.prilelia.ConfigFileResponse;

import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

final class GameHandler {

    private final LocalServer server;

    GameHandler(LocalServer server) {
        this.server = server;
    }

    PrileLia answer(int cmd, byte[] body) {
        if (cmd == 7087) {
            return reservations();
        }
        CardRequest request = LocalServer.decode(body, new CardRequest());
        CardResponse reply = new CardResponse();
        reply.cards = new ArrayList<>();
        JSONArray games = Catalog.list(server, "games");
        if (request.beginPos > 0 || games.length() == 0) {
            return reply;
        }
        ConfigFileBatch topic = new ConfigFileBatch();
        topic.batchItems = new ArrayList<>();
        for (int i = 0; i < games.length(); i++) {
            topic.batchItems.add(game(games.optJSONObject(i)));
        }
        topic.batchSize = topic.batchItems.size();
        CategoryListItem list = new CategoryListItem();
        list.batches = new ArrayList<>();
        list.batches.add(topic);
        CardItem card = new CardItem();
        card.type = 0;
        card.data = list.toByteArray("UTF-8");
        reply.cards.add(card);
        reply.nextBeginPos = games.length();
        return reply;
    }

    private ReservationListResponse reservations() {
        ReservationListResponse reply = new ReservationListResponse();
        reply.items = new ArrayList<>();
        JSONArray games = Catalog.list(server, "game_reservations");
        for (int i = 0; i < games.length(); i++) {
            JSONObject game = games.optJSONObject(i);
            if (game == null) {
                continue;
            }
            ReservationItem item = new ReservationItem();
            item.gameId = game.optLong("id");
            item.gameName = game.optString("name");
            item.gameDesc = game.optString("desc");
            item.reservedCount = game.optLong("reserved");
            item.reserveText = game.optString("reserveText");
            item.startTime = game.optLong("start");
            item.endTime = game.optLong("end");
            item.appInfo = new LocationInfo();
            item.appInfo.appName = item.gameName;
            item.appInfo.permissions = new ArrayList<>();
            item.appInfo.itemDetail = new ApkDetail();
            item.appInfo.itemDetail.packageName = game.optString("package");
            item.account = new ReservationAccount();
            item.account.status = 1;
            reply.items.add(item);
        }
        return reply;
    }

    /** A game of the store as the app's recommended app record. */
    private static ConfigFileResponse game(JSONObject game) {
        if (game == null) {
            game = new JSONObject();
        }
        ConfigFileResponse app = new ConfigFileResponse();
        app.info = new ConfigFileInfo();
        app.info.appName = game.optString("name");
        app.info.appPackage = game.optString("package");
        app.info.packageName = app.info.appPackage;
        // Where the app reads them (SoftItemConverter, then DownloadCenter): versionName is the
        // download url, md5Hex the version, intro the icon (the cell and the detail page load it),
        // summary the line under the detail page's name.
        app.info.versionName = game.optString("url");
        app.request = new ConfigFileRequest();
        app.request.md5Hex = game.optString("version");
        app.request.intro = game.optString("icon");
        app.request.summary = game.optString("summary");
        app.request.fileSize = game.optLong("size");
        app.request.category = 1;
        app.request.flags = 1;
        app.token = game.optString("url");
        return app;
    }
}
