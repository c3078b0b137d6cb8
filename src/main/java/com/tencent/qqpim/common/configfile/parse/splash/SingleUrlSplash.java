/*
 * Splash source with a single URL: getUrls hands it to the inherited downloadAll as a one-element
 * list when it is set, and as an empty list otherwise.
 */
package com.tencent.qqpim.common.configfile.parse.splash;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class SingleUrlSplash extends SplashConfigBase {

	private final static String TAG = SingleUrlSplash.class.getCanonicalName();

	public static boolean enabled = true;

	/** 展示次数 */
	private int displayCount = 0;
	/** 标题 */
	private String title = "";
	/** 正在下载 */
	private AtomicBoolean downloading = new AtomicBoolean();
	/** 是否下载完成 */
	private AtomicBoolean loaded = new AtomicBoolean();
	/** 下载尝试次数 */
	private AtomicInteger attempts = new AtomicInteger();

	public SingleUrlSplash(){
		// This clears the static flag shared by every instance; SplashJumpRegistrar's openH5
		// checks it, so once any instance exists, its start-up redirect is skipped.
		SingleUrlSplash.enabled = false;//始终不展示 广告的单url启动页
	}

	private String url;

	@Override
	protected List<String> getUrls() {
		List<String> urls = new ArrayList<String>();
		if (!TextUtils.isEmpty(url)) {
			urls.add(url);
		}
		return urls;
	}

}
