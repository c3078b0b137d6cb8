/*
 * Adapts the shared media provider to picture streams and picks storage folders by device model.
 * Each path is built once, at class load, from the external storage root. Listed models get the
 * Camera-based folders and all other models get the DCIM and Pictures folders. The static getters
 * let code without a provider instance look up the camera and screenshot folders.
 */
package com.tencent.transfer.services.dataprovider.media.dataProcess;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.tencent.transfer.services.dataprovider.access.DataTypeDef;

public class PictureProvider extends MediaProvider {

	private static final DataTypeDef mDataType = DataTypeDef.DATA_PICTURE_STREAM;

	 /**
	  * Every path ends with a slash, so a file name can be appended directly.
	  */
	 private static final String photoSavePath1 = Environment
	 .getExternalStorageDirectory().getPath() + "/DCIM/Camera/";
	 private static final String photoSavePath2 = Environment
	 .getExternalStorageDirectory().getPath() + "/Camera/";
	 private static final String screenshotPath1 = Environment
	 .getExternalStorageDirectory().getPath() + "/Pictures/Screenshots/";
	 private static final String screenshotPath2 = Environment
	 .getExternalStorageDirectory().getPath() + "/Camera/Screenshots/";

	public PictureProvider(Context context) {
		super(context);
	}

	@Override
	public DataTypeDef getDataCtrlType() {
		return mDataType;
	}


    /**
     * Model names are compared case-insensitively, so a model reported as m040 also gets the
     * /Camera/ folder.
     */
    public static String getPictureSavePath() {
        return Build.MODEL
                .equalsIgnoreCase("M040") || Build.MODEL.equalsIgnoreCase("M351") || Build.MODEL.equalsIgnoreCase("M032") || Build.MODEL.equalsIgnoreCase("M030") || Build.MODEL.equalsIgnoreCase("M031") ? photoSavePath2 : photoSavePath1;
    }
    
    public static String getScreenShotSavePath(){
        return Build.MODEL
                .equalsIgnoreCase("M040") || Build.MODEL.equalsIgnoreCase("M351") || Build.MODEL.equalsIgnoreCase("M032") || Build.MODEL.equalsIgnoreCase("M030") || Build.MODEL.equalsIgnoreCase("M031") ? screenshotPath2 : screenshotPath1;
    }

    /**
     * Repeats the model test of getPictureSavePath, so both return the same folder and must be
     * changed together.
     */
    @Override
    protected String getDefaultSavePath() {
       return Build.MODEL
                .equalsIgnoreCase("M040") || Build.MODEL.equalsIgnoreCase("M351") || Build.MODEL.equalsIgnoreCase("M032") || Build.MODEL.equalsIgnoreCase("M030") || Build.MODEL.equalsIgnoreCase("M031") ? photoSavePath2 : photoSavePath1;
    }

}
