package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.tencent.belnonor.apps.gamereservate.uiv2.GameCenterActivity;
import com.tencent.belnonor.apps.gamereservate.uiv2.QuateVoActivity;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.ObterelSoftwareDetailActivity;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;

import app.ui.util.MiuiJumpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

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
            // The lists show each game by its package, as the app reads the server's records.
            for (int i = 0; i < 100 && findText(game.getWindow().getDecorView(), "com.example.chess") == null; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertNotNull(findText(game.getWindow().getDecorView(), "com.example.starsea"));
            assertNotNull(findText(game.getWindow().getDecorView(), "com.example.chess"));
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

    /** A game's cell shows its name and size; tapped, it opens the game's detail page. */
    @Test
    public void gameCellOpensItsGame() throws Exception {
        AppHost host = new AppHost();
        try {
            File store = new File(host.server.getDataDir(), "store");
            store.mkdirs();
            Files.write(new File(store, "games.json").toPath(), ("[{\"name\":\"星海远航\",\"package\":\"com.example.starsea\",\"version\":\"1.2\",\"size\":52428800,"
                    + "\"summary\":\"太空探索\",\"url\":\"http://games.example/starsea.apk\"}]").getBytes(StandardCharsets.UTF_8));
            Activity game = openGameCentre(host);
            for (int i = 0; i < 100 && findText(game.getWindow().getDecorView(), "com.example.starsea") == null; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            View name = findText(game.getWindow().getDecorView(), "com.example.starsea");
            View cell = (View) name.getParent();
            while (cell.getId() != R.id.game_click) {
                cell = (View) cell.getParent();
            }
            assertTrue(name.getWidth() > 0 && cell.findViewById(R.id.game_textSize).getWidth() > 0);
            AppHost.tap(cell);
            host.run(1000);
            assertTrue(host.history.toString(), host.history.contains(ObterelSoftwareDetailActivity.class.getName()));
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
