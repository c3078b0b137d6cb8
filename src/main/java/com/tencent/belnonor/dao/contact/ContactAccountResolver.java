/*
 * Chooses the device account that contacts should be written to, given a requested account name
 * and type. The first successful constructor caches two static arrays, which every later instance
 * shares without re-reading them: the device accounts from AccountManager minus any whose type is
 * in the ignore list, and the platform's sync adapter types. findOrCreate returns the requested
 * account only when a cached account matches both name and type exactly. Otherwise it falls back
 * to findDefaultAccount, which ranks the cached accounts using the sync adapters or, when there
 * are none, the priority list.
 */
package com.tencent.belnonor.dao.contact;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.SyncAdapterType;
import android.provider.ContactsContract;

import app.transfer.RecordStore.KeyValue;
import dao.DaoContextHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates no account: every result is either a KeyValue holding a cached account's name and type,
 * or null when no usable account was cached.
 */
public class ContactAccountResolver extends ContactGroupDaoFactory {
   
	/**
	 * 当多个账户都满足条件时， 使用此数组决定那个账户优先
	 */
	private static final String[] PRIORITY_ACCOUNT_TYPES = {
                                                    "com.google", 
                                                    "com.xiaomi",
                                                    "com.android.exchange"
                                                   };
	/**
	 * 需要忽略的账户类型
	 */
	private static final String[] IGNORED_ACCOUNT_TYPES = {
                                                            "com.tencent.mm.account",
                                                            "com.android.huawei.sim",
                                                            "sprd.com.android.account.usim", 
                                                            "sprd.com.android.account.sim", 
                                                            "com.android.huawei.secondsim", 
                                                            "com.htc.showme", 
                                                            "com.android.email",
                                                            "com.htc.sync.provider.weather",
                                                            "miui.yellowpage",
                                                            "com.card.contacts.sub1",
                                                            "com.card.contacts.sub2",
                                                            "com.qihoo.appstore.account",
                                                            "com.coolcloud.uac",
                                                            "com.tencent.news.account.sync",
                                                            "com.samsung.android.coreapps",
                                                            "com.htc.stock",
                                                            "com.qualcomm.qti.calendarlocalaccount",
                                                            "com.tencent.qqpimsecure",
                                                            "com.market2345",
                                                            "com.taobao",
                                                            "com.tencent.mtt.account.sync",
                                                            "com.sina.weibog3.account",
                                                            "com.sina.weibo.account",
                                                            "com.alipay",
                                                            "com.qihoo360.mobilesafe.accountsync",
                                                            "com.market.chenxiang",
                                                            "com.netease.account.sync",
                                                            "com.yx.account",
                                                            "com.huajiao.account",
                                                            "tc.everphoto",
                                                            "com.tencent.reading.account.sync",
                                                            "com.youku.auth",
                                                            "com.qihoo.cleandroid.account",
                                                            "com.mymoney",
                                                            "ludashi.daemon",
                                                            "com.kingroot.master.account",
                                                            "xiaomi.guest.account",
                                                            "com.tencent.belnonor.syncaccount.type.admin",
                                                            "com.androidmarket.dingzhi",
                                                            "BBKOnLineService",
                                                            "com.ss.android.article.news",
                                                            "com.youloft.calendar.account.TYPE",
                                                            "com.tencent.qq.account",
                                                            "com.tencent.gallerymanager.syncaccount.type.admin",
                                                            "com.ss.android.article.lite",
                                                            "com.huawei.hwid",
                                                            "com.qihoo.browser.account",
                                                            "sogou.mobile.explorer.account.sync",
                                                            "com.tudou.android",
                                                            "com.kingroot.kinguser.account",
                                                            "com.myzaker.ZAKER_Phone.type",
                                                            "com_android_calendar_ng",
                                                            "com.potatofly.demo",
                                                            "com.tencent.wifimanager",
                                                            "com.wandoujia.phoenix2",
                                                            "com.zui.simcontacts",
                                                            "com.sohu.pushsdk.account",
                                                            "com.qihoo.magic",
                                                            "com.tencent.android.qqdownloader.YYBLiveAccountProvider.account",
                                                            "com.moji.mjweather.authaccount",
                                                            "com.ss.android.ugc.live",
                                                            "com.calendar2345",
                                                            "com.tao.discount.datasync.account",
                                                            "com.ss.android.essay.joke",
                                                            "com.android.sim",
                                                            "com.yy.mobile.ui.notify.sync",
                                                            "cn.etouch.ecalendar.account",
                                                            "account_auth_type_avatar",
                                                            "com.android.calendar.AccountType",
                                                            "com.cleanmaster.mguard_cn.account.type",
                                                            "com.tencent.map",
                                                            "com.zaozao.note.datasync.account",
                                                            "com.dc.geek.datasync.account",
                                                            "com.tencent.edu",
                                                            "com.xunmeng.pinduoduo.account_type",
                                                            "com.ss.android.ugc.aweme",
                                                            "android.lite.clean",
                                                            "com.sup.android.superb",
                                                            "com.UCMobile",
                                                            "com.tencent.mobileqq.account",
                                                            "com.tencent.wework",
                                                            "com.tencent.karaoke",
                                                            "com.tencent.rijvideo.account.sync",
                                                            "com.eagle.mibo.account",
                                                            "com.ss.android.article.video",
                                                            "com.qihoo.pushsdk.accounts",
                                                            "com.p1.mobile.putong.account.type",
                                                            "com.tencent.wesing.account",
                                                            "com.tencent.weworklocal.account",
                                                            "com.tencent.androidqqmail.account",
                                                            "com.tencent.temm",
                                                            "com.samsung.android.email",
                                                            "com.tencent.wesing.account",
                                                            "com.tencent.transfer.syncaccount.type.admin",
                                                            "com.google",
                                                            "com.usercenter.account_ACCOUNT_TYPE",
                                                            "com.xunmeng.pinduoduo.tide_account_type"
                                                      };
	// 已过滤的系统账户
	private static Account[] accounts;
	// 系统的同步适配器类型
	private static SyncAdapterType[ ] syncAdapterTypes;
	
	public ContactAccountResolver() {
		// 后续使用，现在先获取系统联系人账号和同步信息
		try {
			// Only the first construction loads; the static arrays are never refreshed, so
			// accounts added or removed later are not seen by any instance.
			if (accounts == null) {
				// If this throws, for example because the application context is not set, the
				// catch below leaves accounts null, and later lookups return null.
				AccountManager accountManager = AccountManager.get(DaoContextHolder.appContext);
				if(accountManager != null) {
					accounts = accountManager.getAccounts();
				}
				// Runs even when no AccountManager was obtained: the filter turns a null array
				// into an empty one, so accounts becomes non-null and loading is not retried.
				accounts = filterIgnoredAccounts(accounts);
			}
			if (syncAdapterTypes == null) {
				// Cached independently of accounts, so a failure above still lets a later
				// construction fill this array.
				syncAdapterTypes = ContentResolver.getSyncAdapterTypes();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * 判断是否是需要忽略的账户类型
	 */
	private boolean isIgnoredAccountType(String accountType) {
	    // An account with a null type is treated as not ignored and is kept.
	    if (accountType == null ) {
	        return false;
	    }
	    // Linear scan with exact, case-sensitive matching; a type differing only in letter case is
	    // not ignored.
	    for (String str : IGNORED_ACCOUNT_TYPES) {
	        if (str.equals(accountType)) {
	            return true;
	        }
	    }
	    return false;
	}
	
	/**
	 * 过滤掉无效账户
	 * @param originAccounts
	 * @return 返回可用账户数组
	 */
	private Account[] filterIgnoredAccounts(Account[] originAccounts) {
        // Collects kept accounts in their original order so that "first account" fallbacks later
        // follow the AccountManager order.
        List<Account> list = new ArrayList<Account>();
        if (originAccounts != null) {
            for(Account account : originAccounts) {
                // Drops null entries as well as ignored types, so the cached array never contains
                // null accounts. For example, [A(ignored type), B, null] becomes [B].
                if(account != null && !isIgnoredAccountType(account.type)) {
                    list.add(account);
                }
            }
        }
        // Returns an empty array, never null, when the input is null or everything is filtered
        // out.
        return list.toArray(new Account[list.size()]);
	}

	/*
	 * 从已保存的账户和同步信息中找到最优账户
	 */
	private KeyValue findDefaultAccount() {
	    // Null here makes findOrCreate return null, so callers must handle having no usable
	    // account.
	    if (accounts == null || accounts.length <= 0) {
	        return null;
	    }
	    // With sync adapters available, ranking depends only on which accounts sync contacts; the
	    // priority list is used only when this array is null or empty.
	    if (syncAdapterTypes != null && syncAdapterTypes.length > 0) {
            // first, search the account that sync automatically
            Account defaultAccount = null;
            // Accounts form the outer loop, so the earliest account in cached order wins. For
            // example, with accounts [X, Y], both having a contacts adapter and only Y syncing
            // automatically, X is remembered first and Y is then returned.
            for (Account account : accounts) {
                for (SyncAdapterType syncAdapterType : syncAdapterTypes) {   
                    // Only adapters for the contacts provider authority whose account type equals
                    // this account's type count as a match.
                    if(syncAdapterType.authority.equals(ContactsContract.AUTHORITY) 
                            && syncAdapterType.accountType.equals(account.type)) {                 
                        // a valid account
                        if(defaultAccount == null) {
                            // Keeps only the first matching account, as the fallback used when no
                            // matching account syncs automatically.
                            defaultAccount = account;
                        }
                        
                        // The first matching account with automatic contacts sync switched on is
                        // returned at once, ending both loops.
                        if(ContentResolver.getSyncAutomatically(account, ContactsContract.AUTHORITY)) {
                            return new KeyValue(account.name, account.type);
                        }
                    }
                }
            }
           if (defaultAccount != null) {
               // No matching account syncs automatically, so the first account with a contacts
               // adapter is used; in the example above, with neither X nor Y syncing, X.
               return new KeyValue(defaultAccount.name, defaultAccount.type); 
           }
           else {
               // No cached account has a contacts adapter at all, so the first cached account is
               // used; the length check above guarantees it exists.
               return new KeyValue(accounts[0].name, accounts[0].type);
           }
        } else {
            // if no SyncAdapterType available，select account according to the priority
            for (int i = 0; i < PRIORITY_ACCOUNT_TYPES.length; i++) {
                for(Account system : accounts) {
                    // Filtering already removed null accounts, but a null type still has to be
                    // skipped before equals is called.
                    if (system != null && system.type != null) {
                        if(system.type.equals(PRIORITY_ACCOUNT_TYPES[i])) {
                            return new KeyValue(system.name, system.type);
                        }
                    }
                }
            }
            // select the first account if all failed
            return new KeyValue(accounts[0].name, accounts[0].type);
        }
	}
	
	private KeyValue findAccount(String name, String type) {
		// Returns null if the constructor could not load accounts. The result is built from the
		// arguments, which equal the matched account's fields.
		if (accounts == null) {
			return null;
		}
		for(Account account : accounts) {
			// The caller ensures that name and type are non-null; both must match exactly and
			// case-sensitively.
			if(name.equals(account.name) && type.equals(account.type)) {
				// account exist
				return new KeyValue(name, type);
			}
		}
		// No match, or the cached array is empty.
		return null;
	}
	
	@Override
	public KeyValue findOrCreate(String name, String type) {
		// If either argument is null, the request is ignored entirely and the default account is
		// chosen.
		if (name == null || type == null) {
			return findDefaultAccount();
		}
		KeyValue kv = findAccount(name, type);
		if (kv != null) {
			// The modified flag is set only on an exact match; default-account results are
			// returned without setting it.
			kv.modified = true;
			return kv;
		}
		// configured account not exist, 
		// or its name and type changed, 
		// so use the default account
		return findDefaultAccount();
	}
}
