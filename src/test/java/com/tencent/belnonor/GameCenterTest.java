package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.GamePackageConverter;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.GamePackageInfo;
import com.tencent.belnonor.apps.gamereservate.gamepackage.ui.GamePackageDetailActivity;
import com.tencent.belnonor.apps.gamereservate.gamepackage.ui.GamePackageReceiveSuccessDialog;
import com.tencent.belnonor.apps.gamereservate.ui.BigPicureDialogActivity;
import com.tencent.belnonor.apps.gamereservate.uiv2.GameCenterActivity;
import com.tencent.belnonor.apps.gamereservate.uiv2.QuateVoActivity;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.ObterelSoftwareDetailActivity;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;

import account.AccountInfo2;

import app.ui.util.MiuiJumpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import gameprotocol.RemoteCategory;
import gameprotocol.RemotePackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The game centre of the all-tools page, on the local replacement of the app's server: its list
 * holds the games the server publishes, none at first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class GameCenterTest {

    /** The list ends on its empty state; closing the gift packages reloads it and relabels the switch. */
    @Test
    public void emptyListAndGiftSwitch() throws Exception {
        AppHost host = new AppHost();
        try {
            Activity game = openGameCentre(host);
            View empty = game.findViewById(R.id.loading_wording);
            for (int i = 0; i < 100 && empty.getVisibility() != View.VISIBLE; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertEquals(View.VISIBLE, empty.getVisibility());
            assertNull(((RecyclerView) game.findViewById(R.id.game_center_container)).getAdapter());
            host.click(R.id.disable_function_tv, 500);
            clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定关闭");
            host.run(500);
            Dialog loading = ShadowDialog.getLatestDialog();
            for (int i = 0; i < 100 && loading.isShowing(); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertFalse(loading.isShowing());
            assertEquals("开启礼包", ((TextView) game.findViewById(R.id.disable_function_tv)).getText().toString());
        } finally {
            host.close();
        }
    }

    /** The reservation page stops its spinner when the reservation list cannot be had. */
    @Test
    public void reservationPageEndsLoading() throws Exception {
        AppHost host = new AppHost();
        try {
            openGameCentre(host);
            host.click(R.id.reserve, 500);
            assertEquals(QuateVoActivity.class, host.top().getClass());
            View spinner = host.top().findViewById(R.id.dialog_loading_image);
            for (int i = 0; i < 100 && spinner.getVisibility() == View.VISIBLE; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertEquals(View.GONE, spinner.getVisibility());
        } finally {
            host.close();
        }
    }

    /** The games the server publishes are listed, and on 新游预约 the games to come. */
    @Test
    public void serverGamesAreListed() throws Exception {
        AppHost host = new AppHost();
        try {
            File store = new File(host.server.getDataDir(), "store");
            store.mkdirs();
            Files.write(new File(store, "games.json").toPath(), ("[{\"name\":\"星海远航\",\"package\":\"com.example.starsea\",\"version\":\"1.2\",\"size\":52428800,"
                    + "\"summary\":\"太空探索\",\"url\":\"http://games.example/starsea.apk\"},"
                    + "{\"name\":\"山河棋局\",\"package\":\"com.example.chess\",\"version\":\"3.0\",\"size\":20971520,"
                    + "\"summary\":\"对弈\",\"url\":\"http://games.example/chess.apk\"}]").getBytes(StandardCharsets.UTF_8));
            Files.write(new File(store, "game_reservations.json").toPath(), ("[{\"id\":7,\"name\":\"云端城邦\",\"desc\":\"建城\",\"reserved\":1200,\"package\":\"com.example.city\"},"
                    + "{\"id\":8,\"name\":\"极地列车\",\"desc\":\"冒险\",\"reserved\":800,\"package\":\"com.example.train\"}]").getBytes(StandardCharsets.UTF_8));
            Activity game = openGameCentre(host);
            // The game centre shows each game by its name; 新游预约 by its package, as the app reads
            // the server's records.
            for (int i = 0; i < 100 && findText(game.getWindow().getDecorView(), "山河棋局") == null; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertNotNull(findText(game.getWindow().getDecorView(), "星海远航"));
            assertNotNull(findText(game.getWindow().getDecorView(), "山河棋局"));
            assertFalse(game.findViewById(R.id.loading_wording).getVisibility() == View.VISIBLE);
            host.click(R.id.reserve, 500);
            Activity reserve = host.top();
            assertEquals(QuateVoActivity.class, reserve.getClass());
            for (int i = 0; i < 100 && findText(reserve.getWindow().getDecorView(), "com.example.train") == null; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertNotNull(findText(reserve.getWindow().getDecorView(), "com.example.city"));
            assertNotNull(findText(reserve.getWindow().getDecorView(), "com.example.train"));
        } finally {
            host.close();
        }
    }

    /**
     * A game's cell shows its icon, name and size;
     * tapped, it opens the game's detail page, which looks the game up among the store's apps; its
     * 立即下载 downloads the game from the server and the phone installs it.
     */
    @Test
    public void gameCellOpensItsGame() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        AppHost host = new AppHost();
        try {
            File store = new File(host.server.getDataDir(), "store");
            store.mkdirs();
            File apks = new File(host.server.getDataDir(), "apks");
            apks.mkdirs();
            Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
            icon.eraseColor(0xff336699);
            try (FileOutputStream out = new FileOutputStream(new File(apks, "starsea.png"))) {
                icon.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ContactTools.apk(new File(apks, "starsea.apk"), "com.example.starsea", 12, "1.2", 1048576);
            String iconUrl = "http://" + host.server.getAddress() + "/apks/starsea.png";
            String starsea = "[{\"name\":\"星海远航\",\"package\":\"com.example.starsea\",\"version\":\"1.2\",\"size\":1048576,"
                    + "\"summary\":\"太空探索\",\"url\":\"http://" + host.server.getAddress() + "/apks/starsea.apk\",\"icon\":\"" + iconUrl + "\"}]";
            Files.write(new File(store, "games.json").toPath(), starsea.getBytes(StandardCharsets.UTF_8));
            Files.write(new File(store, "apps.json").toPath(), starsea.getBytes(StandardCharsets.UTF_8));
            Activity game = openGameCentre(host);
            for (int i = 0; i < 100 && findText(game.getWindow().getDecorView(), "星海远航") == null; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            View name = findText(game.getWindow().getDecorView(), "星海远航");
            View cell = (View) name.getParent();
            while (cell.getId() != R.id.game_click) {
                cell = (View) cell.getParent();
            }
            assertTrue(name.getWidth() > 0 && cell.findViewById(R.id.game_textSize).getWidth() > 0);
            ImageView cellIcon = cell.findViewById(R.id.game_icon);
            ContactTools.waitUntil(host, () -> cellIcon.getDrawable() != null);
            assertNotNull(cellIcon.getDrawable());
            AppHost.tap(cell);
            host.run(1000);
            assertEquals(ObterelSoftwareDetailActivity.class, host.top().getClass());
            // The page gets what it asks the server for: its 请稍候… goes, and it stays.
            ContactTools.waitUntil(host, () -> !ShadowDialog.getLatestDialog().isShowing());
            host.run(1000);
            assertEquals(ObterelSoftwareDetailActivity.class, host.top().getClass());
            assertTrue(host.texts().toString(), host.texts().contains("版本：1.2"));
            assertFalse(host.texts().toString(), host.texts().contains(iconUrl));
            // Off Wi-Fi 立即下载 fetches the game from the server, which the app hands to the phone's
            // installer: on the user's yes the phone has the game at its version.
            host.installer = true;
            host.click(R.id.softdetail_download, 2000);
            clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "立即下载（1.0MB）");
            host.answerSystem(true, 1000);
            assertEquals("1.2", RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo("com.example.starsea", 0).versionName);
        } finally {
            host.close();
        }
    }

    /**
     * Signed in, with WeChat on the phone: the game centre's gift row opens the game's gifts; 领取
     * takes the WeChat login, the area and role the server names, and the gift's next code.
     */
    @Test
    public void giftPackageIsReceived() throws Exception {
        ContactCloudSyncTest.phone("5e1f00a2c3d4b5a7");
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        AppHost host = new AppHost();
        try {
            File gifts = new File(new File(host.server.getDataDir(), "store"), "game_gifts.json");
            gifts.getParentFile().mkdirs();
            Files.write(gifts.toPath(), ("[{\"package\":\"com.example.starsea\",\"name\":\"星海远航\",\"areas\":[{\"id\":\"w1\",\"name\":\"微信一区\"}],"
                    + "\"roles\":[{\"area\":\"w1\",\"id\":\"7001\",\"name\":\"舰长\"}],\"gifts\":[{\"id\":11,\"list\":\"wx\",\"name\":\"新手礼包\","
                    + "\"desc\":\"金币100\",\"codes\":[\"SX-0001\",\"SX-0002\"]}]}]").getBytes(StandardCharsets.UTF_8));
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, "13800138112");
            ContactTools.openAllTools(host, 2000);
            clickText(host.top().getWindow().getDecorView(), "游戏");
            ContactTools.waitUntil(host, () -> host.texts().contains("新手礼包"));
            clickText(host.top().getWindow().getDecorView(), "星海远航");
            ContactTools.waitUntil(host, () -> host.top() instanceof GamePackageDetailActivity && host.texts().contains("领取"));
            host.click(R.id.button_receive, 1000);
            clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "使用微信领取");
            ContactTools.waitUntil(host, () -> findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "舰长") != null);
            AppHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.positive));
            ContactTools.waitUntil(host, () -> host.top() instanceof GamePackageReceiveSuccessDialog);
            assertTrue(host.texts().toString(), host.texts().contains("领取成功"));
            JSONObject gift = new JSONArray(new String(Files.readAllBytes(gifts.toPath()), StandardCharsets.UTF_8)).getJSONObject(0)
                    .getJSONArray("gifts").getJSONObject(0);
            assertEquals("[\"SX-0002\"]", gift.getJSONArray("codes").toString());
            assertEquals("SX-0001", gift.getJSONArray("taken").getJSONObject(0).getString("code"));
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /** A package list without its QQ or extra lists, and a category without games, converts to empty lists. */
    @Test
    public void packageListWithoutSomeLists() throws Exception {
        AppHost host = new AppHost();
        try {
            RemotePackage pack = new RemotePackage();
            pack.wxCategories = new ArrayList<>();
            pack.wxCategories.add(new RemoteCategory());
            GamePackageInfo info = GamePackageConverter.buildPackageData("com.example.starsea", pack);
            assertTrue(info.qqCategories.isEmpty() && info.qqExtra.isEmpty() && info.wxExtra.isEmpty());
            assertTrue(info.wxCategories.get(0).games.isEmpty());
        } finally {
            host.close();
        }
    }

    /** The picture viewer shows a picture it downloads from the server. */
    @Test
    public void bigPictureShowsDownloadedPicture() throws Exception {
        AppHost host = new AppHost();
        try {
            File apks = new File(host.server.getDataDir(), "apks");
            apks.mkdirs();
            Bitmap shot = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(new File(apks, "shot.png"))) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            host.start(new Intent(RuntimeEnvironment.getApplication(), BigPicureDialogActivity.class)
                    .putExtra("url", "http://" + host.server.getAddress() + "/apks/shot.png"), 1000);
            Activity viewer = host.top();
            SubsamplingScaleImageView image = viewer.findViewById(R.id.imageView);
            ContactTools.waitUntil(host, () -> image.hasImage() || viewer.isFinishing());
            assertTrue(image.hasImage());
        } finally {
            host.close();
        }
    }

    private static Activity openGameCentre(AppHost host) {
        host.start(5000);
        if (host.top() instanceof PrivacyDialogActivity) {
            host.click(R.id.privacy_confirm, 3000);
        }
        if (host.top().getClass() != MiuiJumpUtil.getHomeActivityClass()) {
            host.back(1000);
        }
        ContactTools.openAllTools(host, 2000);
        clickText(host.top().getWindow().getDecorView(), "游戏");
        host.run(1000);
        assertEquals(GameCenterActivity.class, host.top().getClass());
        return host.top();
    }

    private static void clickText(View root, String text) {
        View view = findText(root, text);
        assertNotNull("no entry " + text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        AppHost.tap(view);
    }

    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
