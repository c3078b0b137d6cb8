package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.belnonor.ui.friendmap.FriendMapActivity;
import com.qq.jce.wup.UniPacket;
import com.tencent.qqpim.service.background.task.MessageTask;
import com.tencent.securedownload.sdk.common.proxy.ProxyConfig;
import com.tencent.wscl.wslib.platform.EncryptTool;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import account.AccountInfo2;
import app.jce.Notice;
import app.util.WupUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 朋友圈地图: for a logged-in user the screen asks the background service (8198, FriendMapServer
 * in the program's registry) for the map's page; with no server that has it the wait ends in the
 * screen's own error path, and a page that is answered is shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class FriendMapTest {

    @Test
    public void loggedInRequestReachesTheServerAndEndsInTheErrorPath() throws Exception {
        AppHost host = new AppHost();
        try {
            Activity map = openMap(openHomeLoggedIn(host), host);
            // The wait shows the loading dialog until the answer comes.
            Dialog loading = ShadowDialog.getLatestDialog();
            assertNotNull(loading);

            String expected = "reqest error code " + MessageTask.ERR_NO_REPLY;
            for (int i = 0; i < 150 && !expected.equals(String.valueOf(ShadowToast.getTextOfLatestToast())); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertEquals(expected, String.valueOf(ShadowToast.getTextOfLatestToast()));
            assertFalse(loading.isShowing());
        } finally {
            AccountInfo2.getInstance().clear();
            AccountInfoFactory.getAccountInfo().clear();
            host.close();
        }
    }

    /**
     * A server that has the map answers the sealed WUP request with a Notice; the screen shows the
     * page at its url.
     */
    @Test
    public void answeredRequestLoadsTheMapPage() throws Exception {
        AppHost host = new AppHost();
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        List<String> asked = new CopyOnWriteArrayList<>();
        try {
            Activity home = openHomeLoggedIn(host);
            Thread answering = new Thread(() -> answer(server, asked));
            answering.setDaemon(true);
            answering.start();
            ProxyConfig.proxyHost = "127.0.0.1:" + server.getLocalPort();
            ProxyConfig.proxyType = 0;
            ProxyConfig.useProxy = true;
            Activity map = openMap(home, host);
            WebView web = map.findViewById(R.id.friend_map_wap_web_view);
            for (int i = 0; i < 150 && shadowOf(web).getLastLoadedUrl() == null; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            String account = AccountInfo2.getInstance().getAccount();
            assertEquals("https://map.example/" + account, shadowOf(web).getLastLoadedUrl());
            assertTrue(String.valueOf(asked), asked.contains(account + " " + AccountInfo2.getInstance().getLoginKey()));
            assertEquals(View.VISIBLE, web.getVisibility());
        } finally {
            ProxyConfig.useProxy = false;
            ProxyConfig.proxyHost = null;
            server.close();
            AccountInfo2.getInstance().clear();
            AccountInfoFactory.getAccountInfo().clear();
            host.close();
        }
    }

    /** Answers each friend-map request with the page of the account it names; anything else 404. */
    private static void answer(ServerSocket server, List<String> asked) {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread one = new Thread(() -> answerOne(s, asked));
                one.setDaemon(true);
                one.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void answerOne(Socket socket, List<String> asked) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            int length = 0;
            String line;
            while (!(line = readLine(in)).isEmpty()) {
                if (line.toLowerCase(Locale.ROOT).startsWith("content-length:")) {
                    length = Integer.parseInt(line.substring(15).trim());
                }
            }
            byte[] body = new byte[length];
            in.readFully(body);
            UniPacket request = WupUtils.decodePacket(body);
            protocol.AccountInfo2 account = null;
            try {
                account = request.getByClass("req", new protocol.AccountInfo2());
            } catch (RuntimeException e) {
                // Not a friend-map request.
            }
            OutputStream out = s.getOutputStream();
            if (account == null) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                        .getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            asked.add(account.account + " " + account.loginKey);
            Notice notice = new Notice();
            notice.level = 0;
            notice.title = "https://map.example/" + account.account;
            UniPacket reply = new UniPacket(true);
            reply.setEncodeName("UTF-8");
            reply.setRequestId(request.getRequestId());
            reply.setServantName("friendmap");
            reply.setFuncName("getFriendMapUrl");
            reply.put("resp", notice);
            byte[] sealed = EncryptTool.encryptBytesWithDefaultKey(reply.encode());
            out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + sealed.length + "\r\nConnection: close\r\n\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            out.write(sealed);
            out.flush();
        } catch (IOException | RuntimeException e) {
            // The connection is dropped.
        }
    }

    private static String readLine(DataInputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private static Activity openHomeLoggedIn(AppHost host) throws InterruptedException {
        Activity home = ContactCloudSyncTest.openHome(host);
        ContactCloudSyncTest.logIn(host, home, "13800138062");
        return home;
    }

    /** Opened from its manifest entry: in the built app only the map's own login returns to it. */
    private static Activity openMap(Activity home, AppHost host) {
        home.startActivity(new Intent(home, FriendMapActivity.class));
        host.run(1000);
        Activity map = host.top();
        assertEquals(FriendMapActivity.class, map.getClass());
        return map;
    }
}
