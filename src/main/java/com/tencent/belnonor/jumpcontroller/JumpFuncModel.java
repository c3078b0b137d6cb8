/*
 * Holds the static lookup tables that the jump code uses to turn a string key into a destination.
 * The four tables map business keys to JumpType values, short model names to fully qualified
 * activity class names, short names to extra tab parameters, and short names to intent action
 * strings. init fills all four. Until then the maps hold nothing, apart from the three home names
 * that refreshMainClassNames may already have written. The package-private getters return the
 * fields themselves, so any later put, including the home-name rewrite, is seen by every holder.
 * getBusinessNames runs the class-name map backwards, and getTargetConfig is a fixed two-case
 * lookup that reads no map.
 */
package com.tencent.belnonor.jumpcontroller;

import app.ui.util.MiuiJumpUtil;
import app.contact.merge.IntPair;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.belnonor.apps.autobackup.AutoBackupOpenAffirmActivity;
import com.tencent.belnonor.apps.birthdayremind.BirthdayDisplayActivity;
import com.tencent.belnonor.apps.birthdayremind.BirthdayScanActivity;
import com.tencent.belnonor.apps.dataprotectionguide.DataProtectionResultActivity;
import com.tencent.belnonor.apps.doctor.ui.DoctorDetectNewActivity;
import com.tencent.belnonor.apps.gamereservate.ui.GameActivity;
import com.tencent.belnonor.apps.gamereservate.ui.GameReservateType;
import com.tencent.belnonor.apps.importandexport.ImportAndExportActivity;
import com.tencent.belnonor.apps.mergecontact.MergeContactAutoActivity;
import com.tencent.belnonor.apps.tallemex.ui.ObterelTalleMexActivity;
import com.tencent.belnonor.apps.multiphonecontact.ui.MultiPhoneContactActivity;
import com.tencent.belnonor.apps.newsv2.ui.MobileNewActivity;
import com.tencent.qqpim.apps.nummark.ui.CallIdentActivity;
import com.tencent.belnonor.apps.pelneVio.PelneVioMainActivity;
import com.tencent.belnonor.apps.previewcontacts.mainui4.preview.MainUI4ContactPreviewActivity;
import com.tencent.belnonor.apps.previewcontacts.mainui4.previewchange.MainUI4PreviewContactChangeActivity;
import com.tencent.belnonor.apps.smscleanup.SmsCleanupFragmentActivity;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.ObterelSoftwareDetailActivity;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.transfercenter.FileTransferCenterActivity;
import com.tencent.belnonor.apps.obterel.functionmodule.update.ui.ObterelManageSoftFragmentActivity;
import com.tencent.belnonor.apps.obterel.v3.SoftwareBoxActivityV3;
import com.tencent.belnonor.apps.obterel.v3.advbk.AdvancedBackupActivity;
import com.tencent.belnonor.apps.timemachine.TimemachineAndRecycleFragmentActivity;
import com.tencent.belnonor.apps.uninstall.UninstallAppListActivity;
import com.tencent.belnonor.file.checker.ArrangeCheckActivity;
import com.tencent.belnonor.file.ui.arrangement.ArrangementActivity;
import com.tencent.belnonor.file.ui.wrapper.FilePageWrapperActivity;
import com.tencent.belnonor.qqyunlogin.ui.BeginScanActivity;
import com.tencent.belnonor.ui.ClearContactsActivity;
import com.tencent.belnonor.ui.ContactArrangementActivity;
import com.tencent.belnonor.ui.EmailPhoneActivity;
import com.tencent.belnonor.ui.FeedbackActivity;
import com.tencent.belnonor.ui.LocalSyncTypeSelect;
import com.tencent.belnonor.ui.OtherDataSyncActivity;
import com.tencent.belnonor.ui.SettingActivity;
import com.tencent.belnonor.ui.SimImportActivity;
import com.tencent.belnonor.ui.home.BelnoNorHomeActivity;
import com.tencent.belnonor.ui.newsync.syncresult.ProblemContactsActivity;
import com.tencent.belnonor.ui.packcontact.PackContactActivity;
import com.tencent.belnonor.ui.securtauthorization.SecurityProtectSettingActivity;
import com.tencent.belnonor.ui.syncinit.SyncinitActivity;
import com.tencent.belnonor.ui.jalterio.JalteRioAuthActivity;
import com.tencent.belnonor.ui.jalterio.JalteRioMainActivity;
import com.tencent.qqpimsecure.wechatclean.WechatCleanActivity;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has only static members, so every caller in the process shares the same maps.
 */
public final class JumpFuncModel
{
	private static final String logTag = "e";
	
	/**
	 * The order here matters. fillTargets pairs each index with the JumpType constant of the same
	 * spelling, so reordering or inserting a key shifts which key gets which type unless
	 * fillTargets changes in step. Several of these keys are the URI hosts JumpRouter builds:
	 * share, urlShare, url, url_secure, wxWap and downloadUrl.
	 */
	private static final String[] businessKeys = new String[] 
			{
			"share",
			"weburl",
			"activity",
			"doctor",
			"urlShare",
			"url",
			"downloadUrl",
			"url_secure",
			"wxWap",
			"gamereservate",
			"pdf_conversion",
			"wechat_card_miniapp", 
			"copy_wecloud_url",
			"jump_to_scanner_page",
			"vipcenter",
			"answerassistan",
			"flutter_page",
			"office_contact"
			};
	/**
	 * Business key to JumpType. It is filled by fillTargets and stays empty until init runs.
	 */
	private static final HashMap<String, JumpType> keyToTarget = new HashMap<String, JumpType>(9);
	
	/**
	 * 短名称-到-全名的映射
	 */
	private static HashMap<String, String> classNameMap = new HashMap<String, String>(32);
	
	/**
	 * Returns the live map, not a copy, so an entry put by one caller is seen by every other
	 * caller and by getBusinessNames.
	 */
	static HashMap<String, String> getClassNames()
	{
		return classNameMap;
	}
	
	/**
	 * Short name to intent action string. Only the three pack_contact_jumpFrom_* names have an
	 * entry, and all three also map to PackContactActivity in classNameMap, so the action is what
	 * tells those entries apart.
	 */
	private static HashMap<String, String> actionMap = new HashMap<String, String>(3);
	
	static HashMap<String, String> getActions()
	{
	    return actionMap;
	}
	
	/**
	 * Short name to a preset parameter string for that entry. Its keys reuse classNameMap names so
	 * one activity can open on different pages. For example, file_backup, file_backup_cloud and
	 * file_conversion all map to FilePageWrapperActivity and differ only by pageType=1, 2 and 3.
	 */
	private static HashMap<String, String> tabParamMap = new HashMap<String, String>(4);
	
	static HashMap<String, String> getTabParams()
	{
	    return tabParamMap;
	}
	
	/**
	 * Returns null for a key not in businessKeys, and for every key before init has run.
	 */
	static JumpType getTarget(String business)
	{
		return keyToTarget.get(business);
	}
	
	/**
	 * Reverse lookup from a class name to the short names mapped to it. Several names share one
	 * class. For BelnoNorHomeActivity on non-MIUI this gives "mainui", "sync_contact",
	 * "restore_contact" and "belnonor_home". The order follows HashMap iteration, not insertion.
	 * Empty input gives null; no match gives an empty list.
	 */
	public static List<String> getBusinessNames(String classFullname)
	{
		FileLog.logInfo(logTag, "getBusinessName classFullname = " + classFullname);
		if (TextUtils.isEmpty(classFullname))
		{
			return null;
		}
		
		List<String> businessNames = new ArrayList<String>();
		// Scans every entry on each call. The match is an exact String.equals on the stored
		// canonical name, so passing a short name or a differently written class name finds
		// nothing.
		for (Map.Entry<String, String> entry : classNameMap.entrySet())
		{
			if (entry == null)
			{
				continue;
			}
			
			String businessName = entry.getKey();
			String name = entry.getValue();
			if (!TextUtils.isEmpty(businessName)
					&& !TextUtils.isEmpty(name)
					&& classFullname.equals(name))
			{
				if (!businessNames.contains(businessName))
				{
					businessNames.add(businessName);
				}
			}
		}
		return businessNames;
	}
	
	/**
	 * A fixed lookup on the server name: "doctor" and "ad" each return a new IntPair of two
	 * constants, and any other value returns null. server must not be null, because equals is
	 * called on it.
	 */
	static IntPair getTargetConfig(String server)
	{
		if (server.equals("doctor"))
		{
			return new IntPair(30617, 
					30618);
		}
		else if (server.equals("ad"))
		{
			return new IntPair(30521,
					30520);
		}
		return null;
	}
	
	/**
	 * Index i of businessKeys is paired with the constant of the same name. For example,
	 * businessKeys[3], "doctor", gets JumpType.doctor, and businessKeys[17], "office_contact",
	 * gets JumpType.office_contact.
	 */
	private static void fillTargets()
	{// 填充枚举与业务数组的映射
		keyToTarget.put(businessKeys[0], JumpType.share);
		keyToTarget.put(businessKeys[1], JumpType.weburl);
		keyToTarget.put(businessKeys[2], JumpType.activity);
		keyToTarget.put(businessKeys[3], JumpType.doctor);
		keyToTarget.put(businessKeys[4], JumpType.urlShare);
		keyToTarget.put(businessKeys[5], JumpType.url);
		keyToTarget.put(businessKeys[6], JumpType.downloadUrl);
		keyToTarget.put(businessKeys[7], JumpType.url_secure);
		keyToTarget.put(businessKeys[8], JumpType.wxWap);
		keyToTarget.put(businessKeys[9], JumpType.gamereservate);
		keyToTarget.put(businessKeys[10], JumpType.pdf_conversion);
		keyToTarget.put(businessKeys[11], JumpType.wechat_card_miniapp);
		keyToTarget.put(businessKeys[12], JumpType.copy_wecloud_url);
		keyToTarget.put(businessKeys[13], JumpType.jump_to_scanner_page);
		keyToTarget.put(businessKeys[14], JumpType.vipcenter);
		keyToTarget.put(businessKeys[15], JumpType.answerassistan);
		keyToTarget.put(businessKeys[16], JumpType.flutter_page);
		keyToTarget.put(businessKeys[17],JumpType.office_contact);
	}
	
	/**
	 * The three backup entries carry two semicolon-separated pairs; sms_backup, for example, gives
	 * DATA_TYPE=activity_type_sms and FROM=MAINUI. The other entries carry one pair. The game and
	 * time machine tab values are read from constants on GameReservateType and
	 * TimemachineAndRecycleFragmentActivity, so they follow any change made there.
	 */
	private static void fillTabParams()
	{
	    tabParamMap.put("sms_backup", "DATA_TYPE=activity_type_sms;FROM=MAINUI");
	    tabParamMap.put("software_backup", "DATA_TYPE=activity_type_software;FROM=MAINUI");
	    tabParamMap.put("calllog_backup", "DATA_TYPE=activity_type_calllog;FROM=MAINUI");
	    tabParamMap.put("pack_contact", "jump_from_belnonor=yes");
	    tabParamMap.put("game_new", "tab=" + GameReservateType.NEW_GAME);
	    tabParamMap.put("game_reservation", "tab=" + GameReservateType.GAME_REVERVATE);
	    tabParamMap.put("file_conversion","pageType=3");
	    tabParamMap.put("file_backup", "pageType=1");
	    tabParamMap.put("file_backup_cloud", "pageType=2");
	    // timemachine and recyclebin reach the same activity as recyclebin_timemachine and choose
	    // their tab here. recyclebin_timemachine itself has no tab entry.
	    tabParamMap.put("timemachine", "tab=" + TimemachineAndRecycleFragmentActivity.TIMEMACHIE);
	    tabParamMap.put("recyclebin", "tab=" + TimemachineAndRecycleFragmentActivity.RECYCLE);
	    // advanced_backup_tab_cloud opens AdvancedBackupActivity with tab=1, while plain
	    // advanced_backup, which maps to the same activity, has no entry here.
	    tabParamMap.put("advanced_backup_tab_cloud", "tab=1");
	}
	
	private static void fillActions()
	{
	    // The action string is the only thing that separates these three names, since each maps to
	    // PackContactActivity. Plain pack_contact gets no action and carries
	    // jump_from_belnonor=yes from fillTabParams instead.
	    actionMap.put("pack_contact_jumpFrom_out", "com.tencent.belnonor.ACTION_FILE_PACK_CONTACT");
	    actionMap.put("pack_contact_jumpFrom_wx_attach", "com.tencent.belnonor.ACTION_WECHAT_ATTACHMENTBAR_PACK_CONTACT");
	    actionMap.put("pack_contact_jumpFrom_file", "com.tencent.belnonor.ACTION_WECHAT_RECEIVED_PACK_CONTACT");
	}
	
	private static void fillClassNames()
	{
		// The MIUI check decides which home activity mainui, sync_contact and restore_contact
		// point to. refreshMainClassNames repeats this same branch so the choice can be made again
		// later.
		if (MiuiJumpUtil.isMiuiVersion()) {
			classNameMap.put("mainui",
					MiuiJumpUtil.getHomeActivityClass().getCanonicalName());
			classNameMap.put("sync_contact",
					MiuiJumpUtil.getHomeActivityClass().getCanonicalName());
			classNameMap.put("restore_contact",
					MiuiJumpUtil.getHomeActivityClass().getCanonicalName());
		} else {
			classNameMap.put("mainui",
					BelnoNorHomeActivity.class.getCanonicalName());
			classNameMap.put("sync_contact",
					BelnoNorHomeActivity.class.getCanonicalName());
			classNameMap.put("restore_contact",
					BelnoNorHomeActivity.class.getCanonicalName());
		}
		// The values come from Class.getCanonicalName, and getBusinessNames compares against that
		// form. A caller must therefore pass a canonical name, which uses dots rather than the $
		// that getName gives for nested classes.
		classNameMap.put("recyclebin_timemachine", TimemachineAndRecycleFragmentActivity.class.getCanonicalName());
		//时光机
        classNameMap.put("timemachine", TimemachineAndRecycleFragmentActivity.class.getCanonicalName());
        //数据找回
        classNameMap.put("recyclebin", TimemachineAndRecycleFragmentActivity.class.getCanonicalName());
		classNameMap.put("more_backup",
				OtherDataSyncActivity.class.getCanonicalName());
		classNameMap.put("sms_backup",
				EmailPhoneActivity.class.getCanonicalName());
		
		classNameMap.put("software_backup",
				OtherDataSyncActivity.class.getCanonicalName());
		classNameMap.put("calllog_backup",
				EmailPhoneActivity.class.getCanonicalName());
		classNameMap.put("address_book_doctor",
				DoctorDetectNewActivity.class.getCanonicalName());
		classNameMap.put("file_intelligence_arrange",
				ArrangeCheckActivity.class.getCanonicalName());
		classNameMap.put("file_intelligence_arrange_type_list",
				ArrangementActivity.class.getCanonicalName());
		classNameMap.put("merge_contact",
				MergeContactAutoActivity.class.getCanonicalName());
		classNameMap.put("pack_contact",
				PackContactActivity.class.getCanonicalName());
		classNameMap.put("jalterio",
				JalteRioMainActivity.class.getCanonicalName());
		classNameMap.put("clear_contact",
				ClearContactsActivity.class.getCanonicalName());
		classNameMap.put("import_sim_contact",
				SimImportActivity.class.getCanonicalName());
		classNameMap.put("sdcard_import_export",
				LocalSyncTypeSelect.class.getCanonicalName());
		classNameMap.put("account_settting",
				SettingActivity.class.getCanonicalName());
		classNameMap.put("feedback_simplechinese",
				FeedbackActivity.class.getCanonicalName());
		classNameMap.put("feedback_english",
				FeedbackActivity.class.getCanonicalName());
		classNameMap.put("wechat_auth",
				JalteRioAuthActivity.class.getCanonicalName());
		classNameMap.put("pack_contact_jumpFrom_out",
				PackContactActivity.class.getCanonicalName());
		classNameMap.put("pack_contact_jumpFrom_wx_attach",
				PackContactActivity.class.getCanonicalName());
		classNameMap.put("pack_contact_jumpFrom_file",
				PackContactActivity.class.getCanonicalName());
		classNameMap.put("soft_update",
				ObterelManageSoftFragmentActivity.class.getCanonicalName());
		classNameMap.put("soft_recover",
				SoftwareBoxActivityV3.class.getCanonicalName());
		classNameMap.put("bind_phone",
				SecurityProtectSettingActivity.class.getCanonicalName());
		classNameMap.put("multiple_contact",
				MultiPhoneContactActivity.class.getCanonicalName());
		classNameMap.put("data_protection",
				DataProtectionResultActivity.class.getCanonicalName());
		classNameMap.put("contact_arrangement",
				ContactArrangementActivity.class.getCanonicalName());
		classNameMap.put("auto_backup",
				AutoBackupOpenAffirmActivity.class.getCanonicalName());
		classNameMap.put("game_new",
				GameActivity.class.getCanonicalName());
		classNameMap.put("game_reservation",
				GameActivity.class.getCanonicalName());
		classNameMap.put("model_recommend",
				ObterelTalleMexActivity.class.getCanonicalName());
		classNameMap.put("birthdayScan", 
		        BirthdayScanActivity.class.getCanonicalName());
		classNameMap.put("birthdayDisplay", 
		        BirthdayDisplayActivity.class.getCanonicalName());
		classNameMap.put("newscontent", 
		        MobileNewActivity.class.getCanonicalName());
		classNameMap.put("softdetails",
				ObterelSoftwareDetailActivity.class.getCanonicalName());
		classNameMap.put("software_uninstall",
				UninstallAppListActivity.class.getCanonicalName());
		
		classNameMap.put("download_center",
		        FileTransferCenterActivity.class.getCanonicalName());
		
		classNameMap.put("rubbish_sms", SmsCleanupFragmentActivity.class.getCanonicalName());
		// belnonor_home is written outside the MIUI branch, so it stays BelnoNorHomeActivity even
		// on MIUI, where mainui points to the MIUI home class.
		classNameMap.put("belnonor_home", BelnoNorHomeActivity.class.getCanonicalName());
		classNameMap.put("exception_contacts", ProblemContactsActivity.class.getCanonicalName());
		classNameMap.put("syncinit", SyncinitActivity.class.getCanonicalName());
        
        classNameMap.put("contact_preview", MainUI4ContactPreviewActivity.class.getCanonicalName());
		classNameMap.put("offline_alliance_entry", PelneVioMainActivity.class.getCanonicalName());
		classNameMap.put("wechat_clean_entry",
				WechatCleanActivity.class.getCanonicalName());

		classNameMap.put("cloud_data_manage",
				BeginScanActivity.class.getCanonicalName());
		classNameMap.put("file_backup", FilePageWrapperActivity.class.getCanonicalName());
        classNameMap.put("file_conversion",FilePageWrapperActivity.class.getCanonicalName());
		classNameMap.put("file_backup_cloud", FilePageWrapperActivity.class.getCanonicalName());
		// file_manage and file_intelligence_arrange share ArrangeCheckActivity, so a reverse
		// lookup of that class returns both names.
		classNameMap.put("file_manage",ArrangeCheckActivity.class.getCanonicalName());
		classNameMap.put("advanced_backup", AdvancedBackupActivity.class.getCanonicalName());
		// The class comes from CallIdentActivity.getJumpClass() at the moment this runs. The
		// stored name then stays fixed until fillClassNames runs again.
		classNameMap.put("call_identify",
				CallIdentActivity.getJumpClass().getCanonicalName());
		classNameMap.put("contact_import_export",
				ImportAndExportActivity.class.getCanonicalName());
		classNameMap.put("sync_type_choose",
				MainUI4PreviewContactChangeActivity.class.getCanonicalName());
        classNameMap.put("advanced_backup_tab_cloud", AdvancedBackupActivity.class.getCanonicalName());
	}
	
	public static void init(Context context)
	{
		FileLog.logInfo(logTag, "initFuncModel()");
		// A null context returns before any map is filled, so getTarget and the getters keep
		// finding nothing. Calling init again re-puts the same keys with the same values, except
		// the three home names, which follow the current MIUI check.
		if (context == null)
		{
			return;
		}
		
		//业务-跳转枚举
		fillTargets();
		//业务-模名
		fillClassNames();
		//跳转tab参数
		fillTabParams();
		//跳转action
		fillActions();
	}
	
	/**
	 * Rewrites only mainui, sync_contact and restore_contact from the current MIUI check.
	 * belnonor_home stays BelnoNorHomeActivity. It writes straight into classNameMap, so it works even
	 * before init.
	 */
	public static void refreshMainClassNames() {
		// Each put replaces the earlier value for that key; every other entry stays as init left
		// it.
		if (MiuiJumpUtil.isMiuiVersion()) {
			classNameMap.put("mainui",
					MiuiJumpUtil.getHomeActivityClass().getCanonicalName());
			classNameMap.put("sync_contact",
					MiuiJumpUtil.getHomeActivityClass().getCanonicalName());
			classNameMap.put("restore_contact",
					MiuiJumpUtil.getHomeActivityClass().getCanonicalName());
		} else {
			classNameMap.put("mainui",
					BelnoNorHomeActivity.class.getCanonicalName());
			classNameMap.put("sync_contact",
					BelnoNorHomeActivity.class.getCanonicalName());
			classNameMap.put("restore_contact",
					BelnoNorHomeActivity.class.getCanonicalName());
		}
	}
}
