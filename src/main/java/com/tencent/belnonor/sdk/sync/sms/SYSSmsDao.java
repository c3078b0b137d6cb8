/*
 * Reads and writes SMS rows through the platform content provider and turns each row into a sync
 * item, and turns sync items back into rows. Subclasses set baseUri and call initFolderMaps before
 * use; buildEntity and buildValues both depend on the folder maps and the cached column indices.
 * On reads, only inbox and sent messages become sync items, and sender names are resolved through
 * the contact DAO and cached per address. Helper queries return id lists or cursors for date
 * ranges, threads, canonical addresses and inbox ranges, and several of them splice raw SQL into
 * the projection or selection.
 */
package com.tencent.belnonor.sdk.sync.sms;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.IDao;
import com.tencent.qqpim.sdk.adaptive.core.AdaptiveCore;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.belnonor.sdk.contract.SyncItem;
import com.tencent.qqpim.sdk.dao.DaoFactory;
import com.tencent.qqpim.sdk.model.VcardProperty;
import com.tencent.qqpim.sdk.sync.model.CrcChecksum;
import com.tencent.qqpim.sdk.stat.ErrorLogDelegate;
import com.tencent.belnonor.sdk.sync.contact.SYSContactDao;
import com.tencent.qqpim.sdk.util.DaoTools;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.sdk.syncengine.TccErrorCode;
import contact.vcard.DateUtil;

/**
 * 短信操作类，提供对短信的基本数据存取功能
 */
public abstract class SYSSmsDao implements IDao {

    /**
     * Used only by deleteDrafts, which appends the id -1 to it and filters by type.
     */
    private final Uri conversationsUri = Uri
            .parse("content://sms/conversations");
    /**
     * Starts as null; a subclass must set it before add, delete, isExisted, query or update,
     * because each of these builds its URI from it.
     */
    protected Uri baseUri = null;

    protected ContentResolver resolver;

    protected Context context;

    /**
     * Maps the provider's numeric type to a folder name; it is filled by initFolderMaps and read
     * by buildEntity.
     */
    private SparseArray<String> folderNames;

    /**
     * Reverse map used by buildValues. Types 4, 5 and 6 all collapse to 6, so the name is the only
     * thing that survives a round trip.
     */
    protected HashMap<String, Integer> folderNameToType;

    /**
     * Each index stays -1 until cacheColumnIndices finds every column. After that the same indices
     * are reused for every later cursor, so all cursors passed in must share the same column
     * layout.
     */
    private int idColumn = -1;
    private int addressColumn = -1;
    private int bodyColumn = -1;
    private int typeColumn = -1;
    private int protocolColumn = -1;
    private int threadIdColumn = -1;
    private int dateColumn = -1;
    private int personColumn = -1;
    private boolean columnsCached = false;

    /**
     * 用于收件箱中的短信查找发件人名字的缓存
     */
    protected HashMap<String, String> senderNameCache;

    /**
     * 是否对短信标记为已查看
     */
    protected boolean markSeen = false;

    /**
     * 短信操作类构造参数
     *
     * @param context Context
     */
    protected SYSSmsDao(Context context) {
        this.resolver = context.getContentResolver();
    }

    /**
     * Must run before buildEntity or buildValues, since both dereference these maps and the sender
     * cache. Example: type 5 reads as OUTBOX, and OUTBOX maps back to 6.
     */
    protected void initFolderMaps() {
        this.folderNames = new SparseArray<String>();
        this.folderNameToType = new HashMap<String, Integer>();

        // 短信类型：1收件箱，2已发送，3草稿，4/5/6均归入发件箱
        folderNames.put(1, "INBOX");
        folderNames.put(2, "SENT");
        folderNames.put(3, "DRAFT");
        folderNames.put(6, "OUTBOX");
        folderNames.put(5, "OUTBOX");
        folderNames.put(4, "OUTBOX");

        folderNameToType.put("INBOX", 1);
        folderNameToType.put("SENT", 2);
        folderNameToType.put("DRAFT", 3);
        folderNameToType.put("OUTBOX", 6);

        senderNameCache = new HashMap<String, String>();
    }

    /**
     * Looks up the columns again on each call until all eight are present. Only then is
     * columnsCached set, so a cursor missing any column, such as a narrow projection, leaves the
     * flag false.
     */
    protected void cacheColumnIndices(Cursor c) {
        if (columnsCached == false) {
            idColumn = c.getColumnIndex("_id");
            addressColumn = c.getColumnIndex("address");
            bodyColumn = c.getColumnIndex("body");
            typeColumn = c.getColumnIndex("type");
            protocolColumn = c.getColumnIndex("protocol");
            threadIdColumn = c.getColumnIndex("thread_id");
            dateColumn = c.getColumnIndex("date");
            personColumn = c.getColumnIndex("person");
            if (idColumn >= 0 && addressColumn >= 0 && bodyColumn >= 0
                    && typeColumn >= 0 && protocolColumn >= 0 && threadIdColumn >= 0
                    && dateColumn >= 0 && personColumn >= 0) {
                columnsCached = true;
            }
        }
    }

    /**
     * Converts the row under the cursor's current position; the caller must have moved the cursor
     * there. It returns null for a null cursor, uncached columns, a null id, an unknown type, a
     * row rejected by shouldDropEntity, types 3 to 6, or any Throwable. Otherwise it returns a
     * CrcChecksum keyed by the row id, with five properties. Each property holds its tag in
     * segment 0 and its value in segment 2.
     */
    protected SyncItem buildEntity(Cursor c) {
        if (null == c) {
            return null;
        }

        cacheColumnIndices(c);
        if (columnsCached == false) {
            return null;
        }

        try {
            VcardProperty folder = new VcardProperty();
            VcardProperty sender = new VcardProperty();
            VcardProperty sendname = new VcardProperty();
            VcardProperty senddate = new VcardProperty();
            VcardProperty info = new VcardProperty();

            String key = c.getString(idColumn);
            if (key == null) {
                return null;
            }
            // Segment 0 holds the property tag and segment 2 its value; buildValues reads the same
            // two segments back.
            folder.appendSegment(0, "FOLDER");
            int type = c.getInt(typeColumn);
            // Types missing from folderNames, for example 0, make the row unreadable rather than
            // raising an error.
            String folderName = folderNames.get(type);
            if (folderName == null) {
                return null;
            }
            folder.appendSegment(2, folderName);
            sender.appendSegment(0, "SENDER");
            String senderAddr = c.getString(addressColumn);
            if(senderAddr != null) {
                // Removes spaces and hyphens so that differently formatted numbers share one cache
                // key. Example: "138-0000 1111" becomes "13800001111".
                senderAddr = senderAddr.replaceAll(" |-", "");
            }
            String senderNameFromContact = null;

            List<String> allAddresses = new ArrayList<String>();
            if (shouldDropEntity(c)) {
                return null;
            }
            // Drafts and all outbox variants are filtered out here, so only types 1 and 2 reach
            // the default branch.
            switch (type) {
                case 3 :
                case 4 :
                case 5 :
                case 6 :
                    Logger.d("SYSSmsDao", "getSMSEntity(), type = " + type
                        + " drop");
                    return null;
                default :
                    // On older platform versions an empty address is treated as absent; it then
                    // becomes a null cache key, which HashMap accepts.
                    if (PlatformInfo.isOldSdkVersion()) {
                        if ("".equals(senderAddr)) {
                            senderAddr = null;
                        }
                    }

                    senderAddr = formatAddress(senderAddr,
                            (type == 3));

                    sender.appendSegment(2, senderAddr);
                    sendname.appendSegment(0, "SENDNAME");
                    String senderDisplayName = senderNameFromContact;

                    // Resolution order is the cache first, then the contact DAO, then the address
                    // itself. The final value is cached per address, so each distinct sender costs
                    // one contact lookup until clearSenderCache runs.
                    if (senderDisplayName == null
                            || senderDisplayName.length() == 0) {
                        //判断缓存中是否已存在该号码
                        senderDisplayName = senderNameCache.get(senderAddr);
                        if (senderDisplayName == null) {
                            // 查找联系人
                            SYSContactDao dao = (SYSContactDao) DaoFactory
                                    .getDaoByType(1, context);
                            senderDisplayName = lookupContactName(dao,
                                    allAddresses, senderAddr, (type == 3));
                            if (senderDisplayName == null || "".equals(senderDisplayName)) {
                                senderDisplayName = senderAddr;
                            }

                            // Subclass hook runs after the fallback, so it also sees the raw
                            // address when no contact matched.
                            senderDisplayName = formatDisplayName(senderAddr, senderDisplayName, (type == 3));

                            senderNameCache.put(senderAddr, senderDisplayName);
                        }
                    }

                    sendname.appendSegment(2, senderDisplayName);

		            senddate.appendSegment(0, "SENDDATE");
		            // The provider's numeric date is rendered as text by DateUtil; buildValues
		            // reverses this with DaoTools.parseTimestamp.
		            senddate.appendSegment(2, DateUtil.formatTimestamp(c.getLong(dateColumn)));

		            info.appendSegment(0, "INFORMATION");
		            info.appendSegment(2, c.getString(bodyColumn));

		            // Properties are added in a fixed order: folder, sender, name, date, body.
		            CrcChecksum e = new CrcChecksum();
		            e.setKey(key);
		            e.setProperty(folder);
		            e.setProperty(sender);
		            e.setProperty(sendname);
		            e.setProperty(senddate);
		            e.setProperty(info);
            		return e;
            }
        } catch (Throwable t) {
            // Every failure while reading the row, including a read from an empty cursor, ends
            // here and skips only this row.
            Logger.e("SYSSmsDao",
                    "getSMSEntity(), " + t.getMessage());
            ErrorLogDelegate.logMessage("getSMSEntity():" + t.getMessage());
            return null;
        }
    }

    /**
     * Hooks a subclass can override; the defaults pass values through unchanged. shouldDropEntity
     * keeps every row by default.
     */
    protected String formatAddress(String addr, boolean isDraftOutbox) { return addr; }

    protected String lookupContactName(SYSContactDao dao, List<String> allAddresses, String address, boolean isDraftOutbox) {
        return dao.queryNameByPhone(address);
    }

    protected String formatDisplayName(String address, String displayName, boolean isDraftOutbox) { return displayName; }

    protected boolean shouldDropEntity(Cursor c) { return false; }

    /**
     * Receives the values of items that have no sender address. The default null causes
     * buildValues to reject such items.
     */
    protected ContentValues postProcessValues(ContentValues values) { return null; }

    /**
     * 获取根据同步项得来的数据库列数据
     * @param item Input, 操作项
     * @param folderType Output, 操作项中的短信类型，可为空
     * @return 数据库列数据；草稿或发件箱信息，或缺少类型时返回null
     */
    protected ContentValues buildValues(SyncItem item, AtomicInteger folderType) {
        // reset must succeed before the property iterator can be walked; an item that cannot reset
        // yields null.
        if (item == null || !item.reset())
            return null;

        Integer type = null;
        VcardProperty key = null;
        boolean hasAddress = false;

        ContentValues values = new ContentValues();
        // Defaults that mark the message as read, and as seen when markSeen is set on API level 8
        // and above. A READ property later overrides them.
        values.put("read", "1");
        if (Build.VERSION.SDK_INT >= 8 && this.markSeen) {
            values.put("seen", "1");
        }

        // Walks every property once. Entries with no property or an empty value are skipped
        // without ending the loop.
        while (!item.isAtEnd()) {
            key = item.getProperty();
            if (key == null) {
                item.moveNext();
                continue;
            }
            String value = key.getSegment(2);
            if (value == null || value.length() == 0) {
                item.moveNext();
                continue;
            }

            if (key.getSegment(0).equals("FOLDER")) {
                // INBOX gives 1 and SENT gives 2, and both continue. DRAFT gives 3 and OUTBOX
                // gives 6, and both are rejected just below. Any other name returns null.
                type = folderNameToType.get(value);
                if (type == null)
                    return null;
                Logger.d("SYSSmsDao", "getContentValues(), type = "
                        + type);
                switch (type.intValue()) {
                    case 3 :
                    case 4 :
                    case 5 :
                    case 6 :
                        Logger.d("SYSSmsDao",
                                "getContentValues(), type = " + type
                                        + " drop");
                        return null;
                    default :
                        break;
                }
                // The folder type is reported to the caller only for accepted folders; a rejected
                // folder returns before this point.
                if (folderType != null) {
                    folderType.set(type);
                }

                values.put("type", type.toString());
            } else if (key.getSegment(0).equals("SENDER")) {
                if (value != null && !"".equals(value)) {
                    values.put("address", value);
                    hasAddress = true;
                } else {
                    values.put("address", (String) null);
                }
            } else if (key.getSegment(0).equals("SENDDATE")) {
                // Converts the text date back to a number and stores it as a string for the date
                // column.
                values.put("date",
                        DaoTools
                                .parseTimestamp(value) + "");
            } else if (key.getSegment(0).equals("INFORMATION")) {
                values.put("body", value);
            } else if (key.getSegment(0).equals("READ")) {
                // An explicit read flag replaces the default, and seen is reset to 0 under the
                // same API level and markSeen condition.
                values.put("read", value);

                if (Build.VERSION.SDK_INT >= 8 && this.markSeen) {
                    values.put("seen", "0");
                }
            }

            item.moveNext();
        }

        // 没有号码时交由postProcessValues处理
        if (!hasAddress) {
            return postProcessValues(values);
        }

        if (type == null) {
            return null;
        }

        return values;
    }

    /**
     * 获取短信操作类实例，未适配时使用SYSSmsDaoV2
     *
     * @param context the Context
     * @return IDao
     */
    public static IDao getIDao(Context context) {
        // Prefers the DAO registered with AdaptiveCore. Otherwise it creates SYSSmsDaoV2 and
        // registers it, so later calls reuse that instance.
        IDao smsDao = AdaptiveCore.getInstance(context).getSmsDao();
        if (smsDao != null) {
            return smsDao;
        } else {
            Logger.w("IDao", " IDao sms is null model is" + Build.MODEL);
            smsDao = new SYSSmsDaoV2(context);
            AdaptiveCore.getInstance(context).setSmsDao(smsDao);
            return smsDao;
        }
    }

    /**
     * Returns the new row id as a decimal string, or null when the item is rejected, the insert
     * returns no URI, or an exception occurs.
     */
    @Override
    public String add(SyncItem item) {
        String ret = null;
        if (item != null) {
            AtomicInteger folderType = new AtomicInteger();
            try {
                ContentValues values = buildValues(item, folderType);
                if (values == null) {
                    return ret;
                }

                // Reuses the item's key as _id when one is present, so a re-inserted message can
                // keep its previous id.
                if (item.getKey() != null
                        && !"".equals(item.getKey())) {
                    values.put("_id", item.getKey());
                }

                Uri newUri = resolver.insert(baseUri, values);
                if (newUri != null) {
                    ret = Long.valueOf(ContentUris.parseId(newUri))
                            .toString();
                }
            } catch (Exception t) {
                Logger.e("SYSSmsDao",
                        "add(), " + t.toString());
                ErrorLogDelegate.logMessage("add():"
                        + t.toString());
            }
        }
        return ret;
    }

    @Override
    public ENUM_IDaoReturnValue delete(String key) {
        if (key == null)
            return ENUM_IDaoReturnValue.ENTITY_NOT_FOUND;

        int n = resolver.delete(baseUri,
                "_id=?",
                new String[] { key });

        return n > 0
                ? ENUM_IDaoReturnValue.ACTION_SUCCEED
                : ENUM_IDaoReturnValue.ENTITY_NOT_FOUND;
    }

    @Override
    public boolean isExisted(String key) {
        if (key == null)
            return false;

        Uri uri = Uri.withAppendedPath(baseUri, key);
        Cursor c = resolver.query(uri,
                new String[]{"_id"},
                null, null, null);

        if (c != null) {
            boolean b = c.moveToFirst();
            c.close();
            return b;
        }
        return false;
    }

    @Override
    public List<?> query() {
        List<SyncItem> ret = null;
        Cursor c = resolver.query(baseUri, null, null, null, null);
        if (c != null) {
            ret = new ArrayList<SyncItem>();
            if (c.moveToFirst()) {
                cacheColumnIndices(c);
            }

            if (columnsCached == false) {
                c.close();
                return null;
            }

            while (!c.isAfterLast()) {
                SyncItem e = buildEntity(c);
                if (e != null) {
                    ret.add(e);
                }
                c.moveToNext();
            }
            c.close();
        }
        return ret;
    }

    @Override
    @Deprecated
    public SyncItem query(String key, SyncItem.FilterType type) {
        return null;
    }

    /**
     * The result of moveToFirst is not checked; on an empty cursor, buildEntity's catch turns the
     * failed read into null.
     */
    @Override
    public SyncItem query(String key) {
        SyncItem ret = null;
        if (key != null) {
            SyncItem e = null;
            Uri uri = Uri.withAppendedPath(baseUri, key);
            Cursor c = resolver.query(uri, null, null, null, null);

            if (c != null) {
                c.moveToFirst();
            }
            e = buildEntity(c);
            ret = e;

            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

    @Override
    public String queryNameById(String id) {
        return null;
    }

    /**
     * 删除所有草稿条目
     */
    public void deleteDrafts() {
        try {
            Uri uticUri = ContentUris.withAppendedId(conversationsUri, -1);
            resolver.delete(uticUri, "type=3", null);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 清除姓名缓存
     */
    public void clearSenderCache() {
        // Should run when contact names change, because cached display names are otherwise kept
        // until the DAO is discarded.
        if (senderNameCache != null) {
            senderNameCache.clear();
        }
    }

    @Override
    public ENUM_IDaoReturnValue delete(String[] key) {
        return null;
    }

    @Override
    public ENUM_IDaoReturnValue deleteAll() {
        return ENUM_IDaoReturnValue.ACTION_FAILED;
    }

    /**
     * result must hold at least items.size() entries. Null items get the data-invalid code and
     * others get the mapped code of update(item). The method returns true in every case.
     */
    @Override
    public boolean update(List<SyncItem> items, int[] result) {
        IDao.ENUM_IDaoReturnValue ret;
        ret = ENUM_IDaoReturnValue.ACTION_FAILED;
        for (int i = 0; i < items.size(); i++) {
            SyncItem si = items.get(i);
            if (si == null) {
                result[i] = TccErrorCode.TCC_ERR_DATA_INVALID.toInt();
                continue;
            }

            IDao.ENUM_IDaoReturnValue ri = update(si);
            result[i] = DaoTools.toErrorCode(ri);
        }
        return true;
    }

    /**
     * 更新同步项, 如果项目不存在返回不存在代码
     */
    @Override
    public ENUM_IDaoReturnValue update(SyncItem item) {

        IDao.ENUM_IDaoReturnValue ret = ENUM_IDaoReturnValue.ENTITY_NOT_FOUND;
        if (item != null && item.reset()) {
            try {
                Uri uri = Uri.withAppendedPath(baseUri, item
                        .getKey());
                AtomicInteger folderType = new AtomicInteger();
                ContentValues values = buildValues(item, folderType);
                if (values == null)
                    return ENUM_IDaoReturnValue.ENTITY_NOT_FOUND;

                if (folderType.get() == 3) {
                    delete(item.getKey());
                    String smsId = add(item);
                    if (smsId != null) {
                        ret = ENUM_IDaoReturnValue.ACTION_SUCCEED;
                    } else {
                        ret = ENUM_IDaoReturnValue.ACTION_FAILED;
                    }
                } else {
                    // Updates the row at baseUri/key; a count of zero means no row had that key.
                    int n = resolver.update(uri, values, null,
                            null);
                    if (n > 0) {
                        ret = ENUM_IDaoReturnValue.ACTION_SUCCEED;
                    } else {
                        ret = ENUM_IDaoReturnValue.ENTITY_NOT_FOUND;
                    }
                }
            } catch (Exception t) {
                Logger.e("SYSSmsDao",
                        "update(), " + t.toString());
                ErrorLogDelegate.logMessage("update():"
                        + t.toString());
                ret = ENUM_IDaoReturnValue.ACTION_FAILED;
            }
        }

        return ret;
    }


    @Override
    public List<String> getAllEntityId(List<String> ids, boolean isImsi) {
        ArrayList<String> entityid = new ArrayList<String>();
        // 如果ids不可用, 返回所有entiry id
        if (ids == null || ids.size() == 0) {
            return collectIds(entityid, queryAllIds(), 0, true);
        }

        List<String> _ids = new ArrayList<String>(ids);
        // After this filter an empty list skips the loop and returns an empty result instead of
        // falling back to all ids.
        _ids = filterNumericIds(_ids);

        int numIds = _ids.size();
        int listSize = _ids.size();
        for (int i = 0; i < listSize; ) {
            // 分几次查询
            int toIndex;
            if (i + 900 > numIds) {
                toIndex = numIds;
            } else {
                toIndex = i + 900;
            }
            List<String> subIds = _ids.subList(i, toIndex);

            String selection = buildWhereClause(subIds, isImsi);
            Cursor c = resolver.query(Uri.parse("content://sms"), new String[]{"_id"}, selection, null, null);
            entityid = (ArrayList<String>) collectIds(entityid, c, 0, true);
            i = toIndex;
        }

        return entityid;
    }

    private List<String> filterNumericIds(List<String> ids) {
        // Keeps only ids made entirely of digits or '+' characters, so buildWhereClause can place
        // them into the selection text as they are.
        Pattern p = Pattern.compile("[\\d+]+");
        List<String> newsIds = new ArrayList<String>();
        for (String id : ids) {
            Matcher m = p.matcher(id);
            if (m.matches()) {
                newsIds.add(id);
            }
        }
        return newsIds;
    }

    /**
     * Appends every value of the given column into the caller's list and returns that same list. A
     * null cursor leaves the list unchanged.
     */
    private List<String> collectIds(List<String> entityid, Cursor c, int columnIndex, boolean closeCursor) {
        if (c != null) {
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    String id = c.getString(columnIndex);
                    entityid.add(id);
                    c.moveToNext();
                }
            }
            if (closeCursor) {
                try {
                    c.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return entityid;
    }


    /**
     * Counts rows with a date strictly between the two bounds; it returns 0 when the query yields
     * no cursor.
     */
    public int countByDateRange(long dateFrom, long dateTo) {
        Cursor c = queryByDateRange(dateFrom, dateTo);
        int count = 0;
        if (c != null) {
            count = c.getCount();
            c.close();
        }
        return count;
    }

    /**
     * Returns an empty list, never null; column 0 is _id because queryByDateRange projects only
     * that column.
     */
    public List<String> queryIdsByDateRange(long dateFrom, long dateTo) {
        List<String> ids = new ArrayList<String>();
        Cursor c = queryByDateRange(dateFrom, dateTo);
        if (c != null) {
            if (!c.moveToFirst()) {
                c.close();
                return ids;
            }

            while (!c.isAfterLast()) {
                String id = c.getString(0);
                ids.add(id);

                c.moveToNext();
            }

            c.close();
        }

        return ids;
    }

    /**
     * Both bounds are exclusive. Example: from 100 to 200 matches dates 101 to 199. The values are
     * longs, so they are concatenated directly into the selection.
     */
    private Cursor queryByDateRange(long dateFrom, long dateTo) {
        StringBuilder selection = new StringBuilder();
        selection.append("date > ").append(dateFrom)
                .append(" and date < ").append(dateTo);

        return resolver.query(Uri.parse("content://sms"),
                new String[]{"_id"},
                selection.toString(), null, null);
    }


    /**
     * 构建查询字符串
     *
     * @param ids      手机号码列表或会话标识列表
     * @param isPhones 是否为手机号码列表
     * @return 查询字符串
     */
    protected String buildWhereClause(List<String> ids, boolean isPhones) {
        // Expects at least one id; with an empty list the phone branch calls ids.get(-1) and
        // throws. Ids are emitted in reverse order. Example: ["1","2","3"] without phones gives
        // "thread_id IN(3,2,1)". With phones, ["a","b"] gives "PHONE_NUMBERS_EQUAL('b',address) OR
        // PHONE_NUMBERS_EQUAL('a',address)". The capacity figures are only an initial size
        // estimate.
        int idLen = ids.size();
        int init = isPhones ? 49 * idLen : 16 * idLen + 13;
        StringBuilder builder = new StringBuilder(init);
        if (isPhones) {
            int i;
            for (i = idLen - 1; i > 0; i--) {
                builder.append("PHONE_NUMBERS_EQUAL(");
                builder.append("'").append(ids.get(i)).append("'");
                builder.append(",").append("address")
                        .append(") OR ");
            }
            builder.append("PHONE_NUMBERS_EQUAL(");
            builder.append("'").append(ids.get(i)).append("'");
            builder.append(",").append("address")
                    .append(")");
        } else {
            builder.append("thread_id IN(");
            int i;
            for (i = idLen - 1; i >= 0; i--) {
                if (i != idLen - 1)
                    builder.append(',');
                builder.append(ids.get(i));
            }
            builder.append(')');
        }

        return builder.toString();
    }

    /**
     * Subclasses turn a list of row ids into sync items.
     */
    public abstract List<SyncItem> convertToEntities(List<String> ids);

    /**
     * 获取地址标识与号码的对应关系
     *
     * @return 以地址标识为键、去除空格后的号码为值的映射
     */
    public HashMap<Integer, String> getConversationPhoneNums2() {
        // Maps each canonical address id to its address with spaces removed. Blank addresses and
        // rows without an id column are skipped, and a repeated id keeps its last address. Errors
        // are logged and the partial map is returned; the cursor is always closed.
        HashMap<Integer, String> phoneNums = new HashMap<Integer, String>();
        Cursor c = queryCanonicalAddresses();
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    do {
                        // Column indices are looked up again for every row; the id column comes
                        // from the overridable getIdColumnIndex.
                        int thread = getIdColumnIndex(c);
                        int addressIdx = c.getColumnIndex("address");
                        int threadId = -1;
                        String address = null;
                        if (-1 != thread) {
                            threadId = c.getInt(thread);
                        }
                        if (-1 != addressIdx) {
                            address = c.getString(addressIdx);
                            if (address != null) {
                                address = address.replaceAll(" ", "");
                            }
                        }
                        if (-1 != thread && address != null
                                && address.length() > 0) {
                            phoneNums.put(threadId, address);
                        }
                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                Logger.e("SYSSmsDao",
                        "getConversationPhoneNums(), " + e.toString());
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return phoneNums;
    }

    /**
     * 数据库查询是否有短信
     *
     * @return true ： 有短信 false ： 没有短信
     */
    public boolean hasAnySms() {
        // Only received or sent rows are checked, newest first, and the scan stops at the first
        // non-blank address. A failed query or no such row returns false.
        boolean hasSms = false;
        Cursor c = null;
        try {
            c = resolver.query(Uri.parse("content://sms"),
                    new String[]{"address"},
                    "thread_id!=? AND (type==? OR type==?)",
                    new String[]{"null", "1", "2"},
                    "date desc");

        } catch (Exception e) {
            Logger.e("SYSSmsDao", "isExsitOneSms " + e.toString());
        }
        if (c == null) {
            return hasSms;
        }
        if (c.moveToFirst()) {
            do {
                String address = c.getString(0);
                // Inside a do-while, continue jumps to the moveToNext condition, so blank rows
                // just advance the cursor.
                if (address == null || address.trim().length() <= 0) {
                    continue;
                }
                hasSms = true;
                break;
            } while (c.moveToNext());
        }
        c.close();
        c = null;
        return hasSms;
    }

    /**
     * <p>简单查询短信会话，此API非公开，在部分ROM上可能不可用，<br/>
     * 失败时改为直接查询threads表</p>
     *
     * @return 数据游标，集合中保存mms和sms会话标识
     */
    public Cursor queryThreadsSimple() {
        // Tries the simple conversations URI first. If that query throws, the projection text is
        // spliced into the provider's SELECT so that it reads the threads table instead, and the
        // trailing "--" comments out the rest of the generated statement.
        Uri threadUri = Uri.parse("content://mms-sms/conversations").buildUpon()
                .appendQueryParameter("simple", "true").build();
        Cursor c;
        try {
            c = resolver.query(threadUri, null, null, null, "date desc");
        } catch (Exception e) {
            c = resolver.query(Uri.parse("content://sms"),
                    new String[]{"* from threads--"}, null, null, "date desc");
        }
        return c;
    }

    /**
     * 查询数据库，获取非草稿彩信的会话标识集合
     *
     * @return 数据游标，集合中保存mms会话标识
     */
    public Cursor queryMmsThreadIds() {
        // Excludes msg_box 3. Like every safeQuery caller, it returns null on failure, so callers
        // must check for null.
        return safeQuery(Uri.parse("content://mms"), new String[]{"thread_id"}, "msg_box!=?", new String[]{"3"}, null);
    }

    /**
     * 查询数据库，获取发件箱类短信的会话标识，type为4,5,6
     *
     * @return 数据游标，集合中保存sms会话标识
     */
    public Cursor querySmsThreadIdsByType() {
        return safeQuery(Uri.parse("content://sms"), new String[]{"thread_id"}, "type=? OR type=? OR type=?",
                new String[]{"4", "5", "6"}, "date desc");
    }

    /**
     * 安全查询数据库，捕获查询异常，出错时返回null
     *
     * @param uri           内容提供器URI
     * @param projection    返回的数据库列
     * @param selection     过滤条件
     * @param selectionArgs 参数列表
     * @param sortOrder     排序方式
     * @return 数据游标
     */
    private Cursor safeQuery(Uri uri,
                             String[] projection,
                             String selection,
                             String[] selectionArgs,
                             String sortOrder) {
        // Catches only Exception and logs it, so the caller sees null both for a failed query and
        // for a provider that returns no cursor.
        Cursor c = null;
        try {
            c = resolver.query(uri, projection, selection, selectionArgs,
                    sortOrder);
        } catch (Exception e) {
            Logger.e("SYSSmsDao", e.toString());
        }
        return c;
    }

    /**
     * 通过ContentResolver查询canonical_addresses表<br/>
     * 覆写时需与{@link #getIdColumnIndex(Cursor)}保持一致
     *
     * @return 数据库游标
     */
    protected Cursor queryCanonicalAddresses() {
        // Uses the same projection splice as queryThreadsSimple to read the canonical_addresses
        // table through the sms URI.
        return resolver.query(Uri
                        .parse("content://sms"), new String[]{"* from canonical_addresses --"},
                null, null, null);
    }

    /**
     * 获取ID所在列的序号
     *
     * @param c 数据库游标
     * @return ID所在列的序号
     */
    protected int getIdColumnIndex(Cursor c) {
        return c.getColumnIndex("_id");
    }

    /**
     * May return null; getAllEntityId passes the result to collectIds, which accepts null.
     */
    protected Cursor queryAllIds() {
        Cursor c = null;
        try {
            c = resolver
                    .query(Uri
                                    .parse("content://sms"), new String[]{"_id"},
                            null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }

    /**
     * Returns inbox ids greater than the given id, in ascending order. For a PC-assistant call
     * while the stored flag is still true, the flag is cleared, a timestamp is stored if none
     * exists, and this one call is capped at 20000 ids. Because the flag is then false, later
     * calls are not capped.
     */
    public List<String> queryInboxIdsAfter(String _id, boolean isPCAssistant) {
        List<String> smsIds = new ArrayList<String>();
        Cursor c = resolver.query(Uri.parse("content://sms/inbox"),
                new String[]{"_id"},
                "_id>?",
                new String[]{_id},
                "_id asc");

        if (c != null) {
            boolean enablePcAssistantLimit = false;
            if (isPCAssistant) {
                enablePcAssistantLimit = PreferenceStore.getInstance().getBoolean(
                        "S_C_I_S", true);
                // The flag is cleared before the cursor is read, so the cap applies to only one
                // call even if that call returns early on an empty cursor.
                if (enablePcAssistantLimit) {
                    PreferenceStore.getInstance().putBoolean(
                            "S_C_I_S", false);

                    if (TextUtils.isEmpty(PreferenceStore.getInstance()
                            .getString("S_C_C_D", ""))) {
                        SimpleDateFormat formatter = new SimpleDateFormat(
                                "yyyyMMddHHmmss", Locale.getDefault());
                        Date curDate = new Date(System.currentTimeMillis());
                        String str = formatter.format(curDate);
                        PreferenceStore.getInstance().putString(
                                "S_C_C_D", str);
                        Logger.i("SYSSmsDao",
                                "set cache day here!!" + str);
                    }
                }
            }
            if (!c.moveToFirst()) {
                c.close();
                return smsIds;
            }

            while (!c.isAfterLast()) {
                String smsId = c.getString(0);
                smsIds.add(smsId);
                c.moveToNext();
                if (enablePcAssistantLimit) {
                    if (smsIds.size() >= 20000) {
                        break;
                    }
                }
            }

            c.close();
        }

        return smsIds;
    }
    
    /**
     * 根据现有ID列表，移除手机收件箱中已存在的ID
     * @return 处理后的ID列表
     */
	public List<String> filterMissingIds(List<String> smsIds) {
		// Changes the given list in place and returns it. The first and last entries are used as
		// the bounds of the range, so the list must be sorted in ascending order. Example: [5,7,9]
		// with 5 and 9 in the inbox leaves [7]. A single id is matched exactly; a null or empty
		// list is returned unchanged.
		Logger.i("SmsCleanupHelper", "queryLessThanEntityId start!!");
		if (smsIds == null || smsIds.size() <= 0) {
			return smsIds;
		}

		int idsLen = smsIds.size();
		String selection = null;
		String[] selectionArgs = null;
		if (idsLen >= 2) {
			selection = "_id>=? AND _id<=?";
			selectionArgs = new String[] { smsIds.get(0), smsIds.get(idsLen - 1) };
		} else {
			selection = "_id=?";
			selectionArgs = new String[] { smsIds.get(0) };
		}
		Logger.i("SmsCleanupHelper", "queryLessThanEntityId start!!"
				+ selection);
		Cursor c = null;
		c = resolver.query(Uri.parse("content://sms/inbox"),
				new String[] { "_id" }, selection, selectionArgs, "_id asc");
		if (c != null) {
			// Each id found in the range is removed.
			if (c.getCount() > 0) {
				Logger.i("SmsCleanupHelper",
						"queryLessThanEntityId update id list start!!"
								+ c.getCount());
				if (c.moveToFirst()) {
					while (!c.isAfterLast()) {
						String smsId = c.getString(0);
						smsIds.remove(smsId);
						c.moveToNext();
					}
				}
				Logger.i("SmsCleanupHelper",
						"queryLessThanEntityId update id list end!!"
								+ c.getCount());
			}
			c.close();
		}
		return smsIds;
	}
    
}
