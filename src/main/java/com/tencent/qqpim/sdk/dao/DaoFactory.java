/*
 * Maps a sync adapter type to a numeric data-type code, then loads a DAO implementation by class
 * name through reflection. getDao converts the enum with toDataType and delegates to getDaoByType,
 * which knows class names only for codes 1 (contacts), 4 (SMS) and 16 (call log). Any other code,
 * and any failure during the reflective call, yields null, so callers must handle a null DAO. For
 * example, a NOTE adapter maps to 128 and gets null.
 */
package com.tencent.qqpim.sdk.dao;

import android.content.Context;

import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.IDao;
import com.tencent.belnonor.sdk.defines.ClassNames;
import com.tencent.tccsync.ITccSyncDbAdapter;
import com.tencent.wscl.wslib.platform.Logger;

/**
 * 数据DAO工厂
 */
public class DaoFactory{
	
	public static IDao getDao(ITccSyncDbAdapter.DbAdapterType dbAdapterType,
			Context context) {
		// Example: CALLLOG gives 16 and the call-log DAO, while EVENT gives 2 and null. A null
		// adapter type makes the switch in toDataType throw NullPointerException, which is not
		// caught here.
		return getDaoByType(toDataType(dbAdapterType), context);
	}
	
	/***
	 * 根据数据类型通过反射获取DAO，只有1、4、16有对应的DAO，其他类型返回null
	 * <ul>
	 * <li>DATATYPE_SYSCONTACT (1)系统通讯录联系人
	 * <li>DATATYPE_SYSEVENT (2)系统日程
	 * <li>DATATYPE_SYSMMS (8)系统彩信
	 * <li>DATATYPE_SYSSMS (4)系统短信
	 * <li>DATATYPE_SYSCALLLOG (16)系统通话记录
	 * <li>DATATYPE_SYSNOTE (128)系统便签
	 * <li>DATATYPE_TNOTE (256)便签
	 * <li>DATATYPE_SECSMS (512)短信安全助手
	 * <li>DATATYPE_BWLIST (1024)通话/短信安全助手
	 * <li>DATATYPE_TODO (64)系统待办
	 * </ul>
	 */
	public static IDao getDaoByType(int dataType, Context context) {
		IDao dataDao = null;
		String className = null;
		// Logs only whether the context is null, not the context itself.
		Logger.d("DataDaoFactory", "getDataDao, dataType=" + dataType
				+ " context=null :" + (context == null));
		switch (dataType) {
		case 1:
			className = ClassNames
					.getDaoClassName2(ClassNames.DaoIndex.E_CLASS_INDEX_SYSContactDao
							.getIndex());
			break;
		case 4:
			className = ClassNames
					.getDaoClassName2(ClassNames.DaoIndex.E_CLASS_INDEX_SYSSmsDao
							.getIndex());
			break;
		case 16:
			className = ClassNames
					.getDaoClassName2(ClassNames.DaoIndex.E_CLASS_INDEX_SYSCallLogDao
							.getIndex());
			break;
		default:
			break;
		}
		// Codes without a case leave className null, so reflection is skipped and null is
		// returned.
		if (className != null) {
			Logger.d("DataDaoFactory", "getDataDao, className=" + className);
			try {
				// Calls the static getIDao(Context) method of the named class. The result is cast
				// to IDao, so a ClassCastException from an unexpected type is also caught below.
				dataDao = (IDao) dao.DaoFactory.invokeStaticMethod(className,
						"getIDao", new Object[] { context },
						new Class[] { Context.class });
			} catch (Exception e) {
				// Every exception is logged and converted to a null DAO instead of being rethrown.
				Logger.e("DataDaoFactory", "getDataDao e=" + e.toString());
				dataDao = null;
			}
		}
		return dataDao;
	}
	
	private static int toDataType(ITccSyncDbAdapter.DbAdapterType dataType) {
		// Any enum constant without its own case, including the contact type, falls to default and
		// keeps code 1.
		int type = 1;
		switch (dataType) {
		case SMS: {
			type = 4;
			break;
		}
		case CALLLOG: {
			type = 16;
			break;
		}
		case NOTE: {
			type = 128;
			break;
		}
		case TNOTE: {
			type = 256;
			break;
		}
		case SECSMS: {
			type = 512;
			break;
		}
		case BWLIST: {
			type = 1024;
			break;
		}
		case TODO: {
			type = 64;
			break;
		}
		case MMS: {
			type = 8;
			break;
		}
		case EVENT: {
			type = 2;
			break;
		}

		default:
			break;
		}
		return type;
	}

}
