package com.tencent.belnonor.sdk.sync.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.IDao;
import com.tencent.belnonor.sdk.contract.SyncItem;
import com.tencent.belnonor.sdk.util.ContactUtil;
import com.tencent.qqpim.sdk.adaptive.core.AdaptiveCore;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.List;
import java.util.Map;

/**
 * 联系人操作类，提供对系统通讯录的基本数据存取功能。
 * <p>
 * Contacts are SyncItems keyed by the raw contact id; SYSContactDaoV2 is the default
 * implementation and device adaptations extend it.
 */
public abstract class SYSContactDao implements IDao {

    protected Context context;

    protected ContentResolver contentResolver;

    protected SYSContactDao(Context context) {
        this.context = context;
        this.contentResolver = context.getContentResolver();
    }

    /**
     * 获取联系人操作类实例，未适配时使用SYSContactDaoV2
     * <p>
     * The fallback SYSContactDaoV2 is stored back in AdaptiveCore, so later calls return the same
     * instance.
     *
     * @param context the Context
     * @return IDao
     */
    public static IDao getIDao(Context context) {
        IDao contactDao = AdaptiveCore.getInstance(context).getContactDao();
        if (contactDao != null) {
            return contactDao;
        }
        Logger.w("IDao", " IDao contact is null model is" + Build.MODEL);
        contactDao = new SYSContactDaoV2(context);
        AdaptiveCore.getInstance(context).setContactDao(contactDao);
        return contactDao;
    }

    /**
     * ACTION_FAILED when the system contacts cannot be read (no permission, no provider), else
     * ACTION_SUCCEED.
     */
    public IDao.ENUM_IDaoReturnValue checkAvailable() {
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(RawContacts.CONTENT_URI, new String[]{RawContacts._ID}, null, null, null);
            return cursor != null ? IDao.ENUM_IDaoReturnValue.ACTION_SUCCEED : IDao.ENUM_IDaoReturnValue.ACTION_FAILED;
        } catch (Exception e) {
            return IDao.ENUM_IDaoReturnValue.ACTION_FAILED;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Looks up the contact name of each phone number and puts it into names, keyed by the number
     * as ContactUtil.normalizePhoneNumber gives it. Numbers without a contact get no entry.
     */
    public static void queryNamesByNumbers(Context context, String[] numbers, Map<String, String> names) {
        if (context == null || numbers == null || names == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        for (String number : numbers) {
            if (TextUtils.isEmpty(number)) {
                continue;
            }
            String key = ContactUtil.normalizePhoneNumber(number);
            if (names.containsKey(key)) {
                continue;
            }
            String name = lookupName(resolver, number);
            if (name != null) {
                names.put(key, name);
            }
        }
    }

    /**
     * Display name of the first contact that has this phone number, or null when none has it or
     * the lookup fails.
     */
    protected static String lookupName(ContentResolver resolver, String number) {
        if (resolver == null || TextUtils.isEmpty(number)) {
            return null;
        }
        Cursor cursor = null;
        try {
            Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            cursor = resolver.query(uri, new String[]{PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Throwable e) {
            Logger.e("SYSContactDao", "lookupName Throwable " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * @return the name of the contact that has this phone number, or null when there is none
     */
    public abstract String queryNameByPhone(String number);

    /**
     * Reads the contacts of the given raw contact ids with the parts the filter selects. An empty
     * id array reads every contact that getAllEntityId lists. Ids without a contact give no entry,
     * so the result can be shorter than ids.
     */
    public abstract SyncItem[] queryBatch(String[] ids, SyncItem.FilterType filterType);

    /**
     * Same as queryBatch(String[], FilterType), as a list; an empty list reads every contact.
     */
    public abstract List<SyncItem> queryBatch(List<String> ids, SyncItem.FilterType filterType);

    /**
     * @return every listed contact with all its parts except the photo
     */
    public abstract List<SyncItem> queryBatch();

    /**
     * @return the photo of the raw contact, or null when it has none
     */
    public abstract byte[] getContactPhoto(String entityId);

    /**
     * Replaces the photo of the raw contact.
     *
     * @return false when the contact has no photo to replace or the write failed
     */
    public abstract boolean updateContactPhoto(String entityId, byte[] photo);

    /**
     * Adds a photo to the raw contact.
     *
     * @return the id of the new photo row as a String, or null on failure
     */
    public abstract String addContactPhoto(String entityId, byte[] photo);

    /**
     * @return the ids of the listed raw contacts that have a photo
     */
    public abstract List<String> getAllEntityIdWithPhoto();
}
