/*
 * Builds the data provider for a given data type by reflection. getDataProvider maps each
 * DataTypeDef value to a ClassIndex provider index and asks ClassIndex for a class name. It then
 * calls newInstance to load that class and invoke its constructor that takes a single Context. The
 * factory holds no state, and every failure is returned to the caller as null rather than thrown.
 */
package com.tencent.transfer.services.dataprovider.access;

import android.content.Context;

import app.sdk.syncengine.ClassIndex;
import com.tencent.wscl.common.util.LogUtil;

import java.lang.reflect.InvocationTargetException;

/**
 * 数据模块对外提供类，用于根据不同的数据类型，返回不同的数据类型处理模块。
 * 
 */
public class DataProviderFactory{
	
	/**
	 * 获取制定类型的数据模块
	 * 
	 * @param dataType 数据类型定义
	 * @param context  请求数据模块的上下文参数
	 * @return 数据类型处理模块
	 */	
	public static IDataProvider getDataProvider(DataTypeDef dataType, Context context){
		IDataProvider dataProvider = null;
		String className = null;
		// A null dataType throws NullPointerException here, outside the try block, so callers must
		// pass a real value; each of the fifteen enum values has its own case.
		switch(dataType){
		
		case DATA_CONTACT:
			className = ClassIndex.getDataProviderClassName(ClassIndex.DataProviderIndex.E_CLASS_INDEX_ContactProvider.toInt());
			break;
		case DATA_GROUP:
			className = ClassIndex.getDataProviderClassName(ClassIndex.DataProviderIndex.E_CLASS_INDEX_GroupProvider.toInt());
			break;
		case DATA_TRANS_STREAM_HEAD:
			className = ClassIndex.getDataProviderClassName(ClassIndex.DataProviderIndex.E_CLASS_INDEX_HeadProvider.toInt());
			break;
		case DATA_CALLLOG:
			className = ClassIndex.getDataProviderClassName(ClassIndex.DataProviderIndex.E_CLASS_INDEX_CallLogProvider.toInt());
			break;
		case DATA_SMS:
			className = ClassIndex.getDataProviderClassName(ClassIndex.DataProviderIndex.E_CLASS_INDEX_SmsProvider.toInt());
			break;
		case DATA_BOOKMARK:
			className = ClassIndex.getDataProviderClassName(ClassIndex.DataProviderIndex.E_CLASS_INDEX_BookMarkProvider.toInt());
			break;
		case DATA_CALENDAR:
			className = ClassIndex.getDataProviderClassName(ClassIndex.DataProviderIndex.E_CLASS_INDEX_CalendarProvider.toInt());
			break;
		case DATA_PICTURE_LIST:
			className = ClassIndex.getDataProviderClassName(ClassIndex.DataProviderIndex.E_CLASS_INDEX_PhotoListProvider.toInt());
			break;
		case DATA_AUDIO_LIST:
			className = ClassIndex.getDataProviderClassName(ClassIndex.DataProviderIndex.E_CLASS_INDEX_MusicListProvider.toInt());
			break;
		case DATA_VIDEO_LIST:
			className = ClassIndex.getDataProviderClassName(ClassIndex.DataProviderIndex.E_CLASS_INDEX_VideoListProvider.toInt());
			break;
		case DATA_SOFTWARE_LIST:
			className = ClassIndex.getDataProviderClassName(ClassIndex.DataProviderIndex.E_CLASS_INDEX_SoftwareListProvider.toInt());
			break;	
		case DATA_AUDIO_STREAM:
			className = ClassIndex.getDataProviderClassName(ClassIndex.DataProviderIndex.E_CLASS_INDEX_MusicProvider.toInt());
			break;	
		case DATA_PICTURE_STREAM:
			className = ClassIndex.getDataProviderClassName(ClassIndex.DataProviderIndex.E_CLASS_INDEX_PhotoProvider.toInt());
			break;	
		case DATA_VIDEO_STREAM:
			className = ClassIndex.getDataProviderClassName(ClassIndex.DataProviderIndex.E_CLASS_INDEX_VideoProvider.toInt());
			break;	
		case DATA_SOFTWARE_STREAM:
			className = ClassIndex.getDataProviderClassName(ClassIndex.DataProviderIndex.E_CLASS_INDEX_SoftwareProvider.toInt());
		default:
			break;	
		}
		
		// className stays null only when no case matched or ClassIndex returned null; the method
		// then returns null without logging anything.
		if(className != null){
			LogUtil.i(TAG, "getDataProvider, dataType / className = " + dataType + " /" + className);
			try {
				// The provider class must have a public constructor whose only parameter is
				// declared as Context. A missing class, a missing constructor, a constructor that
				// throws, or a failing cast to IDataProvider is all caught below and logged.
				dataProvider = (IDataProvider)newInstance(className, new Object[]{context}, new Class[]{Context.class});
			} catch (Exception e) {
				dataProvider = null;
				LogUtil.e(TAG, "getDataProvider e=" + e.toString());
			}
		}
		
		return dataProvider;
	}
	
	private static Object newInstance(String className, java.lang.Object[] objects, Class[] classType)
            throws ClassNotFoundException, IllegalAccessException,
            InstantiationException, NoSuchMethodException,
            InvocationTargetException {
        // Class.forName also runs the class's static initializers, so an error there surfaces
        // here, before any constructor runs.
        Class<?> cls = Class.forName(className);
        // getConstructor matches the parameter types exactly and finds only public constructors;
        // objects must line up with classType one for one.
        return cls.getConstructor(classType).newInstance(objects);
    }
	
	private static final String TAG = DataProviderFactory.class.getSimpleName();
}
