/*
 * Creates a sync processor by reflection. The engine type chooses a class name from ClassIndex,
 * and ClassBuilder instantiates that class through a constructor taking a Context and an observer.
 */
package com.tencent.belnonor.sdk.accesslayer;

import android.content.Context;

import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.ISyncProcessor;
import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.ISyncProcessorObsv;
import com.tencent.belnonor.sdk.utils.ClassBuilder;

import app.sdk.syncengine.ClassIndex;

/**
 * 获取联系人短信同步处理器
 *
 */
public class SyncProcessorFactory {

	/**
	 * Values accepted by the type argument of getSyncProcessor.
	 */
	public static final int TYPE_ENGINE_TCC = 1;
	public static final int TYPE_ENGINE_DHW = 2;

	/**
	 * 获取本地数据同步处理器
	 */
	public static ISyncProcessor getSyncProcessor(final Context context, ISyncProcessorObsv syncProcessorObsv, int type) {
		// Only TYPE_ENGINE_TCC selects the first class; TYPE_ENGINE_DHW and any other value, such
		// as 0, fall through to the Dhw processor. The Class array must list the parameter types
		// in the same order as the argument array.
		return (ISyncProcessor) ClassBuilder.newInstanceFromString2(
				type == TYPE_ENGINE_TCC ? ClassIndex.getSyncProcessorClassName(ClassIndex.SyncProcessorIndex.E_CLASS_INDEX_SyncProcessor.toInt())
				: ClassIndex.getSyncProcessorClassName(ClassIndex.SyncProcessorIndex.E_CLASS_INDEX_DhwSyncProcessor.toInt()),
				new Object[] { context, syncProcessorObsv },
				new Class[] { Context.class,
						ISyncProcessorObsv.class });
	
	}

}
