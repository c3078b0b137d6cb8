/*
 * Bridges the device SMS content provider and the backup item model. getSMSEntity reads a provider
 * row into five VCardLine fields (FOLDER, SENDER, SENDNAME, SENDDATE, INFORMATION), and
 * getContentValues turns those fields back into provider columns for add and update. Column
 * indexes are worked out once and shared by every later cursor. A phone-number-to-contact-name
 * cache is also shared, and it is filled lazily. initHashMaps must run before either conversion,
 * because both read the type maps and the cache. Subclasses set smsUri and hasColumnSeen, and they
 * can override the protected hooks to change how addresses, names and rows without an address are
 * handled.
 */
package com.tencent.belnonor.dao.sms;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.SparseArray;

import com.tencent.belnonor.dao.contact.SYSContactDao;
import com.tencent.belnonor.dao.object.SmsEntity;
import com.tencent.belnonor.dao.object.VCardLine;
import com.tencent.belnonor.sdk.adaptive.core.DaoManager;
import contact.vcard.DateUtil;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import app.transfer.BackupItem;
import app.transfer.ContactDao;
import app.sdk.syncengine.TccErrorCode;
import dao.DaoFactory;

/**
 * 短信数据实体接口（系统）
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class SYSSmsDao implements ContactDao {
    private static final String TAG = "SYSSmsDao";

    protected Context context;
    protected ContentResolver contentResolver;
    // 已知的会话
    private final Uri URI_SMS_CONVERSATION = Uri.parse("content://sms/conversations");
    // Base URI for query, add, update, delete, isExisted and query(id). It stays null until a
    // subclass assigns it.
    protected Uri smsUri = null;

    // 手机联系人缓存
    protected HashMap phoneToContactNameMap;
    // 为了查找MAP效率，把分析得到的字段记录
    private int idColumnIndex = -1;
    // Cached column positions. They are filled once by mapColumnIndex from the first cursor that
    // has all eight columns, so every later cursor must use the same column layout.
    private int addressColumnIndex = -1;
    private int bodyColumnIndex = -1;
    private int typeColumnIndex = -1;
    private int protocolColumnIndex = -1;
    private int threadIdColumnIndex = -1;
    private int dateColumnIndex = -1;
    // 联系人列
    private int personColumnIndex = -1;
    // Becomes true only when all eight columns were found. It is never reset, so the indexes from
    // that first cursor stay in use.
    private boolean columnIndexMapped = false;

    // 是否存在seen标记
    protected boolean hasColumnSeen = false;

    // 默认排序方案
    protected static final String DEFAULT_ORDER = "date desc";

    // 各字段
    protected static final String DB_COLUMN_ID = "_id";
    protected static final String DB_COLUMN_PERSON = "person";
    protected static final String DB_COLUMN_READ = "read";
    protected static final String DB_COLUMN_DATE = "date";
    protected static final String DB_COLUMN_THREAD_ID = "thread_id";
    protected static final String DB_COLUMN_ADDRESS = "address";
    protected static final String DB_COLUMN_BODY = "body";
    protected static final String DB_COLUMN_SEEN = "seen";
    protected static final String DB_COLUMN_TYPE = "type";
    protected static final String DB_COLUMN_PROTOCOL = "protocol";
    protected static final String DB_COLUMN_LOCKED = "locked";

    // 各短信类型常量定义
    protected static final int TYPE_RECV_BOX = 1;
    protected static final int TYPE_SENT_BOX = 2;
    protected static final int TYPE_DRAFT = 3;
    protected static final int TYPE_OUTBOX = 4;
    protected static final int TYPE_UNSENT = 5;
    protected static final int TYPE_ERROR_SEND_BOX = 6;

    protected static final String SMS_URI = "content://sms";
    protected static final String SMS_DRAFT_TYPE = "3";

    protected static final String SMS_OUTBOX_TYPE = "4";
    protected static final String SMS_FAILED_TYPE = "5";

    protected static final String MMS_URI = "content://mms";

    protected static final String SMS_INBOX_TYPE = "1";
    protected static final String SMS_SENT_TYPE = "2";

    protected static final String SMS_QUEUED_YTPE = "6";

    protected SYSSmsDao(Context context) {
        contentResolver = context.getContentResolver();
    }

    // 在vCard里头各个字段
    private static final String VCARD_DRAFT_TYPE = "DRAFT";
    private static final String VCARD_INBOX_TYPE = "INBOX";
    private static final String VCARD_OUTBOX_TYPE = "OUTBOX";
    private static final String VCARD_SENT_TYPE = "SENT";

    // 数据库Type与vCard字段对照表
    protected HashMap vcardTypeToDbType;
    // Reverse of vcardTypeToDbType, used when reading rows. Several database types share one vCard
    // name here.
    private SparseArray dbTypeToVcardType;

    private static final String COLUMN_CANONICAL_ADDRESSES_ID = "_id";
    private static final String COLUMN_CANONICAL_ADDRESSES_ADDRESS = "address";
    
    /**
     * 工厂方法，用于获取系统短信数据访问类
     */
    public static ContactDao getIDao(Context context) {
        // Returns the instance held by DaoManager, or creates a SYSSmsDaoV2 and stores it there so
        // later calls get the same object.
        ContactDao idao = DaoManager.getInstance().getSmsDao();
        if (idao == null) {
            idao = new SYSSmsDaoV2(context);
            DaoManager.getInstance().setSmsDao(idao);
        }
        return idao;
    }

    /**
     * 判断是否存在具有一个及以上短信呢
     */
    public boolean isExsitOneSms() {
        // Goes through inbox and sent rows (type 1 or 2) and stops at the first one whose address
        // is not blank. A query exception is printed and the result stays false.
        boolean bret = false;
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(Uri.parse(SMS_URI),
                                               new String[]{COLUMN_CANONICAL_ADDRESSES_ADDRESS},
                                               DB_COLUMN_THREAD_ID + "!=? AND (" + DB_COLUMN_TYPE + "==? OR " + DB_COLUMN_TYPE + "==?)",
                                               new String[]{"null", SMS_INBOX_TYPE, SMS_SENT_TYPE},
                                               DEFAULT_ORDER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                do {
                    String str = cursor.getString(0);
                    if (str != null && str.trim().length() > 0) {
                        bret = true;
                        break;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return bret;
    }

    /**
     * 获取手机短信的id列表
     */
    @Override
    public List getAllEntityId(List ignoreIds, boolean filterLessThanChars) {
        // With no ids given, this returns every message _id. Otherwise it returns the _ids of
        // messages that match the given values, queried in chunks.
        ArrayList allEntityId = new ArrayList();
        if (ignoreIds == null || ignoreIds.size() == 0) {
            allEntityId = (ArrayList) putSmsIdToList(allEntityId, returnGetAllEntityIdCursor(), 0, true);
        } else {
            // Removes null and empty entries from the caller's list in place. It then keeps only
            // the strings made of digits and plus signs, in a new list.
            ignoreIds = filterEmptyElement(ignoreIds);
            ignoreIds = filtrationIllegalityThreadId(ignoreIds);
            List tempIds;
            int total = ignoreIds.size();
            // The values are split into slices of at most 900. For example, 2000 values give the
            // slices 0–900, 900–1800 and 1800–2000. Each slice runs its own query, and its ids are
            // added to the same list.
            int moveSize = 900;
            String selection;
            for (int k = 0; k < ignoreIds.size(); k += moveSize) {
                int m = k + moveSize > total ? total : k + moveSize;
                tempIds = ignoreIds.subList(k, m);
                selection = getSelectionString(tempIds, filterLessThanChars);
                Cursor idCursor = contentResolver.query(Uri.parse(SMS_URI), new String[]
                        {
                                COLUMN_CANONICAL_ADDRESSES_ID},
                                                           selection,
                                                           null, null);
                allEntityId = (ArrayList) putSmsIdToList(allEntityId, idCursor, 0, true);
            }
        }
        return allEntityId;
    }

    /**
     * 获取系统的短信列表
     *
     * @return 短信实体列表
     */
    public List query() {

        // Reads every row under smsUri. It returns null when the provider gives no cursor or the
        // required columns are missing. Rows that getSMSEntity rejects are skipped.
        Cursor cursor = contentResolver.query(smsUri, null, null, null, null);
        if (null == cursor) {
            return null;
        }
        List list = new ArrayList();
        if (cursor.moveToFirst()) {
            // Column mapping needs a cursor that can be read. On an empty cursor nothing is
            // mapped, so null is returned unless an earlier cursor already set columnIndexMapped.
            mapColumnIndex(cursor);
        }
        if (!columnIndexMapped) {
            cursor.close();
            return null;
        }
        while (!cursor.isAfterLast()) {
            BackupItem smsEntity = getSMSEntity(cursor);
            if (smsEntity != null) {
                list.add(smsEntity);
            }
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * 添加系统短信
     *
     * @param backupItem 一条短信
     */
    @Override
    public String add(BackupItem backupItem) {
        // Returns the new row id as a string, or null when the item is null, conversion rejects
        // it, the insert gives no URI, or any exception occurs.
        if (backupItem == null) {
            return null;
        }
        AtomicInteger type = new AtomicInteger();
        try {
            ContentValues values = getContentValues(backupItem, type);

            if (null == values) {
                return null;
            }
            // A non-empty source id is written as _id, so the provider is asked to keep the
            // original row id.
            if (backupItem.getSourceId() != null && !"".equals(backupItem.getSourceId())) {
                values.put("_id", backupItem.getSourceId());
            }

            Uri u = contentResolver.insert(smsUri, values);
            if (null == u) {
                return null;
            }
            return Long.valueOf(ContentUris.parseId(u)).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 根据id更新系统短信
     *
     * @param backupItem 一条短信
     * @return 1 成功，0 未更新，2 出错
     */
    public int update(BackupItem backupItem) {
        // Unchanged items return 0 before any provider access. Exceptions are printed and give 2.
        if (backupItem == null || (!backupItem.isChanged())) {
            return 0;
        }
        try {
            // The row is addressed by appending the source id to smsUri, so no selection is needed
            // in the provider update below.
            Uri uri = Uri.withAppendedPath(smsUri, backupItem.getSourceId());
            AtomicInteger type = new AtomicInteger();

            ContentValues values = getContentValues(backupItem, type);
            if (null == values) {
                return 0;
            }

            if (type.get() == TYPE_DRAFT) {
                delete(backupItem.getSourceId());
                return add(backupItem) != null ? 1 : 2;
            } else {
                int result = contentResolver.update(uri, values, null, null);
                return result > 0 ? 1 : 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 2;
        }
    }

    /**
     * 将短信实体转换为数据库字段
     *
     * @param backupItem 一条短信
     * @param type       输出短信在数据库中的类型
     */
    protected ContentValues getContentValues(BackupItem backupItem, AtomicInteger type) {
        // Returns null for an unchanged item, for an unknown folder, for a folder of 3 to 6, or
        // for a missing FOLDER line. Only INBOX and SENT produce values. The type found is also
        // written to the type holder.
        if (backupItem == null || !backupItem.isChanged()) {
            return null;
        }
        ContentValues values = new ContentValues();
        // read and seen start as "1". A READ line replaces read with its own value and sets seen
        // to "0". seen is written only on API level 8 or above, and only when hasColumnSeen is
        // set.
        values.put(DB_COLUMN_READ, "1");
        if (Build.VERSION.SDK_INT >= 8 && hasColumnSeen) {
            values.put(DB_COLUMN_SEEN, "1");
        }
        Integer dbType = null;
        boolean hasAddress = false;
        // Reads one line per pass through getContact() and calls isEmpty() after each line. The
        // loop ends only when isDeleted() turns true, so these calls must change that state. A
        // null line does not stop the loop.
        while (!backupItem.isDeleted()) {
            VCardLine line = backupItem.getContact();
            if (line == null) {
                backupItem.isEmpty();
                continue;
            }
            String value = line.getPart(2);
            if (value != null && value.length() != 0) {
                if (line.getPart(0).equals("FOLDER")) {
                    // OUTBOX maps to 6, so it is rejected by the check just below together with
                    // draft. A folder value missing from the map rejects the whole item.
                    dbType = (Integer) vcardTypeToDbType.get(value);
                    if (dbType == null) {
                        return null;
                    }
                    // 发件箱、发送失败和草稿的短信不导入
                    if (TYPE_ERROR_SEND_BOX == dbType.intValue() || TYPE_UNSENT == dbType.intValue()
                            || TYPE_OUTBOX == dbType.intValue() || TYPE_DRAFT == dbType.intValue()) {
                        return null;
                    }
                    if (type != null) {
                        type.set(dbType);
                    }
                    values.put(DB_COLUMN_TYPE, dbType.toString());
                } else if (line.getPart(0).equals("SENDER")) {
                    if (value != null && !"".equals(value)) {
                        values.put(DB_COLUMN_ADDRESS, value);
                        hasAddress = true;
                    } else {
                        values.put(DB_COLUMN_ADDRESS, (String) null);
                    }
                } else if (line.getPart(0).equals("SENDDATE")) {
                    // Stored as the decimal string of the long returned by DateUtil.parseTimestamp.
                    values.put(DB_COLUMN_DATE, Long.valueOf(DateUtil.parseTimestamp(value)).toString());
                } else if (line.getPart(0).equals("INFORMATION")) {
                    values.put(DB_COLUMN_BODY, value);
                } else if (line.getPart(0).equals("READ")) {
                    values.put(DB_COLUMN_READ, value);
                    if (Build.VERSION.SDK_INT >= 8 && hasColumnSeen) {
                        values.put(DB_COLUMN_SEEN, "0");
                    }
                }
            }
            backupItem.isEmpty();
        }
        // Without a non-empty SENDER the result comes from getContentValuesDefault. That hook
        // returns null here, so such items are only imported when a subclass overrides it.
        if (!hasAddress) {
            return getContentValuesDefault(values);
        }
        if (dbType == null) {
            return null;
        }
        return values;
    }

    // Hook for items that have no address. It gets the values built so far, and returning null
    // rejects the item.
    protected ContentValues getContentValuesDefault(ContentValues values) {
        return null;
    }

    /**
     * 根据id删除系统短信
     *
     * @param id 短信id
     * @return 1 成功，0 未删除，2 出错
     */
    public int delete(String id) {
        // Uses the same 1/0/2 convention as update. Any Throwable, not only an Exception, is
        // caught and gives 2.
        if (id == null) {
            return 0;
        }

        try {
            // The id is passed as a bound argument, so it is matched against the _id column as
            // given.
            int count = contentResolver.delete(smsUri, DB_COLUMN_ID + "=?", new String[]{id});
            return count > 0 ? 1 : 0;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 2;
    }

    // Batch deletion is not done here. It always reports 0, the not-deleted code.
    @Override
    public int delete(String[] ids) {
        return 0;
    }

    // Always reports 2, the error code in the 1/0/2 convention.
    public int deleteAll() {
        return 2;
    }

    /**
     * 判断id是否存在
     */
    public boolean isExisted(String id) {
        if (id == null) {
            return false;
        }

        // Queries only the _id column of the single row URI. The result is true exactly when that
        // cursor has a first row.
        Uri uri = Uri.withAppendedPath(smsUri, id);
        Cursor cursor = contentResolver.query(uri, new String[]{COLUMN_CANONICAL_ADDRESSES_ID}, null, null, null);
        if (cursor == null) {
            return false;
        }

        boolean result = cursor.moveToFirst();
        cursor.close();
        return result;
    }

    /**
     * 根据id查询系统短信
     */
    public BackupItem query(String id) {
        if (null == id) {
            return null;
        }

        // All columns are requested, so getSMSEntity can map any columns not mapped yet.
        Uri uri = Uri.withAppendedPath(smsUri, id);
        Cursor cursor = contentResolver.query(uri,
                null,
                null,
                null,
                null);
        if (cursor != null) {
            // The result of moveToFirst is not checked. When no row exists, the column reads
            // inside getSMSEntity throw, and its catch returns null.
            cursor.moveToFirst();
        }
        BackupItem res = getSMSEntity(cursor);
        if (cursor != null) {
            cursor.close();
        }

        return res;
    }

    /**
     * 获取所有可能变化的短信的id列表
     *
     * @param id 最新的短信的id
     * @return 所有id数目大于给定ID的短信的id列表。
     */
    public List queryLargerThanEntityIds(String id, boolean decentFilter) {
        List ids = new ArrayList();
        String selection = "_id>?";
        String[] selectionArgs = {id};

        // Only inbox rows are read, in ascending _id order. The id passed in is a bound argument.
        Cursor idCursor = contentResolver.query(Uri.parse("content://sms/inbox"), new String[]{"_id"}, selection, selectionArgs, "_id asc");
        if (idCursor != null) {
            // 读出所有ID
            if (idCursor.moveToFirst()) {
                // isAfterLast is checked before each read, so an empty step ends the loop. When
                // decentFilter is set, reading stops once 20000 ids are collected. Otherwise every
                // remaining row is read.
                do {
                    if (idCursor.isAfterLast()) {
                        break;
                    }
                    ids.add(idCursor.getString(0));
                    idCursor.moveToNext();

                } while (!decentFilter || ids.size() < 20000);
            }

            idCursor.close();
        }
        return ids;
    }

    /**
     * 更新短信数据
     *
     * @param vcStrings  待批量更新的短信列表
     * @param resultCode 批量更新短信的结果
     */
    @Override
    public boolean update(List vcStrings, int[] resultCode) {
        // resultCode must have at least as many slots as vcStrings. A null item gets the
        // invalid-data code, and the others get update's 1/0/2 mapped by DateUtil.toErrorCode. The
        // method always returns true.
        for (int i = 0; i < vcStrings.size(); i++) {
            BackupItem backupItem = (BackupItem) vcStrings.get(i);
            if (backupItem == null) {
                resultCode[i] = TccErrorCode.TCC_ERR_DATA_INVALID.toInt();
            } else {
                resultCode[i] = DateUtil.toErrorCode(update(backupItem));
            }
        }
        return true;
    }

    /**
     * 检验给定ID的短信在手机上是否存在,并移除存在的ID
     */
    public List checkCachedIdsForUpdate(List ids) {
        if (ids != null && ids.size() > 0) {
            int size = ids.size();
            String selection;
            // Treats the list as sorted ascending and queries only the range between its first and
            // last values. For example, ["5","9","12"] gives "_id>=5 AND _id<=12". The values are
            // put into the SQL text directly, and matches are removed by String equality.
            if (size >= 2) {
                selection = String.format("_id>=%s AND _id<=%s", ids.get(0), ids.get(size - 1));
            } else {
                selection = String.format("_id=%s", ids.get(0));
            }
            Cursor idCursor = contentResolver.query(Uri.parse(SMS_URI + "/inbox"), new String[]
                    {
                            DB_COLUMN_ID},
                                                       selection,
                                                       null,
                                                       "_id asc");
            if (idCursor != null) {
                // Each id found is removed, leaving only the ids missing from the inbox. The
                // caller's list is changed in place.
                if (idCursor.moveToFirst()) {
                    do {
                        String strId = idCursor.getString(0);
                        ids.remove(strId);
                        idCursor.moveToNext();
                    } while (!idCursor.isAfterLast());
                }
                idCursor.close();
            }

        }
        return ids;
    }

    /**
     * 返回给定时间段内的短信的ID列表
     *
     * @param startTime 检索的起始时间
     * @param endTime   检索的结束时间
     */
    public List getEntityIdBetweenTime(long startTime, long endTime) {
        List smsIds = new ArrayList();

        // Collects the _id of each row in the time window. The early return for an empty cursor
        // closes it just as the normal path does.
        Cursor cursor = querySmsIdBetweenTime(startTime, endTime);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    smsIds.add(cursor.getString(0));
                } while (cursor.moveToNext());
            } else {
                cursor.close();
                return smsIds;
            }
            cursor.close();
        }
        return smsIds;
    }

    /**
     * 返回给定时间段内的短信的数量
     *
     * @param startTime 检索的起始时间
     * @param endTime   检索的结束时间
     */
    public int getSmsNumBetweenTime(long startTime, long endTime) {
        int countId = 0;
        // Uses the cursor's row count, so no rows are read. A null cursor gives 0.
        Cursor cursor = querySmsIdBetweenTime(startTime, endTime);
        if (cursor != null) {
            countId = cursor.getCount();
            cursor.close();
        }
        return countId;
    }

    /**
     * 返回满足给定Time的短信的ID Cursor
     */
    private Cursor querySmsIdBetweenTime(long startTime, long endTime) {
        // Both bounds are exclusive. A startTime of 0 becomes -1, so rows dated 0 are included.
        // For example, (0, 1000) gives "date >-1 and date < 1000".
        String selection = "date" + " >" + (startTime == 0 ? -1 : startTime) + " and " + "date" + " < " + endTime;
        return contentResolver.query(Uri.parse(SMS_URI), new String[]{"_id"}, selection, null, null);
    }

    /**
     * 获取canonical_addresses表中id到号码的映射
     */
    public HashMap getIdToNumFromCanonicalTable() {
        // Maps Integer row ids to numbers with spaces removed. Rows are skipped when they have no
        // id column or an empty number. Exceptions are printed, the cursor is always closed, and
        // the entries read so far are returned.
        HashMap map = new HashMap();
        Cursor result = getCoolpadPhoneNumsSms();
        if (result == null) {
            return map;
        }
        try {
            int columnIndexId;
            int columnIndexNumber;
            int sourceId;
            String number = null;
            if (result.moveToFirst()) {
                do {
                    columnIndexId = getCoolpadPhoneNumsIndex(result);
                    columnIndexNumber = result.getColumnIndex(COLUMN_CANONICAL_ADDRESSES_ADDRESS);
                    // The column indexes are looked up again on every row. When there is no id
                    // column, sourceId is -1, but such rows are never stored.
                    sourceId = -1 != columnIndexId ? result.getInt(columnIndexId) : -1;
                    if (-1 != columnIndexNumber) {
                        number = result.getString(columnIndexNumber);
                        if (number != null) {
                            number = number.replaceAll(" ", "");
                        }
                    }
                    if (-1 != columnIndexId && null != number && number.length() > 0) {
                        map.put(sourceId, number);
                    }
                } while (result.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != result) {
                result.close();
            }
        }

        return map;
    }

    // The projection text relies on the provider placing it into its SELECT statement, so that all
    // columns of canonical_addresses are read. The trailing "--" comments out the rest of the
    // generated SQL.
    protected Cursor getCoolpadPhoneNumsSms() {
        Uri uri = Uri.parse("content://sms");
        String sql = "* from canonical_addresses --";
        return contentResolver.query(uri, new String[]{sql}, null, null, null);
    }

    // Hook that picks the id column of the canonical address cursor. By default it is _id.
    protected int getCoolpadPhoneNumsIndex(Cursor cursor) {
        return cursor.getColumnIndex(COLUMN_CANONICAL_ADDRESSES_ID);
    }

    /**
     * 更新所有会话的时间
     */
    public void updateAllThreadTime() {
        try {
            // Issues a delete on the conversations URI with id -1, limited to rows whose type is
            // 3. Any Throwable is printed and swallowed.
            Uri uri = ContentUris.withAppendedId(URI_SMS_CONVERSATION, -1);
            contentResolver.delete(uri, DB_COLUMN_TYPE + "=" + TYPE_DRAFT, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化类型和联系人Map
     */
    protected void initHashMaps() {
        // Must run before query, getSMSEntity or getContentValues, because those read both type
        // maps and the contact-name cache without null checks.
        dbTypeToVcardType = new SparseArray();
        vcardTypeToDbType = new HashMap();
        // dbtype与vcard类型对照
        dbTypeToVcardType.put(TYPE_RECV_BOX, VCARD_INBOX_TYPE);
        dbTypeToVcardType.put(TYPE_SENT_BOX, VCARD_SENT_TYPE);
        dbTypeToVcardType.put(TYPE_DRAFT, VCARD_DRAFT_TYPE);
        dbTypeToVcardType.put(TYPE_ERROR_SEND_BOX, VCARD_OUTBOX_TYPE);
        dbTypeToVcardType.put(TYPE_UNSENT, VCARD_OUTBOX_TYPE);
        dbTypeToVcardType.put(TYPE_OUTBOX, VCARD_OUTBOX_TYPE);

        vcardTypeToDbType.put(VCARD_INBOX_TYPE, TYPE_RECV_BOX);
        vcardTypeToDbType.put(VCARD_SENT_TYPE, TYPE_SENT_BOX);
        vcardTypeToDbType.put(VCARD_DRAFT_TYPE, TYPE_DRAFT);
        // 发送队列的短信不能导入
        vcardTypeToDbType.put(VCARD_OUTBOX_TYPE, TYPE_ERROR_SEND_BOX);
        phoneToContactNameMap = new HashMap();
    }

    // Empties the number-to-name cache, so the next conversions look names up again. Nothing
    // happens if initHashMaps has not run.
    public void clearPhoneNumberToNameCache() {
        if (phoneToContactNameMap != null) {
            phoneToContactNameMap.clear();
        }
    }

    /**
     * 获取字段Index
     */
    protected void mapColumnIndex(Cursor cursor) {
        // Does nothing after the first success. A failed attempt leaves the flag false, so the
        // next cursor is tried again.
        if (!columnIndexMapped) {
            idColumnIndex = cursor.getColumnIndex(DB_COLUMN_ID);
            addressColumnIndex = cursor.getColumnIndex(DB_COLUMN_ADDRESS);
            bodyColumnIndex = cursor.getColumnIndex(DB_COLUMN_BODY);
            typeColumnIndex = cursor.getColumnIndex(DB_COLUMN_TYPE);
            protocolColumnIndex = cursor.getColumnIndex(DB_COLUMN_PROTOCOL);
            threadIdColumnIndex = cursor.getColumnIndex(DB_COLUMN_THREAD_ID);
            dateColumnIndex = cursor.getColumnIndex(DB_COLUMN_DATE);
            personColumnIndex = cursor.getColumnIndex(DB_COLUMN_PERSON);

            //-1表示不存在
            if (idColumnIndex >= 0 && addressColumnIndex >= 0 && bodyColumnIndex >= 0 && typeColumnIndex >= 0 && protocolColumnIndex >= 0 && threadIdColumnIndex >= 0 && dateColumnIndex >= 0 && personColumnIndex >= 0) {
                // -1 from getColumnIndex means the column is absent. All eight columns must exist,
                // even person and protocol, which getSMSEntity never reads.
                columnIndexMapped = true;
            }
        }
    }

    /**
     * 从Cursor创建短信实体
     *
     * @return SMS实体
     */
    protected BackupItem getSMSEntity(Cursor cursor) {
        if (cursor == null) {
            return null;
        }

        // The cursor must already be on a row. Any Throwable during conversion is printed and
        // gives null.
        mapColumnIndex(cursor);
        if (!columnIndexMapped) {
            return null;
        }

        try {
            VCardLine folderLine = new VCardLine();
            VCardLine senderLine = new VCardLine();
            VCardLine nameLine = new VCardLine();
            VCardLine dateLine = new VCardLine();
            VCardLine infoLine = new VCardLine();

            // Each VCardLine keeps its field name in part 0 and its value in part 2. This is the
            // same layout getContentValues reads back.
            String id = cursor.getString(idColumnIndex);
            if (id == null) {
                return null;
            }
            // FOLDER
            folderLine.appendPart(0, "FOLDER");
            int type = cursor.getInt(typeColumnIndex);
            // A type missing from dbTypeToVcardType rejects the row. Types 3 to 6 are mapped, but
            // they are rejected a few steps later.
            String vFolderType = (String) dbTypeToVcardType.get(type);
            if (vFolderType == null) {
                return null;
            }
            folderLine.appendPart(2, vFolderType);


            // SENDER
            senderLine.appendPart(0, "SENDER");
            String phoneNumber = cursor.getString(addressColumnIndex);
            
            String phoneNumber2 = null;
            
            if (phoneNumber != null) {
                // Spaces and hyphens are removed. For example, "138 0013-8000" becomes
                // "13800138000". This cleaned number is what is stored and what the name cache is
                // keyed by.
                phoneNumber2 = phoneNumber.replaceAll(" |-", "");
            }
            
            List numbers = new ArrayList();

            // Rows with a delivery status are dropped. The default hook never reports one.
            if (hasDeliveryStatus(cursor)) {
                return null;
            }

            // 不保存发件箱、发送失败和草稿的SMS
            if (TYPE_ERROR_SEND_BOX == type || TYPE_UNSENT == type || TYPE_OUTBOX == type || TYPE_DRAFT == type) {
                return null;
            }

            // 电话号码来源判断，本身、具体字段
            if (Build.VERSION.SDK_INT < 5 && "".equals(phoneNumber2)) {
                phoneNumber2 = null;
            }
            phoneNumber2 = getSMSEntityDefault_Str(phoneNumber2, type == TYPE_DRAFT);

            senderLine.appendPart(2, phoneNumber2);

            nameLine.appendPart(0, "SENDNAME");
            // On a cache miss, the name comes from the contact dao returned by
            // DaoFactory.createDao(1). If no name is found, the number itself is used. The result
            // is cached even when the key is null.
            String contactName = (String) phoneToContactNameMap.get(phoneNumber2);
            if (contactName == null) {
                // The cast needs createDao(1) to return a SYSContactDao. Otherwise the cast
                // throws, and the catch below returns null.
                SYSContactDao contactDao = (SYSContactDao) DaoFactory.createDao(1);
                String contactName2 = getSmsEntityDefault_Draft(contactDao, numbers, phoneNumber2, type == TYPE_DRAFT);
                contactName = getContactName_default(phoneNumber2, null == contactName2 || "".equals(contactName2) ? phoneNumber2 : contactName2, type == TYPE_DRAFT);
                phoneToContactNameMap.put(phoneNumber2, contactName);
            }
            nameLine.appendPart(2, contactName);

            // SENDDATE
            dateLine.appendPart(0, "SENDDATE");
            long date = cursor.getLong(dateColumnIndex);
            // The stored long is formatted by DateUtil.formatTimestamp. getContentValues parses it
            // back with DateUtil.parseTimestamp.
            dateLine.appendPart(2, DateUtil.formatTimestamp(date));

            // INFORMATION
            infoLine.appendPart(0, "INFORMATION");
            infoLine.appendPart(2,
                                           cursor.getString(bodyColumnIndex));

            SmsEntity e = new SmsEntity();
            e.setSourceId(id);
            e.setContact(folderLine);
            e.setContact(senderLine);
            e.setContact(nameLine);
            e.setContact(dateLine);
            e.setContact(infoLine);
            return e;
        } catch (Throwable e) {
            e.printStackTrace();
        }


        return null;
    }

    /**
     * 根据号码查找联系人名称
     */
    protected String getSmsEntityDefault_Draft(SYSContactDao contactDao,
                                               List numbers,
                                               String currPhoneNum, boolean isDraft) {
        // Default lookup returns the first contact name found for the number. The numbers list and
        // the draft flag are not used here.
        return contactDao.lookupFirstContactNameByPhone(currPhoneNum);
    }

    // Sets the address column on a provider operation builder. Subclasses can override it to write
    // other values.
    protected void getBuilderValuesDefault(ContentProviderOperation.Builder builder, String phoneNumber2) {
        builder.withValue(DB_COLUMN_ADDRESS, phoneNumber2);
    }

    // Hook that can change the cleaned sender number before it is stored and used as the cache
    // key. By default it returns the number as given.
    protected String getSMSEntityDefault_Str(String phoneNumber2, boolean isDraft) {
        return phoneNumber2;
    }

    // Hook that picks the final display name. It receives the looked-up name, or the number when
    // no name was found.
    protected String getContactName_default(String phoneNumber2, String contactName2, boolean isDraft) {
        return contactName2;
    }

    protected String getSelectionString(List tempIds, boolean decentFilter) {
        // The capacity only sizes the builder at the start. StringBuilder grows if the text is
        // longer. "thread_id IN(" accounts for the 13.
        int i = tempIds.size();
        int capacity;

        if (decentFilter) {
            // "PHONE_NUMBERS_EQUAL(?,address) OR ..."
            capacity = i * 49;
        } else {
            // "thread_id IN(?,?)"
            capacity = 13 + i * 16;
        }

        // Both forms add the values from the last one to the first.
        StringBuilder builder = new StringBuilder(capacity);
        if (decentFilter) {
            // Builds from the last element down to the first, and every element is
            // quoted. For example, ["1","2"] gives "PHONE_NUMBERS_EQUAL('2',address) OR
            // PHONE_NUMBERS_EQUAL('1',address)". This form needs at least one id.
            i--;
            // This form reads tempIds.get(0) after the loop, so an empty list throws.
            // getAllEntityId never passes one, because its loop does not run when there are no
            // values.
            while (i > 0) {
                builder.append("PHONE_NUMBERS_EQUAL('");
                builder.append((String) tempIds.get(i));
                builder.append("',address) OR ");
                i--;
            }
            builder.append("PHONE_NUMBERS_EQUAL('");
            builder.append((String) tempIds.get(i));
            builder.append("',address)");

        } else {
            // The values go in unquoted. For example, ["7","8","9"] gives "thread_id IN(9,8,7)",
            // and an empty list gives "thread_id IN()".
            builder.append("thread_id IN(");
            for (int m = i - 1; m >= 0; m--) {
                if (m != i - 1) {
                    builder.append(',');
                }
                String strId = (String) tempIds.get(m);
                builder.append(strId);
            }
            builder.append(')');
        }

        return builder.toString();
    }

    /**
     * 过滤ListIds中为null或空字符串的选项
     */
    private List filterEmptyElement(List tempIds) {

        if (tempIds == null || tempIds.size() == 0) {
            return tempIds;
        }
        // Removes from the end toward the start, so removals do not shift entries not yet visited.
        // The caller's list is changed and returned.
        for (int k = tempIds.size() - 1; k >= 0; k--) {
            String value = (String) tempIds.get(k);
            if (value == null || value.length() == 0) {
                tempIds.remove(k);
            }
        }
        return tempIds;
    }

    // Returns a cursor over every _id, or null if the query throws. The caller must close it.
    protected Cursor returnGetAllEntityIdCursor() {
        Uri uri = Uri.parse(SMS_URI);
        Cursor idCursor = null;
        try {
            idCursor = contentResolver.query(uri, new String[]{DB_COLUMN_ID}, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return idCursor;
    }

    // Subclass-defined batch query. Its argument and result types are raw Lists.
    public abstract List queryBatch(List batchArgs);

    // Filtered lookup is not done here and always returns null.
    public BackupItem query(String args, BackupItem.FilterType type) {
        return null;
    }

    // Always returns null in this class.
    @Override
    public String queryNameById(String id) {
        return null;
    }

    // Subclass-defined map. It is raw, so its key and value types are set by each subclass.
    public abstract Map getAllTime();

    public Cursor getPduSmsCursor() {

        Uri mmsSmsUri = Uri.parse(MMS_URI);

        // Gets thread_id for MMS rows whose msg_box is not "3". A query exception gives null.
        Cursor cursor = queryCursor(mmsSmsUri,
                new String[]{"thread_id"},
                "msg_box" + "!=?",
                new String[]{SMS_DRAFT_TYPE},
                null);

        return cursor;
    }

    /**
     * 是否有发送状态
     */
    protected boolean hasDeliveryStatus(Cursor cursor) {
        return false;
    }

    public Cursor getThreadCursor() {
        Cursor cursor = null;
        Uri uri = null;
        uri = DaoManager.getInstance().getUtilsDao().getConversionUri();
        try {
            // One device model, matched by the exact string from PlatformInfo.getModel(), reads
            // the threads table through the projection instead of the conversation URI.
            if (PlatformInfo.getModel().equals("RNA-AN00")) {
                // 该机型直接查询threads表
                cursor = contentResolver.query(Uri.parse(SMS_URI), new String[]{"* from threads--"}, null, null, DEFAULT_ORDER);
            } else {
                cursor = contentResolver.query(uri, null, null, null, DEFAULT_ORDER);
            }
        } catch (Exception e) {
            // Fallback when the first query throws. This second query is not guarded, so an
            // exception here reaches the caller.
            cursor = contentResolver.query(Uri.parse(SMS_URI), new String[]{"* from threads--"}, null, null, DEFAULT_ORDER);
        }
        return cursor;
    }

    /**
     * 查询基本话方法
     *
     * @param uri           smsUri
     * @param projection    字段名
     * @param selection     条件
     * @param selectionArgs 条件参数
     * @param sortOrder     排序
     * @return Cursor
     */
    private Cursor queryCursor(Uri uri,
                               String[] projection,
                               String selection,
                               String[] selectionArgs,
                               String sortOrder) {
        // Shared query wrapper. Exceptions are printed and give null, so every caller must check
        // for null.
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;

    }

    /**
     * 根据字符串筛选合法的threadId
     */
    private List filtrationIllegalityThreadId(List tempIds) {
        List<String> ids = new ArrayList<String>();
        String id;
        // The character class holds digits and '+', so "+8613800" passes while "12-3" and "" fail.
        // Entries must not be null, which filterEmptyElement ensures first.
        Pattern pattern = Pattern.compile("[\\d+]+");

        for (int k = 0; k < tempIds.size(); k++) {
            id = (String) tempIds.get(k);
            if (pattern.matcher(id).matches()) {
                ids.add(id);
            }
        }
        return ids;
    }

    /**
     * 通过Cursor将短信的Id转化为List
     */
    private List putSmsIdToList(List ids, Cursor cursor,
                                int columnIndex, boolean closeCursor) {
        // Appends to the given list and returns that same list. With closeCursor set, the cursor
        // is closed even when it is empty, and an error while closing is printed.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    ids.add(cursor.getString(columnIndex));
                    cursor.moveToNext();
                }
            }
            if (closeCursor) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ids;
    }

    /**
     * 获取未发送成功的短信
     */
    public Cursor getFailedOrQueuedSmsCursor() {
        // Gets thread_id for outbox, failed and queued rows (types 4, 5 and 6), newest first. A
        // query exception gives null.
        Uri uri = Uri.parse("content://sms");
        String selection = "type=?" + " OR " + "type=?" + " OR " + "type=?";
        Cursor cursor = queryCursor(uri, new String[]{"thread_id"}, selection, new
                String[]{SMS_OUTBOX_TYPE, SMS_FAILED_TYPE, SMS_QUEUED_YTPE}, DEFAULT_ORDER);

        return cursor;
    }
}
