/*
 * Routes the user to login, the home page or the sync setup screen, and keeps the related flags in
 * PreferenceStore. launchSyncInit picks a screen type from the local and cloud contact counts and
 * passes it to NewSyncinitSyncActivity in a Bundle; with exactly one local contact, it first
 * checks on a worker thread whether that contact is valid. openAccountPage stores the wanted tab
 * in UITaskManager before starting login, so the login flow can read it back.
 */
package com.tencent.qqpim.ui.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.belnonor.sdk.contract.SyncItem;
import com.tencent.qqpim.sdk.dao.DaoFactory;
import com.tencent.belnonor.sdk.util.ContactUtil;
import com.tencent.qqpim.ui.NewSyncinitSyncActivity;
import com.tencent.belnonor.ui.account.AccountIntents;
import app.ui.util.MiuiJumpUtil;

/**
 * 跳转新同步引导页方法跳转方法
 * 
 *
 */
public class SyncEntryHelper {
	public static void setFastSyncRun(boolean flag) {
		// Only writes the flag; nothing in this class reads it back.
		PreferenceStore.getInstance().putBoolean("A_TEST_HAS_RUN_FAST_SYNC_4_3", flag);
	}
	/**
	 * 如果没有登陆 就跳到登陆页 
	 * @param activity 从哪来
	 * @param task 跳到登陆页面后要打开的页面的菜单栏
	 * @param isShowBackBtn 是否显示返回按钮 ，同步进去的不显示
	 */
	public static void openAccountPage(Context activity , int task,boolean isShowBackBtn) {
		openAccountPageWithTask(activity, true, task, isShowBackBtn);
	}
	
	/**
	 * 
	 * @param activity
	 * @param iswithTask 是否跳进去的页面指定tab
	 * @param tab 要指定的tab
	 * @param isShowBackBtn 是否显示返回按钮
	 */
	private static void openAccountPageWithTask(Context activity,boolean iswithTask,int tab,boolean isShowBackBtn)
	{
		//保存tab
		if(iswithTask)
			UITaskManager.setTask(tab);
		
		// A null context skips the launch, but the tab set above stays in UITaskManager.
		if (activity != null) {
			Intent i = AccountIntents.loginIntentNoJump(activity);
			i.putExtra("IS_SHOW_BACK_BTN", isShowBackBtn);
			activity.startActivity(i);
		}
	}
	
	/**
	 * 跳转到普通模式主页
	 * @param context
	 */
	public static void openMainPage(Context context,boolean iswithFlag,int flag){
		if (context != null) {				
	        Intent i = new Intent(context, MiuiJumpUtil.getHomeActivityClass());
	        if (iswithFlag) {
	        	// setFlags replaces every flag on the intent with flag.
	        	i.setFlags(flag);
			}
	        context.startActivity(i);
		}
	}
	
	/**
	 * 是否登陆过
	 * @return true 登陆过 false 失败
	 */
	public static boolean isLoggedIn(){
		return AccountInfoFactory.getAccountInfo().isLogined();
	}
	
	/**
	 * 是否应该去引导页同步
	 * @return
	 */
	public static boolean shouldShowSyncInit(){
		
		// On MIUI the guide is never shown, whatever the stored flag says.
		boolean jumpToMiui = MiuiJumpUtil.isMiuiVersion();

		if (jumpToMiui) {
			return false;
		}

		
		// Defaults to true, so the guide shows until setSyncInitShown writes false to the same
		// key.
		return PreferenceStore.getInstance().getBoolean("I_N_S_I_D", true);
	}
	/**
	 * 同步引导界面出现过了
	 */
	public static void setSyncInitShown(boolean isShown){
		PreferenceStore.getInstance().putBoolean("I_N_S_I_D", isShown);
	}
	
	//新增同步引导界面
	/**
	 * 
	 * @param context 从哪来
	 * @param localContactsNum  本地联系人数量
	 * @param netContactsNum  云端联系人数量
	 */
	public static  void startSyncInit(int localContactsNum,int netContactsNum,Context context){
		launchSyncInit(localContactsNum,netContactsNum,context, true);
	}
	
	public static void  startSyncInitWithFlag(int localContactsNum,int netContactsNum,Context context,boolean isShowBackBtn)
	{
		// Ignores both counts and isShowBackBtn, and opens the home page with no intent flags.
		openMainPage(context,false,0);
	};
	
	/**
	 * 同步引导页面逻辑 根据本地和网上联系人数量选择不同的同步流程
	 * 
	 * @param localContactsNum
	 * @param netContactsNum
	 * @param context
	 * @param isShowBackBtn
	 */
	public static void launchSyncInit(final int localContactsNum,final int netContactsNum,final Context context,final boolean isShowBackBtn)
	{
		//本地没有联系人 ，网上没有有联系人
		if(localContactsNum == 0 && netContactsNum == 0)
		{
			// The checks run in order: counts 0 and 0 give type 5, 0 and 7 give 3, 1 and 7 go to
			// the validity check, 5 and 0 give 4 (1 and 0 also give 4, because the one-contact
			// case needs cloud contacts), and 5 and 7 open the screen with no type.
			startSyncActivity(5, localContactsNum, netContactsNum, context, isShowBackBtn);
		}
		//本地没有联系人 ，网上有联系人
		else if(localContactsNum == 0)
		{
			startSyncActivity(3, localContactsNum, netContactsNum, context, isShowBackBtn);
		}
		//本地只有一个联系人，网上有联系人
		else if(localContactsNum == 1 && netContactsNum != 0)
		{
			checkLocalContactsAndSync(netContactsNum,context,isShowBackBtn);
		}
		//本地有联系人，网上没有联系人
		else if(netContactsNum== 0)
		{
			startSyncActivity(4, localContactsNum, netContactsNum, context, isShowBackBtn);
		}
		//本地和网上都有联系人
		else
		{
			startSyncActivityLocalNet(localContactsNum, netContactsNum, context, isShowBackBtn);
		}
	}

	/**
	 * 启动syncinit页面
	 * @param type
	 * @param localContactsNum
	 * @param netContactsNum
	 * @param context
	 * @param isShowBackBtn
	 */
	private static void startSyncActivity(final int type,final int localContactsNum,final int netContactsNum,final Context context,final boolean isShowBackBtn)
	{
		if (context != null) {
			Intent intent = new Intent();
			intent.setClass(context, NewSyncinitSyncActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("SYNCINIT_TYPE", type);
			bundle.putInt("LOCAL_CONTACT_NUM", localContactsNum);
			bundle.putInt("NET_CONTACT_NUM", netContactsNum);
			bundle.putBoolean("IS_SHOW_BACK_BTN", isShowBackBtn);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	}
	
	/**
	 * 本地和网上都有联系人的情况
	 * @param localContactsNum
	 * @param netContactsNum
	 * @param context
	 * @param isShowBackBtn
	 */
	private static void  startSyncActivityLocalNet(final int localContactsNum,final int netContactsNum,final Context context,final boolean isShowBackBtn)
	{
		if (context != null) {
			Intent intent = new Intent();
			intent.setClass(context, NewSyncinitSyncActivity.class);
			Bundle bundle = new Bundle();
			// This bundle carries no SYNCINIT_TYPE; only the two counts and the back-button flag
			// go in.
			bundle.putInt("LOCAL_CONTACT_NUM", localContactsNum);
			bundle.putInt("NET_CONTACT_NUM", netContactsNum);
			bundle.putBoolean("IS_SHOW_BACK_BTN", isShowBackBtn);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	}
	/**
	 * 清除无效联系人数据，判断当前是否为0联系人同步
	 * @param netContactNum
	 * @param context
	 * @param isShowBackBtn
	 */
	private static void checkLocalContactsAndSync( final int netContactNum,final Context context,final boolean isShowBackBtn)
	{
		// The contact query runs off the calling thread, and the chosen activity is then started
		// from this worker thread with the captured context.
		new Thread(new Runnable() 
		  {
			 @Override
			public void run() 
			 {
				//过滤掉空数据
				 SyncItem[] data = DaoFactory.getDaoByType(
	            			1, ContextHolder.context)
	        				.queryBatch(null);

	            // If no valid contact remains, the screen opens as type 3, like the
	            // no-local-contact case, while still reporting 1 local contact; otherwise it opens
	            // the screen for contacts on both sides.
	            data = ContactUtil.removeInvalidContactArray(data);
	            if (data == null || data.length == 0) {
	               //本地无效联系人，跳入从0启动同步
	            	startSyncActivity(3, 1, netContactNum, context, isShowBackBtn);
				}
	            else
	            {
	            	startSyncActivityLocalNet(1, netContactNum, context, isShowBackBtn);
	            }
		    }
		}).start(); 
	}
}
