package com.tencent.transfer.services.dataprovider.media.dataProcess;

import android.content.Context;

import com.tencent.transfer.services.dataprovider.access.DataTypeDef;
import com.tencent.transfer.tool.Constant;

/**
 * Stream provider for software files. Only its data type and its default save folder,
 * Constant.SDCARD_SOFTWARE_DIR, differ from MediaProvider.
 */
public class SoftwareProvider extends MediaProvider {
    public static final String softwareSavePath = Constant.SDCARD_SOFTWARE_DIR;
    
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
        return Constant.SDCARD_SOFTWARE_DIR;
    }

}
