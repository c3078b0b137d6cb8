/*
 * Finds abnormal entries in the system contacts. getExceptionContacts loads every entity id from
 * DaoFactory.createDao(1), fetches all contacts in one batch, and scores each with scoreContact.
 * scoreContact walks the contact's vCard lines and pairs any abnormal score with the contact's
 * source id. countExceptionContacts only counts that list. hasBradeFen pages through the same ids
 * 50 at a time and stops at the first contact that ContactHelper reports as empty.
 */
package healthcheck;

import android.text.TextUtils;

import com.tencent.belnonor.apps.bradefen.BradeFenItem;
import com.tencent.belnonor.dao.contact.SYSContactDao;
import com.tencent.belnonor.dao.object.VCardLine;
import dao.DaoFactory;
import app.transfer.BackupItem;
import app.transfer.ContactDao;
import contact.vcard.ContactHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人检查类
 *
 */
public class ContactChecker {
	/** 最长字符长度 */
	private static final int MAX_CHAR_NUM = 30000;
	/** 最长号码数目 */
	private static final int MAX_PHONENUM = 50;
    

    /**
     * 计算异常联系人数量
     * */
    public static int countExceptionContacts(){
        // A null list, meaning no contacts or a failed query, counts as 0.
        List<BradeFenItem> list = getExceptionContacts();
        if(list != null){
            return list.size();
        }
        return 0;
    }
    
	/**
	 * 获得异常联系人列表
	 * 
	 * @return 异常联系人列表
	 */
	public static List<BradeFenItem> getExceptionContacts() {
		// The dao is later cast to SYSContactDao, so factory type 1 must yield that class, or a
		// ClassCastException is thrown.
		ContactDao contactDao = DaoFactory.createDao(1);
		List<Integer> entityIds = contactDao.getAllEntityId(null, false);
		// Returns null rather than an empty list when there are no contacts, so callers must
		// null-check.
		if (entityIds == null || entityIds.size() == 0) {
			return null;
		}
		// All ids go into a single query here, unlike hasBradeFen, which pages them.
		List<BackupItem> items = ((SYSContactDao)contactDao).queryBatch(entityIds, BackupItem.FilterType.FILTER_CONTACT_ALL_WITH_PHOTO_MD5_WITHOUT_GROUP);
		if (items == null) {
			return null;
		}
		List<BradeFenItem> exceptionContacts = new ArrayList<BradeFenItem>();
		int size = items.size();
		for (int i = 0; i < size; i++) {
			BackupItem item = items.get(i);
			if (item != null){
				int exceptionType = scoreContact(item);
				if (exceptionType != -1) {
					// The stored type is the score itself: 1, 0, or the phone count.
					exceptionContacts.add(new BradeFenItem(item.getSourceId(), exceptionType));
				}
			}
		}

		return exceptionContacts;
	}

	/**
	 * 异常联系人打分
	 * 
	 * @param contactBackupItem
	 *            contact item
	 * @return int 判断是否异常联系人，-1表示无异常，1表示字符过多异常，0表示没有号码异常，>1表示号码过多异常
	 */
	private static int scoreContact(BackupItem contactBackupItem) {
		if (contactBackupItem == null){
			return -1;
		}
		// Called once before the line loop; the loop then ends on isDeleted() and advances with
		// isEmpty().
		contactBackupItem.isChanged();
		int phoneCount = 0;
		boolean emailCount = false;
		while (!contactBackupItem.isDeleted()) {
			VCardLine vCardLine = contactBackupItem.getContact();
			if (vCardLine != null) {
				// Part 0 is compared against property names and part 2 is tested as the value.
				String property = vCardLine.getPart(0);
				if(property == null){
					// The skip path must also advance, or the same null-property line would be
					// read forever.
					contactBackupItem.isEmpty();
					continue;
				}
				String valueStr = vCardLine.getPart(2);
				if (property.equals("NOTE") && !TextUtils.isEmpty(valueStr)) {
					if (valueStr.length() > MAX_CHAR_NUM) {
						// A long note returns 1 at once, even if TEL lines were already counted.
						return 1;
					}
				} else if (property.equals("TEL") && !TextUtils.isEmpty(valueStr)) {
					phoneCount++;
				} else if (property.equals("N") && !TextUtils.isEmpty(valueStr)) {
					// A non-empty N or FN line ends the walk as normal, so a named contact is
					// flagged only if a long NOTE line comes before its name.
					return -1;
				} else if (property.equals("FN") && !TextUtils.isEmpty(valueStr)) {
					return -1;
				} else if (property.equals("EMAIL") && !TextUtils.isEmpty(valueStr)) {
					emailCount = true;
				}
			}
			// 移动到下一行
			contactBackupItem.isEmpty();
		}
		// Example: 51 TEL lines and no name return 51; 50 return -1; an email alone returns -1; no
		// TEL and no EMAIL return 0.
		if (phoneCount != 0 || emailCount) {
			if (phoneCount > MAX_PHONENUM) {
				return phoneCount;
			}else{
				return -1;
			}
		}else{
			return 0;
		}
	}
	
	/**
	 * 联系人通讯录中会存在空白联系人
	 * @return 是否存在空白联系人
	 * */
	public static boolean hasBradeFen(){
		ContactDao contactDao = DaoFactory.createDao(1);
		if(contactDao == null){
			return false;
		}
		List<Integer> entityIds = contactDao.getAllEntityId(null, false);
		if (entityIds == null) {
			return false;
		}
		int totalSize=entityIds.size();
		int startIndex=0;
		// Example with 120 ids: subLists 0–50 and 50–100 go through the else branch, then 20 are
		// left, which is below 50, so 100–120 is fetched and startIndex reaches 120. When exactly
		// 50 are left, the else branch takes them.
		while(startIndex < totalSize){
			int left = totalSize-startIndex;
			//batch get
			List<BackupItem> items = null;
			if(RISKY_CONTACT_UNIT_FETCH_DATA_COUNT > left){
				items = ((SYSContactDao)contactDao).queryBatch(entityIds.subList(startIndex, totalSize), BackupItem.FilterType.FILTER_CONTACT_ALL_WITH_PHOTO_MD5_WITHOUT_GROUP);
				startIndex += left;
			}else{
				items = ((SYSContactDao)contactDao).queryBatch(entityIds.subList(startIndex, startIndex+RISKY_CONTACT_UNIT_FETCH_DATA_COUNT), BackupItem.FilterType.FILTER_CONTACT_ALL_WITH_PHOTO_MD5_WITHOUT_GROUP);
				startIndex += RISKY_CONTACT_UNIT_FETCH_DATA_COUNT;
			}
			if (items == null) {
				// A failed batch returns false, and the batches after it are never checked.
				return false;
			}
			int size = items.size();
			for (int i = 0; i < size; i++) {
				BackupItem item = items.get(i);
				if (ContactHelper.isEmptyContact(item)){
					// Returns on the first empty contact and skips all remaining batches.
					return true;
				}
			}
		}
		return false;
	}

	/** 联系人高危信息 批量查询大小 */
	public static final int RISKY_CONTACT_UNIT_FETCH_DATA_COUNT = 50;
}
