/*
 * Gives the picture-stream data type and picks the camera folder under external storage for
 * MediaProvider by device model. A few listed models get /Camera/, and all other models get
 * /DCIM/Camera/.
 */
package com.tencent.qqpim.transfer.services.data.dataprovider.media.dataProcess;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.tencent.qqpim.transfer.services.data.dataprovider.access.DataTypeDef;

public class PictureProvider extends MediaProvider {

    private static final DataTypeDef dataType = DataTypeDef.DATA_PICTURE_STREAM;

	/**
	 * All four paths are built once, when the class loads, from the external storage root at that
	 * moment.
	 */
	private static final String cameraPath = Environment.getExternalStorageDirectory().getPath() +"/DCIM/Camera/";
	private static final String cameraAltPath = Environment.getExternalStorageDirectory().getPath() +"/Camera/";
	private static final String screenshotPath = Environment.getExternalStorageDirectory().getPath() +"/Pictures/Screenshots/";
	private static final String cameraScreenshotPath = Environment.getExternalStorageDirectory().getPath() +"/Camera/Screenshots/";
	
    public PictureProvider(final Context mContext) {
    	super(mContext);
    }
    
    @Override
    public DataTypeDef getDataCtrlType() {
        return dataType;
    }

    @Override
    protected String getPicturePath() {
        String path;
        String mModel = Build.MODEL;
        // The model match ignores case, so "m040" also selects /Camera/. Any model not in these
        // five falls through to /DCIM/Camera/.
        if (mModel.equalsIgnoreCase("M040") || mModel.equalsIgnoreCase("M351") || 
        		mModel.equalsIgnoreCase("M032") || mModel.equalsIgnoreCase("M030") || 
        		mModel.equalsIgnoreCase("M031")) {
        	path = cameraAltPath;
        	
        } else path = cameraPath;
        
        return path;
    }

}
