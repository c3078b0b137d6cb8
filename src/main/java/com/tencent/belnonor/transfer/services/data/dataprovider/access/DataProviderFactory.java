/*
 * Maps a data type to a provider class name and builds that provider by reflection, using a
 * constructor that takes one Context. Only DATA_PICTURE_STREAM maps to a class name, which comes
 * from the ClassNames photo-provider index; every other type yields null. Creation failures,
 * including a class that does not implement IDataProvider, are caught and logged and also give
 * null, so callers must check the result.
 */
package com.tencent.belnonor.transfer.services.data.dataprovider.access;

import android.content.Context;

import com.tencent.belnonor.sdk.defines.ClassNames;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.ReflectUtil;

public class DataProviderFactory {
    
    private static final String TAG = "DataProviderFactory";
    
    /**
     * 获取数据提供者实现
     */
    public static IDataProvider getDataProvider(DataTypeDef aDataType, Context aContext) {
        IDataProvider dataProvider = null;
        String pathClass = null;
        switch (aDataType) {
            case DATA_PICTURE_STREAM:
                pathClass = ClassNames.getPictureClassName(ClassNames.PictureIndex.E_CLASS_INDEX_PhotoProvider.getIndex());
                break;
            default:
                break;
        }
        // A null class name skips reflection entirely, so unmapped types never log or throw.
        if (pathClass != null) {
            Logger.i(TAG, "getDataProvider, className=" + pathClass);
            try {
                // 通过反射创建提供者实例
                Object o = ReflectUtil.createInstance(pathClass, new Object[] {
                    aContext
                }, new Class[] {
                    Context.class
                });
                dataProvider = (IDataProvider) o;
            } catch (final Exception e) {
                Logger.e(TAG, "getDataProvider e=" + e.toString());
            }
        }
        return dataProvider;
    }
}
