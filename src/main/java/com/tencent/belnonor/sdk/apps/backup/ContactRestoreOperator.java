/*
 * Restores contacts into the device address book, either from a backup file in the work directory
 * through restore() or from contact lists handed to startRestore and startRestoreWithPhotos. Each
 * path loads device contacts into dbContacts and puts the incoming ones in contacts. prepareLists
 * or prepareListsWithPhotos then splits them into toInsert and toUpdate by display-name matching,
 * and computeResultCode writes inserts before updates in batches of 100 through the contact DAO.
 * Progress goes to the observer on a 0 to 100 scale, with 40 to 100 reserved for the writes. The
 * start methods add up insert, update and skip counts across calls, and getResult returns them.
 */
package com.tencent.belnonor.sdk.apps.backup;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.IDao;
import com.tencent.belnonor.sdk.accesslayer.interfaces.localsync.ILocalRestoreObserver;
import com.tencent.qqpim.sdk.apps.ContactMatcher;
import com.tencent.belnonor.sdk.apps.accountfilter.ContactAccountFilter;
import com.tencent.belnonor.sdk.contract.SyncItem;
import com.tencent.qqpim.sdk.dao.DaoFactory;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.belnonor.sdk.defines.EntityConverter;
import com.tencent.belnonor.sdk.defines.ErrorCode;
import com.tencent.qqpim.sdk.model.VcardProperty;
import com.tencent.qqpim.sdk.model.contact.ContactData;
import com.tencent.qqpim.sdk.stat.ErrorLogDelegate;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.qqpim.sdk.util.CipherUtil;
import com.tencent.belnonor.sdk.util.ContactUtil;
import com.tencent.wscl.wslib.platform.FileUtils;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ContactRestoreOperator extends LocalSyncOperator {

	/**
	 * Contacts queued for update, summed over startRestore and startRestoreWithPhotos calls;
	 * restore() does not touch any of the three counters.
	 */
	private int updateCount;

	private int insertCount;

	/**
	 * Incoming contacts that matching put in neither list, so they are neither inserted nor
	 * updated.
	 */
	private int skipCount;
	
	/**
	 * Incoming contacts, set by the start methods or filled by the backup file readers;
	 * prepareLists reads it.
	 */
	private List<SyncItem> contacts;

	/**
	 * Not final because prepareLists replaces it with a new list when there are no device contacts
	 * to match against.
	 */
	private List<SyncItem> toInsert = new ArrayList<SyncItem>();

	private final List<SyncItem> toUpdate = new ArrayList<SyncItem>();

	/**
	 * Indexed in parallel with contacts: photoUrls.get(i) belongs to contacts.get(i), so it needs
	 * at least as many entries.
	 */
	private List<String> photoUrls;

	/**
	 * Maps a space-stripped display name to the keys of device contacts with that name;
	 * startRestore builds it once and keeps it, while startRestoreWithPhotos rebuilds it on each
	 * call.
	 */
	private Map<String, List<String>> md5Index;
	
	private List<SyncItem> dbContacts;
	
	/**
	 * When this stays 0, reportStatistics records one extra pair.
	 */
	private int dbContactCount = 0;

	/**
	 * true once updateCount, insertCount and skipCount have been reset;
	 * cleared again by resetResumeFlag()
	 */
	private boolean resumed = false;

	public ContactRestoreOperator(ILocalRestoreObserver observer) {
		super();
		restoreObserver = observer;
	}

	// 241: begin, 242: progress, 243: finish
	private void notifyObserver(int status, int progress, int resultCode) {
		switch (status) {
		case 241:
			if (restoreObserver != null) {
				restoreObserver.onRestoreProcessBegin();
			}
			break;
		case 242:
			if (restoreObserver != null) {
				restoreObserver.onRestoreProgressChange(
						1, progress);
			}
			break;
		case 243:
			if (restoreObserver != null) {
				restoreObserver.onRestoreProcessFinish(resultCode);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Several device contacts can share a name, so each key holds a list; for example, keys 5 and
	 * 9 both named "Ann Lee" give "AnnLee" -> [5, 9]. Null or empty input yields an empty map.
	 */
	private Map<String, List<String>> buildPhoneIndex(SyncItem[] localContacts) {
		Map<String, List<String>> phoneNameMap = new HashMap<String, List<String>>();
		if (localContacts == null || localContacts.length == 0)
			return phoneNameMap;
		List<String> keyIdList;
		String key;
		String id;
		for (SyncItem contact : localContacts) {
			// Spaces are removed from names, as in the lookup. A null name becomes the null
			// key, which HashMap accepts.
			key = ContactUtil.getDisplayName(contact);
			if (key != null) {
				key = key.replace(" ", "");
			}
			id = contact.getKey();
			if (phoneNameMap.containsKey(key)) {
				phoneNameMap.get(key).add(id);
			} else {
				keyIdList = new ArrayList<String>();
				keyIdList.add(id);
				phoneNameMap.put(key, keyIdList);
			}
		}

		return phoneNameMap;
	}

	/**
	 * Counters reset only while md5Index is still null, which is the first call, so later calls
	 * add to the same totals. Progress stops at 40 before computeResultCode runs the writes, and
	 * its code 1, 2 or 3 goes out as the finish result; null input finishes at once with -1.
	 */
	public void startRestore(List<SyncItem> remoteContacts) {
		if (remoteContacts == null) {
			notifyObserver(243, 0, -1);
		} else {
			startRestoreProgress(1, restoreObserver, 0, 20, 200, sessionId);
			if (md5Index == null) {
				skipCount = 0;
				updateCount = 0;
				insertCount = 0;
				SyncItem[] localContacts = ContactUtil
						.getDisplayNameContacts();
				md5Index = buildPhoneIndex(localContacts);
			}
			List<String> names = new ArrayList<String>();
			for (SyncItem contact : remoteContacts ) {
				String name = ContactUtil.getDisplayName(contact);
				name = (name == null) ? "" : name.replace(" ", "");
				names.add(name);
			}
			// Each matching device key is kept once, so a contact whose name appears several times
			// in the incoming list is fetched only once.
			List<String> ids = new ArrayList<String>();
			for (String name : names) {
				if (md5Index.containsKey(name)) {
					List<String> idList = md5Index.get(name);
					for (String id : idList) {
						if (!ids.contains(id)) {
							ids.add(id);
						}
					}
				}
			}
			// The device is queried only when at least one incoming name matched; otherwise
			// dbContacts keeps whatever it held before.
			if (ids.size() != 0) {
				 	dbContacts = ContactUtil.getContactsByIdsAndFilter(
							ids,
							SyncItem.FilterType.FILTER_CONTACT_ALL_WITH_PHOTO_MD5, false);

			}
			if (dbContacts != null) {
				dbContactCount = dbContacts.size();
			}
			this.contacts = remoteContacts;
			cancel();
			startRestoreProgress(1, restoreObserver, 20, 40, 200, sessionId);
			prepareLists();
			cancel();
			insertCount += toInsert.size();
			updateCount += toUpdate.size();
			// Example: 10 incoming, 3 to insert and 2 to update gives 5 skipped.
			skipCount += remoteContacts.size() - toInsert.size() - toUpdate.size();
			notifyObserver(242, 40, 0);
			notifyObserver(243, 0, computeResultCode());
		}
	}	
	
	/**
	 * Same flow as startRestore, but the name index is rebuilt on every call, and counters reset
	 * only on the first call after resetResumeFlag. Inserted contacts get photos from photoUrls.
	 */
	public void startRestoreWithPhotos(List<SyncItem> remoteContacts,List<String> photoUrls) {
		if (remoteContacts == null) {
			notifyObserver(243, 0, -1);
		} else {
			startRestoreProgress(1, restoreObserver, 0, 20, 200, sessionId);
			md5Index = null;
			if (!resumed) {
				resumed = true;
				skipCount = 0;
				updateCount = 0;
				insertCount = 0;
			}
			if (md5Index == null) {
				SyncItem[] localContacts = ContactUtil
						.getDisplayNameContacts();
				md5Index = buildPhoneIndex(localContacts);
			}
			List<String> names = new ArrayList<String>();
			for (SyncItem contact : remoteContacts ) {
				String name = ContactUtil.getDisplayName(contact);
				name = (name == null) ? "" : name.replace(" ", "");
				names.add(name);
			}
			List<String> ids = new ArrayList<String>();
			for (String name : names) {
				if (md5Index.containsKey(name)) {
					List<String> idList = md5Index.get(name);
					for (String id : idList) {
						if (!ids.contains(id)) {
							ids.add(id);
						}
					}
				}
			}
			if (ids.size() != 0) {
				dbContacts = ContactUtil.getContactsByIdsAndFilter(
						ids,
						SyncItem.FilterType.FILTER_CONTACT_ALL_WITH_PHOTO_MD5, false);

			}
			if (dbContacts != null) {
				dbContactCount = dbContacts.size();
			}
			this.contacts = remoteContacts;
			this.photoUrls = photoUrls;
			cancel();
			startRestoreProgress(1, restoreObserver, 20, 40, 200, sessionId);
			prepareListsWithPhotos();
			cancel();
			insertCount += toInsert.size();
			updateCount += toUpdate.size();
			skipCount += remoteContacts.size() - toInsert.size()
					- toUpdate.size();
			notifyObserver(242, 40, 0);
			notifyObserver(243, 0, computeResultCode());
		}
	}

	/**
	 * arg1 carries inserts, arg2 updates, arg3 skips.
	 */
	public PMessage getResult() {
		PMessage message = new PMessage();
		message.arg1 = insertCount;
		message.arg2 = updateCount;
		message.arg3 = skipCount;
		return message;
	}

	public void resetResumeFlag() {
		resumed = false;
	}

	/**
	 * Runs the file restore: device contacts (progress 0-20), backup file (20-30), matching
	 * (30-40), then writes (40-100). Returns -2 when cancelled, -1 when the backup cannot be read
	 * or yields no contacts or a write fails, otherwise 0.
	 */
	@Override
	public int restore(int syncSource) {
		notifyObserver(242, 0, 0);
		// Every phase pre-increments sessionId, so each progress range starts under a fresh id.
		startRestoreProgress(1, restoreObserver, 0, 20, 500, ++sessionId);
		// get current contacts on device
		dbContacts = ContactUtil.getFilteredContacts(false);
		cancel();
		if (dbContacts != null) {
			dbContactCount = dbContacts.size(); 
		}
		// Cancellation is checked after each phase, and every exit records statistics with 2 for
		// cancelled, 0 for failed or 1 for success.
		if (cancelled) { 
			reportStatistics(2);
			return -2;
		} else {
			notifyObserver(242, 20, 0);
		}

		startRestoreProgress(1, restoreObserver, 20, 30, 500, ++sessionId);
		// read contacts from backup file
		int res = readBackupFile();
		cancel();
		if (cancelled) {
			reportStatistics(2);
			return -2;
		} else if (res == -1) {
			reportStatistics(0);
			return -1;
		} else {
			notifyObserver(242, 30, 0);
		}

		startRestoreProgress(1, restoreObserver, 30, 40, 500, ++sessionId);
		// generate two lists
		res = prepareLists();
		cancel();
		if (cancelled) {
			reportStatistics(2);
			return -2;
		} else if (res == -1) {
			reportStatistics(0);
			return -1;
		} else {
			notifyObserver(242, 40, 0);
		}

		// The writes happen here. A code of 1 only comes back when cancelled was seen set, so the
		// cancelled branch covers it, and 3 means a DAO write failed.
		res = computeResultCode();
		notifyObserver(242, 100, 0);
		if (cancelled) {
			reportStatistics(2);
			return -2;
		} else if (res == 3) {
			reportStatistics(0);
			return -1;
		} else {
			reportStatistics(1);
		}
		return 0;
	}

	// param: 0 failed, 1 success, 2 cancelled
	private void reportStatistics(int param) { 
		PerfStatsDelegate.recordPair(30012, param);
		PerfStatsDelegate.recordCount(30184);
		PerfStatsDelegate.recordCount(30143);
		if(dbContactCount == 0) {
			PerfStatsDelegate.recordPair(30016, param);
		}
	}

	// returns 1 when cancelled, 3 on failure, 2 when finished
	private int computeResultCode() {
		int totalCount = 0;
		if (toInsert != null) {
			totalCount += toInsert.size();
		}
		if (toUpdate != null) {
			totalCount += toUpdate.size();
		}
		int resCode = 2;
		if (toInsert != null && toInsert.size() > 0) {
			Logger.i("ContactRestoreOperator", "toBeInserted size:"
					+ toInsert.size());
			resCode = executeInsert(totalCount);
		}
		if (resCode != 1 && resCode != 3) {
			if (toUpdate != null && toUpdate.size() > 0) {
				Logger.i("ContactRestoreOperator", "toBeUpdated size:"
						+ toUpdate.size());
				resCode = executeUpdate(totalCount);
			}
			if (resCode == 3 || resCode == 1) {
				return resCode;
			}
			resCode = 2;
		}
		return resCode;
	}

	/**
	 * Splits toUpdate into batches of 100; 250 items give 3 batches of 100, 100 and 50. Progress
	 * continues after the inserts: with 100 inserts and 200 updates, total is 300 and the first
	 * update batch ends at 40 + 60 * (0 + 100 + 100) / 300 = 80.
	 */
	private int executeUpdate(int total) {
		long startTime = System.currentTimeMillis();
		IDao dao = DaoFactory.getDaoByType(1,
				ContextHolder.context);
		int count = toUpdate.size();
		int batchNum = count / 100
				+ ((count % 100 == 0) ? 0 : 1);
		List<SyncItem> batch;
		int[] resCodes;
		int batchSize = 100;
		int baseProgress = toInsert == null ? 0 : toInsert.size();
		int progress = 40 + 60 * baseProgress / total;
		for (int i = 1; i <= batchNum; i++) {
			if (i != batchNum) {
				batchSize = 100;
			} else {
				batchSize = count % 100 == 0 ? 100
						: count % 100;
			}
			batch = toUpdate.subList((i - 1) * 100, (i - 1)
					* 100 + batchSize);
			if (batch != null) {
				resCodes = new int[batch.size()];
				startRestoreProgress(1, restoreObserver, 
						progress,
						40 + 60 * ((i - 1) * 100
								+ baseProgress + batchSize) / total, 1000, ++sessionId);
				// The DAO sets one code per item. If any item reports a failed data command, the
				// observer gets finish -1 and 3 is returned; batches written earlier stay written.
				dao.update(batch, resCodes);
				boolean flag = false;
				for (int j : resCodes) {
					if (j == ErrorCode.TCC_ERR_DATA_COMMAND_FAILED.getCode()) {
						flag = true;
						break;
					}
				}
				if (flag == true) {
					notifyObserver(243, 0, -1);
					return 3;
				}
				// Cancellation is only checked between batches, so a running batch always
				// completes.
				cancel();
				if (cancelled) {
					return 1;
				} else {
					progress = 40 + 60 * ((i - 1) * 100
							+ baseProgress + batchSize) / total;
					notifyObserver(242, progress, 0);
				}
			}
		}
		Logger.i("ContactRestoreOperator", "executeUpdate time:" + (System.currentTimeMillis() - startTime));
		return 2;
	}

	/**
	 * Inserts start at progress 40 because they run before updates. With 150 inserts and total
	 * 150, the first batch ends at 40 + 60 * 100 / 150 = 80 and the second at 100.
	 */
	private int executeInsert(int total) {
		long startTime = System.currentTimeMillis();
		IDao dao = DaoFactory.getDaoByType(1,
				ContextHolder.context);
		int count = toInsert.size();
		int batchNum = count / 100
				+ ((count % 100 == 0) ? 0 : 1);
		List<SyncItem> batch;
		List<String> contactKeys;
		int[] resCodes;
		int progress = 40;
		for (int i = 1; i <= batchNum; i++) {
			contactKeys = new ArrayList<String>();
			if (i != batchNum) {
				resCodes = new int[100];
			} else {
				// The last batch takes the remainder, or a full 100 when count divides evenly; the
				// array length also sets the sublist end.
				resCodes = new int[count % 100 == 0 ? 100
						: count % 100];
			}
			batch = toInsert.subList((i - 1) * 100, (i - 1)
					* 100 + resCodes.length);
			if (batch != null) {
				startRestoreProgress(1, restoreObserver, 
						progress, 
						40 + 60 * ((i - 1) * 100
								+ resCodes.length) / total, 1000, ++sessionId);
				dao.add(batch, contactKeys, resCodes);
				boolean flag = false;
				for (int code : resCodes) {
					if (code == ErrorCode.TCC_ERR_DATA_COMMAND_FAILED.getCode()) {
						flag = true;
						break;
					}
				}
				if (flag == true) {
					notifyObserver(243, 0, -1);
					return 3;
				}
				cancel();
				if (cancelled) {
					return 1;
				} else {
					progress = 40 + 60 * ((i - 1) * 100
							+ resCodes.length) / total;
					notifyObserver(242, progress, 0);
				}
			}
		}
		Logger.i("ContactRestoreOperator", "executeInsert time:" + (System.currentTimeMillis() - startTime));
		return 2;
	}

	/**
	 * Returns -1 when there are no incoming contacts, else 0. When the device has none to match
	 * against, every incoming contact is inserted.
	 */
	private int prepareLists() {
		toInsert.clear();
		toUpdate.clear();
		if (contacts == null || contacts.size() == 0) {
			return -1;
		}
		if (dbContacts == null || dbContacts.size() == 0) {
			// toInsert becomes a copy of contacts, so later changes to toInsert leave that
			// list alone.
			toInsert = new ArrayList<SyncItem>(contacts);
			return 0;
		}

		// Device contacts keyed by unmodified display name, for ContactMatcher to look up.
		Map<String, List<SyncItem>> currentContactMap = buildDbContactMap();
		int remoteContactCount = contacts.size();
		ContactMatcher matcher = new ContactMatcher();
		// ContactMatcher writes its decision into mode; the returned item, not the original, is
		// what gets queued.
		AtomicInteger mode = new AtomicInteger();
		long startTime = System.currentTimeMillis();
		for (int i = 0; i < remoteContactCount; i++) {
			SyncItem matched = matcher.matchContact(mode, contacts.get(i),
					currentContactMap);
			// -1: to insert, 0: to update, anything else: skipped
			if (mode.get() == -1) {
				toInsert.add(matched);
			} else if (mode.get() == 0) {
				toUpdate.add(matched);
			}
		}
		Logger.i("ContactRestoreOperator", "generateInsertAndUpdateList() time = " + (System.currentTimeMillis() - startTime));
		return 0;
	}

	/**
	 * Like prepareLists, but each inserted contact gets its photo downloaded at once, inside the
	 * loop, using the URL at its position in contacts. Updated contacts get no photo.
	 */
	private int prepareListsWithPhotos() {
		toInsert.clear();
		toUpdate.clear();
		if (contacts == null || contacts.size() == 0) {
			return -1;
		}
		if (dbContacts == null || dbContacts.size() == 0) {
			// toInsert becomes a copy of contacts, so later changes to toInsert leave that
			// list alone.
			toInsert = new ArrayList<SyncItem>(contacts);
			// toInsert here is a copy of contacts in the same order, so index i still lines up
			// with photoUrls.
			for(int i=0;i<toInsert.size();i++){
				attachPhoto((ContactData)toInsert.get(i),photoUrls.get(i));
			}
			return 0;
		}

		Map<String, List<SyncItem>> currentContactMap = buildDbContactMap();
		int remoteContactCount = contacts.size();
		ContactMatcher matcher = new ContactMatcher();
		AtomicInteger mode = new AtomicInteger();
		long startTime = System.currentTimeMillis();
		boolean isIosVCard = true;
		for (int i = 0; i < remoteContactCount; i++) {
			SyncItem matched = matcher.matchContactWithMode(mode, contacts.get(i),
					currentContactMap, isIosVCard);
			if (mode.get() == -1) {
				toInsert.add(matched);
				attachPhoto((ContactData)matched,photoUrls.get(i));
			} else if (mode.get() == 0) {
				toUpdate.add(matched);
			}
		}

		Logger.i("ContactRestoreOperator", "generateInsertAndUpdateList() time = " + (System.currentTimeMillis() - startTime));
		return 0;
	}

	/**
	 * Adds a PHOTO vCard property holding PNG bytes of the downloaded image. A null or empty URL,
	 * or an image that fails to download or decode, leaves the contact unchanged. Any Throwable is
	 * logged and swallowed, so one bad photo does not stop the restore.
	 */
	private static void attachPhoto(ContactData contactData, String imageUrlString) {
		try {
			if (imageUrlString != null && imageUrlString.length() > 0) {
				byte[] data;
				VcardProperty rawVcard = new VcardProperty();
				rawVcard.appendSegment(0, "PHOTO");
				Bitmap bitmap = downloadBitmap(imageUrlString);
				if (bitmap != null) {
					data = toPngBytes(bitmap);
					rawVcard.setRawData(data);
					contactData.setProperty(rawVcard);
				}
			}
		} catch (Throwable th) {
			Logger.e("ContactRestoreOperator",th.getMessage());
			ErrorLogDelegate.logMessage("getIM Throwable " + th.getMessage());
		}
	}

	/**
	 * bitmap转换
	 */
	public static byte[] toPngBytes(Bitmap bitmap) {
		// PNG is lossless, so Android ignores the quality value of 100 for this format.
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return stream.toByteArray();
	}

	/**
	 * download photo
	 */
	public static Bitmap downloadBitmap(String url) {
		// Returns null when the connection or read throws IOException, or when BitmapFactory
		// cannot decode the stream.
		Bitmap result = null;
		try {
			URL aURL = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			result = BitmapFactory.decodeStream(is);
			is.close();
			Logger.i("ContactRestoreOperator", "image download finished." + url);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Appends the contact to the list under key, creating the list on first use; duplicates of the
	 * same contact are not filtered.
	 */
	private void addToMultiMap(String key, SyncItem contact,
			Map<String, List<SyncItem>> map) {
		List<SyncItem> contactsOfKey = map.get(key);
		if (contactsOfKey == null) {
			List<SyncItem> contacts = new ArrayList<SyncItem>();
			contacts.add(contact);
			map.put(key, contacts);
		} else {
			contactsOfKey.add(contact);
			map.remove(key);
			map.put(key, contactsOfKey);
		}
	}

	/**
	 * Unlike buildPhoneIndex, spaces are kept here. Empty or null names all share one fixed
	 * sentinel key, so nameless device contacts form one group.
	 */
	private Map<String, List<SyncItem>> buildDbContactMap() {
		Map<String, List<SyncItem>> map = new HashMap<String, List<SyncItem>>();
		long startTime = System.currentTimeMillis();
		int currentContactCount = dbContacts.size();
		Logger.i(
				"ContactRestoreOperator",
				"contact in db size:" + currentContactCount);
		String key;
		for (int i = 0; i < currentContactCount; i++) {
			SyncItem cd = dbContacts.get(i);
			key = ContactUtil.getDisplayName(cd);
			key = StringUtil.isEmpty(key) ? "no_name_18+(_*&)-=QqPiM~@!3"
					: key;
			addToMultiMap(key, cd, map);
		}
		Logger.i("ContactRestoreOperator", "getCurrentContactMap finish! time="
				+ (System.currentTimeMillis() - startTime));
		return map;
	}

	/**
	 * contact2.bak, the length-prefixed format, wins when both files exist; -1 when neither
	 * exists.
	 */
	private int readBackupFile() {
		File file = new File(workDir + "/contact2.bak");
		if (file.exists()) {
			return readBinaryBackup(file);
		}
		file = new File(workDir + "/contact.bak");
		if (file.exists()) {
			return readVcardFile(file);
		}
		return -1;
	}

	/**
	 * Each line holds one encoded vCard, which is turned into bytes by CipherUtil and back into
	 * text by bytesToString. Only text starting with BEGIN:VCARD and ending with END:VCARD is
	 * parsed. Lines that fail to parse are skipped, and contacts caught by the account filter are
	 * left out. Returns -1 if the file cannot be opened, -2 on cancel, else 0.
	 */
	private int readVcardFile(File file) {
		String line = null;
		BufferedReader reader = FileUtils.openReader(file);
		if (reader == null) {
			return -1;
		}
		int res = 0;
		EntityConverter conv = EntityConverter.forType(1);
		contacts = new ArrayList<SyncItem>();
		try {
			while (true) {
				line = reader.readLine();
				if (line == null)
					break;

				byte[] dataEncoded = CipherUtil.encodeToBytes(line);
				if (dataEncoded != null) {
					line = bytesToString(dataEncoded);
					if (line != null) {
						line = line.trim();
						if (line.startsWith("BEGIN:VCARD")
								&& line.endsWith("END:VCARD")) {
							SyncItem cd = null;
							try {
								cd = conv.parse(line);
							} catch (Exception ex) {
								Logger.e( "ContactRestoreOperator","getAllContactsFromFile(),parse vcard"
										+ ex.getMessage());
								continue;
							} 
	
							if (!ContactAccountFilter.isContactInFilter(cd)) {
								contacts.add(cd);
							}
						}
						// Cancellation is checked only for lines that decoded to text, so a run of
						// undecodable lines is read through without a check.
						if (cancelled) {
							res = -2;
							break;
						}
					}
				}
			}
		} catch (IOException e) {
			Logger.e( "ContactRestoreOperator","getAllContactsFromFile()" + e.getMessage());
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					Logger.e( "ContactRestoreOperator","getAllContactsFromFile():" + e.toString());
					e.printStackTrace();
				}
			}
		}
		return res;
	}

	// each record: 4-byte length followed by the vcard bytes
	private int readBinaryBackup(File file) {
		FileInputStream is = null;
		int res = 0;
		EntityConverter conv = EntityConverter.forType(1);
		contacts = new ArrayList<SyncItem>();
		try {
			is = new FileInputStream(file);
			byte[] lb = new byte[4];
			if (is.read(lb) == -1) {
				return -1;
			}
			// remaining tracks unread bytes so a length past the end of the file is rejected. For
			// a 110-byte file with first length 50, remaining is 106; after the record it is 56,
			// and after the next header 52.
			long remaining = file.length() - lb.length;
			int l = StringUtil.bytesToInt(lb);
			if (l < 0 || l > remaining) {
				return -1;
			}
			byte[] vcard = new byte[l];
			while (true) {
				if (is.read(vcard, 0, l) == -1) {
					break;
				}
				remaining -= l;
				String vstr = bytesToString(vcard);
				if (vstr == null) {
					res = -1;
					break;
				}
				// Unlike the line reader, a parse exception here ends the loop, and the catch
				// below keeps the earlier contacts.
				SyncItem cd = conv.parse(vstr);
				if (!ContactAccountFilter.isContactInFilter(cd)) {
					contacts.add(cd);
				}

				if (cancelled) {
					res = -2;
					break;
				}
				if (is.read(lb) == -1) {
					break;
				}
				remaining -= lb.length;
				l = StringUtil.bytesToInt(lb);
				if (l < 0 || l > remaining) {
					res = -1;
					break;
				}
				vcard = new byte[l];
			}
		} catch (Exception e) {
			Logger.e( "ContactRestoreOperator","getAllContactsFromFile()" + e.getMessage());
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Logger.e( "ContactRestoreOperator","getAllContactsFromFile():" + e.toString());
					e.printStackTrace();
				}
			}
		}
		return res;
	}

}
