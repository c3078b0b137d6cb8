package com.tencent.qqpim.sdk.adaptive.dao.contact;

import android.content.Context;

import com.tencent.belnonor.sdk.contract.SyncItem;
import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;

import java.util.List;

/**
 * Differs from SYSContactDaoV2 only in entity id loading; counting, queries and account handling
 * are all inherited.
 */
public class MOTO_XT701_ContactDaoV2 extends SYSContactDaoV2 {

    /**
     * 构造函数
     * @param c 上下文
     */
	public MOTO_XT701_ContactDaoV2(Context c) {
		super(c);
	}

    // Uses the internal loading routine instead of the default one.
	@Override
	protected boolean loadEntityIds(List<SyncItem> dstIdSet, List<String> simContactIdList, int[] classStat) {
	    return loadEntityIdsInternal(dstIdSet, simContactIdList, classStat);
	}
}
