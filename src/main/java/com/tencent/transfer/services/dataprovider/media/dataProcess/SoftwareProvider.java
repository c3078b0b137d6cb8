package com.tencent.transfer.services.dataprovider.media.dataProcess;

import android.content.Context;

import com.tencent.transfer.services.dataprovider.access.DataTypeDef;
import com.tencent.transfer.tool.PathConfig;

/**
 * Stream provider for software files. Only its data type and its default save folder,
 * PathConfig.SOFTWARE_PATH, differ from MediaProvider.
 */
public class SoftwareProvider extends MediaProvider {
    public static final String softwareSavePath = PathConfig.SOFTWARE_PATH;
    
    public static final DataTypeDef mDataType = DataTypeDef.DATA_SOFTWARE_STREAM;

    public SoftwareProvider(Context context) {
        super(context);
    }

    @Override
    public DataTypeDef getDataCtrlType() {
        return mDataType;
    }

    @Override
    protected String getDefaultSavePath() {
        return PathConfig.SOFTWARE_PATH;
    }

}
