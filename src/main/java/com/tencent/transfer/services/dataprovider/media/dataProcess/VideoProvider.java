/*
 * Adapts the shared media provider to video streams, saving into a camera folder chosen by device
 * model.
 */
package com.tencent.transfer.services.dataprovider.media.dataProcess;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.tencent.transfer.services.dataprovider.access.DataTypeDef;

public class VideoProvider extends MediaProvider {

	private static final DataTypeDef mDataType = DataTypeDef.DATA_VIDEO_STREAM;
	
	/**
	 * These are instance fields, not static ones, so each provider builds the paths from the
	 * storage root when it is constructed.
	 */
	private final String videoSavePath1 = Environment
            .getExternalStorageDirectory().getPath() + "/DCIM/Camera/";
    private final String videoSavePath2 = Environment
            .getExternalStorageDirectory().getPath() + "/Camera/";
	
	public VideoProvider(Context context){
		super(context);
	}
	
	@Override
	public DataTypeDef getDataCtrlType() {
		return mDataType;
	}

    /**
     * Uses the same model list as PictureProvider, so on any given device videos and photos are
     * saved to the same folder.
     */
    @Override
    protected String getDefaultSavePath() {
        return Build.MODEL
                .equalsIgnoreCase("M040") || Build.MODEL.equalsIgnoreCase("M351") || Build.MODEL.equalsIgnoreCase("M032") || Build.MODEL.equalsIgnoreCase("M030") || Build.MODEL.equalsIgnoreCase("M031") ? videoSavePath2 : videoSavePath1;
    }

}
