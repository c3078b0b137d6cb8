/*
 * Gathers sync statistics: local record counts from DAOs, the add and delete difference between
 * current contact IDs and the saved contact map, and remote totals and change counts fetched
 * through TccRemoteSyncCheckUtil. Local counts are computed on every call and come back as 0
 * whenever the DAO is missing or throws. collectRemoteSyncCheck2 stores the remote contact, SMS
 * and call log totals in static fields that the getRemote* methods read. Those getters therefore
 * return -1 until a check succeeds and keep the last successful values afterwards. Both remote
 * methods log in through sendRemoteCheckRequest on a fresh checker and release it in a finally
 * block.
 */
package com.tencent.qqpim.sdk.statistics;

import android.content.Context;

import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.IDao;
import com.tencent.belnonor.sdk.contract.SyncItem;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.qqpim.sdk.dao.DaoFactory;
import com.tencent.qqpim.sdk.syncmodel.DbChangeInfo;
import com.tencent.qqpim.sdk.syncmodel.DbChangeSet;
import com.tencent.belnonor.sdk.sync.contact.SYSContactDao;
import com.tencent.belnonor.sdk.sync.datasync.dhw.map.SyncMapModel;
import com.tencent.qqpim.sdk.sync.datasync.dhw.callback.CodecHolder;
import com.tencent.qqpim.sdk.util.ContactPermissionCheck;
import com.tencent.belnonor.sdk.util.ContactUtil;
import com.tencent.qqpim.sdk.util.ImeiUtil;
import com.tencent.tccsync.ITccSyncDbAdapter.DbAdapterType;
import com.tencent.tccsync.TccRemoteSyncCheckUtil;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

class StatisticsUtil {
	/**
	 * Calls queryNumber on the DAO for type 16. A null DAO and a failing query both leave the
	 * count at 0, so a result of 0 does not tell an empty store from an error; the contact and SMS
	 * variants below use types 1 and 4 the same way.
	 */
	public static int getLocalCalllogNum2(Context context) {
		int num = 0;
		IDao calllogDao = DaoFactory.getDaoByType(16, context);
		if (calllogDao == null) {
			Logger.e("StatisticsUtil", "getTotalLocalCalllogNum dao==null");
		} else {
			try {
				num = calllogDao.queryNumber();
			} catch (Exception e) {
				Logger.e("StatisticsUtil", "getLocalCalllogNum():" + e.toString());
			}
		}
		return num;
	}

	public static int getLocalContactNum2(Context context) {
		int num = 0;
		IDao contactDao = DaoFactory.getDaoByType(1, context);
		if (contactDao == null) {
			Logger.e("StatisticsUtil", "getTotalLocalContactNum dao==null");
		} else {
			try {
				num = contactDao.queryNumber();
			} catch (Exception e) {
				Logger.e("StatisticsUtil", "getLocalContactNum():" + e.toString());
			}
		}
		return num;
	}

	public static int getLocalSmsNum2(Context context) {
		int num = 0;
		IDao smsDao = DaoFactory.getDaoByType(4, context);
		if (smsDao == null) {
			Logger.e("StatisticsUtil", "getTotalLocalSmsNum dao==null");
		} else {
			try {
				num = smsDao.queryNumber();
			} catch (Exception e) {
				Logger.e("StatisticsUtil", "getLocalSmsNum():" + e.toString());
			}
		}
		return num;
	}

	/**
	 * Uses the counts-only, warning-filtered variant and writes its add and delete counts into the
	 * two out-parameters. Returns true when either count is nonzero, so 0 adds and 2 deletes gives
	 * true.
	 */
	public static boolean syncGetLocalAddAndDel(int groupType, String accountKey, AtomicInteger locAddCount, AtomicInteger locDelCount) {
		DbChangeInfo change = null;
		change = syncCollectLocalDataChange3(groupType, accountKey);
		locAddCount.set(change.addCount);
		locDelCount.set(change.delCount);
		return !(locAddCount.get() == 0 && locDelCount.get() == 0);
	}

	/**
	 * Compares the IDs now in the DAO with the keys of the contact map that SyncMapModel loads for
	 * accountKey. IDs found only in the DAO are adds, and keys left in the map after matched IDs
	 * are removed are deletes. With showWarn, IDs that isInvalidContactById flags against the
	 * detail records are kept out of the add and delete results, and flagged IDs are counted into
	 * syncMode. needIds decides whether the ID lists are filled. For example, DAO [a,b,c] against
	 * map {b,d} without warnings gives addCount 2 (a,c) and delCount 1 (d).
	 */
	public static DbChangeInfo syncCollectLocalDataChange2(int groupType, String accountKey, boolean needIds, boolean showWarn) {
		Logger.i("StatisticsUtil", "syncCollectLocalDataChange() begin");
		DbChangeInfo dbChange = new DbChangeInfo();
		// A null DAO returns a DbChangeInfo with every count at zero, no ID lists and syncMode 0.
		IDao dao = DaoFactory.getDaoByType(groupType, ContextHolder.context);
		if (dao != null) {
			List<String> idList = dao.getAllEntityId(null, false);
			Logger.i("StatisticsUtil", idList == null ? "idList is null" : "idList size " + idList.size());
			Map<String, SyncItem> detailContactMap = new HashMap<String, SyncItem>();
			if (showWarn && idList != null) {
				try {
					if (idList.size() > 0) {
						// showWarn assumes the DAO is a SYSContactDao. A failed cast, an
						// out-of-memory error or any other Throwable is caught and leaves
						// detailContactMap empty, so later isInvalidContactById calls see no
						// details.
						List<SyncItem> detailContacts = ((SYSContactDao) dao).queryContactsByIds(idList, SyncItem.FilterType.FILTER_CONTACT_NO_PHOTO_NO_PHOTOMD5_NO_GROUP);
						if (detailContacts != null) {
							for (SyncItem contact : detailContacts) {
								if (contact != null) {
									detailContactMap.put(contact.getKey(), contact);
								}
							}
						}
					}
				} catch (Throwable t) {
					Logger.e("StatisticsUtil", "捕获OOM异常");
					t.printStackTrace();
					if (detailContactMap != null) {
						detailContactMap.clear();
					}
				}
			}
			List<String> needDelRidList = new ArrayList<String>();
			SyncMapModel model = new SyncMapModel(accountKey);
			HashMap<String, ?> map = model.loadContactMap();
			// With no saved map, every current ID is new and addCount is the full idList size,
			// even though flagged IDs are left out of addList and counted in syncMode instead.
			// addIds is set here whatever needIds is.
			if (map == null) {
				Logger.i("StatisticsUtil", "map is null");
				if (idList != null) {
					dbChange.addCount = idList.size();

					List<String> addList = new ArrayList<String>();
					for (String rid : idList) {
						if (showWarn) {
							if (ContactUtil.isInvalidContactById(rid, detailContactMap)) {
								needDelRidList.add(rid);
								continue;
							}
							addList.add(rid);
						} else {
							addList.add(rid);
						}
					}
					dbChange.setSyncMode(needDelRidList.size());
					dbChange.setAddIds(addList);
				}
			} else {
				Logger.i("StatisticsUtil", "contact map size is " + map.size());
				// With a map but no current IDs, every map key is a delete and delCount is the
				// full map size; flagged keys show up only in syncMode. When needIds is false,
				// neither the ID lists nor syncMode are set.
				if (idList == null) {
					dbChange.delCount = map.size();
					if (needIds) {
						List<String> delList = new ArrayList<String>();
						for (String rid : map.keySet()) {
							if (showWarn) {
								if (ContactUtil.isInvalidContactById(rid, detailContactMap)) {
									needDelRidList.add(rid);
									continue;
								}
								delList.add(rid);
							} else {
								delList.add(rid);
							}
						}
						dbChange.setSyncMode(needDelRidList.size());
						dbChange.setDelIds(delList);
					}
				} else {
					List<String> addList = null;
					List<String> delList = null;
					if (needIds) {
						addList = new ArrayList<String>();
						delList = new ArrayList<String>();
						dbChange.setAddIds(addList);
						dbChange.setDelIds(delList);
					}
					// Matched IDs are removed from the loaded map, so the keys left after this
					// loop are exactly those missing locally; a matched ID that is flagged still
					// counts toward syncMode.
					for (String rid : idList) {
						if (map.containsKey(rid)) {
							if (showWarn) {
								if (ContactUtil.isInvalidContactById(rid, detailContactMap)) {
									needDelRidList.add(rid);
								}
							}
							map.remove(rid);
						} else {
							// An unmatched ID is an add unless it is flagged, in which case it is
							// skipped from addCount and addList and counted in syncMode.
							if (needIds) {
								if (showWarn) {
									if (ContactUtil.isInvalidContactById(rid, detailContactMap)) {
										needDelRidList.add(rid);
										continue;
									}
									++dbChange.addCount;
									addList.add(rid);
								} else {
									++dbChange.addCount;
									addList.add(rid);
								}
							} else {
								if (showWarn) {
									if (ContactUtil.isInvalidContactById(rid, detailContactMap)) {
										needDelRidList.add(rid);
										continue;
									}
									++dbChange.addCount;
								} else {
									++dbChange.addCount;
								}

							}
						}
					}

					// Deletes start at the number of unmatched map keys and each flagged key is
					// subtracted; unlike flagged adds, flagged deletes do not add to syncMode.
					dbChange.delCount = map.size();
					if (needIds) {
						for (String rid : map.keySet()) {
							if (showWarn) {
								if (ContactUtil.isInvalidContactById(rid, detailContactMap)) {
									--dbChange.delCount;
									continue;
								}
								delList.add(rid);
							} else {
								delList.add(rid);
							}
						}
					} else {
						if (showWarn) {
							for (String rid : map.keySet()) {
								if (ContactUtil.isInvalidContactById(rid, detailContactMap)) {
									--dbChange.delCount;
								}
							}
						}
					}

					// syncMode receives the number of flagged IDs; for example, 2 flagged adds and
					// 1 flagged matched ID give 3.
					dbChange.setSyncMode(needDelRidList.size());
					Logger.i("StatisticsUtil", "needDelRidList.size() = " + needDelRidList.size());
					Logger.i("StatisticsUtil", "syncCollectLocalDataChange() end");
				}
			}
		}
		return dbChange;
	}

	/**
	 * Fixes needIds to false and showWarn to true, giving counts without ID lists but with invalid
	 * contacts filtered out.
	 */
	public static DbChangeInfo syncCollectLocalDataChange3(int groupType, String accountKey) {
		return syncCollectLocalDataChange2(groupType, accountKey, false, true);
	}

	@Deprecated
	public static int getRemoteContactNum() {
		return remoteContactTotal;
	}

	public static int getRemoteSmsNum() {
		return remoteSmsTotal;
	}

	public static int getRemoteCalllogNum() {
		return remoteCalllogTotal;
	}

	/**
	 * Returns false without contacting anything when remoteCheckEnable is false. After a
	 * successful login, the totals are copied into the static fields only when getRemoteSyncCheck
	 * returns 0, and the deleted-contact total only when getRemoteContactDelTotal returns 0. These
	 * two updates are independent, so one can change while the other keeps its old value. The
	 * method returns true only when the totals were updated.
	 */
	public static boolean collectRemoteSyncCheck2(boolean remoteCheckEnable, String username, String password) {
		boolean bRet = false;

		if (remoteCheckEnable) {
			TccRemoteSyncCheckUtil checkUtil = null;
			try {
				// Starting at -1 matches the initial value of the static totals.
				AtomicInteger contactTotal = new AtomicInteger(-1);
				AtomicInteger smsTotal = new AtomicInteger(-1);
				AtomicInteger calllogTotal = new AtomicInteger(-1);
				AtomicInteger tmp = new AtomicInteger();
				AtomicInteger remoteContactDelTotalLocal = new AtomicInteger();
				checkUtil = new TccRemoteSyncCheckUtil();

				Logger.i("StatisticsUtil", "collectRemoteSyncCheck(), getRomteInfo");
				boolean getRomteInfo = sendRemoteCheckRequest(checkUtil, username, password);
				Logger.i("StatisticsUtil", "collectRemoteSyncCheck(), getRomteInfo=" + getRomteInfo);

				if (getRomteInfo) {
					int resGetRemoteSyncCheck = checkUtil.getRemoteSyncCheck(contactTotal, smsTotal, calllogTotal, tmp);
					int resGetDelContact = checkUtil.getRemoteContactDelTotal(remoteContactDelTotalLocal);
					Logger.i("StatisticsUtil", "collectRemoteSyncCheck(), getRemoteSyncCheck=" + resGetRemoteSyncCheck + " resGetDelContact=" + resGetDelContact);
					Logger.i("StatisticsUtil", "collectRemoteSyncCheck(), remoteContactDelTotal=" + remoteContactDelTotal);
					Logger.i("StatisticsUtil", "collectRemoteSyncCheck(), remoteContactTotal=" + remoteContactTotal + " remoteSmsTotal=" + remoteSmsTotal + " remoteCalllogTotal=" + remoteCalllogTotal);

					if (resGetDelContact == 0) {
						remoteContactDelTotal = remoteContactDelTotalLocal.get();
					}

					if (resGetRemoteSyncCheck == 0) {
						remoteContactTotal = contactTotal.get();
						remoteSmsTotal = smsTotal.get();
						remoteCalllogTotal = calllogTotal.get();
						bRet = true;
					}
				}
			} catch (Throwable t) {
				Logger.e("StatisticsUtil", "collectRemoteSyncCheck(), " + t.toString());
			} finally {
				// release runs on every path once a checker exists, including after a caught
				// Throwable.
				if (checkUtil != null) {
					checkUtil.release();
				}
			}
		}

		return bRet;
	}

	/**
	 * Returns null when username is null or empty, when remote checks are disabled, or when login
	 * fails. After a login, each of the contact, SMS and call log types is queried, and a type is
	 * added only when its query returns 0 and hasAnyChange is true. If a Throwable is caught after
	 * the set was created, the partly filled set is returned instead of null.
	 */
	public static DbChangeSet collectRemoteSyncDataChange2(String username, boolean remoteCheckEnable, String password) {
		DbChangeSet changeSet = null;

		if (null != username && username.length() > 0 && true == remoteCheckEnable) {
			changeSet = new DbChangeSet();

			TccRemoteSyncCheckUtil checkUtil = null;
			try {
				checkUtil = new TccRemoteSyncCheckUtil();
				boolean getRomteInfo = sendRemoteCheckRequest(checkUtil, username, password);
				if (getRomteInfo) {
					// The same counters are reused for each type, and their values are read right
					// after each successful query.
					AtomicInteger addedCount = new AtomicInteger();
					AtomicInteger modifiedCount = new AtomicInteger();
					AtomicInteger deletedCount = new AtomicInteger();
					AtomicInteger remoteCount = new AtomicInteger();
					AtomicInteger remoteTotal = new AtomicInteger();
					ArrayList<DbAdapterType> types = new ArrayList<DbAdapterType>();
					types.add(DbAdapterType.CONTACT);

					types.add(DbAdapterType.SMS);
					types.add(DbAdapterType.CALLLOG);

					changeSet.setAccountKey(username);

					for (DbAdapterType dbType : types) {
						if (null == dbType) {
							continue;
						}
						int resGetRemoteSyncCount = checkUtil.getRemoteTccSyncCount(dbType.toInt(), addedCount, modifiedCount, deletedCount, remoteCount, remoteTotal);
						if (resGetRemoteSyncCount == 0) {
							DbChangeInfo dbChange = new DbChangeInfo();
							dbChange.type = dbType;
							dbChange.addCount = addedCount.get();
							dbChange.updateCount = modifiedCount.get();
							dbChange.delCount = deletedCount.get();
							dbChange.remoteCount = remoteCount.get();
							dbChange.remoteTotal = remoteTotal.get();
							dbChange.setDbName(username);
							if (!dbChange.hasAnyChange()) {
								continue;
							}
							changeSet.addChange(dbChange);
						}
					}
				} else {
					changeSet = null;
				}
			} catch (Throwable t) {
				Logger.e("StatisticsUtil", "collectRemoteSyncDataChange(), " + t.toString());
			} finally {
				if (checkUtil != null) {
					checkUtil.release();
				}
			}
		}
		return changeSet;
	}

	/**
	 * Written only by collectRemoteSyncCheck2 after a successful check, and -1 until then; the SMS
	 * and call log totals below follow the same rule.
	 */
	private static int remoteContactTotal = -1;

	/**
	 * Updated only when getRemoteContactDelTotal returns 0.
	 */
	private static int remoteContactDelTotal = 0;

	private static int remoteSmsTotal = -1;

	private static int remoteCalllogTotal = -1;

	private static boolean remoteCheckDone = false;

	/**
	 * A nonzero local contact count or the platform exemption means no denial. Only when zero
	 * contacts are read and no exemption applies is ContactPermissionCheck.updatePermissionDenied
	 * consulted.
	 */
	protected static boolean isContactPermissionDeny() {
		if (getLocalContactNum2(ContextHolder.context) != 0) {
			return false;
		}

		if (PlatformInfo.isPermissionCheckExempt()) {
			return false;
		}
		return ContactPermissionCheck.updatePermissionDenied();
	}

	/**
	 * Builds the check package from the server URL preference, the credentials, the IMEI and the
	 * remote check parameter. It then passes the checker's post URL and body to
	 * CodecHolder.encodeRequest and feeds the returned bytes to solveLoginResponsePackage. Returns
	 * true only when package building returns 0, bytes come back and the reply is accepted with 0;
	 * any other outcome returns false.
	 */
	private static boolean sendRemoteCheckRequest(TccRemoteSyncCheckUtil checkUtil, String username, String password) {
		boolean isSucc = false;

		if (checkUtil == null) {
			return isSucc;
		}

		String serverUrl = PreferenceStore.getInstance().getString("BELNONOR_SERVER_URL", "");
		Logger.i("StatisticsUtil", "serverHost is " + serverUrl);

		int resCheckPkg = checkUtil.makeCheckWapDataPackage(
				serverUrl,
				username,
				password, ImeiUtil.getImei(),
				PreferenceStore.getInstance().getRemoteCheckParam(),
				16);

		if (resCheckPkg != 0) {
			return isSucc;
		}

		byte[] responseData = CodecHolder.encodeRequest(checkUtil.getPostUrl(), checkUtil.getPostBody());

		if (responseData == null) {
			return isSucc;
		}

		if (checkUtil.solveLoginResponsePackage(responseData, responseData.length) == 0) {
			isSucc = true;
		}

		return isSucc;
	}
}
