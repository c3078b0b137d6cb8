/*
 * Keeps per-account sync data on disk: a contact map of EntityData, a group map of EntityMeta and
 * a sync-key string, each in its own file named by the MD5 hex of the encrypted string account
 * plus a suffix. Maps are read from encrypted block files, with a fallback to older tab-separated
 * text files while a preference flag is 0. A successful write goes only to the internal directory,
 * then deletes the text files and sets the flag to 1. A non-null loaded map is cached in a field,
 * renameMapFiles moves plain-named files to the hashed names, and isComplete deletes both map file
 * sets.
 */
package app.sync.pack;

import app.util.Md5Utils;

import android.os.Environment;

import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.FileUtils;
import com.tencent.wscl.wslib.platform.StringUtil;

import prefs.SharedPrefsSettings;

import sms.sync.model.EntityData;
import sms.sync.model.EntityMeta;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MapModel implements PackageDataSource {
    /**
     * Both directory paths end in a slash because every file path below is built by plain
     * concatenation with a file name.
     */
    private static final String externalMapDir = Environment.getExternalStorageDirectory().getPath() + "/.belnonor/map/";
    private static final String internalMapDir = FileUtils.getInternalFilesDir() + "/belnonor/map/";
    
    /**
     * Cache of the contact map: it stays null until a read returns a map, and a failed read resets
     * it to null so the next call reads again. setAddedMap writes the file but leaves this field
     * unchanged.
     */
    private HashMap<String, EntityData> contactMap = null;
    /**
     * Group map cache with the same rules as contactMap, filled by getUpdatedMap.
     */
    private Map<String, EntityMeta> groupMap = null;
    
    private String account = null;
    /**
     * Shared by setAddedMap and setUpdatedMap; each clears it before use, so the two must not run
     * at the same time on one instance.
     */
    private StringBuilder writeBuffer;
    /**
     * Text-format contact file, read only by readContactMapLegacy and deleted on migration or by
     * isComplete.
     */
    private String contactFileName = "";
    /**
     * Encrypted block-format contact file, written by setAddedMap and read by getAddedMap.
     */
    private String contactOldFileName = "";
    /**
     * Text-format group file, read only by readGroupMapLegacy and deleted on migration or by
     * isComplete.
     */
    private String groupFileName = "";
    /**
     * Encrypted block-format group file, written by setUpdatedMap and read by getUpdatedMap.
     */
    private String groupOldFileName = "";
    /**
     * Sync-key file, written by setName and read by getId.
     */
    private String syncKeyFileName = "";
    
    public MapModel(String account) {
        this.account = account;
        writeBuffer = new StringBuilder(1024 * 4);
        // Every file path depends on these names, so they are set here, before any read or write.
        initFileNames(this.account);
    }
    
    /**
     * Returns false only when the directory is missing or cannot be listed; individual rename
     * results are logged, not returned.
     */
    private boolean renameFilesInDir(final String dirPath){
        File mapDir = new File(dirPath);
        if(!mapDir.exists() || !mapDir.isDirectory()){
            FileLog.logInfo("MapModel", "!mapDir.exists() || !mapDir.isDirectory()");
            return false;
        }
        String[] mapFileNames = mapDir.list();
        if (mapFileNames == null) {
            FileLog.logInfo("MapModel", "mapFileNames is null");
            return false;
        }
        // Each suffix contains a letter beyond f, so a name made only of hex digits cannot end
        // with any of them, and files already renamed are skipped on a later run.
        String[] suffix = new String[]{"contact", "contact_1", "group", "group_1", "synckey"};
        for (String mapFileName : mapFileNames) {
            if (StringUtil.isBlank(mapFileName)) {
                continue;
            }
            boolean finded = false;
            for (String pre : suffix) {
                if (mapFileName.endsWith(pre)) {
                    finded = true;
                    break;
                }
            }
            if (finded) {
                // The new name is derived exactly as in initFileNames, so a file named
                // acct_contact gets the same name that contactFileName holds for account acct.
                byte[] decrypStr = EncryptTool.encryptStringWithDefaultKey(mapFileName);
                String md5Str = Md5Utils.md5HexOfBytes(decrypStr);
                File from = new File(dirPath + mapFileName);
                File to = new File(dirPath + md5Str);
                boolean renamed = from.renameTo(to);
                FileLog.logInfo("MapModel", mapFileName + " rename to " + md5Str + " " + renamed);
            }
        }
        return true;
    }
    
    /**
     * Internal directory first, then external; both boolean results are ignored.
     */
    public void renameMapFiles(){
        renameFilesInDir(internalMapDir);
        renameFilesInDir(externalMapDir);
    }
    
    private void initFileNames(String accountName) {
        // With a null or empty account the five name fields keep their initial values.
        if (account == null ||account.length() == 0) {
            return;
        }
        // The _1 suffixes name the block-format files; the plain suffixes name the text files and
        // the sync key.
        byte[] contactName = EncryptTool.encryptStringWithDefaultKey(account + "_contact");
        contactFileName = Md5Utils.md5HexOfBytes(contactName);
        contactName = EncryptTool.encryptStringWithDefaultKey(account + "_contact_1");
        contactOldFileName = Md5Utils.md5HexOfBytes(contactName);
        byte[] groupName = EncryptTool.encryptStringWithDefaultKey(account + "_group");
        groupFileName = Md5Utils.md5HexOfBytes(groupName);
        groupName = EncryptTool.encryptStringWithDefaultKey(account + "_group_1");
        groupOldFileName = Md5Utils.md5HexOfBytes(groupName);
        byte[] syncKeyName = EncryptTool.encryptStringWithDefaultKey(account + "_synckey");
        syncKeyFileName = Md5Utils.md5HexOfBytes(syncKeyName);
    }

    /**
     * Returns the cached map if present; otherwise it loads the block file, falling back to the
     * text file only while flag M_VE_AP_SI_R_ON_C is 0. Returns null when no file is found or any
     * error occurs, including a bad block length.
     */
    @Override
    public HashMap<String, EntityData> getAddedMap() {
        if(null==contactMap){
            FileInputStream strmap = null;
            try {
                strmap = openContactStream();
                if (strmap == null) {
                    // With the flag at 1 the text file is not consulted, so contactMap stays null
                    // and null is returned.
                    if (SharedPrefsSettings.getInstance().getInt("M_VE_AP_SI_R_ON_C", 0) == 0) {
                        contactMap = readContactMapLegacy();
                    }
                    return contactMap;
                }
                contactMap = new HashMap<String, EntityData>();
                byte[] lenBytes = new byte[4];
                StringBuffer strBuffer = new StringBuffer();
                // The first four bytes are the version header written by setAddedMap; they are
                // read and discarded.
                strmap.read(lenBytes, 0, 4);
                // sign counts the tabs seen in the current record: 1 ends the name, 2 the size and
                // 3 the timestamp, and text after the third tab is the fourth field. It and
                // strBuffer live outside the block loop.
                int sign = 0;
                // Each block is a 4-byte little-endian length followed by that many encrypted
                // bytes; the loop ends when no further length can be read.
                while (strmap.read(lenBytes, 0, 4) != -1) {
                    int pos = bytesToInt(lenBytes);
                    // Rejects a length below zero or above the bytes left before the array is
                    // allocated; the thrown IOException lands in the catch below.
                    checkBlockLength(strmap, pos);
                    byte[] dataBytes = new byte[pos];
                    strmap.read(dataBytes, 0, pos);
                    byte[] enBytes = EncryptTool.decryptBytesWithDefaultKey(dataBytes);
                    String data_string = new String(enBytes, "UTF-8");
                    int len = data_string.length();
                    EntityData data = new EntityData();
                    for(int i=0;i<len;i++) {
                        // Example: a block decoding to alice\t12\t99\tnull\n gives name alice,
                        // size 12 and timestamp 99, then at this newline data null, stored under
                        // key alice.
                        if(data_string.charAt(i) == '\n'){
                            String ss = strBuffer.toString();
                            // The string null is the writer's marker for a null or zero value.
                            if(ss.equals("null"))
                                ss = null;
                            data.deleted = true;
                            data.data = ss;
                            contactMap.put(data.name, data);
                            data = new EntityData();
                            // Clearing the buffer and sign here makes the next record start at
                            // field one.
                            strBuffer.delete(0, strBuffer.length());
                            sign = 0;
                            continue;
                        }
                        if(data_string.charAt(i) == '\t'){
                            String ss = strBuffer.toString();
                            if(ss.equals("null"))
                                ss = null;
                            strBuffer.delete(0, strBuffer.length());
                            sign++;
                            switch(sign){
                            case 1:
                                data.name = ss;
                                break;
                            case 2:
                                if(ss != null)
                                    data.size = Integer.parseInt(ss);
                                else
                                    data.size = 0;
                                break;
                            case 3:
                                if(ss != null)
                                    data.timestamp = Long.parseLong(ss);
                                else
                                    data.timestamp = 0;
                                break;
                            default:
                                break;
                            }
                        }else{
                            strBuffer.append(data_string.charAt(i));
                        }
                    }
                }
            } catch (Throwable t) {
                FileLog.logError("MapModel", "readContactMapFromFile()" + t.toString());
                // Resetting the cache makes the next call try the files again instead of returning
                // a partial map.
                contactMap = null;
                return null;
            } finally {
                if (strmap != null) {
                    try {
                        strmap.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return contactMap;
        }else{
            return contactMap;
        }
    }

    /**
     * Reads the tab-separated text contact file, internal copy first and then external, one record
     * per line. Only lines that split into exactly four fields are kept; since String.split drops
     * trailing empty strings, a line with an empty last field is skipped. Returns null if neither
     * file opens or any line fails to parse.
     */
    private HashMap<String, EntityData> readContactMapLegacy() {
        FileReader freader = null;
        BufferedReader br = null;
        String line = null;
        try {
            String contactName = contactFileName;
            freader = openReader(internalMapDir, contactName);
            if (freader == null) {
                freader = openReader(externalMapDir, contactName);
                if (freader == null) {
                    return null;
                }
            }
            HashMap<String, EntityData> map = new HashMap<String, EntityData>();
            EntityData data = null;
            br = new BufferedReader(freader);
            while ((line = br.readLine()) != null) {
                String[] datas = line.split("\t");
                if (datas != null && datas.length == 4) {
                    data = new EntityData();
                    if (datas[0].equals("null"))
                        data.name = null;
                    else
                        data.name = datas[0];
                    if (datas[1].equals("null"))
                        data.size = 0;
                    else
                        data.size = Integer.parseInt(datas[1]);
                    if (datas[2].equals("null"))
                        data.timestamp = 0;
                    else
                        data.timestamp = Long.parseLong(datas[2]);
                    // In this format deleted is set only when the fourth field holds real data.
                    if(datas[3].equals("null")){
                        data.data = null;
                    }else{
                        data.deleted = true;
                        data.data = datas[3];
                    }
                        
                    // Keyed by the raw first field, so a record whose name is null is stored under
                    // the key string null.
                    map.put(datas[0], data);
                }
            }
            return map;
        } catch (Throwable t) {
            FileLog.logError("MapModel", "readContactMapFromFileOld()" + t.toString());
            return null;
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
                if (freader != null) {
                    freader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * With flag 0 the external copy is tried first and the internal one second; with flag 1 only
     * the internal directory is used, which is the only place openWriteStream writes.
     */
    private FileInputStream openContactStream() {
        FileInputStream strmap = null;
        String contactName = contactOldFileName;
        if (SharedPrefsSettings.getInstance().getInt("M_VE_AP_SI_R_ON_C", 0) == 0) {
            strmap = openInputStream(externalMapDir, contactName);
            if (strmap == null) {
                strmap = openInputStream(internalMapDir, contactName);
            }
        } else {
            strmap = openInputStream(internalMapDir, contactName);
        }
        return strmap;
    }
    
    /**
     * Same lookup as openContactStream, governed by the group flag M_VE_AP_SI_R_ON_G.
     */
    private FileInputStream openGroupStream() {
        FileInputStream strmap = null;
        String contactName = groupOldFileName;
        if (SharedPrefsSettings.getInstance().getInt("M_VE_AP_SI_R_ON_G", 0) == 0) {
            strmap = openInputStream(externalMapDir, contactName);
            if (strmap == null) {
                strmap = openInputStream(internalMapDir, contactName);
            }
        } else {
            strmap = openInputStream(internalMapDir, contactName);
        }
        return strmap;
    }
    
    /**
     * Rewrites the internal block file from scratch: a version int of 1, then records packed 100
     * per encrypted block, each block prefixed by its encrypted length. A zero size or timestamp
     * and a null name are written as null, and the data field is written only when it is non-null
     * and deleted is set. Errors are logged, not thrown.
     */
    @Override
    public void setAddedMap(Map<String, EntityData> addMap) {
        if (addMap == null) {
            return;
        }
        FileLog.logInfo("MapModel", "updateContactMap() map size = " + addMap.size());
        FileOutputStream strmap = null;
        try {
            strmap = openWriteStream(contactOldFileName);
            if (strmap == null) {
                return;
            }
            // 写版本号
            strmap.write(intToBytes(1));
            // Clears text left by an earlier write, since the buffer is shared with setUpdatedMap.
            writeBuffer.delete(0, writeBuffer.length());
            int count = 0;
            for (Map.Entry<String, EntityData> item : addMap.entrySet()) {
                EntityData data = item.getValue();
                if (data.name == null) {
                    writeBuffer.append("null" + '\t');
                } else {
                    writeBuffer.append(data.name + '\t');
                }
                if (data.size == 0) {
                    writeBuffer.append("null" + '\t');
                } else {
                    writeBuffer.append(data.size + "\t");
                }
                if (data.timestamp == 0) {
                    writeBuffer.append("null" + '\t');
                } else {
                    writeBuffer.append(data.timestamp + "\t");
                }
                if (data.data == null || !data.deleted) {
                    writeBuffer.append("null" + '\n');
                } else {
                    writeBuffer.append(data.data + '\n');
                }
                count++;
                // Example: 250 entries give blocks of 100 and 100 records here and a last block of
                // 50 after the loop.
                if (count == 100) {
                    String line = writeBuffer.toString();
                    byte[] dataBytes = line.getBytes("UTF-8");
                    byte[] enBytes = EncryptTool.encryptBytesWithDefaultKey(dataBytes);
                    // The stored length is that of the encrypted bytes, which is exactly what the
                    // reader reads back and passes to decryption.
                    strmap.write(intToBytes(enBytes.length));
                    strmap.write(enBytes);
                    writeBuffer.delete(0, writeBuffer.length());
                    count = 0;
                }
            }
            // Flushes the remainder; with an empty map no block follows the header.
            if (count != 0) {
                String line = writeBuffer.toString();
                FileLog.logInfo("MapModel", "updateContactMap = " + line);
                byte[] dataBytes = line.getBytes("UTF-8");
                byte[] enBytes = EncryptTool.encryptBytesWithDefaultKey(dataBytes);
                strmap.write(intToBytes(enBytes.length));
                strmap.write(enBytes);
            }
            // Reached only when every write above succeeded, so a failed write leaves the text
            // files and the flag as they were; afterwards reads use only the internal block file.
            if (SharedPrefsSettings.getInstance().getInt("M_VE_AP_SI_R_ON_C", 0) == 0) {
                deleteFile(externalMapDir + contactFileName);
                deleteFile(internalMapDir + contactFileName);
                SharedPrefsSettings.getInstance().putInt("M_VE_AP_SI_R_ON_C", 1);
            }
        } catch (Throwable e) {
            FileLog.logError("MapModel", "updateContactMap() e = " + e.toString());
        } finally {
            if (strmap != null) {
                try {
                    strmap.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Little-endian order: 300 (0x12C) becomes the bytes 0x2C, 0x01, 0x00, 0x00.
     */
    private byte[] intToBytes(final int res) {
        byte[] targets = new byte[4];

        targets[0] = (byte) (res & 0xFF);
        targets[1] = (byte) ((res & 0xFF00) >> 8);
        targets[2] = (byte) ((res & 0xFF0000) >> 16);
        targets[3] = (byte) ((res & 0xFF000000) >> 24);
        return targets;
    }

    /**
     * For a file stream available() reports the bytes left, so a length of 5000 with 1000 bytes
     * left throws instead of allocating.
     */
    private void checkBlockLength(final FileInputStream in, final int length) throws IOException {
        if (length < 0 || length > in.available()) {
            throw new IOException("invalid block length " + length);
        }
    }

    /**
     * Inverse of intToBytes; each mask drops the sign extension of a negative byte, so 0x2C, 0x01,
     * 0x00, 0x00 becomes 300.
     */
    private int bytesToInt(final byte[] res){
        int targets = (res[0] & 0xff) 
                | ((res[1] << 8) & 0xff00) 
                | ((res[2] << 16) & 0xff0000)   
                | ((res[3] << 24) & 0xff000000);
        return targets;
    }
    
    /**
     * Writes only to the internal directory, creating it when missing; the new stream truncates
     * any existing file. Returns null if the directory cannot be made or the stream cannot be
     * opened.
     */
    private FileOutputStream openWriteStream(String fileName) {
        try {
            File file = new File(internalMapDir);
            if (file.exists() && file.isDirectory()) {
                return new FileOutputStream(internalMapDir + fileName);
            } else if (file.mkdirs()) {
                return new FileOutputStream(internalMapDir + fileName);
            } else {
                return null;
            }
        } catch (Throwable t) {
            FileLog.logError("MapModel", "writeToFile() t = " + t.toString());
            return null;
        }
    }
    
    /**
     * Returns null when FileUtils.createFileReader throws; the callers treat null as file not
     * found and try the next directory.
     */
    private FileReader openReader(String dirPath, String fileNameString) {
        FileReader freader = null;
        String fileName = fileNameString;
        File file = new File(dirPath + fileName);
        try {
            return FileUtils.createFileReader(file);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return freader;
    }
    
    /**
     * Null when the file is missing or cannot be opened, which callers use to try the next
     * directory.
     */
    private FileInputStream openInputStream(String dirPath, String fileNameString) {
        FileInputStream strmap = null;
        try {
            String fileName = fileNameString;
            File file = new File(dirPath + fileName);
            if (!file.exists())
                return null;
            return new FileInputStream(file);
        } catch (Throwable t) {
            FileLog.logError("MapModel", "save2File" + t.toString());
        }
        return strmap;
    }
    
    /**
     * Null means the file is missing, could not be read or failed to close, letting getId try the
     * other directory.
     */
    private String readFirstLine(String dirPath, String fileNameString) {
        StringBuilder sb = new StringBuilder();
        BufferedReader br = null;
        try {
            String fileName = fileNameString;
            File file = new File(dirPath + fileName);
            if (!file.exists())
                return null;
            br = FileUtils.openReader(file);
            // On an empty file readLine returns null, which is read as "".
            String line = br.readLine();
            sb.append(line == null ? "" : line);
        } catch (Throwable t) {
            FileLog.logError("MapModel", "save2File" + t.toString());
            return null;
        } finally {
            try {
                if (br != null)
                    br.close();
            } catch (IOException e) {
                return null;
            }
        }
        return sb.toString();
    }

    /**
     * Writes the string as raw UTF-8, with no encryption and no newline, to the sync-key file in
     * the internal directory, replacing earlier content; null is ignored. getId reads back only
     * the first line, so text after a newline is lost.
     */
    @Override
    public void setName(String name) {
        if(name == null)
            return;
        FileOutputStream strmap = null;
        try {
            strmap = openWriteStream(syncKeyFileName);
            if (strmap == null) {
                return;
            }
            strmap.write(name.getBytes("UTF-8"));
        } catch (IOException e) {
            FileLog.logError("MapModel", "saveSyncKey() e = " + e.toString());
        } finally {
            if (strmap != null) {
                try {
                    strmap.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Internal copy first, then external; the empty string when neither can be read.
     */
    @Override
    public String getId() {
        String keyName = syncKeyFileName;
        String res = null;
        res = readFirstLine(internalMapDir, keyName);
        if(res == null){
            res = readFirstLine(externalMapDir, keyName);
            if(res == null){
                return "";
            }
        }
        return res;
    }

    /**
     * Same load and cache scheme as getAddedMap for the group block file and flag
     * M_VE_AP_SI_R_ON_G, with the fields name, count, number and time.
     */
    @Override
    public Map<String, EntityMeta> getUpdatedMap() {
        if(null==groupMap){
            FileInputStream strmap = null;
            try {
                strmap = openGroupStream();
                if (strmap == null) {
                    if (SharedPrefsSettings.getInstance().getInt("M_VE_AP_SI_R_ON_G", 0) == 0) {
                        FileLog.logInfo("MapModel", "getContactMap strmap == null");
                        groupMap = readGroupMapLegacy();
                    }
                    return groupMap;
                }
                groupMap = new HashMap<String, EntityMeta>();
                byte[] lenBytes = new byte[4];
                StringBuffer strBuffer = new StringBuffer();
                strmap.read(lenBytes, 0, 4);
                int sign = 0;
                while (strmap.read(lenBytes, 0, 4) != -1) {
                    int pos = bytesToInt(lenBytes);
                    checkBlockLength(strmap, pos);
                    byte[] dataBytes = new byte[pos];
                    strmap.read(dataBytes, 0, pos);
                    byte[] enBytes = EncryptTool.decryptBytesWithDefaultKey(dataBytes);
                    String data_string = new String(enBytes, "UTF-8");
                    int len = data_string.length();
                    EntityMeta data = new EntityMeta();
                    for(int i=0;i<len;i++) {
                        if(data_string.charAt(i) == '\n'){
                            // A record is stored only when its newline comes after exactly three
                            // tabs and it has a non-null name; sign is reset at every newline.
                            // Example: fam\t5\tnull\t42\n gives name fam, count 5, number null and
                            // time 42.
                            if(sign == 3){
                                String ss = strBuffer.toString();
                                if(ss == null||ss.equals("null"))
                                    ss = null;
                                
                                // a zero time is written as "null"
                                data.time = ss == null ? 0 : Long.parseLong(ss);
                                if(data.name != null)
                                    groupMap.put(data.name, data);
                                data = new EntityMeta();
                                strBuffer.delete(0, strBuffer.length());
                            }
                            sign = 0; 
                            continue;
                        }
                        if(data_string.charAt(i) == '\t'){
                            String ss = strBuffer.toString();
                            if(ss.equals("null"))
                                ss = null;
                            strBuffer.delete(0, strBuffer.length());
                            // sign is used before it is incremented here, so case 0 is the first
                            // field, unlike getAddedMap, where it is incremented first.
                            switch(sign){
                            case 0:
                                data.name = ss;
                                break;
                            case 1:
                                // a zero count is written as "null"
                                data.count = ss == null ? 0 : Integer.parseInt(ss);
                                break;
                            case 2:
                                data.number = ss;
                                break;                               
                            }
                            sign++;
                        }else{
                            strBuffer.append(data_string.charAt(i));
                        }
                    }
                }
            } catch (Throwable t) {
                FileLog.logError("MapModel", "readGroupMapFromFile()" + t.toString());
                groupMap = null;
                return null;
            } finally {
                if (strmap != null) {
                    try {
                        strmap.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return groupMap;
        }else{
            return groupMap;
        }
    }
    
    /**
     * Text-file counterpart of the group reader: internal copy first, then external, four
     * tab-separated fields per line, null markers turned into null or 0, lines with any other
     * field count skipped, and null on any error.
     */
    private Map<String, EntityMeta> readGroupMapLegacy() {
        FileReader freader = null;
        BufferedReader br = null;
        String line = null;
        try {
            String groupName = groupFileName;
            freader = openReader(internalMapDir, groupName);
            if(freader == null){
                freader = openReader(externalMapDir, groupName);
                if(freader == null){
                    FileLog.logInfo("MapModel", "getContactMap strmap == null");
                    return null;
                }
            }
            Map<String, EntityMeta> map = new HashMap<String, EntityMeta>();
            EntityMeta group = null;
            br = new BufferedReader(freader);
            while ((line = br.readLine()) != null) {
                String[] datas = line.split("\t");
                if (datas != null && datas.length == 4) {
                    group = new EntityMeta();
                    if(datas[0].equals("null"))
                        group.name = null;
                    else
                        group.name = datas[0];
                    if(datas[1].equals("null"))
                        group.count = 0;
                    else
                        group.count = Integer.parseInt(datas[1]);
                    if(datas[2].equals("null"))
                        group.number = null;
                    else
                        group.number = datas[2];
                    if(datas[3].equals("null"))
                        group.time = 0;
                    else
                        group.time = Long.parseLong(datas[3]);
                    map.put(datas[0], group);
                }
            }
            return map;
        } catch (Throwable t) {
            FileLog.logError("MapModel", "readGroupMapFromFileOld()" + t.toString());
            return null;
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
                if (freader != null) {
                    freader.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Writes the version header and then all groups as one encrypted block, in the field order the
     * reader expects; a zero count or time and a null name or number are written as null. The
     * migration step at the end works as in setAddedMap.
     */
    @Override
    public void setUpdatedMap(Map<String, EntityMeta> updateGroupMap) {
        if(updateGroupMap == null)
            return;
        FileOutputStream strmap = null;
        try {
            strmap = openWriteStream(groupOldFileName);
            if (strmap == null) {
                return;
            }
            strmap.write(intToBytes(1));
            writeBuffer.delete(0, writeBuffer.length());
            for (Map.Entry<String, EntityMeta> item : updateGroupMap.entrySet()) {
                EntityMeta group = item.getValue();
                if (group.name == null) {
                    writeBuffer.append("null" + '\t');
                } else {
                    writeBuffer.append(group.name + '\t');
                }
                if (group.count == 0) {
                    writeBuffer.append("null" + '\t');
                } else {
                    writeBuffer.append(group.count + "\t");
                }
                if (group.number == null) {
                    writeBuffer.append("null" + '\t');
                } else {
                    writeBuffer.append(group.number + '\t');
                }
                if (group.time == 0) {
                    writeBuffer.append("null" + '\n');
                } else {
                    writeBuffer.append(group.time + "\n");
                }
            }
            // An empty map still produces one block whose plain text is empty.
            String line = writeBuffer.toString();
            byte[] dataBytes = line.getBytes("UTF-8");
            byte[] enBytes = EncryptTool.encryptBytesWithDefaultKey(dataBytes);
            strmap.write(intToBytes(enBytes.length));
            strmap.write(enBytes);
            if (SharedPrefsSettings.getInstance().getInt("M_VE_AP_SI_R_ON_G", 0) == 0) {
                deleteFile(externalMapDir + groupFileName);
                deleteFile(internalMapDir + groupFileName);
                SharedPrefsSettings.getInstance().putInt("M_VE_AP_SI_R_ON_G", 1);
            }
        } catch (Throwable t) {
            FileLog.logError("MapModel", "updateGroupMap() t = " + t.toString());
        } finally {
            if (strmap != null) {
                try {
                    strmap.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * All four deletions run before the results are combined, so one failure does not stop the
     * others.
     */
    private boolean deleteContactFiles() {
        boolean ret2 = deleteFile(externalMapDir + contactOldFileName);
        boolean ret3 = deleteFile(externalMapDir + contactFileName);
        boolean ret4 = deleteFile(internalMapDir + contactOldFileName);
        boolean ret5 = deleteFile(internalMapDir + contactFileName);
        return ret2 && ret3 && ret4 && ret5;
    }

    private boolean deleteGroupFiles() {
        boolean ret2 = deleteFile(externalMapDir + groupOldFileName);
        boolean ret3 = deleteFile(externalMapDir + groupFileName);
        boolean ret4 = deleteFile(internalMapDir + groupOldFileName);
        boolean ret5 = deleteFile(internalMapDir + groupFileName);
        return ret2 && ret3 && ret4 && ret5;
    }
    
    /**
     * True when the file is absent or was deleted; false when delete fails or throws.
     */
    private boolean deleteFile(final String file) {
        try {
            File f = new File(file);
            if (f.exists()) {
                return f.delete();
            }            
            return true;
        } catch (Throwable t) {
            FileLog.logError("MapModel", "delFile() file : " + file + " t = " + t.toString());
            return false;
        }
    }

    /**
     * Deletes both formats of the contact and group files in both directories, and is true only if
     * all eight paths end up absent or deleted. The sync-key file, the cached maps and the
     * migration flags are left as they are.
     */
    @Override
    public boolean isComplete() {
        boolean ret1 = deleteContactFiles();
        boolean ret2 = deleteGroupFiles();
        return ret1 && ret2;
    }
}
