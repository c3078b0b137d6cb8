/*
 * Saves a list of SmsRecord objects as a single file in the app's private storage: a 4-byte
 * little-endian length, then a JSON array encrypted with the encryption helper's default key.
 * write2 snapshots the list into a WriteTask and runs it on BackgroundExecutor, while read2 reads
 * and decodes the file on the caller's thread and delete removes it. The file-touching static
 * methods and WriteTask.run all lock the SmsHibernateStore class, so a read or delete never
 * overlaps the part of a write that replaces the file. Writing an empty list deletes the file, and
 * read2 returns an empty list when the file is absent or cannot be decoded.
 */
package sms.cleanup2;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import executor.BackgroundExecutor;
import org.json.JSONArray;
import org.json.JSONException;

public class SmsHibernateStore {

    /**
     * A name in the app's private files directory, used with openFileInput, openFileOutput and
     * deleteFile; hasFile matches it ignoring case.
     */
    private static final String FILENAME = "sms.hibernate";

    public synchronized static void write2(Context context, List<SmsRecord> records) {
        // A null context or list is ignored. The write runs later on BackgroundExecutor, so the
        // file may still hold its old contents when this returns.
        if (context != null && records != null) {
            WriteTask task = new WriteTask(context, records);
            BackgroundExecutor.getInstance().execute(task);
        }
    }

    public synchronized static List<SmsRecord> read2(Context context) {
        FileLog.logDebug("SmsCleanupHibernate", String.format("read(), start at %d", System.currentTimeMillis()));
        List<SmsRecord> records = new LinkedList<>();

        if (hasFile(context)) {
            FileInputStream fis = null;
            try {
                fis = context.openFileInput(FILENAME);
                if (fis != null) {
                    // 4-byte little-endian length header, followed by the encrypted JSON payload
                    byte[] datalengthData = new byte[4];
                    fis.read(datalengthData);

                    // Decoded low byte first: header bytes 2C 01 00 00 give 0x12C, i.e. 300.
                    int datalength = bytesToInt(datalengthData);
                    // A zero or negative length yields no records; an empty file leaves the header
                    // buffer at zeros and so lands here.
                    if (datalength > 0) {
                        // The buffer takes the header's size as given; if that is too large to
                        // allocate, the OutOfMemoryError is caught below and the load returns no
                        // records.
                        byte[] data = new byte[datalength];
                        fis.read(data);

                        if (data.length > 0) {
                            // Uses the same default key that WriteTask encrypts with; a null or
                            // empty result yields no records.
                            data = EncryptTool.decryptBytesWithDefaultKey(data);
                            if (data != null && data.length > 0) {
                                String jsonStr = new String(data, "UTF-8");
                                if (!TextUtils.isEmpty(jsonStr)) {
                                    JSONArray records_json = new JSONArray(jsonStr);

                                    SmsRecord record;
                                    // Entries for which fromJson returns null, such as ones
                                    // missing a key, are skipped rather than ending the load.
                                    for (int i = 0, len = records_json.length(); i < len; i++) {
                                        record = SmsRecord.RecordFactory.fromJson(records_json.getJSONObject(i));
                                        if (record != null) {
                                            records.add(record);
                                        }
                                    }
                                }
                            }
                        }

                        fis.close();
                        // Clearing the reference stops the finally block from closing the stream a
                        // second time.
                        fis = null;
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError oe) {
                oe.printStackTrace();
            } finally {
                // Closes the stream on the paths that skipped the inner close, such as a
                // non-positive length or an exception.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        return records;

    }

    /**
     * Checked before deleteFile so that it is called only for a file that exists.
     */
    private static synchronized boolean hasFile(Context context) {
        for (String filename : context.fileList()) {
            if (FILENAME.equalsIgnoreCase(filename)) {
                return true;
            }
        }
        return false;
    }

    public synchronized static void delete(Context context) {
        if (hasFile(context)) {
            context.deleteFile(FILENAME);
        }
    }

    /**
     * Writes the value low byte first, the order bytesToInt reads: 300 (0x12C) becomes 2C 01 00
     * 00.
     */
    private static byte[] intToBytes(int value) {
        byte[] data = new byte[4];

        data[0] = (byte) (value & 0xff);
        data[1] = (byte) ((value & 0xff00) >> 8);
        data[2] = (byte) ((value & 0xff0000) >> 16);
        data[3] = (byte) ((value & 0xff000000) >> 24);

        return data;
    }

    private static int bytesToInt(byte[] data) {
        // Java bytes are signed, so each shifted byte is masked to drop the sign extension; e.g.
        // 0x80 in data[1] shifts to 0xFFFF8000 and masks to 0x8000.
        return (data[0] & 0xff) | ((data[1] << 8) & 0xff00) | ((data[2] << 16) & 0xff0000) | ((data[3] << 24) & 0xff000000);
    }

    static class WriteTask implements Runnable {

        private List<SmsRecord> records;
        private Context context;

        public WriteTask(Context context, List<SmsRecord> records) {
            this.context = context;
            // Copied in the constructor, which runs on the caller's thread inside write2, so the
            // cache can change afterwards without affecting this write.
            this.records = new CopyOnWriteArrayList<>(records);
        }

        @Override
        public void run() {
            // Locks the same class monitor as the static synchronized methods, so read2 and delete
            // wait until the file has been fully rewritten.
            synchronized (SmsHibernateStore.class) {
                FileLog.logDebug("SmsCleanupHibernate", String.format("write(), start at %d", System.currentTimeMillis()));
                if (records != null && records.size() > 0) {
                    FileOutputStream fos = null;
                    try {
                        JSONArray records_json = new JSONArray();

                        for (SmsRecord record : records) {
                            records_json.put(record.toJson());
                        }
                        if (hasFile(context)) {
                            context.deleteFile(FILENAME);
                        }
                        fos = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
                        if (fos != null) {
                            byte[] data = EncryptTool.encryptBytesWithDefaultKey(records_json.toString().getBytes("UTF-8"));
                            // If encryption returns null, the newly opened file stays empty; read2
                            // then sees a zero header and returns no records.
                            if (data != null) {
                                fos.write(intToBytes(data.length));
                                fos.write(data);
                            }
                            fos.flush();
                            fos.close();
                            fos = null;
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (fos != null) {
                            try {
                                fos.flush();
                                fos.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                } else {
                    // An empty snapshot deletes the file instead of writing an empty array.
                    delete(context);
                }
            }
        }

    }

}
