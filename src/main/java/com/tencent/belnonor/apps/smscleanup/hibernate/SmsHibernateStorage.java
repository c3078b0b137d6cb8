/*
 * Persists SMS records in one private app file as a 4-byte little-endian length followed by that
 * many bytes of Base64 text. The text decodes to a UTF-8 JSON array of the records' toJson
 * objects. save only queues a SmsHibernateWriter on BackgroundExecutor, while load reads
 * synchronously and returns an empty list when the file is absent or unreadable. The static
 * synchronized methods and the writer's run all lock SmsHibernateStorage.class, so a write and a
 * load never touch the file at the same time.
 */
package com.tencent.belnonor.apps.smscleanup.hibernate;

import android.content.Context;
import android.text.TextUtils;

import executor.BackgroundExecutor;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SmsHibernateStorage {

    /**
     * hasHibernateFile matches this name without regard to case.
     */
    private final static String HIBERNATE_FILE_NAME = "sms.hibernate";

    public static synchronized void save(Context context, List<SmsRecord> records) {
        // A null context or list does nothing, but an empty list still reaches the writer, which
        // then deletes the file.
        if(context == null || records == null) {
            return;
        }

        // 在后台线程中写文件
        SmsHibernateStorage.SmsHibernateWriter writer = new SmsHibernateWriter(context, records);
        BackgroundExecutor.getInstance().execute(writer);
    }

    public static synchronized List<SmsRecord> load(Context context) {

        Logger.i("SmsCleanupHibernate", String.format("read(), start at %d", System.currentTimeMillis()));

        List<SmsRecord> ret = new LinkedList<SmsRecord>();

        // A missing file yields the empty list without opening anything.
        if(!hasHibernateFile(context)) {
            return ret;
        }

        FileInputStream fis = null;
        try {
            fis = context.openFileInput(HIBERNATE_FILE_NAME);
            if (fis != null) {
                byte[] sizeBuffer = new byte[4];
                fis.read(sizeBuffer);

                // 长度解析
                int length = bytesToInt(sizeBuffer);
                if(length > 0) {

                    byte[] readBuffer = new byte[length];
                    fis.read(readBuffer);

                    if(null != readBuffer && readBuffer.length > 0) {

                        // The decode turns the stored Base64 text back into the UTF-8 JSON bytes.
                        readBuffer = Base64Util.decode(readBuffer);

                        if (readBuffer != null && readBuffer.length > 0) {
                            String jsonStr = new String(readBuffer, "UTF-8");

                            if(!TextUtils.isEmpty(jsonStr)) {
                                JSONArray array = new JSONArray(jsonStr);

                                if (array != null) {
                                    int jsonArraySize = array.length();
                                    SmsRecord current = null;
                                    for (int i = 0; i < jsonArraySize; i++) {
                                        // fromJson returns null for objects missing _id or _ret,
                                        // and these are skipped rather than failing the load.
                                        current = SmsRecord.SmsRecordFactory.fromJson(array.getJSONObject(i));
                                        if(current != null) {
                                            ret.add(current);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    fis.close();
                    fis = null;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // fis is set to null after the normal close, so this only closes a stream that an
            // exception left open.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }

        return ret;
    }

    static class SmsHibernateWriter implements Runnable {

        private Context context;
        private List<SmsRecord> records;

        public SmsHibernateWriter(Context context, List<SmsRecord> records) {
            this.context = context;
            // The constructor copies the records into the writer's own list, so later changes to
            // the manager's list do not alter what is saved.
            this.records = new CopyOnWriteArrayList<SmsRecord>(records);
        }

        @Override
        public void run() {

            // Takes the same lock as load and the other static methods, so the write waits for
            // them to finish.
            synchronized (SmsHibernateStorage.class) {

                Logger.i("SmsCleanupHibernate", String.format("write(), start at %d", System.currentTimeMillis()));

                // An empty snapshot means nothing is cached, so the file is deleted instead of
                // holding an empty array.
                if(records == null || records.size() <= 0) {
                    // 空数据则删除文件
                    deleteHibernateFile(context);
                    return;
                }

                // 写文件
                FileOutputStream fos = null;
                try {
                    JSONArray array = new JSONArray();
                    for(SmsRecord current : records) {
                        array.put(current.toJson());
                    }

                    if(hasHibernateFile(context)) {
                        context.deleteFile(HIBERNATE_FILE_NAME);
                    }

                    fos = context.openFileOutput(HIBERNATE_FILE_NAME, Context.MODE_PRIVATE);
                    if (fos != null) {

                        // Builds the layout load expects: JSON text to UTF-8, then Base64, with
                        // the Base64 length written ahead of it.
                        byte[] finalData = array.toString().getBytes("UTF-8");

                        finalData = Base64Util.encode(finalData);

                        // 写长度
                        if(finalData != null) {
                            fos.write(intToBytes(finalData.length));
                            fos.write(finalData);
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
                    // fos is still set here only when an exception came after the file was opened.
                    if (fos != null) {
                        try {
                            fos.flush();
                            fos.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }
    }

    private static synchronized boolean hasHibernateFile(Context context) {
        boolean exist = false;
        // fileList names the app's private files; the loop stops at the first name equal to
        // HIBERNATE_FILE_NAME, ignoring case.
        String[] files = context.fileList();
        for(String current : files) {
            if(HIBERNATE_FILE_NAME.equalsIgnoreCase(current)) {
                exist = true;
                break;
            }
        }
        return exist;
    }

    public static synchronized void deleteHibernateFile(Context context) {
        if(hasHibernateFile(context)) {
            context.deleteFile(HIBERNATE_FILE_NAME);
        }
    }

    /**
     * 将int转换成小端序的byte[4]数组
     * @param n 32bit int型数字
     * @return byte[]数组，[0]为最低位
     */
    private static byte[] intToBytes(int n) {
        // Example: 300 is 0x12C, giving bytes 0x2C, 0x01, 0x00, 0x00.
        byte[] b = new byte[4];
        b[0] = (byte) (n & 0xff);
        b[1] = (byte) ((n & 0xff00) >> 8);
        b[2] = (byte) ((n & 0xff0000) >> 16);
        b[3] = (byte) ((n & 0xff000000) >> 24);
        return b;
    }

    /**
     * 将小端序的byte[4]数组转换成int
     * @param buf byte数组，[0]为最低位
     * @return int
     */
    private static int bytesToInt(byte[] buf) {
        // The masks remove the sign extension Java applies when a byte becomes an int: byte 0x80
        // shifted by 8 is 0xFFFF8000, and the mask keeps 0x8000. With bytes 0x2C, 0x01, 0, 0 the
        // result is 0x2C | 0x100 = 300.
        return (buf[0] & 0xFF) | (buf[1] << 8 & 0xFF00)
                | (buf[2] << 16 & 0xFF0000) | (buf[3] << 24 & 0xFF000000);
    }

}
