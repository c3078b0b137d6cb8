// Part of the local replacement of the app's server (see LocalServer): the lists its operators
// publish (VIP products, games, recommended apps). Each is a JSON array in store/<name>.json under
// the server's data folder, put there by whoever runs the server (a test, a trial); a list that is
// not there is empty. The handlers read them afresh for each request.
package localserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONException;

final class Catalog {

    private Catalog() {
    }

    /** The list of the given name, empty when there is none or it cannot be read. */
    static JSONArray list(LocalServer server, String name) {
        File file = new File(new File(server.getDataDir(), "store"), name + ".json");
        try {
            return file.isFile() ? new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : new JSONArray();
        } catch (IOException | JSONException e) {
            System.err.println("[localserver] " + file + ": " + e);
            return new JSONArray();
        }
    }
}
