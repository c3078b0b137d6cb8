/*
 * Each call returns a new DefaultInitProtocolProcessor bound to the given context, typed as
 * IInitProtocolProcessor.
 */
package com.tencent.qqpim.sdk.accesslayer;

import android.content.Context;

import com.tencent.qqpim.sdk.accesslayer.interfaces.IInitProtocolProcessor;
import com.tencent.qqpim.sdk.protocol.DefaultInitProtocolProcessor;

public class InitProtocolFactory {
	public  static IInitProtocolProcessor getInitProtocolProcessor(Context ctx){
		IInitProtocolProcessor protocolProcessor=null;
		protocolProcessor=new DefaultInitProtocolProcessor(ctx);
		return protocolProcessor;
	}
}
