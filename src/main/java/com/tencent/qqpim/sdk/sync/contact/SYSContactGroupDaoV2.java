/*
 * Reads and writes contact groups and group memberships in Android's ContactsContract provider
 * through one ContentResolver. loadGroups rebuilds the idToName and nameToId maps from non-deleted
 * group rows, and getGroupName, getGroupId, getNameToIdMap and countGroups read those maps. The
 * write methods build lists of ContentProviderOperation and apply them with applyBatch. Several of
 * them flush every 499 operations. addGroup2, updateGroups and addGroups first set the shared
 * accountInfo field, then call fillAccount, which reads it. The protected query, naming,
 * membership and uri hooks let a subclass change which rows and columns are used without touching
 * the batch logic.
 */
package com.tencent.qqpim.sdk.sync.contact;

import android.annotation.TargetApi;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.util.SparseArray;

import com.tencent.qqpim.sdk.dao.GroupDao.GroupAccount;
import com.tencent.qqpim.sdk.defines.GroupMembership;
import com.tencent.qqpim.sdk.model.GroupInfo;
import com.tencent.qqpim.sdk.softuseinfoupload.report.UploadReporter;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@TargetApi(5)
public class SYSContactGroupDaoV2 extends SYSContactGroupDao {

	private static final String TAG = SYSContactGroupDaoV2.class.getSimpleName();
	/**
	 * Group id to title, rebuilt by loadGroups; getGroupName reads it and countGroups returns its
	 * size.
	 */
	private SparseArray<String> idToName = new SparseArray<String>(); //ID到组名的映射–普通Android组
	/**
	 * Filled in the same pass as idToName. With duplicate titles the last row read wins, so it can
	 * hold fewer entries than idToName.
	 */
	private final HashMap<String, Integer> nameToId = new HashMap<String, Integer>(); //组名到ID的映射-普通Android组

	private final SparseArray<String> idNameCache = new SparseArray<String>();
	private final HashMap<String, Integer> nameIdCache= new HashMap<String, Integer>();
	
	/**
	 * Set from the context in the constructor; every provider query, insert, update, delete and
	 * batch goes through it.
	 */
	protected ContentResolver resolver; 
	
	//账户信息
	protected GroupAccount accountInfo = null;

	public SYSContactGroupDaoV2(Context context) {
		resolver = context.getContentResolver();
	}

	/**
	 * Inserts one group row titled groupName and returns the row id parsed from the returned uri.
	 * The account columns are added only when account has both a name and a type. It returns -2
	 * when the insert throws SQLException, returns null, or yields a uri without a parsable id.
	 * account stays in accountInfo afterwards.
	 */
	public long addGroup2(final String groupName, GroupAccount account) {
		final ContentValues values = new ContentValues();
		values.put(Groups.TITLE, groupName);

		accountInfo = account;
		fillAccount(values);

		long groupId = -2;
		Uri newGroupUri = null;
		try {
			newGroupUri = resolver.insert(Groups.CONTENT_URI, values);
		} catch (final SQLException e) {
			Logger.e(TAG, "addGroup(), " + e.toString());
		}

		if (newGroupUri != null) {
			try {
				groupId = ContentUris.parseId(newGroupUri);
			} catch (final Exception e) {
				Logger.e(TAG, "addGroup(), " + e.toString());
			}
		}
		return groupId;
	}

	/**
	 * Both maps are cleared before the query, so a null cursor or empty result leaves them empty
	 * rather than stale. An exception partway through leaves only the rows read so far.
	 */
	@Override
	public synchronized void loadGroups() {
		if (idToName == null || nameToId == null) {
			return;
		}
		idToName.clear();
		nameToId.clear();
		Cursor cursor = null;
		try {
			cursor = queryGroupNames();
			if (cursor == null) {
				return;
			}
			// Column 0 is _ID and column 1 is TITLE, matching the projection of queryGroupNames.
			// An override of that query must keep this order.
			if (cursor.moveToFirst()) {
				do {
					final int id = cursor.getInt(0);
					final String name = mapGroupName(cursor.getString(1));

					idToName.put(id, name);
					nameToId.put(name, id);
				} while (cursor.moveToNext());
			}
		} catch (final Exception e) {
			Logger.e(TAG, "readAllGroups(), " + e.toString());
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception exception) {
					Logger.e(TAG, "readAllGroups() close " + exception.toString());
				}
			}
		}
	}

	/**
	 * Reflects the last loadGroups. It returns null for an unknown id or before any load.
	 */
	@Override
	public synchronized String getGroupName(int id){
		return null == idToName ? null :idToName.get(id);
	}

	/**
	 * The name goes through mapGroupName first so it matches the keys loadGroups stored. It
	 * returns -1 when the name was not loaded. It is not synchronized, so it reads nameToId
	 * without the lock loadGroups holds.
	 */
	public int getGroupId(String groupName){
		groupName = mapGroupName(groupName);
		if (null == nameToId) {
			return -1;
		}
		Integer gid = nameToId.get(groupName);
		return (gid == null) ? -1 : gid;
	} 

	@Override
	public boolean addContactsToGroup2(final List<GroupMembership> gMemberships) {
		if (gMemberships == null || gMemberships.size() == 0) {
			return true;
		}

		boolean isSuccess = false;

		try {
			final ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
			int opNum = 0;
			for (final GroupMembership gm : gMemberships) {
				final String webGroupId = gm.getGroupId();
				final List<String> contactIds = gm.getContactIds();

				if (contactIds == null || webGroupId == null) {
					continue;
				}
				
				for (final String contactId : contactIds) {
					// Here this always returns false; a subclass can override it to skip contacts
					// that are already linked.
					if (isAlreadyMember(contactId)) {
						continue;
					}
					operationList.add(ContentProviderOperation
							.newInsert(ContactsContract.Data.CONTENT_URI)
							.withValue(ContactsContract.Data.MIMETYPE,
									ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE)
									.withValue(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, webGroupId)
									.withValue(ContactsContract.Data.RAW_CONTACT_ID, contactId).build());
					opNum++;
					if (opNum == 499) {
						//到达阈值，入库
						resolver.applyBatch(ContactsContract.AUTHORITY, operationList);
						operationList.clear();
						opNum = 0;
					}
				}
			}

			if (operationList.size() != 0) {
				resolver.applyBatch(ContactsContract.AUTHORITY, operationList);
			}

			isSuccess = true;
		} catch (final Exception e) {
			Logger.e(TAG, "addContactsToGroup(), " + e.toString());
		}
		return isSuccess;
	}

	@Override
	public boolean deleteGroups(final List<String> mcGIds){
		if (mcGIds == null || mcGIds.size() == 0) {
			return true;
		}

		boolean isSuccess = false;

		try {
			final ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
			final ArrayList<ContentProviderOperation> opList = new ArrayList<ContentProviderOperation>();
			int opNum = 0;
			for (final String gID : mcGIds) {
				if (gID != null) {
					opNum++;
					operationList.add(ContentProviderOperation
							.newDelete(Data.CONTENT_URI)
							.withSelection(Data.MIMETYPE + " =? AND " + ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + " =? ",
									new String[] {ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, gID}).build());
					// Collected in opList, which is never split, so that final batch grows with
					// the whole input.
					opList.add(ContentProviderOperation
							.newDelete(getGroupsUri()) 
							.withSelection("_id=?",new String[] { gID }).build());
					if (499 == opNum) {
						resolver.applyBatch(ContactsContract.AUTHORITY,operationList);
						operationList.clear();
						opNum = 0;
					}
				}
			}
			if (operationList.size() > 0) {
				resolver.applyBatch(ContactsContract.AUTHORITY, operationList);				
			} 
			resolver.applyBatch(ContactsContract.AUTHORITY, opList);
			isSuccess = true;
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}

		return isSuccess;
	}

	@Override
	public List<GroupInfo> getGroupDetails2() {
		final List<GroupInfo> gInfoList = new ArrayList<GroupInfo>();
		Cursor cursor = null;
		try {
			cursor = queryGroupDetails();
			if (cursor == null) {
				return gInfoList;
			}
			if (cursor.moveToFirst()) {
				do {
					final int gId = cursor.getInt(0);
					final String gName = cursor.getString(1);
					final String gAName = cursor.getString(2);
					final String gAType = cursor.getString(3);
					// continue inside a do-while still evaluates moveToNext, so a null-title row
					// is skipped without ending the loop.
					if (gName == null) {
						continue;
					}
					final GroupInfo gInfo = new GroupInfo();
					gInfo.setAccountName(gAName);
					gInfo.setAccountType(gAType);
					gInfo.setGroupName(gName);
					gInfo.setGroupId(gId);
					gInfoList.add(gInfo);
					
				} while (cursor.moveToNext());
			}
		} catch (final Exception e) {
			Logger.e(TAG, "getGroupDetails(), "+e.toString());
		}finally{
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception exception) {
					Logger.e(TAG, exception.toString());
				}
			}
		}
		return gInfoList;
	}

	@Override
	public synchronized int countGroups(){
		if (idToName == null) {
			idToName = new SparseArray<String>();
		}
		loadGroups();
		return idToName.size();
	}

	@Override
	public synchronized int deleteAllGroups(){
		if (idToName != null) {
			idToName.clear();
		}
		if (nameToId != null) {
			nameToId.clear();
		}

		if (resolver == null) {
			return 0;
		}
		
		int count = -1;
		List<String> allGroupIds = getAllGroupIds();
		if (allGroupIds == null || allGroupIds.size() == 0) {
			return count;
		}
		try {
			int size = allGroupIds.size();
			final int delMax = 400; //每次最多删除的id数目
			int index = 0;
			int toIndex = 0;
			while (size > 0) {
				if (size > delMax) {
					toIndex += delMax;
				} else {
					toIndex += size;
				}
				// Takes at most 400 ids per delete. For 950 ids the chunks are 400, 400 and 150,
				// and the method returns the sum of the counts of the chunks that were deleted.
				List<String> subGroupIds = allGroupIds.subList(index, toIndex);
				int deleted = deleteByIds(subGroupIds.toArray(new String[0]));
				// The first successful chunk replaces the starting -1, and a chunk returning -1
				// adds nothing. For example, counts of 400, -1 and 150 give 550.
				count = (count < 0) ? deleted : (deleted < 0 ? count : count + deleted);
				size = size - (toIndex-index);
				index = toIndex;
			}
		}catch (Throwable e) {
			Logger.e(TAG, e.toString());
		}
		return count;
	}

	/**
	 * Builds "_id IN (?,?,...)" with one placeholder per id, overwriting the trailing comma with
	 * ')'. For 3 ids that is "_id IN (?,?,?)". It returns the provider's delete count, or -1 on
	 * any throwable.
	 */
	private int deleteByIds(String[] ids) {
		int count = -1;
		try {
			final int len = ids.length;
			final StringBuilder builder = new StringBuilder(len * 5);
			if (len > 0) {
				final String columnName = getIdColumn();
				builder.append(columnName).append(" IN (");
				for (int i = 0; i < len; i++) {
					builder.append("?,");
				}
				builder.setCharAt(builder.length() - 1, ')');
			}
			final String where = builder.toString();
			count = resolver.delete(getGroupsUri(), where, ids);
		} catch (Throwable t) {
			Logger.e(TAG, t.toString());
		}
		return count;
	}

	/**
	 * Returns null when the query gives no cursor, and an empty list when there are no rows. After
	 * an exception it returns the ids read so far. Ids are turned into strings so they can be
	 * passed as selection arguments.
	 */
	private List<String> getAllGroupIds() {
		Cursor cursor = null;
		List<String> allGroupIds = null;
		try {
			cursor = queryGroupIds();
			if (null == cursor) {
				return allGroupIds;
			}
			allGroupIds = new ArrayList<String>();
			// 储存所有Group ID
			if (cursor.moveToFirst()) {
				do {
					allGroupIds.add(String.valueOf(cursor.getInt(0)));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Logger.e(TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return allGroupIds;
	}

	@Override
	public boolean removeContactsFromGroup(final List<GroupMembership> gMemberships){
		if (gMemberships == null || gMemberships.size() == 0) {
			return true;
		}
		try {
			final ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
			int opNum = 0;
			for (final GroupMembership m : gMemberships) {
				final String mcGId = m.getGroupId();
				final List<String> webCids = m.getContactIds();
				if (mcGId != null && webCids != null) {
					for (final String webCid : webCids) {
						if (webCid != null) {
							opNum++;
							operationList.add(ContentProviderOperation
									.newDelete(ContactsContract.Data.CONTENT_URI)
									.withSelection(
											ContactsContract.Data.RAW_CONTACT_ID + " =? AND " + ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + " =? AND " + Data.MIMETYPE + " =? ",
											new String[] {webCid,mcGId,ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE}).build());
							//保持每tran 499个，最后如果有个别多余单独删除
							if (opNum == 499) {
								resolver.applyBatch(ContactsContract.AUTHORITY, operationList);
								operationList.clear();
								opNum = 0;
							}
						}
					}
				}
			}
			
			if (operationList.size() != 0) {
				resolver.applyBatch(ContactsContract.AUTHORITY, operationList);
			}
		} catch (RemoteException e) {
            Logger.e(TAG, "add batch: applyBatch RemoteException=" + e.toString());
            UploadReporter.report("add batch: applyBatch RemoteException=" + e.toString());
        } catch (OperationApplicationException e) {
            Logger.e(TAG, "add batch: applyBatch OperationApplicationException=" + e.toString());
            UploadReporter.report("add batch: applyBatch OperationApplicationException=" + e.toString());
        } catch (final Exception e) {
            Logger.e(TAG, "add batch: applyBatch Exception=" + e.toString());
            UploadReporter.report("add batch: applyBatch Exception=" + e.toString());
        } catch (Throwable e) {
            Logger.e(TAG, "add(), " + e.toString());
            UploadReporter.report("add(), " + e.toString());
        }
		
		return true;
	}

	@Override
	public Map<String, Integer> getNameToIdMap() {
		return nameToId;
	}

	@Override
	public boolean updateGroups(final List<String> mcGIds, final List<String> webGNames, List<GroupAccount> guanzhuAccounts)  {
		if (mcGIds == null || webGNames == null || mcGIds.size() != webGNames.size()) {
			return false;
		}
		try {
			final ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
			final int size = mcGIds.size();
			ContentValues values = null;
			for (int i = 0; i < size; i++) {
				values = new ContentValues();
				values.put(Groups.TITLE, webGNames.get(i));
				
				accountInfo = GroupAccountUtil.getAccount(guanzhuAccounts, i);
				fillAccount(values);
				
				operationList.add(ContentProviderOperation.newUpdate(
						ContactsContract.Groups.CONTENT_URI)
						.withSelection(Groups._ID + "=?", new String[] {mcGIds.get(i)})
						.withValues(values).build());  
			}
			resolver.applyBatch(ContactsContract.AUTHORITY, operationList);
		} catch (Throwable e) {
			return false; 
		}
		return true;
	}

	@Override
	public List<GroupMembership> readGroupMembers(List<GroupInfo> gId_names) {
		List<GroupMembership> gMemberList = null;
		if (gId_names == null || gId_names.size() <= 0) {
			return gMemberList;
		}
		gMemberList = new ArrayList<GroupMembership>();
		Map<Integer, GroupMembership> gId_name_Map = 
				new HashMap<Integer, GroupMembership>();
		GroupMembership gm;
		String gName = "";
		for (final GroupInfo gId_name : gId_names) {
			gm = new GroupMembership();
			gm.setGroupId(String.valueOf(gId_name.getGroupId()));
			gm.setAccountName(gId_name.getAccountName());
			gm.setAccountType(gId_name.getAccountType());
			gName = mapGroupName(gId_name.getGroupName());
			Logger.i(TAG, "readGroupMemberBatch() groupName = " + gName);
			putGroupMember(gMemberList, gId_name_Map, gm, gId_name, gName);
		}
		final String rawContactId = Data.RAW_CONTACT_ID;
		final Uri uri = Data.CONTENT_URI;
		final String[] projection = {rawContactId, Data.DATA1};

		final String selection = ContactsContract.CommonDataKinds.GroupMembership.MIMETYPE + " =? ";

		final String[] selectionArgs = new String[]{ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE};
		Cursor cursor = null;
		try {
			cursor = resolver.query(uri, projection, selection, selectionArgs, null);
			if (cursor == null) {
				return null;
			}
			if (cursor.moveToFirst()) {
				do {
					final int cId = cursor.getInt(0);
					// DATA1 of a GroupMembership row holds the group row id, which is the key of
					// gId_name_Map.
					final int groupId = cursor.getInt(1);
					GroupMembership gmOld = gId_name_Map.get(groupId);
					if (gmOld != null) {
						List<String> cidList = gmOld.getContactIds();
						// The contact list is created on the first member found if the entry has
						// none.
						if (cidList != null) {
							cidList.add(String.valueOf(cId));
						} else {
							cidList = new ArrayList<String>();
							cidList.add(String.valueOf(cId));
							gmOld.setContactIds(cidList);
						}
					}
				} while (cursor.moveToNext());
			}
		
		} catch (Exception e) {
			Logger.e(TAG, e);
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return gMemberList;
	}

	@Override
	public boolean addGroups(final List<String> gNames,final List<String> mcGIds, List<GroupAccount> guanzhuAccounts){
		if (gNames == null || gNames.size() == 0) {
			return true;
		}

		boolean isSuccess = false;
		try {
			final int size = gNames.size();
			final ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
			ContentValues values = null;
			for (int i = 0; i < size; i++) {
				final String gName= gNames.get(i);
				if (gName != null) {
					values = new ContentValues();
					values.put(Groups.TITLE, gName);
					values.put(Groups.GROUP_VISIBLE, 1);

					accountInfo = GroupAccountUtil.getAccount(guanzhuAccounts, i);
					fillAccount(values);
					
					operationList.add(ContentProviderOperation
							.newInsert(ContactsContract.Groups.CONTENT_URI)
							.withValues(values).build());
				}
			}
			
			final ContentProviderResult[] contentProviderResult = resolver.applyBatch(ContactsContract.AUTHORITY, operationList);
			// Adds one id per name to mcGIds, in order, or null for a null name or where a result
			// has no uri. mcGIds must be non-null and mutable.
			if (contentProviderResult != null) {
				// j advances only for non-null names because null names produced no operation. For
				// names [a, null, b] the results are [ra, rb], and mcGIds gains [idA, null, idB].
				int j = 0;
				for (int i = 0; i < size; i++) {
					if (gNames.get(i) == null) {
						mcGIds.add(null);
						continue;
					}
					final Uri uri = contentProviderResult[j++].uri; 
					mcGIds.add(uri != null ? String.valueOf(ContentUris.parseId(uri)) : null);
				}
			}
			isSuccess = true;
		} catch (RemoteException e) {
            Logger.e(TAG, "add batch: applyBatch RemoteException=" + e.toString());
            UploadReporter.report("add batch: applyBatch RemoteException=" + e.toString());
        } catch (OperationApplicationException e) {
            Logger.e(TAG, "add batch: applyBatch OperationApplicationException=" + e.toString());
            UploadReporter.report("add batch: applyBatch OperationApplicationException=" + e.toString());
        } catch (final Exception e) {
            Logger.e(TAG, "add batch: applyBatch Exception=" + e.toString());
            UploadReporter.report("add batch: applyBatch Exception=" + e.toString());
        } catch (Throwable e) {
            Logger.e(TAG, "add(), " + e.toString());
            UploadReporter.report("add(), " + e.toString());
        }
		
		// Failures are logged and reported, and then false is returned.
		return isSuccess;
	}

	/**
	 * 写入账户名和账户类型（如果有）
	 */
	protected void fillAccount(final ContentValues values) {
		// Reads the shared accountInfo, so callers assign it first. Both account columns are
		// written only when name and type are both non-empty; otherwise neither is set.
		if (accountInfo != null) {
			if (accountInfo.accountName != null && accountInfo.accountName.length() > 0 &&
					accountInfo.accountType != null && accountInfo.accountType.length() > 0) {
				values.put(Groups.ACCOUNT_NAME, accountInfo.accountName);
				values.put(Groups.ACCOUNT_TYPE, accountInfo.accountType);
			}
		}
	}

	/**
	 * 查询GroupName
	 */
	protected Cursor queryGroupNames(){
		// Excludes rows flagged deleted. The column order _ID, TITLE is what loadGroups reads by
		// index.
		return resolver.query(Groups.CONTENT_URI, 
				new String[] { Groups._ID, Groups.TITLE }, "deleted=0", null, null);
	}

	/**
	 * 查询组的详情
	 */
	protected Cursor queryGroupDetails() {
		// getGroupDetails2 reads id, title, account name and account type by index 0 to 3, so the
		// projection order must stay.
		return resolver.query(Groups.CONTENT_URI,
				new String[] { Groups._ID, Groups.TITLE, Groups.ACCOUNT_NAME,
				Groups.ACCOUNT_TYPE }, Groups.DELETED + "==0", null, null);
	}
	
	/**
	 * 查询GroupId
	 */
	protected Cursor queryGroupIds(){
		// getAllGroupIds reads column 0 as an int id.
		return resolver.query(Groups.CONTENT_URI, new String[] { Groups._ID },
				Groups.DELETED + "=0", null, null);
	}
	
	/**
	 * 映射组名
	 */
	protected String mapGroupName(String groupName){
		// Identity here. loadGroups, getGroupId and readGroupMembers all route names through it,
		// so an override changes their keys consistently.
		return groupName;
	}

	/**
	 * 放入组信息
	 */
	protected void putGroupMember(List<GroupMembership> gMemberList, 
			Map<Integer, GroupMembership> gId_name_Map,
			GroupMembership gm, GroupInfo gId_name, String gName){
		// Adds the entry to the output list and indexes it by group id. A repeated id replaces the
		// earlier map entry, so only the later entry receives members, though both stay in the
		// list.
		gm.setGroupName(gName);
		gMemberList.add(gm);
		gId_name_Map.put(gId_name.getGroupId(), gm);
	}
	/**
	 * 获取ColumnName
	 */
	protected String getIdColumn() {
		// The column named in the IN clause of deleteByIds; it must identify rows in the table
		// given by getGroupsUri.
		return Groups._ID;
	}
	
	protected boolean isAlreadyMember(String contactId) {
		// Returning false makes addContactsToGroup2 insert every contact id it is given.
		return false;
	}

	protected Uri getGroupsUri() {
		// Used by deleteGroups and deleteByIds, while addGroup2, updateGroups and addGroups use
		// Groups.CONTENT_URI directly.
		return ContactsContract.Groups.CONTENT_URI;
	}
	
}
