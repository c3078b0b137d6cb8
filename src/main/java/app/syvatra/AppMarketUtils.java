/*
 * Lists the installed app stores by asking the package manager for activities that handle MAIN
 * with the APP_MARKET category, checks whether one hard-coded downloader package is among them,
 * and opens a market details page, optionally pinned to a single store.
 */
package app.syvatra;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import app.AppContext;

import com.tencent.wscl.wslib.platform.PackageQueryUtil;

import java.util.ArrayList;
import java.util.List;

public class AppMarketUtils
{
	/**
	 * 应用市场列表中是否有QQ下载器
	 * 
	 * @return
	 */
	public static boolean isQqDownloaderInstalled()
	{
		ArrayList<String> marketPackages = AppMarketUtils.getMarketPackages(AppContext.context);
		if (marketPackages.contains("com.tencent.android.qqdownloader"))
		{
			return true;
		}
		return false;
	}

	/**
	 * 获取应用市场列表
	 * 
	 * @param context
	 * @return
	 */
	public static ArrayList<String> getMarketPackages(Context context)
	{
		ArrayList<String> marketPackages = new ArrayList<String>();
		// A null context yields an empty list, never null, so callers can call contains on the
		// result without checking.
		if (context == null)
			return marketPackages;
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_APP_MARKET);
		List<ResolveInfo> infos = PackageQueryUtil.queryIntentActivities(context, intent, 0);
		if (infos == null || infos.size() == 0)
		{
			return marketPackages;
		}
		int count = infos.size();
		String pName;
		for (int i = 0; i < count; i++)
		{
			// Reset on each pass so that a failed lookup cannot re-add the previous entry's
			// package name.
			pName = "";
			try
			{
				pName = infos.get(i).activityInfo.packageName;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			if (!TextUtils.isEmpty(pName))
			{
				marketPackages.add(pName);
			}
		}
		return marketPackages;
	}
	
	/**
	 * 打开应用市场详情
	 * 
	 * @param packageName
	 * @param marketPackage
	 */
	public static void openMarketDetail(String packageName, String marketPackage)
	{
		try
		{
			if (TextUtils.isEmpty(packageName))
				return;
			// The market scheme asks any store to show this package's details page.
			Uri uri = Uri.parse("market://details?id=" + packageName);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			// With a store package set, only that store may handle the intent; when it is empty,
			// the system picks among all stores.
			if (!TextUtils.isEmpty(marketPackage))
				it.setPackage(marketPackage);
			// The new-task flag lets the launch work when the context is not an Activity.
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			AppContext.context.startActivity(it);
		}
		catch (Exception e)
		{
			// Any failure to launch, such as no matching store, is only printed, and the call
			// returns normally.
			e.printStackTrace();
		}
	}
	
	public static String getQqDownloaderPackage(){
		return "com.tencent.android.qqdownloader";
	}
}
