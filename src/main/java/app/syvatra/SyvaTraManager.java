/*
 * Decides whether to show a rating prompt after a successful contact operation, and records how
 * the user answered. A caller sets a pending scene and then calls shouldShowSyvaTra. That method
 * first checks the feature flag, the pending scene, how long ago the last sync was, and whether a
 * store is installed. It then applies cooldowns based on stored click, reject, version and
 * install-time preferences. The accept and reject handlers write those preferences, and
 * onVersionInstalled or markInstallTime restart the install clock.
 */
package app.syvatra;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import app.AppContext;
import app.config.strategy.ConfigStrategyFactory;
import app.config.strategy.GlobalParamsConfigStrategy;
import app.device.ConfigFacade;
import app.globalconfig.GlobalParams;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.belnonor.common.webview.BelnoNorWebViewActivity;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;
import java.util.Random;

import prefs.SharedPrefsSettings;

public class SyvaTraManager
{
	private static final String TAG = "c";

	// 单例对象
	private static volatile SyvaTraManager instance;

	/**
	 * Double-checked locking: the volatile field ensures other threads see a fully built instance.
	 */
	public static SyvaTraManager getInstance()
	{
		if (instance == null)
		{
			synchronized (SyvaTraManager.class)
			{
				if (instance == null)
				{
					instance = new SyvaTraManager();
				}
			}
		}
		return instance;
	}

	private SyvaTraManager()
	{
	}

	/**
	 * Static, so the pending scene is shared by every caller; NONE means there is nothing to
	 * prompt for.
	 */
	private static SyvaTraScene currentScene = SyvaTraScene.NONE;

	public SyvaTraScene getScene()
	{
		return currentScene;
	}

	public void setScene(SyvaTraScene scene)
	{
		this.currentScene = scene;
	}

	/**
	 * 获得某个场景下的引导文字
	 * 
	 * @param scene
	 * @return
	 */
	public String getSceneMessage(SyvaTraScene scene)
	{
		// NONE and any other unlisted scene fall back to the sync-contact text.
		switch (scene)
		{
		case MERGE_CONTACT_SUCCESS:// 合并联系人成功
			return AppContext.context.getString(R.string.score_guide_merge_contact_success);
		case SYNC_CONTACT_SUCCESS:// 同步联系人成功
			return AppContext.context.getString(R.string.score_guide_sync_contact_success);
		case SYNC_INIT_SUCCESS:// 初始化同步成功
			return AppContext.context.getString(R.string.score_guide_sync_init_success);
		case RECYCLE_CONTACT_SUCCESS:// 回收站恢复成功
			return AppContext.context.getString(R.string.score_guide_recycle_contact_success);
		case TIME_MACHINE_SUCCESS:// 时光倒流恢复成功
			return AppContext.context.getString(R.string.score_guide_timemachine_contact_success);
		default :
			return AppContext.context.getString(R.string.score_guide_sync_contact_success);
		}
	}

	/**
	 * Each failing gate logs and returns false. Stored timestamps default to 0, so a missing
	 * record counts as far in the past and passes its time check.
	 */
	public boolean shouldShowSyvaTra()
	{
		if (!isFeatureEnabled())
		{
			FileLog.logError(TAG, "here");
			return false;
		}
		if (!hasPendingScene())
		{
			FileLog.logError(TAG, "here");
			return false;
		}
		if (!isSyncStale())
		{
			FileLog.logError(TAG, "here");
			return false;
		}
		if (!isTargetAppInstalled())
		{
			FileLog.logError(TAG, "here");
			return false;
		}
		// Stays empty if the package lookup throws.
		String currentVersion = "";
		try
		{
			currentVersion = AppContext.context.getPackageManager().getPackageInfo(AppContext.context.getPackageName(), 0).versionName;
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		String lastVersion = SharedPrefsSettings.getInstance().getString("HAD_CLICK_SCORE_GUIDE_BEFORE_BELNONOR_VERSION", "");
		// 检查是否点击过
		if (hasClickedThisVersion())
		{
			if (!TextUtils.isEmpty(lastVersion) && lastVersion.equals(currentVersion))
			{// 相同版本不再提示
				FileLog.logError(TAG, "here");
				return false;
			}
			else
			{// 不同版本，超过1.5个月再提示
				// 检查距离上次的时间
				long lastTime = SharedPrefsSettings.getInstance().getLong("LAST_TIME_CLICK_SCORE_GUIDE_TIME", 0);
				// Math.abs makes a stored time ahead of the clock also count as elapsed.
				// 1000l*60*60*24*45 is 3,888,000,000 ms (45 days), beyond int range, so the l
				// suffix keeps the product from overflowing.
				long deltaTime = Math.abs(System.currentTimeMillis() - lastTime);
				if (deltaTime > 1000l * 60 * 60 * 24 * 45)
				{
					return true;
				}
				FileLog.logError(TAG, "here");
				return false;
			}
		}
		else if (hasRejectedThisVersion())
		{
			// When the version matches the last answer, the prompt returns only for a different
			// scene than the rejected one, and still only after 45 days.
			if (lastVersion.equals(currentVersion))
			{// 同一版本，不同场景，且超过一个半月，再提示
				int lastReject = SharedPrefsSettings.getInstance().getInt("LAST_TIME_SCORE_GUIDE_REJECT_SCENE", SyvaTraScene.NONE.toInt());
				SyvaTraScene lastSyvaTraRejectScene = SyvaTraScene.fromInt(lastReject);
				if (lastSyvaTraRejectScene == currentScene)
				{
					FileLog.logError(TAG, "here");
					return false;
				}
				long lastTime = SharedPrefsSettings.getInstance().getLong("LAST_TIME_SCORE_GUIDE_REJUCT_TIME", 0);
				long deltaTime = Math.abs(System.currentTimeMillis() - lastTime);
				if (deltaTime > 1000l * 60 * 60 * 24 * 45)
				{
					return true;
				}
				FileLog.logError(TAG, "here");
				return false;
			}
			else
			{// 不同版本,判断时间后再提示
				long lastTime = SharedPrefsSettings.getInstance().getLong("LAST_TIME_SCORE_GUIDE_REJUCT_TIME", 0);
				long deltaTime = Math.abs(System.currentTimeMillis() - lastTime);
				if (deltaTime > 1000l * 60 * 60 * 24 * 45)
				{
					return true;
				}
				FileLog.logError(TAG, "here");
				return false;
			}
		}
		else
		{
			// 还没有弹过框，超过install 1周 以后再提示
			long installTime = SharedPrefsSettings.getInstance().getLong("THIS_VERSION_INSTALL_TIME", 0);
			// The initial-sync scene skips the install-age rule; instead it shows with a
			// configured percentage chance, and only while no downloads are active.
			if (currentScene==SyvaTraScene.SYNC_INIT_SUCCESS)
			{// 如果是初始化同步成功后,按照配置的概率控制
				GlobalParams params = new GlobalParamsConfigStrategy().getGlobalParams();
				// nextInt(100) gives 0 to 99, so with a rate of 30, 30 of the 100 values pass; a
				// rate of 0 never passes, and 100 or more always does.
				int rate = new Random().nextInt(100);
				List<DownloadItem> itemList = DownloadCenter.getInstance().getActiveTasks();
				// Cleared before the decision, so each pending initial-sync event is evaluated
				// once, whatever the outcome.
				currentScene=SyvaTraScene.NONE;//重置为none
				FileLog.logInfo(TAG, "rate:"+rate+"  "+"params.syncinitscoreguiderate:"+params.syncSyvaTraRate);
				if (itemList.size() == 0&&rate<params.syncSyvaTraRate)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else
			{
				// Shown once 7 days (604,800,000 ms) have passed since THIS_VERSION_INSTALL_TIME.
				long deltaTime = Math.abs(System.currentTimeMillis() - installTime);
				if (deltaTime > 1000l * 60 * 60 * 24 * 7)
				{
					return true;
				}
				FileLog.logError(TAG, "here");
				return false;
			}
		}
	}
	/**
	 * 检查安装配置文件对应的应用是否被安装了
	 * @return
	 */
	private boolean isTargetAppInstalled()
	{
		// The config value lists store packages separated by semicolons; an empty value is
		// replaced by the hard-coded downloader package.
		GlobalParams params = new GlobalParamsConfigStrategy().getGlobalParams();
		if (TextUtils.isEmpty(params.scoreMarketApp))
		{
			params.scoreMarketApp="com.tencent.android.qqdownloader";
		}
		String[] appnames = params.scoreMarketApp.split(";");
		// split never returns null, but a value made only of separators, such as ";", yields an
		// empty array, which sends control to the fallback check.
		if (appnames!=null&&appnames.length>0)
		{
			LocalAppScanner localScanner=new LocalAppScanner(AppContext.context);
			for (String packageName : appnames)
			{
				// Returns true on the first installed package, in list order.
				if (localScanner.isPackageInstalled(packageName))
				{
					return true;
				}
			}
			return false;
		}
		else
		{
			if (AppMarketUtils.isQqDownloaderInstalled())
			{
				return true;
			}
			return false;
		}
	}

	/**
	 * 重置待处理的场景
	 */
	public void resetScene()
	{
		this.currentScene = SyvaTraScene.NONE;
	}

	/**
	 * 检查是否有待处理的场景
	 * 
	 * @return
	 */
	private boolean hasPendingScene()
	{
		return currentScene != SyvaTraScene.NONE;
	}

	/**
	 * 本版本是否拒绝过评分引导
	 * 
	 * @return
	 */
	private boolean hasRejectedThisVersion()
	{
		return SharedPrefsSettings.getInstance().getBoolean("HAD_CLICK_REJUECT_SCORE_GUIDE_THIS_VERSION", false);
	}

	/**
	 * 本版本是否给过好评
	 * 
	 * @return
	 */
	private boolean hasClickedThisVersion()
	{
		return SharedPrefsSettings.getInstance().getBoolean("HAD_CLICK_SCORE_GUIDE_BEFORE_THIS_VERSION", false);
	}

	/**
	 * 上次同步时间是否超过1个月
	 * 
	 * @return
	 */
	private boolean isSyncStale()
	{
		long lastSyncTime = SharedPrefsSettings.getInstance().getLong("LAST_TIME_SYNC_CT_AIL_F_A_FE_BD", 0);
		long delta = Math.abs(System.currentTimeMillis() - lastSyncTime);
		// 30 days is 2,592,000,000 ms; the 1l makes the product a long. The gate passes when the
		// last sync is at least that old or was never recorded.
		return delta >= 1l * 1000 * 60 * 60 * 24 * 30;
	}

	private boolean isFeatureEnabled()
	{
		// Reads the on/off switch from the config strategy.
		boolean isFeatureEnabled = ConfigStrategyFactory.getStrategy100017().getGlobalParams().syvaTra;
		if (isFeatureEnabled)
		{
			return true;
		}
		return false;
	}

	/**
	 * 当评分引导被拒绝时
	 */
	public void onSyvaTraRejected(SyvaTraScene scene, boolean openFeedback)
	{
		// The reject flag, scene and time written here feed the rejected branch of
		// shouldShowSyvaTra.
		SharedPrefsSettings.getInstance().putBoolean("HAD_CLICK_REJUECT_SCORE_GUIDE_THIS_VERSION", true);
		// The scene is taken from the scene argument, since the shared scene may already be reset.
		SharedPrefsSettings.getInstance().putInt("LAST_TIME_SCORE_GUIDE_REJECT_SCENE", scene.toInt());
		SharedPrefsSettings.getInstance().putLong("LAST_TIME_SCORE_GUIDE_REJUCT_TIME", System.currentTimeMillis());
		String version = "";
		try
		{
			version = AppContext.context.getPackageManager().getPackageInfo(AppContext.context.getPackageName(), 0).versionName;
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		// Written on reject as on accept, so shouldShowSyvaTra compares against the latest
		// response of either kind; empty if the lookup failed.
		SharedPrefsSettings.getInstance().putString("HAD_CLICK_SCORE_GUIDE_BEFORE_BELNONOR_VERSION", version);
		// The feedback URL opens in the in-app web view with JavaScript enabled and the more-menu
		// hidden.
		if (openFeedback)
		{
			// 打开反馈页面
			Bundle extras = new Bundle();
			extras.putString("title", AppContext.context.getString(R.string.setting_feedback));
			extras.putString("url", ConfigFacade.getFeedbackUrl());
			extras.putBoolean("jsenabled", true);
			extras.putBoolean("show_more", false);
			BelnoNorWebViewActivity.jumpToMe(AppContext.context, extras);
		}
		else
		{
			if (ConfigFacade.isTestEnvironment() && openFeedback)
			{
				Toast.makeText(AppContext.context, "测试环境用不了的，不用测试了,因为之前的测试环境链接被当成正式环境用了", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 当评分引导被接受时
	 * 
	 * @param scene
	 */
	public void onSyvaTraAccepted(SyvaTraScene scene)
	{
		// The accept flag, version and click time written here drive the 45-day accept cooldown in
		// shouldShowSyvaTra.
		SharedPrefsSettings.getInstance().putBoolean("HAD_CLICK_SCORE_GUIDE_BEFORE_THIS_VERSION", true);
		String version = "";
		try
		{
			version = AppContext.context.getPackageManager().getPackageInfo(AppContext.context.getPackageName(), 0).versionName;
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		SharedPrefsSettings.getInstance().putString("HAD_CLICK_SCORE_GUIDE_BEFORE_BELNONOR_VERSION", version);
		// 记录点击时间
		SharedPrefsSettings.getInstance().putLong("LAST_TIME_CLICK_SCORE_GUIDE_TIME", System.currentTimeMillis());
		// 打开已安装的应用市场
		GlobalParams params = new GlobalParamsConfigStrategy().getGlobalParams();
		// Opens this app's own details page in the first installed store from the configured list,
		// in order; if none of them is installed, nothing opens.
		String[] appnames = params.scoreMarketApp.split(";");
		if (appnames!=null&&appnames.length>0)
		{
			LocalAppScanner localScanner=new LocalAppScanner(AppContext.context);
			for (String packageName : appnames)
			{
				if (localScanner.isPackageInstalled(packageName))
				{
					
					AppMarketUtils.openMarketDetail(AppContext.context.getPackageName(),packageName);
					return;
				}
			}
		}
		else
		{
			// Reached only when the list splits into no entries.
			if (AppMarketUtils.isQqDownloaderInstalled())
			{
				AppMarketUtils.openMarketDetail(AppContext.context.getPackageName(), AppMarketUtils.getQqDownloaderPackage());
			}
		}
	}

	/**
	 * APP版本升级/首次安装时调用
	 */
	public void onVersionInstalled()
	{
		// One timestamp is written to both keys so they agree.
		long installTime=System.currentTimeMillis();
		SharedPrefsSettings.getInstance().putLong("THIS_VERSION_INSTALL_TIME", installTime);
		SharedPrefsSettings.getInstance().putLong("F_IS_T_T", installTime);
		//清理掉上次拒绝弹框的场景
		SharedPrefsSettings.getInstance().putInt("LAST_TIME_SCORE_GUIDE_REJECT_SCENE", SyvaTraScene.NONE.toInt());
	}
	/**
	 * 记录本版本安装时间，并清理掉上次拒绝弹框的场景
	 * 
	 */
	public void markInstallTime()
	{
		// Same as onVersionInstalled, but F_IS_T_T is left unchanged.
		SharedPrefsSettings.getInstance().putLong("THIS_VERSION_INSTALL_TIME", System.currentTimeMillis());
		SharedPrefsSettings.getInstance().putInt("LAST_TIME_SCORE_GUIDE_REJECT_SCENE", SyvaTraScene.NONE.toInt());
	}

}
