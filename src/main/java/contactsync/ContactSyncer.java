/*
 * Keeps the contact mirror in step with the system contacts and moves older mirror copies into the
 * contact log. syncContacts fills an empty mirror from the current contacts. refreshMirror
 * compares raw-contact versions from ContactsContract with the versions stored in the mirror,
 * copies the old entries of removed contacts and of contacts whose mirror version is higher into
 * ContactLogStore, then empties the mirror and rewrites it from the current contacts. loadAll,
 * deleteByIds and hasEnoughPending read and trim that log.
 */
package contactsync;

import android.database.Cursor;
import android.provider.ContactsContract;

import app.AppContext;
import app.transfer.BackupItem;
import app.transfer.ContactDao;
import com.tencent.belnonor.dao.contact.SYSContactDao;
import com.tencent.wscl.wslib.platform.FileLog;
import contact.monitor.DeletedContactRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import contactcache.ContactLogStore;
import contactcache.ContactMirrorStore;

import dao.DaoFactory;

public class ContactSyncer {
	private static final String TAG = "a";

	/**
	 * 获取联系人日志列表
	 * 
	 * @return
	 */
	public List<DeletedContactRecord> loadAll() {
		ContactLogStore contactlogstore = new ContactLogStore(AppContext.context);
		List<DeletedContactRecord> list = new ArrayList<DeletedContactRecord>();
		contactlogstore.loadAllLogs(list);
		return list;
	}

	/**
	 * 批量删除联系人
	 */
	public void deleteByIds(List<String> ids) {
		ContactLogStore store2 = new ContactLogStore(AppContext.context);
		store2.deleteRecords(ids);
	}

	/**
	 * 镜像为空时，用当前通讯录建立联系人镜像；镜像中已有数据时不做任何处理
	 */
	public void syncContacts() {
		ContactMirrorStore store = new ContactMirrorStore(AppContext.context);
		// A failing count also returns 0, which leads to a full rebuild below.
		int count = store.count();
		FileLog.logInfo(TAG, "count:" + count);
		// 缓存大于0直接取消
		if (count == 0) {
			// 通讯录
			ContactDao contactDao = DaoFactory.createDao(1);
			if (null == contactDao) {
				return;
			}

			List<String> ids = contactDao.getAllEntityId(null, false);
			if (ids != null && ids.size() > 0) {
				Map<String, Integer> versions = new HashMap<String, Integer>();
				loadVersions(ids, versions);

				// The cast throws ClassCastException unless the DAO is a SYSContactDao.
				List<BackupItem> contacts = ((SYSContactDao) contactDao).queryBatch(ids, BackupItem.FilterType.FILTER_CONTACT_NAME_AND_PHONE_AND_EMAIL);

				// Ids that got no version from the contacts provider are stored with a NULL
				// version.
				boolean result = store.saveEntries(contacts, versions);
				FileLog.logInfo(TAG, (contacts != null ? contacts.size() : 0) + " result:" + result);
			}
		}
	}

	/**
	 * 联系人日志数量是否不少于10条
	 * 
	 * @return
	 */
	public boolean hasEnoughPending() {
		ContactLogStore store = new ContactLogStore(AppContext.context);
		int count = store.getCount();
		FileLog.logInfo(TAG, "count:" + count);
		// 9 entries give false and 10 give true.
		return (count >= 10);
	}

	/**
	 * 刷新镜像(先比较镜像版本，一旦版本有变化，查询之前的镜像内容并写入联系人日志，然后使用最新的版本做镜像)
	 */
	public void refreshMirror() {
		Map<String, Integer> versions = new HashMap<String, Integer>();
		List<String> ids = new ArrayList<String>();
		// With no DAO or no contacts, ids and versions stay empty.
		collectEntityIds(versions, ids);

		ContactMirrorStore store = new ContactMirrorStore(AppContext.context);
		Map<String, Integer> mirrorVersions = new HashMap<String, Integer>();
		store.loadVersions(mirrorVersions);

		List<String> changedIds = collectChanged(versions, mirrorVersions);
		if (changedIds.size() > 0) {
			// The old entries are read before deleteAll below; swapping the order would lose the
			// previous content before it reaches the log.
			List<DeletedContactRecord> recrods = store.loadEntries(changedIds);
			ContactLogStore logStore = new ContactLogStore(AppContext.context);
			logStore.addResults(recrods);

			recrods.clear();
			changedIds.clear();
		}

		mirrorVersions.clear();
		// Runs even when ids is empty, so with no contacts the mirror ends up empty.
		store.deleteAll();

		if (ids.size() > 0) {
			List<BackupItem> contacts = ((SYSContactDao) DaoFactory.createDao(1)).queryBatch(ids,
					BackupItem.FilterType.FILTER_CONTACT_NAME_AND_PHONE_AND_EMAIL);
			store.saveEntries(contacts, versions);
		}
	}

	/**
	 * 比较新旧镜像，获取已经达到条件的旧记录
	 * 
	 * @param curVersions 当前版本
	 * @param prevVersions 之前版本
	 * @return
	 */
	private List<String> collectChanged(Map<String, Integer> curVersions, Map<String, Integer> prevVersions) {
		List<String> changed = new ArrayList<String>();
		// An empty mirror, such as on first run, has nothing to log.
		if (prevVersions.size() == 0) {
			return changed;
		}

		if (curVersions.size() == 0) {
			// With no current contacts, every mirrored id counts as removed.
			changed.addAll(prevVersions.keySet());
			return changed;
		}

		for (String rwi : prevVersions.keySet()) {
			if (curVersions.containsKey(rwi)) {
				Integer curVersion = curVersions.get(rwi);
				Integer prevVersion = prevVersions.get(rwi);
				if (curVersion != null && prevVersion != null) {
					// A mirror version of 7 against a current 5 is listed, and a mirror 5 against
					// a current 7 is not; a null version on either side is never listed.
					if (prevVersion.intValue() > curVersion.intValue()) { // 镜像中的版本号大于当前版本号
						changed.add(rwi);
					}
				}
			} else {
				// Ids no longer among the contacts are listed as removed.
				changed.add(rwi);
			}
		}

		return changed;
	}

	/**
	 * 获取所有联系人id，并构建id-version的map
	 * 
	 * @param versions
	 * @param ids
	 */
	private void collectEntityIds(Map<String, Integer> versions, List<String> ids) {
		ContactDao contactDao = DaoFactory.createDao(1);
		if (null == contactDao) {
			return;
		}

		List<String> tempIds = contactDao.getAllEntityId(null, false);
		if (tempIds != null && tempIds.size() > 0) {
			ids.addAll(tempIds);
			loadVersions(tempIds, versions);
		}
	}

	/**
	 * 查询所有联系人及其版本号
	 * 
	 * @param rawDataIds 联系人记录Id
	 * @param versions 版本，存放到map中
	 */
	private void loadVersions(List<String> rawDataIds, Map<String, Integer> versions) {
		Cursor cursor = null;
		try {
			// One RawContacts query selects every id through a single IN clause, with no chunking;
			// on any error the map keeps only the rows read so far.
			cursor = AppContext.context.getContentResolver().query(
					ContactsContract.RawContacts.CONTENT_URI, // uri
					new String[] { ContactsContract.RawContacts._ID, // project
							ContactsContract.RawContacts.VERSION }, buildInClause(ContactsContract.RawContacts._ID, rawDataIds), // selection
					null, // where args
					null); // order
			if (cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					// Indexes 0 and 1 follow the projection order, _ID then VERSION.
					String rwi = cursor.getString(0);
					int version = cursor.getInt(1);
					versions.put(rwi, version);
					cursor.moveToNext();
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			try {
				if (cursor != null)
					cursor.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * SQL查询时，IN后的条件，取值是以","分隔的
	 */
	private String buildInClause(String fieldName, List<String> values) {
		// Same builder as ContactMirrorStore's: for _id with values 4 and 9 it returns "_id IN
		// (4,9)"; an empty list returns null.
		if (values == null || values.size() <= 0)
			return null;

		final int length = values.size();
		StringBuilder s = new StringBuilder(length * 5 + 19);
		if (length > 0) {
			s.append(fieldName);
			s.append(" IN (");
			for (String value : values) {
				s.append(value);
				s.append(',');
			}
			s.setCharAt(s.length() - 1, ')');
		}
		return s.toString();
	}
}
