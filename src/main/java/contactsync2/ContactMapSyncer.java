/*
 * Caches one account's contact map and group map, and moves them between a persistent store and a
 * piece-based transfer. When sending, getPayloadPart builds a queue once: both maps become Item
 * lists that are serialized and cut into numbered pieces, and each call then deflates, encrypts
 * and returns one piece. When receiving, parsePayload decrypts, inflates and decodes a piece and
 * inserts it in sequence order into a list guarded by lock. When the count of held pieces reaches
 * the piece's declared total, the payloads are joined and both maps are rebuilt and saved.
 * setPayload must run before sending, because its key is used only to encrypt outgoing pieces.
 */
package contactsync2;

import app.util.ZipUtils;

import android.text.TextUtils;

import app.messages.Item;
import app.messages.ItemPairMessage;
import protocol.DataPiece;
import protocol.PieceHeader;

import app.AppContext;
import app.sync.pack.MapModel;
import app.sync.pack.PackageDataSource;
import app.synclog.SyncKeyLogHelper;

import com.qq.taf.jce.JceInputStream;
import com.tencent.belnonor.dao.contact.SYSContactGroupDao;
import com.tencent.belnonor.permission.PermissionCheckLimit;
import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;

import sdk.transfer.data.DataController;
import sdk.transfer.data.SyncState;
import sms.sync.model.EntityData;
import sms.sync.model.EntityMeta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

/**
 * 联系人map cache层 负责map的序列化和反序列化，并保存于实体层中
 *
 */
public class ContactMapSyncer implements SyncState {

    /**
     * 加密key
     */
    private byte[] encryptKey = null;

    /**
     * 接收的分片
     */
    private List<DataPiece> pieces = null;

    /**
     * 上传分片
     */
    private Queue<DataPiece> uploadPieces = null;

    /**
     * Running total of payload bytes in the held received pieces; it sizes the reassembly buffer
     * and is reset to zero after each complete map.
     */
    private int mapSize = 0;

    /**
     * 联系人Map
     */
    private Map<String, EntityData> contactMap = null;

    /**
     * 分组Map
     */
    private Map<String, EntityMeta> groupMap = null;

    /**
     * map存储
     */
    private PackageDataSource storage = null;

    private static final String TAG = "f";
    /**
     * Guards pieces and mapSize, which offerPiece and constructMap2 both read and change.
     */
    private Object lock = new Object();
    /**
     * Stays null until getPayloadPart finds the upload queue empty and sets it to END; nothing
     * else assigns it.
     */
    private DataController.DataStatus status;

    /**
     * Only the storage is created here; both caches load lazily on first use.
     */
    public ContactMapSyncer(String account) {
        this.storage = new MapModel(account);
    }

    @Override
    public void setPayload(byte[] bytes) {
        // Kept for encodePiece only; incoming pieces are decrypted with the default key instead.
        encryptKey = bytes;
    }

    @Override
    public byte[] getPayloadPart(int maxSize) {
        // Builds the queue only on the first call, so maxSize from later calls is ignored and they
        // just drain the same queue.
        buildUploadQueue(maxSize);

        // An empty queue means every piece has been handed out, or there was nothing to serialize,
        // so the end status is set and null returned.
        if (uploadPieces == null || uploadPieces.peek() == null) {
            status = DataController.DataStatus.DATA_STATUS_END;
            return null;
        } else {
            FileLog.logInfo(TAG, "getData() mUploadMapPiece size = " + uploadPieces.size());
            // poll removes the head, so each piece is sent once, in seq order 1 to N.
            return encodePiece(uploadPieces.poll());
        }
    }

    @Override
    public int parsePayload(byte[] bytes) {
        FileLog.logInfo(TAG, "writeBack()");
        // Missing or undecodable input reports POST rather than ERROR.
        if (bytes == null) {
            return DataController.DataStatus.DATA_STATUS_POST.toInt();
        }

        DataPiece session = decodePiece(bytes);
        if (session == null) {
            return DataController.DataStatus.DATA_STATUS_POST.toInt();
        }

        // Returns null until the piece that completes the set arrives, so partial input also
        // reports POST; only the completing piece is parsed, giving END, or ERROR if parsing
        // throws.
        byte[] mapData = constructMap2(session);
        if (mapData != null) {
            try {
                return parseMapData(mapData);
            } catch (Throwable t) {
                FileLog.logError(TAG, "writeBack() t = " + t.toString());
                return DataController.DataStatus.DATA_STATUS_ERROR.toInt();
            }
        } else {
            return DataController.DataStatus.DATA_STATUS_POST.toInt();
        }
    }

    @Override
    public Map<String, EntityData> getEntityMap() {
        // A missing stored map becomes an empty HashMap so callers never get null; the same cached
        // instance is returned each time, so buildUploadQueue clearing it empties what later
        // callers see.
        if (contactMap == null) {
            contactMap = storage.getAddedMap();
            if (contactMap == null) {
                contactMap = new HashMap<String, EntityData>();
            }
        }

        FileLog.logInfo(TAG, "getContactMap() size = " + contactMap.size());
        return contactMap;
    }

    @Override
    public Map<String, EntityMeta> getMetaMap() {
        // Same lazy load and empty fallback as getEntityMap, but for groups from the updated map.
        if (groupMap == null) {
            groupMap = storage.getUpdatedMap();
            if (groupMap == null) {
                groupMap = new HashMap<String, EntityMeta>();
            }
        }
        return groupMap;
    }

    /**
     * Contacts go into items and groups into extras; both caches are emptied after copying.
     * maxSize must be positive or the piece count divides by zero.
     */
    private void buildUploadQueue(int maxSize) {
        if (uploadPieces == null) {
            uploadPieces = new LinkedList<DataPiece>();
            byte[] content = null;
            ItemPairMessage contactPack = new ItemPairMessage();
            ArrayList<Item> contacts = new ArrayList<Item>();
            ArrayList<Item> groups = new ArrayList<Item>();
            Map<String, EntityData> contactMap = getEntityMap();
            if (contactMap != null && contactMap.size() > 0) {
                FileLog.logInfo(TAG, "catchData() contactmap size = " + contactMap.size());
                Set<Map.Entry<String, EntityData>> entrys = contactMap.entrySet();
                EntityData value = null;
                Item contact = null;
                for (Map.Entry<String, EntityData> entry : entrys) {
                    value = entry.getValue();
                    contact = new Item();
                    contact.name = value.name;
                    contact.count = value.size;
                    contact.timestamp = value.timestamp;
                    // A null data becomes an empty label; parseMapData reverses this, treating an
                    // empty label as data null and deleted false, and a non-empty label as deleted
                    // true.
                    if (value.data == null) {
                        contact.label = "";
                    } else {
                        contact.label = value.data;
                    }
                    contacts.add(contact);
                }
                contactMap.clear();
            }

            Map<String, EntityMeta> groupMap = getMetaMap();
            if (groupMap != null && groupMap.size() > 0) {
                FileLog.logInfo(TAG, "catchData() groupmap size = " + groupMap.size());
                Set<Map.Entry<String, EntityMeta>> entrys = groupMap.entrySet();
                EntityMeta value = null;
                Item group = null;
                for (Map.Entry<String, EntityMeta> entry : entrys) {
                    value = entry.getValue();
                    group = new Item();
                    group.name = value.name;
                    group.count = value.count;
                    // The cast keeps only the low 32 bits if time is a wider type.
                    group.timestamp = (int) value.time;
                    groups.add(group);
                }
                groupMap.clear();
            }
            contactPack.items = contacts;
            contactPack.extras = groups;

            content = contactPack.toByteArray();

            if (content == null || content.length == 0) {
                return;
            }

            int byteNum = content.length;
            // Example: 2500 bytes with maxSize 1000 gives 2500/1000+1 = 3 pieces: two of 1000
            // bytes and a last one of 2500%1000 = 500 bytes.
            int packetNum = byteNum / maxSize + 1; //总包数

            DataPiece sessionPack = null;
            PieceHeader sessionHeader = null;

            // i is the 1-based seq and len is the byte offset where this piece starts, advancing
            // by maxSize each round.
            for (int i = 1, len = 0; i <= packetNum; ++i, len += maxSize) {
                sessionPack = new DataPiece();
                sessionHeader = new PieceHeader();

                // seq and num are what offerPiece uses on the receiving side to order the pieces
                // and detect completion.
                sessionHeader.seq = i;
                sessionHeader.num = packetNum;
                sessionPack.header = sessionHeader;

                if (i != packetNum) {    //非最后一个包
                    byte[] tmpDataBuffer = new byte[maxSize];
                    System.arraycopy(content, len, tmpDataBuffer, 0, maxSize);

                    sessionPack.payload = tmpDataBuffer;

                } else {    //最后一个包
                    byte[] tmpDataBuffer = new byte[byteNum % maxSize];
                    System.arraycopy(content, len, tmpDataBuffer, 0, byteNum % maxSize);

                    sessionPack.payload = tmpDataBuffer;
                }

                uploadPieces.add(sessionPack);
            }
        }

    }

    /**
     * Serializes, deflates, then encrypts with encryptKey; decodePiece undoes these steps in
     * reverse order. A null piece yields null.
     */
    private byte[] encodePiece(DataPiece sessionPack) {
        if (sessionPack == null) {
            return null;
        }

        byte[] data = sessionPack.toByteArray();
        if (data != null) {
            data = ZipUtils.deflate(data);
        }

        return EncryptTool.encryptBytes(data, encryptKey);
    }

    /**
     * Replaces rather than merges: each list present in the message clears its cache, rebuilds it
     * keyed by name, so a later item with the same name overwrites an earlier one, and saves it to
     * storage. A null list leaves that cache and its stored map untouched, and null items are
     * skipped.
     */
    private int parseMapData(byte[] content) {
        FileLog.logInfo(TAG, "generalMap() mapBytes lenth = " + content.length);
        JceInputStream jis = new JceInputStream(content);
        ItemPairMessage contactPack = new ItemPairMessage();
        contactPack.readFrom(jis);

        FileLog.logInfo(TAG, "---------- 联系人的Map表 ----------");
        List<Item> contacts = contactPack.items;
        if (contacts != null) {
            if (contactMap == null) {
                contactMap = new HashMap<String, EntityData>();
            } else {
                contactMap.clear();
            }
            EntityData value = null;
            for (Item contact : contacts) {
                if (contact == null) {
                    continue;
                }

                value = new EntityData();
                value.name = contact.name;
                value.size = contact.count;
                value.timestamp = contact.timestamp;
                if (TextUtils.isEmpty(contact.label)) {
                    value.data = null;
                    value.deleted = false;
                } else {
                    value.data = contact.label;
                    value.deleted = true;
                }

                contactMap.put(value.name, value);
            }

            SyncKeyLogHelper.getInstance().appendDownloadMap(true);
            storage.setAddedMap(contactMap);
        }

        FileLog.logInfo(TAG, "---------- 分组的Map表 ----------");
        List<Item> groups = contactPack.extras;
        if (groups != null) {
            if (groupMap == null) {
                groupMap = new HashMap<String, EntityMeta>();
            } else {
                groupMap.clear();
            }

            EntityMeta metaData = null;
            for (Item entry : groups) {
                if (entry == null) {
                    continue;
                }

                metaData = new EntityMeta();
                metaData.name = entry.name;
                metaData.count = entry.count;
                metaData.time = entry.timestamp;
                groupMap.put(metaData.name, metaData);
            }
            storage.setUpdatedMap(groupMap);
        }

        return DataController.DataStatus.DATA_STATUS_END.toInt();
    }

    /**
     * Any Throwable from decryption, inflation or decoding is logged and turned into null, which
     * parsePayload reports as POST.
     */
    private DataPiece decodePiece(byte[] content) {
        if (content != null) {
            try {
                content = EncryptTool.decryptBytesWithDefaultKey(content);
                if (content != null) {
                    content = ZipUtils.inflate(content);
                    if (content != null) {
                        JceInputStream jis = new JceInputStream(content);
                        DataPiece session = new DataPiece();
                        session.readFrom(jis);
                        return session;
                    }
                }
            } catch (Throwable t) {
                FileLog.logError(TAG, "getPhotoPiece() " + t.toString());
            }
        }

        return null;
    }

    /**
     * A piece without a header or payload is rejected before it can reach the shared list.
     */
    private byte[] constructMap2(DataPiece session) {
        if (session == null || session.header == null || session.payload == null) {
            return null;
        }

        boolean isFullMap = offerPiece(session);
        byte[] data = null;
        if (isFullMap) {
            synchronized (lock) {
                FileLog.logInfo(TAG, "constructMap() begin");
                int cnt = pieces.size();
                // mapSize equals the sum of the held payload lengths, so copying them in list
                // order, which is seq order, fills the buffer exactly.
                data = new byte[mapSize];
                FileLog.logInfo(TAG, "constructMap() mMapSize = " + mapSize);
                int offset = 0;
                DataPiece tp = null;
                for (int i = 0; i < cnt; i++) {
                    tp = pieces.get(i);
                    FileLog.logInfo(TAG, "constructMap() seqNo = " + tp.header.seq + " length = "
                            + tp.payload.length);
                    System.arraycopy(tp.payload, 0, data, offset, tp.payload.length);
                    offset += tp.payload.length;
                }
                // Reset so pieces of the next map start from an empty list and a zero size.
                mapSize = 0;
                pieces.clear();
            }
        }

        return data;
    }

    /**
     * Scans from the end for the last held piece with a smaller seq and inserts right after it; if
     * there is none, index stays 0 and the piece goes first. Example: with seqs [1,3] held and 2
     * arriving, 3 is skipped, 1 is smaller, index becomes 1, giving [1,2,3]. A duplicate seq
     * returns false without being added, so mapSize is unchanged.
     */
    private boolean offerPiece(DataPiece session) {
        synchronized (lock) {
            if (pieces == null) {
                pieces = new ArrayList<DataPiece>();
            }

            int index = 0;
            int cnt = pieces.size();
            DataPiece tmp = null;
            boolean isFullMap = false;
            // 按seqNo有序插入，重复的分片丢弃
            for (int i = cnt - 1; i >= 0; i--) {
                tmp = pieces.get(i);
                if (session.header.seq == tmp.header.seq) {
                    FileLog.logInfo(TAG, "offerMapDataPackage() same seqno");
                    return false;
                } else if (session.header.seq > tmp.header.seq) {
                    index = i + 1;
                    break;
                }
            }

            FileLog.logInfo(TAG, "offerMapDataPackage() seqno = " + session.header.seq
                    + " all num = " + session.header.num);

            pieces.add(index, session);
            mapSize += session.payload.length;
            cnt = pieces.size();
            // Completion compares the held count with the total carried by the piece just added.
            if (cnt == session.header.num) {
                isFullMap = true;
            }

            return isFullMap;
        }
    }

    @Override
    public DataController.DataStatus getStatus() {
        return status;
    }

    @Override
    public Map<Integer, EntityData> getIndexMap() {
        // Keys are entity.size, so entities with equal size collide and the last one iterated
        // wins. Null entries are skipped, and an empty cache gives null rather than an empty map.
        final Map<String, EntityData> entityMap = getEntityMap();
        if (entityMap == null || entityMap.size() == 0) {
            return null;
        }

        final Map<Integer, EntityData> indexMap = new HashMap<Integer, EntityData>();

        for (Map.Entry<String, EntityData> entry : entityMap.entrySet()) {
            EntityData entity = entry.getValue();
            if (entity == null) {
                continue;
            }

            indexMap.put(entity.size, entity);
        }

        return indexMap;
    }

    @Override
    public void setEntityMap(Map<String, EntityData> map) {
        FileLog.logInfo(TAG, "updateContactMap() size = " + (map == null ? "null" : map.size()));
        // Writes straight to storage without touching the cached contactMap, so getEntityMap keeps
        // returning the old cache until isValid reloads it.
        storage.setAddedMap(map);
    }

    @Override
    public void setMetaMap(Map<String, EntityMeta> map) {
        // Like setEntityMap, this leaves the cached groupMap unchanged.
        storage.setUpdatedMap(map);
    }

    @Override
    public String getLastId() {
        // The id is stored in storage with setName and read back here with getId.
        return storage.getId();
    }

    @Override
    public void clear() {
        // Only the in-memory caches are emptied here; the stored maps are left as they are, and
        // the result of isComplete is ignored.
        if (contactMap == null) {
            contactMap = new HashMap<String, EntityData>();
        } else {
            contactMap.clear();
        }

        if (groupMap == null) {
            groupMap = new HashMap<String, EntityMeta>();
        } else {
            groupMap.clear();
        }

        storage.isComplete();
    }

    @Override
    public boolean isValid() {
        // Reloads both caches from storage as a side effect, so either cache may be null
        // afterwards until the next lazy getter reloads it.
        boolean result = true;

        contactMap = storage.getAddedMap();
        if (contactMap == null) {
            result = false;
        }

        groupMap = storage.getUpdatedMap();
        if (groupMap == null) {
            // A missing stored group map makes the state invalid only if contact access is allowed
            // and the device actually has group records; otherwise it is tolerated.
            if (!PermissionCheckLimit.shouldNotCheckAndRunLimit() && PermissionChecker.checkPermission("android.permission.READ_CONTACTS")) {
                List<?> list = SYSContactGroupDao.getInstance(AppContext.context).getRecords();
                if (list != null && list.size() > 0) {
                    result = false;
                }
            }
        }

        return result;
    }

    @Override
    public void setLastId(String id) {
        // Saved under the name field of storage, which getLastId reads back as the id.
        storage.setName(id);
    }
}
