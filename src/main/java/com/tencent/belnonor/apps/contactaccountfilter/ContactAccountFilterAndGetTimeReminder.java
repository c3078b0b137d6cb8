/*
 * Fetches an account-filter configuration from the server at ConfigFacade's base URL, stores it in
 * local settings and later answers whether a backup item belongs to a filtered account.
 * getContactAccountFilterSync gathers the phone's accounts, each with a raw-contact count, and
 * pairs them with the account from AccountApiProvider. That data is serialized and encrypted as a
 * GetConfig UniPacket and posted. On a valid reply the returned key/value pairs are saved,
 * encrypted, under settings keys A_T_F and A_N_F. getFilterAccountAndName and isEntityNeedFilter
 * read those two entries back, so they find a filter only after a fetch has saved one.
 */
package com.tencent.belnonor.apps.contactaccountfilter;

import app.util.CodecUtils;
import app.util.TextCodec;
import app.util.WupUtils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import account.AccountApiProvider;
import app.alarm2.AlarmController;
import app.transfer.BackupItem;
import app.device.ConfigFacade;

import protocol.AccountInfo2;
import protocol.ConfigRequest;
import app.model.Blob;
import app.model.KeyValue;
import app.model.PageResult;
import app.model.Item;
import app.model.ItemList;

import com.qq.jce.wup.UniPacket;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.dao.object.VCardLine;
import com.tencent.qqpim.sdk.util.CryptorUtil;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import prefs.SettingsStore;
import prefs.SharedPrefsSettings;

public class ContactAccountFilterAndGetTimeReminder {
	private static final String REQ = "req";
	private static final String RESP = "resp";
	private static final String WUP_SYNC = "norvano";
	private static final String FUNC_GET_CONFIG = "GetConfig";
	
	/**
	 * Settings store that saveAccountConfig writes to; the static readers fetch their own
	 * SharedPrefsSettings instance instead.
	 */
	private SettingsStore mDao = null;
	public ContactAccountFilterAndGetTimeReminder() {
		this.mDao = SharedPrefsSettings.getInstance();
	}
	
	/**
	 * Runs the whole fetch-and-save with a fresh instance; returns true only when the reply held
	 * at least one filter entry, which has then been saved.
	 */
	public static boolean getContactAccountFilterSync(Context context) {
		ContactAccountFilterAndGetTimeReminder gac = new ContactAccountFilterAndGetTimeReminder();
		return gac.getAccountFilter(context);
	}
	
	private boolean getAccountFilter(Context context) {
		ArrayList<Item> list = new ArrayList<Item>();
		// On SDK levels reported as old, the account scan is skipped and an empty list is still
		// sent, so the request goes out without local accounts.
		if (!PlatformInfo.isOldSdkVersion()) {
			list = new AccountLoader().loadAccounts(context);
		}
		
		return getContactAccountFilter(list);
	}
	
	/**
	 * 获取手机里帐号过滤配置信息
	 */
	public boolean getContactAccountFilter(ArrayList<Item> accountInfoList) {
		AccountInfo2 accountInfo = AccountApiProvider.getAccount().toProto();
		return getConfig(accountInfo, accountInfoList);
	}
	
	/**
	 * 获取手机里帐号过滤配置信息
	 * @param accountInfo QQPIM用户帐号信息
	 * @param accountInfoList 本地所有已添加帐号信息
	 */
	private boolean getConfig(AccountInfo2 accountInfo, ArrayList<Item> accountInfoList) {
		// A null packet means nothing can be posted, so the fetch fails without a network call.
		byte[] postData = constructData(accountInfo, accountInfoList);
		if (null == postData) {
			return false;
		}
		AtomicInteger statusCode = new AtomicInteger();
		byte[] bRet = NetworkUtil.sendDataWithStatus(postData,
				ConfigFacade.getBaseUrl(), statusCode);

		// Every check here must pass: HTTP 200, a body, a Blob read under the resp key, length
		// exactly 100 and offset 0. Any other outcome returns false and leaves the stored settings
		// untouched.
		if (statusCode.get() == 200 && null != bRet) {
			Blob resp = (Blob) WupUtils.getResponse(bRet, RESP, new Blob());
			if (resp == null) {
				return false;
			}
			if (resp.length != 100) {
				return false;				
			}
			if (resp.offset != 0) {
				return false;
			}
			// Only the payload is decoded, as a PageResult whose items are the key/value filter
			// entries.
			JceInputStream inputStream = new JceInputStream(resp.payload);
			PageResult first = new PageResult();
			first.readFrom(inputStream);
			// An empty or missing item list counts as failure, so a filter saved earlier is kept.
			// On success the notice time is updated first, and then the new filter overwrites the
			// old one.
			if (first.items != null && !first.items.isEmpty()) {
				AlarmController.getInstance().setLastNoticeTime2();
				saveAccountConfig(first.items);
				return true;
			} else {
				return false;
			}
		}
		return false;
	}
	
	/**
	 * 保持帐号配置信息
	 * TODO 多个帐号用”;“分隔需要改成其他分隔符，避免有帐号名称含有此字符
	 */
	private void saveAccountConfig(ArrayList<KeyValue> list) {
		//存账目
		StringBuilder sbType = new StringBuilder();
		StringBuilder sbName = new StringBuilder();
		// Keys and values go into two parallel strings, one ';'-terminated slot per entry. An
		// empty key or value is written as a single space so that split(";") later yields the same
		// count from both strings. Example: entries (t1, "") and ("", n2) give "t1; ;" and "
		// ;n2;", which split into [t1, ' '] and [' ', n2].
		for (KeyValue entity : list) {
			if (TextUtils.isEmpty(entity.key)) {
				sbType.append(" ;");
			} else {
				sbType.append(entity.key + ";");
			}
			if (TextUtils.isEmpty(entity.value)) {
				sbName.append(" ;");
			} else {
				sbName.append(entity.value + ";");
			}
		}
		// Each string is encrypted with CryptorUtil's key and turned into text by
		// CodecUtils.decryptBytesToString for storage. getFilterAccountAndName reads it back with
		// TextCodec.decode and EncryptTool.decryptBytesToString using the same key.
		byte[] encAType = EncryptTool.encryptStringToBytes(sbType.toString(),
				CryptorUtil.getCryptoKey());
		String saveAType = CodecUtils.decryptBytesToString(encAType);
		mDao.putString("A_T_F", saveAType);
		byte[] encAName = EncryptTool.encryptStringToBytes(sbName.toString(),
				CryptorUtil.getCryptoKey());
		String saveAName = CodecUtils.decryptBytesToString(encAName);
		mDao.putString("A_N_F", saveAName);
	}

	
	/**
	 * Serializes the given items, copied into a new list, as a Jce ItemList; a null list yields
	 * null, which constructData still places in the request.
	 */
	private byte[] constructAccountInfoListData(ArrayList<Item> list) {
		if (null == list) {
			return null;
		}
		ItemList mergeNames = new ItemList();
		ArrayList<Item> accountInfoList = new ArrayList<Item>();
		for (Item accountInfo : list) accountInfoList.add(accountInfo);
		mergeNames.items = accountInfoList;
		JceOutputStream outputStream = new JceOutputStream();
		mergeNames.writeTo(outputStream);
		return outputStream.toByteArray();
	}

	/**
	 * 包装数据
	 * @param accountInfo
	 * @param accountInfoList
	 * @return 加密且先序列化过的内容
	 */
	private byte[] constructData(AccountInfo2 accountInfo, ArrayList<Item> accountInfoList) {
		ConfigRequest configRequest = new ConfigRequest();
		configRequest.version = 1;
		configRequest.accountData = constructAccountInfoListData(accountInfoList);
		configRequest.accountInfo = accountInfo;
		// The request is packed as the UniPacket call GetConfig on servant norvano, with request
		// id 1, under key req. It is then encoded and encrypted with EncryptTool's default key;
		// getConfig reads the reply under key resp.
		UniPacket httpRequest = new UniPacket(true);
		httpRequest.setEncodeName("UTF-8");
		httpRequest.setRequestId(1);
		httpRequest.setServantName("norvano");
		httpRequest.setFuncName("GetConfig");
		httpRequest.put("req", configRequest);
		return EncryptTool.encryptBytesWithDefaultKey(httpRequest.encode());
	}
	
	/**
	 * 将账目和帐号信息组合取出
	 * @return
	 */
	public static ArrayList<String> getFilterAccountAndName() {
		// Rebuilds 'type;name' pairs from the two stored strings, pairing the i-th type with the
		// i-th name, with ' ' standing for a blank side. Returns null when both entries are
		// missing, when either fails to decrypt, or when their slot counts differ.
		ArrayList<String> list = new ArrayList<String>();
		SettingsStore sd = SharedPrefsSettings.getInstance();
		String accountType = sd.getString("A_T_F", "");
		String accountName = sd.getString("A_N_F", "");
		if (accountType.equals("") && accountName.equals("")) {
			return null;
		} else {
			byte[] encryData = TextCodec.decode(accountType);
			String saveAType = EncryptTool.decryptBytesToString(encryData, CryptorUtil.getCryptoKey());
			if (saveAType == null) {
				return null;
			} 
			
			encryData = TextCodec.decode(accountName);
			String saveAName = EncryptTool.decryptBytesToString(encryData, CryptorUtil.getCryptoKey());
			if (saveAName == null) {
				return null;
			}
			
			// split drops the trailing empty element left by the final ';', so each saved entry
			// yields exactly one element.
			String tAccount[] = saveAType.split(";");
			String nAccount[] = saveAName.split(";");
			if (tAccount != null && nAccount != null) {
				if (tAccount.length != nAccount.length) {
					return null;
				} else if (tAccount.length > 0) {
					for (int i = 0; i < tAccount.length; ++i) {
						list.add(tAccount[i] + ";" + nAccount[i]);
					}
				}
				return list;
			} else {
				return null;
			}
		}
	}
	
	/**
	 * 是否需要过滤
	 * 判断删除的是否加入过滤名单
	 * @param entity 删除的项
	 * @return 是否需要过滤
	 */
	@SuppressWarnings("unused")
    public static boolean isEntityNeedFilter(BackupItem entity) {
		// A null entity yields true even when no filter is saved. After that check, no saved
		// filter yields false, an entity not marked changed yields true, and otherwise true only
		// when the entity's account matches a saved pair.
		List<String> list = ContactAccountFilterAndGetTimeReminder.getFilterAccountAndName();
		boolean hasSet = true;
		if (list == null || list.size() == 0) {
			hasSet = false;
		}
		if (entity == null) {
			return true;
		}
		if (!hasSet) {
			return false;
		}
		String accountType = "";
		String accountName = "";
		if (entity.isChanged()) {
			// Reads contact lines until isDeleted reports true. Part 0 names the field and part 2
			// holds its value; a later ACCOUNTTYPE or ACCOUNTNAME line overwrites an earlier one.
			while (!entity.isDeleted()) {
				VCardLine line = entity.getContact();
				if (line != null) {
					if (line.getPart(0).equals("ACCOUNTTYPE")) {
						accountType = line.getPart(2);
					}
					if (line.getPart(0).equals("ACCOUNTNAME")) {
						accountName = line.getPart(2);
					}
				}
				entity.isEmpty();
			}
		} else {
			return true;
		}
		
		// isholdon stays true unless a saved pair matches; an entity with neither a type nor a
		// name is never filtered.
		boolean isholdon = true;
		if (accountName != null && !accountName.equals("")
				|| accountType != null && !accountType.equals("")) {
			for (String str : list) {
				String[] strList = str.split(";");
				// A ' ' side in a saved pair acts as a wildcard: type-only pairs match on type,
				// name-only pairs match on name, and any other pair needs both sides equal.
				// Example: saved 't1; ' matches any entity of type t1, whatever its name.
				if (strList != null && strList.length == 2) {
					if (!strList[0].equals(" ") && strList[1].equals(" ")) {
						if (accountType.equals(strList[0])) {
							isholdon = false;
							break;
						}
					} else if (strList[0].equals(" ") && !strList[1].equals(" ")) {
						if (accountName.equals(strList[1])) {
							isholdon = false;
							break;
						}
					} else {
						if (accountType.equals(strList[0]) && accountName.equals(strList[1])) {
							isholdon = false;
							break;
						}
					}
				}
			}
		} else {
			return false;
		}
		if (isholdon) {
			return false;
		}
		return true;
	}
	
	@SuppressLint("NewApi") 
	private class AccountLoader {
		/**
		 * Lists every device account with the number of its non-deleted raw contacts, taken as the
		 * row count of a query on that account's type and name; a null cursor counts as 0.
		 */
		public ArrayList<Item> loadAccounts(Context context) {
			ArrayList<Item> accountInfoList = new ArrayList<Item>();
			AccountManager accountManager = AccountManager.get(context);
			if (accountManager == null) {
				return accountInfoList; 
			}
			// If getAccounts throws, accounts stays null and an empty list is returned.
			Account[] accounts = null;
			try {
				accounts = accountManager.getAccounts();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
	        if (accounts != null) {
		        for (int i=0; i<accounts.length; i++) {
		    		Cursor cursor = null;
		    		try {
		    			cursor = context.getContentResolver().query(
			                    ContactsContract.RawContacts.CONTENT_URI,
			                    new String[]{ContactsContract.RawContacts._ID},
			                    ContactsContract.RawContacts.DELETED + "= 0" +" AND "+ ContactsContract.RawContacts.ACCOUNT_TYPE +"= ? AND " + ContactsContract.RawContacts.ACCOUNT_NAME + " = ?",
			                    new String[]{accounts[i].type, accounts[i].name}, null);
		    			if (cursor != null) {
		    				final int contactCount = cursor.getCount();
		    				accountInfoList.add(new Item(accounts[i].name, accounts[i].type, contactCount));
		    			} else {
		    				accountInfoList.add(new Item(accounts[i].name, accounts[i].type, 0));
		    			}
		    		} catch (Exception e) {
		    			FileLog.logError(ContactAccountFilterAndGetTimeReminder.this.toString(), e.toString());
		    			// 出错时停止遍历，返回已收集的帐号
		    			return accountInfoList;
		    		} finally {
		    			// The cursor is closed here on every path, including the early return from
		    			// the catch block.
		    			if (cursor != null) {
		    				try {
		    					cursor.close();
		    				} catch (Exception e) {
		    					e.printStackTrace();
		    				}
		    			}
		    		}
		    	}
	        } 
			return accountInfoList;
		}
	}

}
