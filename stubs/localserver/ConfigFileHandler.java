// Part of the local replacement of the app's server (see LocalServer): the app's cloud configuration
// files, those an operator publishes in store/config/ of the server's data folder, each as the app
// downloads and keeps it, named <id>.dat by its id (the app's config files: a 24-byte header of
// version, timestamp and checksum, then the body sealed with the default key; the SMS checker's
// rules, file 60003, in its engine's own form). The folder is read afresh for each request.
// - shark 108 (ItemListStruct: the ids the phone asks for, each with the checksum of the copy it
//   keeps) answers (SyncInfoStruct) each asked-for file of the store that the phone does not keep
//   as it is: its id, checksum (the md5, in upper-case hex, of what follows the 24-byte header,
//   which the app checks a stored file's body against), version (the time it was published, in
//   seconds, also the task) and its address on this server. An answer with no file is the empty one.
// - GET /config/<id>.dat: the file.
package localserver;

import app.sync.protocol.BlobStruct;
import app.sync.protocol.ItemListStruct;
import app.sync.protocol.MessageStruct;
import app.sync.protocol.SyncInfoStruct;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

final class ConfigFileHandler {

    private final LocalServer server;

    ConfigFileHandler(LocalServer server) {
        this.server = server;
    }

    SyncInfoStruct answer(byte[] body) {
        ItemListStruct request = LocalServer.decode(body, new ItemListStruct());
        SyncInfoStruct reply = new SyncInfoStruct();
        reply.entries = new ArrayList<>();
        for (BlobStruct item : request.items == null ? new ArrayList<BlobStruct>() : request.items) {
            File file = file(item.code + ".dat");
            byte[] data = bytes(file);
            if (data == null) {
                continue;
            }
            String checksum = md5Hex(Arrays.copyOfRange(data, Math.min(24, data.length), data.length));
            if (item.payload != null && checksum.equals(new String(item.payload, StandardCharsets.UTF_8))) {
                continue;
            }
            MessageStruct entry = new MessageStruct();
            entry.version = item.code;
            entry.key = checksum.getBytes(StandardCharsets.UTF_8);
            entry.seq = (int) (file.lastModified() / 1000);
            entry.timestamp = entry.seq;
            entry.text = "http://" + server.getAddress() + "/config/" + file.getName();
            reply.entries.add(entry);
        }
        return reply;
    }

    /** The published file of the name, null when there is none. */
    byte[] fileBytes(String name) {
        return name.matches("\\d+\\.dat") ? bytes(file(name)) : null;
    }

    private File file(String name) {
        return new File(new File(new File(server.getDataDir(), "store"), "config"), name);
    }

    private static byte[] bytes(File file) {
        try {
            return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static String md5Hex(byte[] data) {
        try {
            return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
