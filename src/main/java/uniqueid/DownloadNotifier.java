package uniqueid;

import android.text.TextUtils;

import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.protocol.CloudFileInfo;

import java.io.File;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.concurrent.ConcurrentHashMap;

import download.DownloadPaths;

/**
 * Content ids of local files, the ids under which backed-up files are known in the cloud: the
 * MD5 of a file's length, its first and its last 64 KB. The same file in two folders, or under two
 * names, gets the same id. Ids are cached per path as long as the file's length and change time
 * stay the same.
 */
public class DownloadNotifier {

    private static final int SAMPLE_SIZE = 64 * 1024;

    private static volatile DownloadNotifier instance;

    private final ConcurrentHashMap<String, CachedId> cache = new ConcurrentHashMap<String, CachedId>();

    private static final class CachedId {
        final long length;
        final long modified;
        final String id;

        CachedId(long length, long modified, String id) {
            this.length = length;
            this.modified = modified;
            this.id = id;
        }
    }

    private DownloadNotifier() {
    }

    public static DownloadNotifier getInstance() {
        if (instance == null) {
            synchronized (DownloadNotifier.class) {
                if (instance == null) {
                    instance = new DownloadNotifier();
                }
            }
        }
        return instance;
    }

    /**
     * @return the content id of the local file, or "" when it has no path or cannot be read
     */
    public String getUniqueId(LocalFileInfo info) {
        if (info == null || TextUtils.isEmpty(info.path)) {
            return "";
        }
        return getUniqueId(new File(info.path));
    }

    /**
     * @return the content id of the file, or "" when it is missing or cannot be read
     */
    public String getUniqueId(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        String path = file.getAbsolutePath();
        long length = file.length();
        long modified = file.lastModified();
        CachedId cached = cache.get(path);
        if (cached != null && cached.length == length && cached.modified == modified) {
            return cached.id;
        }
        String id = computeId(file, length);
        if (id.length() > 0) {
            cache.put(path, new CachedId(length, modified, id));
        }
        return id;
    }

    /**
     * Works out the id of the file now and keeps it on the item and in the cache.
     */
    public void saveUniqueId(LocalFileInfo info) {
        if (info == null) {
            return;
        }
        info.uniqueId = getUniqueId(info);
    }

    /**
     * Whether the cloud file has been downloaded in full for opening: a copy under its name in one
     * of the open folders has the cloud file's id.
     */
    public boolean isComplete(CloudFileInfo item) {
        if (item == null || TextUtils.isEmpty(item.filename) || TextUtils.isEmpty(item.uniqueID)) {
            return false;
        }
        String[] folders = {DownloadPaths.OPEN_CACHE_DIR, DownloadPaths.OPEN_FILE_DIR};
        for (String folder : folders) {
            File copy = new File(folder + File.separator + item.filename);
            if (item.uniqueID.equals(getUniqueId(copy))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The id to record for a cloud file (its sha and name): the id of its local copy when one is
     * under its name in one of the open folders, else the cloud's sha, which names the same
     * content.
     */
    public String buildTag(String sha, String name) {
        if (!TextUtils.isEmpty(name)) {
            String[] folders = {DownloadPaths.OPEN_CACHE_DIR, DownloadPaths.OPEN_FILE_DIR};
            for (String folder : folders) {
                String id = getUniqueId(new File(folder + File.separator + name));
                if (id.length() > 0) {
                    return id;
                }
            }
        }
        return sha == null ? "" : sha;
    }

    private static String computeId(File file, long length) {
        RandomAccessFile in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(String.valueOf(length).getBytes("UTF-8"));
            in = new RandomAccessFile(file, "r");
            byte[] buffer = new byte[SAMPLE_SIZE];
            int read = in.read(buffer, 0, (int) Math.min(SAMPLE_SIZE, length));
            if (read > 0) {
                digest.update(buffer, 0, read);
            }
            if (length > SAMPLE_SIZE) {
                long tailStart = Math.max(SAMPLE_SIZE, length - SAMPLE_SIZE);
                in.seek(tailStart);
                read = in.read(buffer, 0, (int) (length - tailStart));
                if (read > 0) {
                    digest.update(buffer, 0, read);
                }
            }
            byte[] hash = digest.digest();
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
