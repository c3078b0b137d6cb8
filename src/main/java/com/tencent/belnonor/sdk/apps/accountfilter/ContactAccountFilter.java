/*
 * Reports the device's accounts and their contact counts to the server, and stores the reminder
 * intervals and account filter list that come back. isAccountFiltered gathers the accounts through
 * AccountQuerier and passes them to requestConfig, which adds the current AccountInfo. doRequest
 * then encodes and encrypts a GetConfig request, posts it to ConfigFacade.getBaseUrl, decodes the
 * Blob and its PageResult, and saves the results. Filters are kept as two encrypted, ";"-joined
 * strings of account types and names under "A_T_F" and "A_N_F". loadAccountFilters pairs these
 * back up, and isContactInFilter matches a contact's ACCOUNTTYPE and ACCOUNTNAME against them.
 */
package com.tencent.belnonor.sdk.apps.accountfilter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.qq.jce.wup.UniPacket;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.tencent.qqpim.notice.AlarmController;
import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import prefs.SharedPrefsSettings;
import app.device.ConfigFacade;
import prefs.SettingsStore;
import com.tencent.belnonor.sdk.contract.SyncItem;
import com.tencent.qqpim.sdk.model.VcardProperty;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.qqpim.sdk.util.CipherUtil;
import com.tencent.qqpim.sdk.util.CryptorUtil;
import com.tencent.wscl.wslib.codec.PacketCodec;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.model.AccountInfo;
import app.model.Blob;
import app.model.FileChunk;
import app.model.Item;
import app.model.ItemList;
import app.model.KeyValue;
import app.model.PageResult;
import com.tencent.wscl.wslib.platform.EncryptTool;

/**
 * [Function list]
 * <p>
 *1.检查是否需要过滤帐号
 *2.从服务器获取过滤帐号与提醒间隔
 *3.持久化过滤帐号
 *
 *
 */
public class ContactAccountFilter {

    /**
     * Holds the reminder intervals and encrypted filter strings; the constructor points it at the
     * SharedPrefsSettings instance.
     */
    private SettingsStore settings = null;

    public ContactAccountFilter(){
        this.settings = SharedPrefsSettings.getInstance();
    }
    /**
     *
     * 合并多处数据结果
     * 1.本地帐号
     * 2.同步数据
     *
     *
     * @param context
     */
    public static boolean isAccountFiltered(Context context){
        // The result says only whether the server exchange succeeded and returned a non-empty
        // filter list, not whether any contact is filtered.
        ContactAccountFilter contactAccountFilter = new ContactAccountFilter();
        return contactAccountFilter.checkAccountsAndSync(context);
        
    }

    /**
     *
     * 检查帐号，同时同步数据
     *
     *
     * @param context
     */
    private boolean checkAccountsAndSync(Context context){
        // On old SDK versions the list stays empty, so the request is still sent but reports no
        // local accounts.
        ArrayList<Item> listAccs = new ArrayList<Item>();

        //旧系统不查询本地帐号
        if (!PlatformInfo.isOldSdkVersion()) {
            listAccs = new AccountQuerier().queryAccounts(context);
        }

        return requestConfig(listAccs);
    }

    public boolean requestConfig(ArrayList<Item> listItem) {
        AccountInfo info = AccountInfoFactory.getAccountInfo().getAccInfo();
        return doRequest(info, listItem);
    }

    private boolean doRequest(AccountInfo info, ArrayList<Item> listItem){
        boolean result = false;

        byte[] post = encodeRequest(info, listItem);
        // A null post can only come from encodeRequest, and in that case no network call is made.
        if (post == null) {
            result = false;
        }

        else {
            AtomicInteger statusCode = new AtomicInteger();
            byte[] resp = NetworkUtil.sendDataWithStatus(post,
                    ConfigFacade.getBaseUrl(), statusCode);
            // Only an HTTP 200 reply with a body is decoded; any other status or a null body
            // returns false and nothing is saved.
            if (statusCode.get() != 200 || resp == null) {
                result = false;
            }
            else {
                // The reply is unpacked by reading its "resp" entry as a Blob; a null result
                // counts as failure.
                Blob blob = (Blob) PacketCodec.decode(resp,
                        "resp", new Blob());
                if (blob == null) {
                    result = false;
                }
                else {
                    // Only a blob with length 100 and offset 0 is accepted; any other pair returns
                    // false without saving.
                    if (blob.length != 100) {
                        result = false;
                    }
                    else if (blob.offset != 0) {
                        result = false;
                    }
                    else {
                        // The blob payload is read as a Jce PageResult, whose items carry the
                        // filter pairs.
                        JceInputStream reader = new JceInputStream(blob.payload);
                        PageResult response = new PageResult();
                        response.readFrom(reader);

                        // Settings change only when at least one item arrives; total, pageSize and
                        // page are then passed as the three reminder day counts.
                        if (null != response.items && !response.items.isEmpty()) {
                            //解析返回数据，并保存
                            saveReminderDays(response.total, response.pageSize, response.page);
                            saveAccountFilters(response.items);
                            result = true;
                        } else {
                            result = false;
                        }
                    }
                }
            }
        }
        return result;
    }


    /**
     * 保存服务器指定的时间间隔
     */
    private void saveReminderDays(int timeReminderDays, int checkContMdfTimeReminderDays, int pushTimeReminderDays) {
        Logger.i("ContactAccountFilterAndGetTimeReminder", "saveTime():timeReminderDays=" + timeReminderDays
                + ", checkContMdfTimeReminderDays=" + checkContMdfTimeReminderDays + ", pushTimeReminderDays="
                + pushTimeReminderDays);
        // Each positive day count is stored in seconds, e.g. 7 becomes 7*24*3600 = 604800; zero or
        // negative counts leave the stored value as it was, and counts above 24855 exceed the int
        // range and wrap.
        if (timeReminderDays > 0) {
            settings.putInt("C_S_N_I_I_S", timeReminderDays * 24 * 3600);
        }

        if (checkContMdfTimeReminderDays > 0) {
            settings.putInt("C_N_C_C_I_I_S", checkContMdfTimeReminderDays * 24 * 3600);
        }

        if (pushTimeReminderDays > 0) {
            settings.putInt("P_C_I_I_S", pushTimeReminderDays * 24 * 3600);
        }

        // The last-open time is updated after the counts are handled, even when none of them was
        // positive.
        AlarmController.getInstance().updateLastOpenTime();
    }

    /**
     * 保存过滤帐号
     *
     * @param pageItems
     */
    private void saveAccountFilters(ArrayList<KeyValue> pageItems) {
        // The two builders stay parallel, one entry per pair; an empty key or value is written as
        // a single space so splitting on ";" keeps the pairs aligned, e.g. pairs (t,"") and ("",n)
        // give "t; ;" and " ;n;".
        StringBuilder sbTypes = new StringBuilder(); //统一加密
        StringBuilder sbNames = new StringBuilder(); //统一加密
        for (KeyValue kv : pageItems) {
            if(TextUtils.isEmpty(kv.key)){
                sbTypes.append(" " + ";");
			}else{
				sbTypes.append(kv.key + ";");
			}
            if(TextUtils.isEmpty(kv.value)){
                sbNames.append(" " + ";");
			}else{
				sbNames.append(kv.value + ";");
			}
        }

        //持久化过滤帐号类型
        String filterAccountsTypes = sbTypes.toString();
        // Each joined string is encrypted with CryptorUtil's key and turned into text before
        // storage; loadAccountFilters reverses this with the same key.
        byte[] filterAccountsTypesEnc = EncryptTool.encryptStringToBytes(filterAccountsTypes, CryptorUtil.getCryptoKey());
        filterAccountsTypes = CipherUtil.decodeString(filterAccountsTypesEnc);
        settings.putString("A_T_F", filterAccountsTypes);

        //持久化过滤帐号名
        String filterAccountsNames = sbNames.toString();
        byte[] filterAccountsNamesEnc = EncryptTool.encryptStringToBytes(filterAccountsNames, CryptorUtil.getCryptoKey());
        filterAccountsNames = CipherUtil.decodeString(filterAccountsNamesEnc);
        settings.putString("A_N_F", filterAccountsNames);
    }

    /**
     * 编码本地帐号列表
     *
     * @return
     */
    private byte[] encodeAccountList(ArrayList<Item> listItem) {
        byte[] result = null;

        // A null list leaves the request's data field null instead of an encoded empty ItemList.
        if (listItem == null) {
            result = null;
        }

        else {
            ItemList itemList = new ItemList();
            ArrayList<Item> items = new ArrayList<Item>();

            // The items are copied into a fresh list that becomes the ItemList, which is then
            // serialized with a JceOutputStream.
            Iterator<Item> it = listItem.iterator();
            while (it.hasNext()) {
                Item item = it.next();
                items.add(item);
            }

            itemList.items = items;

            JceOutputStream bw = new JceOutputStream();

            itemList.writeTo(bw);

            result = bw.toByteArray();
        }

        return result;
    }

    /**
     * 编码请求
     *
     * @param accInfo
     * @return
     */
    private byte[] encodeRequest(AccountInfo accInfo, ArrayList<Item> listItem) {
        byte[] result;

        // The Jce-encoded account list is wrapped in a FileChunk with index 1, with the
        // AccountInfo as its header.
        FileChunk request = new FileChunk();
        request.index = 1;
        request.data = encodeAccountList(listItem);
        request.header = accInfo;

        // The chunk is sent under "req" in a UniPacket addressed to servant "norvano" and function
        // "GetConfig", and the encoded packet is then encrypted with EncryptTool's default key.
        UniPacket c = new UniPacket(true);
        c.setEncodeName("UTF-8");
        c.setRequestId(1);
        c.setServantName("norvano");
        c.setFuncName("GetConfig");
        c.put("req", request);

        result = c.encode();
        return EncryptTool.encryptBytesWithDefaultKey(result);
    }

    /**
     * 获取过滤帐号
     *
     * @return
     */
	public static List<String> loadAccountFilters(){
		// This stays null, rather than an empty list, when nothing is stored, when either string
		// fails to decrypt, or when the type and name counts differ.
		List<String> listAccounts = null;
		List<String> filterAccounts = new ArrayList<String>();
		
		SettingsStore settings = SharedPrefsSettings.getInstance();
		String filterAccountsTypes = settings.getString("A_T_F", "");
		String filterAccountsNames = settings.getString("A_N_F", "");

		// Decoding goes ahead if either stored string is non-empty; a missing one then decodes
		// from "" and must still produce a matching count.
		if(!filterAccountsTypes.equals("") || !filterAccountsNames.equals("")){
			byte[] encTypes = CipherUtil.encodeToBytes(filterAccountsTypes);
			String tmpTypes = EncryptTool.decryptBytesToString(encTypes, CryptorUtil.getCryptoKey());
			
			if(tmpTypes != null){
				byte[] encNames = CipherUtil.encodeToBytes(filterAccountsNames);
				String tmpNames = EncryptTool.decryptBytesToString(encNames, CryptorUtil.getCryptoKey());
				
				if(tmpNames != null){
					String arrayTypes[] = tmpTypes.split(";");
					String arrayNames[] = tmpNames.split(";");

					// split drops trailing empty strings, so "t; ;" gives ["t"," "]; the
					// placeholder spaces keep both arrays the same length, and a mismatch returns
					// null rather than a partial list.
					if(arrayTypes != null && arrayNames != null
							&& arrayTypes.length == arrayNames.length){
						int length = arrayTypes.length;
						if(length > 0){							
							for (int i = 0; i < length; i++) {
								// Each entry is rebuilt as "type;name", which isContactInFilter
								// splits again.
								filterAccounts.add(arrayTypes[i] + ";" + arrayNames[i]);
							}
						}
						
						listAccounts = filterAccounts;
					}
				}
			}		
		}
		
		return listAccounts;
	}

	/**
	 * 检查联系人是否在过滤帐号内
	 * 
	 * @param contactInfo
	 * @return
	 */
	public static boolean isContactInFilter(SyncItem contactInfo){
		// Starts as true, so a null contact, or one whose reset returns false, is reported as in
		// the filter.
		boolean result = true;

		//判断是否需要过滤
		List<String> filterAccounts = loadAccountFilters();
		
		// With no stored filters the answer is false; with filters, the contact's properties are
		// scanned and the last ACCOUNTTYPE and ACCOUNTNAME values (segment 2) are kept.
		if(contactInfo != null) {
			if(filterAccounts != null && filterAccounts.size() > 0){
					if(contactInfo.reset()) {
						String accountname = "";
						String accounttype = "";
						while(!contactInfo.isAtEnd()) {
							final VcardProperty property = contactInfo.getProperty();
							if (null != property) {
								if(property.getSegment(0).equals("ACCOUNTTYPE")){
									accounttype = property.getSegment(2);
								}
								if(property.getSegment(0).equals("ACCOUNTNAME")){
									accountname = property.getSegment(2);
								}
							}
							contactInfo.moveNext();
						}
						
						// A contact with neither type nor name is reported false; otherwise it is
						// false unless some entry matches.
						if(!TextUtils.isEmpty(accountname) || !TextUtils.isEmpty(accounttype)){
							result = false;
							//<帐号类型;帐号名>
							for (String account : filterAccounts) {
								// Entries that do not split into exactly two parts are skipped.
								String nameArray[] = account.split(";");
								if(nameArray != null && nameArray.length == 2){
									
									// A space in one half is a wildcard: "t; " matches any contact
									// of type t, " ;n" matches any contact named n, and anything
									// else needs both halves to match.
									if(!nameArray[0].equals(" ") && nameArray[1].equals(" ")){
										if(accounttype.equals(nameArray[0])){
											result = true;
											break;
										}
									}else if(nameArray[0].equals(" ") && !nameArray[1].equals(" ")){
										if(accountname.equals(nameArray[1])){
											result = true;
											break;
										}
									}else{
										if(accounttype.equals(nameArray[0]) && accountname.equals(nameArray[1])){
											result = true;
											break;
										}
									}
	
								}
							}
						} else {
							result = false;
						}
					}
			} else {
				result = false;
			}
		}
		
		return result;
	}

		/**
	 * 系统帐号检测
	 * 
		 *
		 */
	@SuppressLint("NewApi")
	private class AccountQuerier {

		/**
		 * 获取本地帐号
		 * 
		 * @param context
		 * @return
	 */
	public ArrayList<Item> queryAccounts(Context context) {
		// For each system account, counts the non-deleted raw contacts with the same type and name
		// and adds an Item of name, type and count; a null cursor is recorded as a count of 0.
		ArrayList<Item> accountList = new ArrayList<Item>();

			AccountManager accountManager = AccountManager.get(context);
		if (accountManager != null) {
			Account[] accounts = null;
			Cursor cursorDb = null;

			// If getAccounts throws, no accounts are processed and an empty list is returned.
			try {
				accounts = accountManager.getAccounts();
			} catch (Exception e) {
				accounts = null;
				}
			if (accounts != null) {
					for (int i = 0; i < accounts.length; i++) {
						// An exception while querying one account returns the items gathered so
						// far and skips the rest; the finally block still closes that account's
						// cursor.
						try {
							int count = 0;

							cursorDb = context.getContentResolver().query(
								RawContacts.CONTENT_URI,
								new String[] { RawContacts._ID },
								RawContacts.DELETED + "= 0 AND " + RawContacts.ACCOUNT_TYPE + "= ? AND "
										+ RawContacts.ACCOUNT_NAME + " = ?",
									new String[] { accounts[i].type,
											accounts[i].name }, null);

							if (cursorDb != null) {
								count = cursorDb.getCount();
								accountList
										.add(new Item(
												accounts[i].name,
												accounts[i].type,
												count));
							} else {
								accountList.add(new Item(accounts[i].name,
										accounts[i].type, 0));
							}
						} catch (Exception e) {
							// 出错时返回已获取的帐号
							return accountList;
						} finally {
							if (cursorDb != null) {
								try {
									cursorDb.close();
								} catch (Exception ignored) {
								}
							}
						}
						
					}
				}
			}
		return accountList;
	}
}
}
