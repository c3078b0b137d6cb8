/*
 * Sorts a batch of imported contacts against the stored contact database into new, merged and
 * unchanged ones. A name-to-id index of all stored contacts is built once per object from
 * display-name-only queries. For each batch, only stored contacts that share a display name with
 * some import are loaded in full and grouped by name, and each import goes through
 * ContactMergerLogic.compareAndMerge. Results go to the caller's addList and repeatList and to an
 * id map from imported to stored source ids, and the imports needing no change are returned.
 * Helpers that detect and filter contacts lacking any TEL, N, FN or EMAIL value are also exposed.
 */
package com.tencent.transfer.services.localdata.merger.contact;

import app.transfer.BackupItem;
import app.transfer.BackupItem.FilterType;
import app.transfer.ContactDao;
import app.util5.VCardContact;
import com.tencent.belnonor.dao.object.VCardLine;
import contact.vcard.ContactHelper;
import com.tencent.belnonor.dao.contact.SYSContactDao;
import com.tencent.wscl.wslib.platform.StringUtil;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.common.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ContactRepeatHelp {
    private static final String TAG = "ContactRepeatHelp";

    /**
     * 当前数据库中与导入联系人同名的联系人
     */
    private List contactsInCurrentDB;

    /**
     * Maps a display name to the list of source ids for every stored contact. It is built on the
     * first call and reused, so contacts stored later are not in it.
     */
    private Map nameToIdMap ;

    /**
     * 无名联系人在Map中使用的键
     */
    private static final String PACK_NO_NAME = "no_name_18+(_*&)-=QqPiM~@!3";

    /**
     * 联系人重复条目去除算法
     * 1、将当前导入的联系人和数据库中同名的联系人进行对比
     * 2、根据对比结果将联系人处理为下面情况：
     * 		1、新增，加入addList
     * 		2、更新，合并后加入repeatList
     * 		3、不操作，加入返回列表
     * @param currentDao dao对象
     * @param dataList 待导入数据列表
     * @return 待导入数据中无需操作的联系人列表
     */
    public List removeRepeat(ContactDao currentDao, List dataList, List addList, List repeatList,Map oldId2NewIdLists) {

        //1、提取当前数据库对应的字段
        if(dataList == null || dataList.size() == 0){
            // Empty input returns null and leaves the caller's lists untouched.
            return null;
        }
        catchLocalEntity(currentDao, dataList);
        // With no same-name stored contacts every import is new, and null is returned instead of
        // an empty list.
        if(contactsInCurrentDB == null || contactsInCurrentDB.size() == 0){
            for(int i=0; i<dataList.size(); i++){
                addList.add((BackupItem)dataList.get(i));
            }
            return null;
        }
        // Built fresh for each call. compareAndMerge also adds each new import to this map, so two
        // identical new imports in one batch give ADD for the first and NONE for the second, with
        // the second's id mapped to the first's id.
        Map currentContactMap = getCurrentContactMap();
        List modList = null;
        int sourceListLength = dataList.size();
        BackupItem currentEntity = null;
        ContactMergerLogic verify = new ContactMergerLogic();
        // Reused across iterations; compareAndMerge sets it on every call before it is read.
        AtomicInteger result = new AtomicInteger();
        BackupItem updateEntity = null;
        modList = new ArrayList();
        for (int i = 0; i < sourceListLength; i++) {

            currentEntity = (BackupItem) dataList.get(i);

            updateEntity = verify.compareAndMerge(result, currentEntity, currentContactMap);
            // A null import comes back as null and is skipped.
            if(updateEntity == null){
                continue;
            } else {
                if (result.get() == ContactMergerLogic.OPERATE_ADD) {
                    addList.add(updateEntity);
                } else if (result.get() == ContactMergerLogic.OPERATE_UPDATE) {
                    // repeatList receives the merged contact, and the import's source id is mapped
                    // to that contact's source id.
                    repeatList.add(updateEntity);
                    oldId2NewIdLists.put(((BackupItem)dataList.get(i)).getSourceId(), updateEntity.getSourceId());
                } else {
                    // For NONE the stored duplicate is kept, the original import is returned to
                    // the caller, and its id is mapped to the stored contact's id.
                    modList.add(dataList.get(i));
                    oldId2NewIdLists.put(((BackupItem)dataList.get(i)).getSourceId(), updateEntity.getSourceId());
                }
            }

        }
        return modList;
    }



    /**
     * 一次性提取数据库中与导入列表FN相同的联系人放入内存，避免逐条到数据库比对
     * @param currentDao  接口联系人的dao
     * @param dataList 导入列表
     */
    private void catchLocalEntity(ContactDao currentDao, List dataList) {

        // The full index is fetched only once; later calls only look up names in it.
        if(nameToIdMap == null) {

            BackupItem[] contacts = getAllContactsOnlyDisplayName(currentDao);

            nameToIdMap = getNameToIdMap(contacts);
        }

        List allDisplayNames = new ArrayList();
        BackupItem dataEntity = null;
        String name = null;
        for (int i = 0; i < dataList.size(); i++) {

            dataEntity = (BackupItem) dataList.get(i);
            name = ContactHelper.getDisplayName(dataEntity);
            // A null name is looked up as the empty string.
            allDisplayNames.add(name == null ? "" : name);
        }
        List finalResultList = new ArrayList();

        for (Iterator it = allDisplayNames.iterator(); it.hasNext();) {
            name = (String) it.next();
            if (nameToIdMap.containsKey(name)) {
                List tmp = (List) nameToIdMap.get(name);
                for (Iterator itId = tmp.iterator(); itId.hasNext();) {
                    String id = (String) itId.next();
                    // List.contains keeps each id once even when several imports share a name, at
                    // a cost linear in the list size for each check.
                    if (!finalResultList.contains(id)) {
                        finalResultList.add(id);
                    }
                }
            }
        }
        if (finalResultList.size() != 0) {
            // The full load includes photo MD5 and does not filter out empty contacts. When no id
            // matched, the field keeps its previous value.
            contactsInCurrentDB = getContact(finalResultList, FilterType.FILTER_CONTACT_ALL_WITH_PHOTO_MD5, false, currentDao);
        }
    }

    /**
     * 返回所有联系人实体；
     * 
     * @param daoParam
     *            操作对象
     * @return 联系人列表
     */
    public BackupItem[] getAllContactsOnlyDisplayName(ContactDao daoParam) {
        BackupItem[] contacts = null;
        // With batch query support a single call with an empty id array is made. Otherwise all ids
        // are listed first and then queried together.
        if (PlatformInfo.isBatchQuerySupported()) {
            contacts = ((SYSContactDao) daoParam).queryBatch(new String[0], FilterType.FILTER_CONTACT_ONLY_DISPLAY_NAME);
        } else {
            List ll = daoParam.getAllEntityId(null, false);

            if (ll != null && ll.size() != 0) {
                int LL_SIZE = ll.size();
                String[] llid = new String[LL_SIZE];
                llid = (String[]) ll.toArray(llid);
                contacts = ((SYSContactDao) daoParam).queryBatch(llid,
                        FilterType.FILTER_CONTACT_ONLY_DISPLAY_NAME);

                // Each id missing from the batch result gets a placeholder whose only line is FN
                // with an empty value, so every stored id still appears in the name index. For ids
                // 1, 2, 3 where only 1 and 3 come back, a placeholder for 2 is appended after
                // them.
                if(ll.size() != contacts.length) { //部分联系人未取出时，为其补充只含空FN的联系人
                    List contactList = new ArrayList();
                    // Used only as a set of the source ids that were returned.
                    Map empty2NoEmptyIds = new HashMap();

                    int contactsLength = contacts.length;
                    BackupItem temp = null;

                    for(int i=0; i<contactsLength; i++) {
                        temp = contacts[i];
                        contactList.add(temp);
                        empty2NoEmptyIds.put(temp.getSourceId(), Boolean.TRUE);
                    }

                    String id = null;
                    for(Iterator it = ll.iterator(); it.hasNext();) {
                        id = (String) it.next();
                        if(!empty2NoEmptyIds.containsKey(id)) {
                            VCardLine callLogEntry = new VCardLine();
                            callLogEntry.setPart(0, "FN");
                            // Part 0 holds the record type and part 2 holds its value, matching
                            // how isEmptyContact reads lines.
                            callLogEntry.setPart(2, "");
                            BackupItem e = new VCardContact();

                            e.setSourceId(id);

                            e.setContact(callLogEntry);
                            contactList.add(e);

                        }
                    }

                    contacts = new BackupItem[contactList.size()];
                    contacts = (BackupItem[]) contactList.toArray(contacts);
                }
            }
        }
        // Stays null when the non-batch path finds no ids.
        return contacts;
    }

    /**
     * 解包成联系人列表获得它的姓名和id的组列
     * 
     * @param contacts
     *            联系人数组
     * @return 以姓名为键、id列表为值的Map
     */
    private Map getNameToIdMap(BackupItem[] contacts) {
        Map resultMap = new HashMap();
        List tmp = null;
        if (contacts == null || contacts.length == 0) {
            return resultMap;
        }
        BackupItem[] arr = contacts;
        BackupItem temp = null;
        Object name = null;
        Object id = null;
        for (int i = 0; i < arr.length; i++) {
            temp = arr[i];
            name = ContactHelper.getDisplayName(temp);
            id = temp.getSourceId();
            // Contacts sharing a name collect their ids in one list; a null name is a valid
            // HashMap key.
            if (resultMap.containsKey(name)) {
                tmp = (List) resultMap.get(name);
                tmp.add(id);
            } else {
                tmp = new ArrayList();
                tmp.add(id);
                resultMap.put(name, tmp);
            }
        }

        return resultMap;
    }

    /**
     * 获得联系人实体（根据区别获得带照片或不带照片的联系人）
     * 
     * @param entityIdList
     *            联系人ID列表；
     * @param contactFilter
     *            联系人字段过滤器
     * @param ifTruncateNull
     *            是否过滤空联系人
     * @param contactDao
     *            对象
     * @return List 联系人实体列表
     */
    public List getContact(List entityIdList, FilterType contactFilter, boolean ifTruncateNull, ContactDao contactDao) {

        // The filter decides which fields are loaded; ifTruncateNull additionally removes contacts
        // that isEmptyContact judges empty.
        List result = ((SYSContactDao) contactDao).queryBatch(entityIdList, contactFilter);
        if (ifTruncateNull) {
            result = filterEmptyContact(result);
        }
        return result;
    }

    /**
     * 
     * 过滤空包
     * 
     * @param entities
     *            需要去除空包的数据包列表
     * @return 去除空包后的列表
     */
    public static List filterEmptyContact(List entities) {
        if (entities == null) {
            return null;
        }
        // Removing from the end keeps the indices still to be visited valid; the list passed in is
        // modified and returned.
        for (int i = entities.size() - 1; i >= 0; i--) {
            if (isEmptyContact((BackupItem) entities.get(i))) {
                entities.remove(i);
            }
        }
        return entities;
    }

    /**
     * 
     * 检测空包方法
     * 
     * @param entity
     *            需要被检测的联系人
     * @return true 为空包 false 为非空包
     */
    public static boolean isEmptyContact(BackupItem entity) {
        if (entity == null) { // 如果是空包
            return true;
        }
        // isChanged() is called before the loop, and each pass reads getContact() and then calls
        // isEmpty() before the next isDeleted() test. The loop ends only when those calls bring
        // isDeleted() to true.
        entity.isChanged(); // 解包检测信息重要字段
        VCardLine callLogEntry;
        while (!entity.isDeleted()) {
            callLogEntry = entity.getContact();
            if (callLogEntry != null) {
                String recordType = callLogEntry.getPart(0);
                // A line with no record type is passed over.
                if (recordType == null) {
                    entity.isEmpty();
                    continue;
                }
                String recordValue = callLogEntry.getPart(2);
                if (recordType.equals("TEL")) {
                    if (!StringUtil.isEmpty(recordValue)) {

                        // Any single non-empty TEL, N, FN or EMAIL value makes the contact
                        // non-empty; other record types never do.
                        return false;
                    }
                } else if (recordType.equals("N")) {
                    if (!StringUtil.isEmpty(recordValue)) {
                        return false;
                    }
                } else if (recordType.equals("FN")) {
                    if (!StringUtil.isEmpty(recordValue)) {
                        return false;
                    }
                } else if (recordType.equals("EMAIL")) {
                    if (!StringUtil.isEmpty(recordValue)) {
                        return false;
                    }
                }
            }
            entity.isEmpty();
        }
        return true;
    }

    /**
     * 
     * 生成MAP加快速度
     * 
     * @return 联系人MAP通过联系人FN可以获取系统所有FN相关Entity
     */

    private Map getCurrentContactMap() {
        long timeCurrent = System.currentTimeMillis();
        Map currentContactMap = new HashMap();
        int contactsSize = contactsInCurrentDB.size();
        BackupItem contactEntity = null;
        LogUtil.i(TAG, "contact in db size:" + contactsSize);
        for (int i = 0; i < contactsSize; i++) {
            contactEntity = (BackupItem) contactsInCurrentDB.get(i);
            String fullName = ContactHelper.getDisplayName(contactEntity);
            // Uses the same no-name key that ContactMergerLogic uses for its lookups.
            if (StringUtil.isEmpty(fullName)) {
                fullName = PACK_NO_NAME;
            }
            putEntityToMap(fullName, contactEntity, currentContactMap);
        }
        LogUtil.i(TAG, "getCurrentContactMap finish! time=" + (System.currentTimeMillis() - timeCurrent));
        return currentContactMap;
    }

    /**
     * 
     * 将联系人按FN放入Map
     * 
     * @param fullName
     * @param entity
     * @param data
     */
    private void putEntityToMap(String fullName, BackupItem entity, Map data) {

        List<BackupItem> list = (List<BackupItem>) data.get(fullName);
        if (list == null) {
            list = new ArrayList<BackupItem>();
            list.add(entity);
            data.put(fullName, list);
        } else {
            list.add(entity);
            // The list is changed in place, so removing the key and putting it back leaves the
            // same mapping.
            data.remove(fullName);
            data.put(fullName, list);
        }
    }
}
