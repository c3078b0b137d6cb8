/*
 * Builds SyncLogic processors from the same arguments; the two methods differ only in the last
 * flag, false for create and true for createBackground.
 */
package com.tencent.belnonor.bll.facade;

import android.content.Context;

import com.tencent.belnonor.bll.account.SyncProcessor;
import com.tencent.qqpim.bll.sync.PMessageListener;
import com.tencent.qqpim.bll.sync.SyncLogic;

public class SyncProcessorFactory2 {


	public static SyncProcessor create(Context context,PMessageListener listener,int order,String title,String auth){
		return new SyncLogic(context, listener, order, title, auth,false);
	}
	public static SyncProcessor createBackground(Context context,PMessageListener listener,int order,String title,String auth){

		return new SyncLogic(context, listener, order, title, auth,true);
	}
}
