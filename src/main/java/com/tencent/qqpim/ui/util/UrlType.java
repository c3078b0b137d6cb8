/*
 * Sorts a url into type 1, 2, 3 or 4. Empty, unparsable or hostless urls give 2 and any host other
 * than the one compared below gives 1; on that host, an empty path gives 1, /y/g/ paths give 3, /t
 * gives 4 and any other path gives 2.
 */
package com.tencent.qqpim.ui.util;

import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.Logger;

import java.net.URI;
import java.net.URISyntaxException;

public class UrlType {

	/**
	 * 
	 * @param url
	 * @return 类型值 1、2、3、4 之一
	 */
	public static final int getUrlType(String url) {
		if (!TextUtils.isEmpty(url)) {
			URI uri = null;
			try {
				uri = new URI(url);
			} catch (URISyntaxException e) {
				Logger.e("UrlType", "isUriValid():" + e.toString());
				return 2;
			}

			String host = uri.getHost();
			if (!TextUtils.isEmpty(host)) {

				if (host.equals("links.vendor.example")) {

					String path = uri.getPath();

					if (TextUtils.isEmpty(path)) {
						return 1;
					}

					if (path.startsWith("/y/g/")) {
						return 3;
					}
					if (path.equals("/t")) {
						return 4;
					}
				} else {
					return 1;
				}
			}
		}
		return 2;
	}
}
