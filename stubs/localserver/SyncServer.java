// Local replacement of the sync server of the app's Dhw sync engine (the maker's server cannot be
// had). It listens on a free loopback port, takes each phone's TCP connection (SyncConnection) and
// keeps per account what the phones send: contacts with their groups and photos, SMS and the call
// log, with the server ids and versions the engine's map expects (SyncStore). It points the app
// at itself through the engine's own setting, the acclist file of dhw/AccServerConfig, which the
// engine reads before its built-in addresses.
//
//   SyncServer.start()   starts it once for this process (store folder: system property
//                        sync.server.root, else a new temporary folder), writes the acclist of
//                        the running app and sets system property localserver.acclist (host:port)
//                        for the sign-in server's acc-list answer; returns the port
package localserver;

import com.tencent.belnonor.sdk.sync.datasync.dhw.AccServerConfig;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

public final class SyncServer {

    private static ServerSocket socket;
    private static SyncStore store;
    private static File root;

    private SyncServer() {
    }

    /** Starts the server if it does not run yet, and points the running app at it. */
    public static synchronized int start() {
        if (socket == null) {
            try {
                String folder = System.getProperty("sync.server.root");
                root = folder != null ? new File(folder) : Files.createTempDirectory("syncserver").toFile();
                root.mkdirs();
                store = new SyncStore(root);
                socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            } catch (IOException e) {
                throw new IllegalStateException("the sync server cannot start", e);
            }
            Thread accept = new Thread(SyncServer::accept, "SyncServer");
            accept.setDaemon(true);
            accept.start();
        }
        String host = socket.getInetAddress().getHostAddress();
        AccServerConfig acc = new AccServerConfig();
        acc.addEntry(host, socket.getLocalPort());
        acc.save();
        // The sign-in server's answer to the acc-list command names the same address.
        System.setProperty("localserver.acclist", host + ":" + socket.getLocalPort());
        return socket.getLocalPort();
    }

    /** The port the server listens on (0 when it does not run). */
    public static synchronized int port() {
        return socket == null ? 0 : socket.getLocalPort();
    }

    /** What the server holds (null when it does not run); the counting shark commands read it. */
    static synchronized SyncStore store() {
        return store;
    }

    /** The folder of the store (null when the server does not run). */
    public static synchronized File root() {
        return root;
    }

    private static void accept() {
        while (true) {
            try {
                Socket client = socket.accept();
                Thread t = new Thread(new SyncConnection(client, store), "SyncConnection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }
}
