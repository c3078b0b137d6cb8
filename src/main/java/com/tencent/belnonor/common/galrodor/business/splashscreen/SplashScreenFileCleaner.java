/*
 * Deletes cached splash images on a background executor. Each non-blank URL is mapped through
 * SplashEntry.toFileName to a file in SplashEntry.cacheDir, and a file is deleted only if it
 * exists.
 */
package com.tencent.belnonor.common.galrodor.business.splashscreen;

import executor.BackgroundExecutor;

import com.tencent.qqpim.common.configfile.parse.splash.SplashEntry;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.io.File;
import java.util.List;

public class SplashScreenFileCleaner {

	public static void deleteFiles(final List<String> imageUrls) {

		// The method returns at once, and the list is read later on the executor thread.
		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				for (String url : imageUrls) {
					if (StringUtil.isBlank(url)) {
						continue;
					}

					final File file = new File(SplashEntry.cacheDir, SplashEntry.toFileName(url));
					if (file.exists()) {
						file.delete();
					}
				}
			}
		});
	}
}
