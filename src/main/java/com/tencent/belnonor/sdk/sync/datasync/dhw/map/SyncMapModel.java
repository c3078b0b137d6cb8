/*
 * Persists one account's sync state as files under an external-storage directory and an
 * internal-files directory: a contact map, a group map and a sync key. The file names come from
 * the account string through initFileNames, and every write goes to the internal directory. The
 * contact and group loaders read a 4-byte header followed by length-prefixed Base64Util blocks of
 * tab-separated records, and fall back to a plain-text line format while the matching
 * PreferenceStore flag is 0. The first successful save then deletes the plain-text file and sets
 * the flag to 1. Loaded maps are cached in fields, so later loads skip the disk.
 */
package com.tencent.belnonor.sdk.sync.datasync.dhw.map;

import android.os.Environment;

import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.belnonor.sdk.sync.datasync.dhw.entity.ContactEntry;
import com.tencent.belnonor.sdk.sync.datasync.dhw.entity.GroupEntry;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.FileUtils;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import app.util.Md5Utils;

/**
 * Implements the MapStore operations. The loaders cache their result, but the savers do not update
 * that cache, so a load after a save on the same instance returns the map read earlier.
 */
public class SyncMapModel implements MapStore {
    /**
     * Both directory constants end in "/", because every path below is built by plain string
     * concatenation of directory and file name.
     */
    private static final String ExternalMapDir = Environment.getExternalStorageDirectory().getPath() + "/.belnonor/map/";//外部sd卡存储--通讯录Map文件--和--Map备份文件--的目录名
    private static final String InternalMapDir = FileUtils.getInternalFilesDir() + "/belnonor/map/";//内部存储--通讯录Map文件--和--Map备份文件--的目录名

    /**
     * Cache for loadContactMap. It is null until a load succeeds and is set back to null when a
     * load throws.
     */
    private HashMap<String, ContactEntry> contactMap = null;
    private Map<String, GroupEntry> groupMap = null;
    private String account = null;
    /**
     * Scratch text buffer shared by saveContactMap and saveGroupMap. Each clears it before use,
     * and saveContactMap also clears it after every flushed block.
     */
    private StringBuilder writeBuffer = null;

    /**
     * The five file names are hex strings that initFileNames derives from the account. If the
     * account is null or empty they keep these empty defaults.
     */
    private String contactFileName = "";//通讯录Map文件名
    private String contactBackupFileName = "";			//通讯录Map备份文件名
    private String groupFileName = "";			//Group Map文件名
    private String groupBackupFileName = "";		//Group Map备份文件名
    private String syncKeyFileName = "";		//SyncKey文件名

    /**
     * The file names are fixed here from the account, so one instance serves exactly one account
     * for its whole life.
     */
    public SyncMapModel(String qq) {
        account = qq;
        writeBuffer = new StringBuilder(1024 * 4);
        initFileNames(this.account);
    }

    /**
     * Renames every entry in dirPath whose name ends with one of the five suffixes. The new name
     * applies md5HexOfBytes to Base64Util.encodeString of the whole old name. Those are the same
     * calls initFileNames makes on account plus suffix, so a file named exactly account +
     * "_contact" lands under contactFileName.
     */
    private boolean renameMapFiles(String dirPath) {
        boolean success = false;
        File mapDir = new File(dirPath);
        if (!mapDir.exists() || !mapDir.isDirectory()) {
            Logger.i("MapModel", "!mapDir.exists() || !mapDir.isDirectory()");
            return success;
        }

        // File.list returns null when the directory cannot be read, and that case is returned
        // early instead of being iterated.
        String[] mapFileNames = mapDir.list();
        if (mapFileNames == null) {
            Logger.i("MapModel", "mapFileNames is null");
            return success;
        }
        // Order matters only for the first match. For example, "x_contact_1" does not end with
        // "contact", so it falls through to "contact_1". The break stops a name from being renamed
        // twice.
        String[] postfixs = new String[]{"contact", "contact_1", "group", "group_1", "synckey"};
        for (String name : mapFileNames) {
            if (!StringUtil.isEmpty(name)) {
                for (String postfix : postfixs) {
                    if (name.endsWith(postfix)) {
                        // The name is hashed as a whole, so the suffix is not kept in readable
                        // form in the new file name.
                        String encoded = Md5Utils.md5HexOfBytes(Base64Util.encodeString(name));
                        File origFile = new File(dirPath + name);
                        File newFile = new File(dirPath + encoded);
                        success = origFile.renameTo(newFile);
                        Logger.i("MapModel", name + " rename to " + encoded + " " + success);
                        break;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Runs the rename over the internal directory first, then the external one. Each directory is
     * handled independently, and a missing directory is simply skipped.
     */
    public void fixMapFileNames() {//一次性处理，把以前对用户名加密后直接用作Map文件名的问题修改为保存为hash名
        renameMapFiles(InternalMapDir);
        renameMapFiles(ExternalMapDir);
    }

    /**
     * The parameter is not read; the method hashes the account field, which the constructor
     * assigns just before calling it. The five names differ only in the suffix appended before
     * hashing.
     */
    private void initFileNames(String account) {//由帐号生成各Map文件的hash文件名
        if (this.account != null && this.account.length() != 0) {
            contactFileName = Md5Utils.md5HexOfBytes(Base64Util.encodeString(this.account + "_contact"));
            contactBackupFileName = Md5Utils.md5HexOfBytes(Base64Util.encodeString(this.account + "_contact_1"));
            groupFileName = Md5Utils.md5HexOfBytes(Base64Util.encodeString(this.account + "_group"));
            groupBackupFileName = Md5Utils.md5HexOfBytes(Base64Util.encodeString(this.account + "_group_1"));
            syncKeyFileName = Md5Utils.md5HexOfBytes(Base64Util.encodeString(this.account + "_synckey"));
        }
    }

    @Override
    public HashMap<String, ContactEntry> loadContactMap() {
        // A cached map short-circuits the disk read entirely, so a file written by another
        // instance after the first load is not seen here.
        if (contactMap != null) {
            return contactMap;
        }

        FileInputStream strmap = null;
        boolean isHasNoFile = false;
        try {
            strmap = openContactFile();
            if (strmap == null) {
                // With no block-format file, the plain-text loader is tried only while the contact
                // flag is still 0. Once the flag is 1, the method returns the still-null cache,
                // meaning no map.
                if(PreferenceStore.getInstance().getInt("M_VE_AP_SI_R_ON_C", 0) == 0){
                    contactMap = loadContactMapOld();
                }
                return contactMap;
            } else {
                contactMap = new HashMap<String, ContactEntry>();
                byte[] fourBytes = new byte[4];
                StringBuffer lineContent = new StringBuffer();
                int itemIndex = 0;

                //跳过文件头的4个字节，之后每块以4字节的长度开头
                strmap.read(fourBytes, 0, 4);
                // Reaching end of stream on a length read ends the loop. For example, a file of
                // header, [len 16][16 bytes], [len 8][8 bytes] yields two decoded blocks.
                while (strmap.read(fourBytes, 0, 4) != -1) {
                    int changeNum = bytesToInt(fourBytes);
                    // The array is sized by the stored length. A corrupt length makes the
                    // allocation or the decode throw, which is caught below and yields null for
                    // the whole load.
                    byte[] byteContent = new byte[changeNum];
                    strmap.read(byteContent, 0, changeNum);
                    byteContent = Base64Util.decode(byteContent);
                    String content = new String(byteContent, "UTF-8");
                    int contentLen = content.length();

                    ContactEntry entry = new ContactEntry();
                    // Walks the decoded text one character at a time. A tab closes fields 0 to 2
                    // and a newline closes field 3. For example, "k1\t2\tnull\tv\n" gives key
                    // "k1", state 2, timestamp 0 and value "v". Any extra fields before the
                    // newline are ignored by the switch.
                    for (int i = 0; i < contentLen; i++) {
                        //换行符结束一条记录
                        if (content.charAt(i) == '\n') {
                            String newString = lineContent.toString();
                            if (newString.equals("null")) {
                                newString = null;
                            }
                            // hasValue is set to true here even when the last field was the text
                            // "null" and value ends up null.
                            entry.hasValue = true;
                            entry.value = newString;
                            // Records are keyed by their first field, so a later record with the
                            // same key replaces an earlier one.
                            contactMap.put(entry.key, entry);
                            // saveContactMap ends every block on a newline, so no record spans two
                            // blocks. That is why a new entry per block is enough, even though
                            // lineContent and itemIndex carry over between blocks.
                            entry = new ContactEntry();
                            lineContent.delete(0, lineContent.length());
                            itemIndex = 0;
                        } else if (content.charAt(i) == '\t') {//判断字符串为tab往下执行
                            String newString = lineContent.toString();
                            if (newString.equals("null")) {
                                newString = null;
                            }
                            // "null" in any field becomes null first. A null state or timestamp
                            // then becomes 0, mirroring the writer's encoding of 0 as "null".
                            switch (itemIndex) {
                                case 0:
                                    entry.key = newString;
                                    break;
                                case 1: {
                                    int backupIntItem = 0;
                                    if (newString == null) {
                                        backupIntItem = 0;
                                    } else {
                                        backupIntItem = Integer.parseInt(newString);
                                    }
                                    entry.state = backupIntItem;
                                    break;
                                }
                                case 2: {
                                    long backupLngItem = 0L;
                                    if (newString == null) {
                                        backupLngItem = 0;
                                    } else {
                                        backupLngItem = Long.parseLong(newString);
                                    }
                                    entry.timestamp = backupLngItem;
                                    break;
                                }
                            }
                            lineContent.delete(0, lineContent.length());
                            itemIndex++;
                        } else {//字符串不等于tab 往下执行
                            lineContent.append(content.charAt(i));
                        }
                    }
                }
            }
        } catch (Throwable t) {
            // Any failure, including a number parse error or an I/O error partway through,
            // discards the partly built map and makes the method return null instead of partial
            // data.
            isHasNoFile = true;
            contactMap = null;
            Logger.e("MapModel", "readContactMapFromFile()" + t.toString());
        } finally {
            try {
                if (strmap != null) {
                    strmap.close();
                    strmap = null;
                }
            } catch (IOException e) {
                strmap = null;
            }
        }

        if (isHasNoFile) {
            return null;
        } else {
            return contactMap;
        }
    }

    /**
     * Reads the plain-text contact file from the internal directory, or from the external one if
     * the internal reader is null. Each line is one record in the order key, state, timestamp,
     * value. It returns null when neither file opens or any line fails to parse.
     */
    private HashMap<String, ContactEntry> loadContactMapOld() {
        HashMap<String, ContactEntry> map = null;
        boolean isHasNoFile = false;
        BufferedReader bufferedReader = null;
        FileReader fileReader = null;
        try {
            String mapFileName = contactFileName;
            fileReader = openReader(InternalMapDir, mapFileName);
            if (fileReader == null) {
                fileReader = openReader(ExternalMapDir, mapFileName);
                if (fileReader == null) {
                    isHasNoFile = true;
                    return map;
                }
            }
            map = new HashMap<String, ContactEntry>();
            bufferedReader = new BufferedReader(fileReader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Lines that do not split into exactly four tab-separated fields are skipped
                // silently, not treated as errors.
                String[] items = line.split("\t");
                if (items != null && items.length == 4) {
                    ContactEntry entry = new ContactEntry();
                    if (items[0].equals("null")) {
                        entry.key = null;
                    } else {
                        entry.key = items[0];
                    }
                    if (items[1].equals("null")) {
                        entry.state = 0;
                    } else {
                        entry.state = Integer.parseInt(items[1]);
                    }
                    if (items[2].equals("null")) {
                        entry.timestamp = 0;
                    } else {
                        entry.timestamp = Long.parseLong(items[2]);
                    }
                    if (items[3].equals("null")) {
                        entry.value = null;
                    } else {
                        entry.hasValue = true;
                        entry.value = items[3];
                    }

                    // The map key is the raw first field. Here a key stored as "null" is kept as
                    // the four-letter text, while entry.key is set to null.
                    map.put(items[0], entry);
                }
            }
        } catch (Throwable t) {
            isHasNoFile = true;
            Logger.e("MapModel", "readContactMapFromFileOld()" + t.toString());
        } finally {
        	try {
        		if (bufferedReader != null) {
        			bufferedReader.close();
        			bufferedReader = null;
        		}
        		if (fileReader != null) {
        			fileReader.close();
        			fileReader = null;
        		}
        	} catch (IOException e) {
        		bufferedReader = null;
        		fileReader = null;
        	}
        }

        if (isHasNoFile) {
            return null;
        } else {
            return map;
        }
    }

    /**
     * Picks where to read the block-format contact file. While the contact flag is 0 it tries the
     * external directory first and then the internal one; after that it reads only the internal
     * directory. It returns null when no file exists.
     */
    private FileInputStream openContactFile(){
        FileInputStream r = null;
        String openFileName = contactBackupFileName;
        if(PreferenceStore.getInstance().getInt("M_VE_AP_SI_R_ON_C", 0) == 0){//老版本存储地址hack
            r = openInputStream(ExternalMapDir, openFileName);
            if(r == null){
                r = openInputStream(InternalMapDir, openFileName);
            }
        } else {
            r = openInputStream(InternalMapDir, openFileName);
        }
        return r;
    }

    /**
     * The directory choice here follows the group flag M_VE_AP_SI_R_ON_G, not the contact flag.
     */
    private FileInputStream openGroupBackupFile(){
        FileInputStream r = null;
        String openFileName = groupBackupFileName;
        if(PreferenceStore.getInstance().getInt("M_VE_AP_SI_R_ON_G", 0) == 0){//老版本存储地址hack
            r = openInputStream(ExternalMapDir, openFileName);
            if(r == null){
                r = openInputStream(InternalMapDir, openFileName);
            }
        } else {
            r = openInputStream(InternalMapDir, openFileName);
        }
        return r;
    }

    /**
     * Writes the whole map to the internal directory in block format, replacing any earlier file.
     * The layout is a 4-byte header, then for every 100 records a 4-byte little-endian length
     * followed by the Base64 bytes of their text. For example, 250 records become blocks of 100,
     * 100 and 50 records. A null map writes nothing, and any failure is logged and swallowed.
     */
    @Override
    public void saveContactMap(Map<String, ContactEntry> map) {
        if (map != null) {
            Logger.i("MapModel", "updateContactMap() map size = " + map.size());
            FileOutputStream strmap = null;
            try {
                strmap = openWriteStream(contactBackupFileName);
                if (strmap == null) {
                    return;
                }

                // The header always holds 1, whatever the record count. loadContactMap reads past
                // it without using it.
                int totalItems = 1;

                //文件头
                strmap.write(intToBytes(totalItems));
                writeBuffer.delete(0, writeBuffer.length());

                // Counts records in the current block. It resets to 0 after each flush, so a block
                // never holds more than 100 records.
                int writeNum = 0;
                Iterator<Map.Entry<String, ContactEntry>> entries = map.entrySet().iterator();
                
                while (entries.hasNext()) {

                    Map.Entry<String, ContactEntry> entry = entries.next();
                    ContactEntry item = entry.getValue();
                    // Nulls and zeros are written as the text "null", which the loaders turn back
                    // into null or 0. A value counts as absent when it is null or hasValue is
                    // false. Text containing a tab or newline would shift the field boundaries on
                    // load.
                    if (item.key == null) {
                        writeBuffer.append("null\t");
                    } else {
                        writeBuffer.append(item.key + "\t");
                    }
                    if (item.state == 0) {
                        writeBuffer.append("null\t");
                    } else {
                        writeBuffer.append(item.state + "\t");
                    }
                    if (item.timestamp == 0) {
                        writeBuffer.append("null\t");
                    } else {
                        writeBuffer.append(item.timestamp + "\t");
                    }
                    if (item.value == null || item.hasValue == false) {
                        writeBuffer.append("null\n");
                    } else {
                        writeBuffer.append(item.value + "\n");
                    }
                    writeNum++;
                    if (writeNum == 100) {
                        //base64加密后写入通讯录改动
                        byte[] tempByte = Base64Util.encode(writeBuffer.toString().getBytes("UTF-8"));
                        byte[] wtBytes = tempByte;
                        strmap.write(intToBytes(wtBytes.length));
                        strmap.write(wtBytes);

                        writeNum = 0;
                        writeBuffer.delete(0, writeBuffer.length());
                    }
                }
                //把剩下的统一写入到文件中
                if (writeNum != 0) {
                    // Flushes the last partial block. When the record count is an exact multiple
                    // of 100, or the map is empty, no trailing block is written.
                    byte[] tempByte = Base64Util.encode(writeBuffer.toString().getBytes("UTF-8"));
                    byte[] wtBytes = tempByte;
                    strmap.write(intToBytes(wtBytes.length));
                    strmap.write(wtBytes);
                }

                // The new file is closed before the old-format files are deleted, so a failure
                // anywhere above leaves the flag at 0 and the plain-text file in place for the
                // fallback loader.
                if (strmap != null) {
                    strmap.close();
                    strmap = null;
                }

                // One-time migration: after the first successful block-format save, the plain-text
                // contact file is removed from both directories. Setting the flag to 1 then stops
                // later loads from trying the external directory or the plain-text reader.
                if(PreferenceStore.getInstance().getInt("M_VE_AP_SI_R_ON_C", 0) == 0){//老版本存储地址hack
                    deleteFile(ExternalMapDir + contactFileName);
                    deleteFile(InternalMapDir + contactFileName);
                    PreferenceStore.getInstance().putInt("M_VE_AP_SI_R_ON_C", 1);
                }

            } catch (Throwable e) {
                Logger.e("MapModel", "updateContactMap() e = " + e.toString());
            } finally {
                try {
                    if (strmap != null) {
                        strmap.close();
                        strmap = null;
                    }
                } catch (IOException e) {
                }
            }
        }
    }

    //int转为小端字节序
    private byte[] intToBytes(int value) {
        // Each byte is masked out and shifted down, lowest byte first. For example, 0x01020304
        // gives {0x04, 0x03, 0x02, 0x01}.
        byte[] src = new byte[4];
        src[0] = (byte) (value & 0xFF);
        src[1] = (byte) ((value & 0xFF00) >> 8);
        src[2] = (byte) ((value & 0xFF0000) >> 16);
        src[3] = (byte) ((value & 0xFF000000) >> 24);
        return src;
    }

    //小端字节序转为int
    private int bytesToInt(byte[] src) {
        int value = 0;
        // Each byte is masked after shifting so a negative byte cannot sign-extend into the higher
        // bits. For example, {0x10, 0x00, 0x00, 0x00} gives 16 and {0x04, 0x03, 0x02, 0x01} gives
        // 0x01020304.
        value = ((src[0] & 0xFF) | (src[1] << 8 & 0xFF00) | (src[2] << 16 & 0xFF0000) | (src[3] << 24 & 0xFF000000));
        return value;
    }

    /**
     * Opens a truncating output stream on fileName inside the internal directory, creating the
     * directory first if needed. It returns null when the directory cannot be made or the open
     * throws, and the savers treat null as nothing to write.
     */
    private FileOutputStream openWriteStream(String fileName) {
        FileOutputStream strmap = null;
        try {
            //Map文件保存至内部存储目录
            String path;
            path = InternalMapDir;
            File file = new File(path);

            boolean success = false;
            // success is true only when the directory already exists or mkdirs reports that it
            // created it.
            if (!file.exists()) {
                success = file.mkdirs();
            } else if (!file.isDirectory()) {
                success = file.mkdirs();
            } else {
                success = true;
            }
            if (success) {
                strmap = new FileOutputStream(path + fileName);
            }

        } catch (Throwable t) {
            Logger.e("MapModel", "writeToFile() t = " + t.toString());
            try {
                if (strmap != null) {
                    strmap.close();
                    strmap = null;
                }
            } catch (IOException e) {
                Logger.e("MapModel", "openFile() e = " + e.toString());
            }
        }
        return strmap;
    }

    /**
     * FileUtils.createFileReader decides the result here. Its callers treat a null reader as no
     * file in that directory and move on to the next one.
     */
    private FileReader openReader(String path, String fileName) {
        FileReader reader = FileUtils.createFileReader(new File(path + fileName));
        return reader;
    }

    /**
     * Returns null both when the file is absent and when opening it throws, so callers cannot tell
     * the two cases apart.
     */
    private FileInputStream openInputStream(String path, String fileName) {
        FileInputStream inputStream = null;
        try {
            File file = new File(path + fileName);
            if (file.exists()) {
                inputStream = new FileInputStream(file);
            }
        } catch (Throwable t) {
            Logger.e("MapModel", "save2File" + t.toString());
        }
        return inputStream;
    }

    /**
     * Returns null if the file is missing, reading fails or closing fails. It returns an empty
     * string for an existing empty file, and otherwise the text up to the first line break.
     */
    private String readFirstLine(String path, String fileName) {
        StringBuilder buffer = new StringBuilder();
        BufferedReader reader = null;
        String result = null;
        try {
            File file = new File(path + fileName);
            if (file.exists()) {
                reader = FileUtils.openReader(file);
                String line = reader.readLine();
                buffer.append(line == null ? "" : line);
                result = buffer.toString();
            }
        } catch (Throwable t) {
            Logger.e("MapModel", "save2File" + t.toString());
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                // A close failure also discards a line that was already read successfully.
                result = null;
            }
        }
        return result;
    }

    /**
     * Stores the key as raw UTF-8 bytes with no line terminator in the internal directory,
     * replacing any earlier key. A null key is ignored, and only the text before a line break
     * survives a later loadSyncKey.
     */
    @Override
    public void saveSyncKey2(String syncKey) {
        if (syncKey != null) {
            FileOutputStream syncStream = null;
            try {
                syncStream = openWriteStream(syncKeyFileName);
                if (syncStream != null) {
                    syncStream.write(syncKey.getBytes("UTF-8"));
                }
            } catch (IOException e) {
                Logger.e("MapModel", "saveSyncKey() e = " + e.toString());
            } finally {
                try {
                    if (syncStream != null) {
                        syncStream.close();
                        syncStream = null;
                    }
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Tries the internal directory, then the external one, and falls back to an empty string, so
     * the result is never null. An existing empty file returns an empty string without consulting
     * the external copy.
     */
    @Override
    public String loadSyncKey() {
        String syncKey = readFirstLine(InternalMapDir, syncKeyFileName);
        if (syncKey == null) {
            syncKey = readFirstLine(ExternalMapDir, syncKeyFileName);
            if (syncKey == null) {
                syncKey = "";
            }
        }
        return syncKey;
    }

    /**
     * Same caching, flag handling, header skip and block reading as loadContactMap, but it uses
     * the group file, the group flag and the group field order key, state, value, timestamp.
     */
    @Override
    public Map<String, GroupEntry> loadGroupMap() {
        if (groupMap != null) {
            return groupMap;
        }

        FileInputStream strmap = null;
        boolean isHasNoFile = false;
        try {
            strmap = openGroupBackupFile();
            if (strmap == null) {
                // As with contacts, the plain-text group file is tried only while the group flag
                // is 0. Otherwise a missing file leaves the cache null and the method returns
                // null.
                if(PreferenceStore.getInstance().getInt("M_VE_AP_SI_R_ON_G", 0) == 0){
                    Logger.i("MapModel", "getContactMap strmap == null");
                    groupMap = loadGroupMapOld();
                }
                return groupMap;
            } else {
                groupMap = new HashMap<String, GroupEntry>();


                byte[] fourBytes = new byte[4];
                StringBuffer lineContent = new StringBuffer();
                int itemIndex = 0;

                //跳过文件头的4个字节，之后每块以4字节的长度开头
                strmap.read(fourBytes, 0, 4);
                while (strmap.read(fourBytes, 0, 4) != -1) {

                    int changeNum = bytesToInt(fourBytes);
                    byte[] byteContent = new byte[changeNum];
                    strmap.read(byteContent, 0, changeNum);
                    byteContent = Base64Util.decode(byteContent);
                    String content = new String(byteContent, "UTF-8");
                    int contentLen = content.length();

                    GroupEntry entry = new GroupEntry();

                    for (int i = 0; i < contentLen; i++) {
                        if (content.charAt(i) == '\n') {//根据标准截取字符串
                            // A newline that follows anything other than exactly three tabs drops
                            // that record instead of storing it. For example, "g\t1\tv\n" reaches
                            // here with itemIndex 2 and is skipped.
                            if (itemIndex != 3) {
                                itemIndex = 0;
                                continue;
                            }
                            String newString = lineContent.toString();
                            if (newString == null || newString.equals("null")) {
                                newString = null;
                            }
                            // The writer stores timestamp 0 as "null", so "null" maps back to 0.
                            long backupLngItem = newString == null ? 0L : Long.parseLong(newString);
                            entry.timestamp = backupLngItem;
                            // Records with a null key, meaning the text "null" in the first field,
                            // are never added to the map.
                            if (entry.key != null) {
                                groupMap.put(entry.key, entry);
                            }
                            entry = new GroupEntry();

                            lineContent.delete(0, lineContent.length());
                            itemIndex = 0;
                        } else if (content.charAt(i) == '\t') {
                            String newString = lineContent.toString();
                            if (newString.equals("null")) {
                                newString = null;
                            }
                            switch (itemIndex) {
                                case 0:
                                    entry.key = newString;
                                    break;
                                case 1:
                                    // "null" maps back to state 0; Integer.parseInt throws on
                                    // non-numeric text, which makes the whole load return null.
                                    entry.state = newString == null ? 0 : Integer.parseInt(newString);
                                    break;
                                case 2:
                                    entry.value = newString;
                                    break;
                                default:
                                    break;
                            }
                            lineContent.delete(0, lineContent.length());
                            itemIndex++;
                        } else {
                            lineContent.append(content.charAt(i));
                        }
                    }
                }
            }
        } catch (Throwable t) {
            isHasNoFile = true;
            groupMap = null;
            Logger.e("MapModel", "readGroupMapFromFile()" + t.toString());
        } finally {
            try {
                if (strmap != null) {
                    strmap.close();
                    strmap = null;
                }
            } catch (IOException e) {
                strmap = null;
                e.printStackTrace();
            }
        }

        if (isHasNoFile) {
            return null;
        } else {
            return groupMap;
        }
    }

    /**
     * Plain-text counterpart of loadGroupMap. It tries the internal file first, then the external
     * one. Each line holds four tab-separated fields in the order key, state, value, timestamp,
     * and any parse error makes it return null.
     */
    private Map<String, GroupEntry> loadGroupMapOld() {
        Map<String, GroupEntry> map = null;
        boolean isHasNoFile = false;
        BufferedReader bufferedReader = null;
        FileReader fileReader = null;
        try {
            String mapFileName = groupFileName;
            fileReader = openReader(InternalMapDir, mapFileName);
            if (fileReader == null) {
                fileReader = openReader(ExternalMapDir, mapFileName);
                if (fileReader == null) {
                    Logger.i("MapModel", "getContactMap strmap == null");
                    isHasNoFile = true;
                    return map;
                }
            }
            map = new HashMap<String, GroupEntry>();
            bufferedReader = new BufferedReader(fileReader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {

                String[] items = line.split("\t");
                // Only lines with exactly four fields become entries. As in the contact reader,
                // the map key is the raw first field even when that is the text "null".
                if (items != null && items.length == 4) {
                    GroupEntry entry = new GroupEntry();

                    if (items[0].equals("null")) {
                        entry.key = null;
                    } else {
                        entry.key = items[0];
                    }
                    if (items[1].equals("null")) {
                        entry.state = 0;
                    } else {
                        entry.state = Integer.parseInt(items[1]);
                    }
                    if (items[2].equals("null")) {
                        entry.value = null;
                    } else {
                        entry.value = items[2];
                    }
                    if (items[3].equals("null")) {
                        entry.timestamp = 0;
                    } else {
                        entry.timestamp = Long.parseLong(items[3]);
                    }

                    map.put(items[0], entry);
                }
            }

        } catch (Throwable t) {
            isHasNoFile = true;
            Logger.e("MapModel", "readGroupMapFromFileOld()" + t.toString());
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                    bufferedReader = null;
                }
                if (fileReader != null) {
                    fileReader.close();
                    fileReader = null;
                }
            } catch (IOException e) {
                bufferedReader = null;
                fileReader = null;
            }
        }

        if (isHasNoFile) {
            return null;
        } else {
            return map;
        }
    }

    /**
     * Writes every group record into a single length-prefixed Base64 block after the header,
     * unlike the contact saver's blocks of 100. Null and zero fields are written as "null", and a
     * null map writes nothing.
     */
    @Override
    public void saveGroupMap(Map<String, GroupEntry> map) {
        if (map != null) {
            FileOutputStream strmap = null;
            try {
                strmap = openWriteStream(groupBackupFileName);
                if (strmap == null) {
                    return;
                }

                // Same constant header as the contact file. The loader skips it without reading
                // its value.
                int totalItems = 1;
                //文件头
                strmap.write(intToBytes(totalItems));
                writeBuffer.delete(0, writeBuffer.length());
                Iterator<Map.Entry<String, GroupEntry>> entries = map.entrySet().iterator();
                while (entries.hasNext()) {
                    Map.Entry<String, GroupEntry> entry = entries.next();
                    GroupEntry item = entry.getValue();
                    if (item.key == null) {
                        writeBuffer.append("null\t");
                    } else {
                        writeBuffer.append(item.key + "\t");
                    }
                    if (item.state == 0) {
                        writeBuffer.append("null\t");
                    } else {
                        writeBuffer.append(item.state + "\t");
                    }
                    if (item.value == null) {
                        writeBuffer.append("null\t");
                    } else {
                        writeBuffer.append(item.value + "\t");
                    }
                    if (item.timestamp == 0) {
                        writeBuffer.append("null\n");
                    } else {
                        writeBuffer.append(item.timestamp + "\n");

                    }
                }

                // An empty map still writes one block holding the encoding of an empty string.
                byte[] tempByte = Base64Util.encode(writeBuffer.toString().getBytes("UTF-8"));
                byte[] wtBytes = tempByte;
                strmap.write(intToBytes(wtBytes.length));
                strmap.write(wtBytes);

                // One-time migration for groups. It removes the plain-text group file from both
                // directories and sets the group flag, so later loads read only the internal
                // block-format file.
                if(PreferenceStore.getInstance().getInt("M_VE_AP_SI_R_ON_G", 0) == 0){//老版本存储地址hack
                    deleteFile(ExternalMapDir + groupFileName);
                    deleteFile(InternalMapDir + groupFileName);
                    PreferenceStore.getInstance().putInt("M_VE_AP_SI_R_ON_G", 1);
                }


            } catch (Throwable e) {
                Logger.e("MapModel", "updateGroupMap() t = " + e.toString());
            } finally {
                try {
                    if (strmap != null) {
                        strmap.close();
                        strmap = null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Attempts all four deletions before combining the results, so one failure does not stop the
     * rest. The result is true only if every file was absent or removed.
     */
    private boolean deleteContactFiles() {
        boolean ret1 = deleteFile(ExternalMapDir + contactBackupFileName);
        boolean ret2 = deleteFile(ExternalMapDir + contactFileName);
        boolean ret3 = deleteFile(InternalMapDir + contactBackupFileName);
        boolean ret4 = deleteFile(InternalMapDir + contactFileName);
        return ret1 && ret2 && ret3 && ret4;
    }

    private boolean deleteGroupFiles() {
        boolean ret1 = deleteFile(ExternalMapDir + groupBackupFileName);
        boolean ret2 = deleteFile(ExternalMapDir + groupFileName);
        boolean ret3 = deleteFile(InternalMapDir + groupBackupFileName);
        boolean ret4 = deleteFile(InternalMapDir + groupFileName);
        return ret1 && ret2 && ret3 && ret4;
    }

    /**
     * Returns true when the file does not exist or was deleted. It returns false when the delete
     * fails or throws, and the exception is logged rather than rethrown.
     */
    private boolean deleteFile(String path) {
        boolean ret = true;
        try {
            File file = new File(path);
            if (file.exists()) {
                ret = file.delete();
            }
        } catch (Throwable t) {
            Logger.e("MapModel", "delFile() file : " + path + " t = " + t.toString());
            ret = false;
        }
        return ret;
    }

    /**
     * Clears the contact and group files in both directories. The sync key file is not touched,
     * and the cached maps in this instance are left as they are.
     */
    @Override
    public boolean deleteAllFiles() {
        boolean ret1 = deleteContactFiles();
        boolean ret2 = deleteGroupFiles();
        return ret1 && ret2;
    }
}
