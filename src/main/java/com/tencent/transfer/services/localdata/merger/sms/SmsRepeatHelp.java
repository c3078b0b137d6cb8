/*
 * Separates incoming messages into repeats of messages already stored and new ones, in two passes.
 * A quick pass matches each message's SENDDATE against the cached date values of the stored
 * messages and collects the keys of those that match. A second pass loads those stored messages
 * and demotes any candidate whose FILTER_SMS_ALL checksum none of them shares. New messages are
 * appended to the caller's addList and the repeats are returned.
 */
package com.tencent.transfer.services.localdata.merger.sms;

import app.transfer.BackupItem;
import app.transfer.ContactDao;
import com.tencent.belnonor.dao.sms.SYSSmsDao;
import contact.vcard.ContactHelper;
import com.tencent.transfer.services.localdata.merger.IRemoveRepeatList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SmsRepeatHelp implements IRemoveRepeatList
{
    /**
     * Map from getAllTime, fetched once per instance and replaced by an empty map if that returns
     * null; its values are compared to SENDDATE as strings and its keys are passed to queryBatch.
     */
    private Map mSmsIdTimeMap;
    
    @Override
    public List removeRepeat(final ContactDao dao, final List entityList, final List addList) {
        List<BackupItem> repeatList;
        // A null or empty input returns null and leaves addList untouched.
        if (entityList == null || entityList.size() == 0) {
            repeatList = null;
        }
        else {
            if (this.mSmsIdTimeMap == null) {
                this.mSmsIdTimeMap = ((SYSSmsDao)dao).getAllTime();
            }
            if (this.mSmsIdTimeMap == null) {
                this.mSmsIdTimeMap = new HashMap();
            }
            final List repeatIds = new ArrayList();
            repeatList = new ArrayList<BackupItem>();
            for (final BackupItem contactEntity : (List<BackupItem>)entityList) {
                if (this.isEqual(this.mSmsIdTimeMap, contactEntity, repeatIds)) {
                    repeatList.add(contactEntity);
                }
                else {
                    addList.add(contactEntity);
                }
            }
            if (repeatIds.size() != 0) {
                // entities whose checksum is not found in the database are not repeats after all
                final List dbList = ((SYSSmsDao)dao).queryBatch(repeatIds);
                final HashMap<Object, BackupItem> hashMap = new HashMap<Object, BackupItem>();
                final HashMap<Object, BackupItem> hashMap2 = new HashMap<Object, BackupItem>();
                if (dbList != null) {
                    for (int i = 0; i < dbList.size(); ++i) {
                        final BackupItem dbEntity = (BackupItem)dbList.get(i);
                        hashMap.put(dbEntity.checksum(BackupItem.FilterType.FILTER_SMS_ALL), dbEntity);
                    }
                }
                for (int j = 0; j < repeatList.size(); ++j) {
                    final BackupItem repeatEntity = repeatList.get(j);
                    hashMap2.put(repeatEntity.checksum(BackupItem.FilterType.FILTER_SMS_ALL), repeatEntity);
                }
                // A candidate moved here is removed from repeatList and appended to addList, so
                // each message ends up in exactly one of the two.
                for (final Map.Entry<Object, BackupItem> entry : hashMap2.entrySet()) {
                    if (!hashMap.containsKey(entry.getKey())) {
                        repeatList.remove(entry.getValue());
                        addList.add(entry.getValue());
                    }
                }
            }
        }
        return repeatList;
    }
    
    /**
     * Returns true when any cached value equals the message's SENDDATE, and appends every key with
     * that value to list unless it is already there; for example, if two stored entries share that
     * date both keys are added, and a later message with the same date adds none.
     */
    private boolean isEqual(final Map map, final BackupItem contactEntity, final List list) {
        final String date = ContactHelper.getPropertyValue(contactEntity, "SENDDATE");
        if (!map.containsValue(date)) {
            return false;
        }
        final Iterator<Map.Entry> iterator = ((Set<Map.Entry>)map.entrySet()).iterator();
        boolean found = false;
        while (iterator.hasNext()) {
            final Map.Entry entry = iterator.next();
            if (!((String)entry.getValue()).equals(date)) {
                continue;
            }
            found = true;
            if (list.contains(entry.getKey())) {
                continue;
            }
            list.add(entry.getKey());
        }
        return found;
    }
}
