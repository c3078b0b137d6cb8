/*
 * Runs the parent's bookmark fill, then adds one extra fileposition column with a fixed string
 * value.
 */
package com.tencent.qqpim.sdk.adaptive.dao.bookmark;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.tencent.qqpim.sdk.interfaces.IEntity;
import com.tencent.qqpim.sdk.sync.bookmark.SYSBookmarkDaoV2;

public class ZTE_U960_BookMarkDaoV2 extends SYSBookmarkDaoV2 {

	public ZTE_U960_BookMarkDaoV2(Context context) {
		super(context);
	}


	@Override
	protected void fillBookmarkValues(IEntity entity, ContentProviderOperation.Builder build) {
		// This call comes first, so the fileposition value written after it replaces any value the
		// parent set for that column.
		super.fillBookmarkValues(entity, build);
        build.withValue("fileposition", "我的收藏");
	}
}
