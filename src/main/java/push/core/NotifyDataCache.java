package push.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import app.jce4.RootStruct;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.tencent.qqpimsecure.pushcore.common.PushCore;
import com.tencent.wscl.wslib.platform.FileLog;

import protocol.ProfileItem;
import protocol.PushCondition;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The pushed items fetched per trigger id, and the client-wide push conditions that came with
 * them. Both are kept in memory and in one file per trigger (and one for the conditions) under
 * the app's files dir, so cached items survive a restart; scheduleReload reads them back on the
 * PushCore work thread.
 */
public class NotifyDataCache {

    private static final String TAG = "NotifyDataCache";

    private static final String DIR_NAME = "push_notify_cache";
    private static final String ITEMS_PREFIX = "items_";
    private static final String CONDITION_FILE = "condition";

    /** Formats accepted for the "begin_time"/"end_time" labels besides epoch milliseconds. */
    private static final String[] TIME_FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    private final SparseArray<ArrayList<ProfileItem>> items = new SparseArray<ArrayList<ProfileItem>>();

    private volatile PushCondition extras;

    private NotifyDataCache() {
    }

    public static NotifyDataCache getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The conditions of the latest fetch, or null when none was ever stored.
     */
    public PushCondition getExtras() {
        return extras;
    }

    /**
     * The trigger's cached items whose display time (begin_time/end_time of the item's time
     * settings) includes now; items without times are always valid. Null when nothing is cached
     * for the trigger or nothing is valid.
     */
    public ArrayList<ProfileItem> getValidItems(int triggerId) {
        ArrayList<ProfileItem> cached;
        synchronized (items) {
            cached = items.get(triggerId);
            if (cached == null) {
                return null;
            }
            cached = new ArrayList<ProfileItem>(cached);
        }
        long now = System.currentTimeMillis();
        ArrayList<ProfileItem> valid = new ArrayList<ProfileItem>();
        for (ProfileItem item : cached) {
            if (item != null && isInTime(item, now)) {
                valid.add(item);
            }
        }
        return valid.isEmpty() ? null : valid;
    }

    /**
     * Replaces the trigger's items (and the conditions, when given) with a fetch result and
     * writes them to the cache files.
     */
    public void update(int triggerId, ArrayList<ProfileItem> list, PushCondition condition) {
        ArrayList<ProfileItem> copy = (list == null) ? new ArrayList<ProfileItem>() : new ArrayList<ProfileItem>(list);
        synchronized (items) {
            items.put(triggerId, copy);
        }
        if (condition != null) {
            extras = condition;
        }
        ItemList holder = new ItemList();
        holder.items = copy;
        write(new File(getDir(), ITEMS_PREFIX + triggerId), holder);
        if (condition != null) {
            write(new File(getDir(), CONDITION_FILE), condition);
        }
    }

    /**
     * Reads the cache files back into memory on the PushCore work thread.
     */
    public void scheduleReload() {
        PushCore.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                reload();
            }
        });
    }

    private void reload() {
        File dir = getDir();
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (CONDITION_FILE.equals(name)) {
                PushCondition condition = new PushCondition();
                if (read(file, condition)) {
                    extras = condition;
                }
            } else if (name.startsWith(ITEMS_PREFIX)) {
                int triggerId;
                try {
                    triggerId = Integer.parseInt(name.substring(ITEMS_PREFIX.length()));
                } catch (NumberFormatException e) {
                    continue;
                }
                ItemList holder = new ItemList();
                if (read(file, holder) && holder.items != null) {
                    synchronized (items) {
                        // A fetch that finished meanwhile is newer than the file.
                        if (items.get(triggerId) == null) {
                            items.put(triggerId, holder.items);
                        }
                    }
                }
            }
        }
    }

    private static boolean isInTime(ProfileItem item, long now) {
        if (item.timeConfig == null || item.timeConfig.params == null) {
            return true;
        }
        long begin = parseTime(item.timeConfig.params.get("begin_time"));
        long end = parseTime(item.timeConfig.params.get("end_time"));
        if (begin > 0 && now < begin) {
            return false;
        }
        if (end > 0 && now > end) {
            return false;
        }
        return true;
    }

    /**
     * Epoch milliseconds of a time label (a number, or one of TIME_FORMATS), or of the timestamp
     * when the label is empty; 0 when absent or unreadable.
     */
    private static long parseTime(RootStruct value) {
        if (value == null) {
            return 0L;
        }
        if (TextUtils.isEmpty(value.label)) {
            return value.timestamp;
        }
        String label = value.label.trim();
        try {
            return Long.parseLong(label);
        } catch (NumberFormatException e) {
            // not a number, try the date formats
        }
        for (String format : TIME_FORMATS) {
            try {
                Date date = new SimpleDateFormat(format, Locale.getDefault()).parse(label);
                if (date != null) {
                    return date.getTime();
                }
            } catch (Exception e) {
                // next format
            }
        }
        return 0L;
    }

    private static File getDir() {
        Context context = PushCore.getContext();
        File dir = new File(context.getFilesDir(), DIR_NAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static void write(File file, com.qq.taf.jce.PrileLia struct) {
        FileOutputStream out = null;
        try {
            JceOutputStream os = new JceOutputStream();
            os.setServerEncoding("UTF-8");
            struct.writeTo(os);
            out = new FileOutputStream(file);
            out.write(os.toByteArray());
        } catch (Throwable t) {
            FileLog.logError(TAG, "write " + file.getName() + " " + t);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    // ignored
                }
            }
        }
    }

    private static boolean read(File file, com.qq.taf.jce.PrileLia struct) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            JceInputStream is = new JceInputStream(bytes.toByteArray());
            is.setServerEncoding("UTF-8");
            struct.readFrom(is);
            return true;
        } catch (Throwable t) {
            FileLog.logError(TAG, "read " + file.getName() + " " + t);
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    // ignored
                }
            }
        }
    }

    /**
     * The file form of one trigger's item list.
     */
    private static final class ItemList extends com.qq.taf.jce.PrileLia {
        ArrayList<ProfileItem> items = null;

        static ArrayList<ProfileItem> cache_items;

        static {
            cache_items = new ArrayList<ProfileItem>();
            cache_items.add(new ProfileItem());
        }

        @Override
        public void writeTo(JceOutputStream os) {
            if (items != null) {
                os.write(items, 0);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void readFrom(JceInputStream is) {
            items = (ArrayList<ProfileItem>) is.read(cache_items, 0, false);
        }
    }

    private interface Holder {
        NotifyDataCache INSTANCE = new NotifyDataCache();
    }
}
