/*
 * Picture-stream MediaProvider that reports DATA_PICTURE_STREAM as its type and picks its default
 * store directory under external storage according to the device model. The directory strings are
 * built once, when the class loads, from Environment.getExternalStorageDirectory, and each ends
 * with a slash.
 */
package com.tencent.belnonor.transfer.services.data.dataprovider.media.dataProcess;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.tencent.belnonor.transfer.services.data.dataprovider.access.DataTypeDef;

public class PictureProvider extends MediaProvider {

    /** 类型 */
    private static final DataTypeDef dataType = DataTypeDef.DATA_PICTURE_STREAM;

    /** 照片存储路径  */
    private static final String cameraDir = Environment.getExternalStorageDirectory().getPath()
            + "/DCIM/Camera/";

    /**
     * Camera directory directly under the storage root, chosen only for the device models listed
     * in getDefaultStorePath.
     */
    private static final String cameraFallbackDir = Environment.getExternalStorageDirectory()
            .getPath() + "/Camera/";

    /** 截图路径  */
    private static final String screenshotsDir = Environment.getExternalStorageDirectory()
            .getPath() + "/Pictures/Screenshots/";

    /** 相机截屏路径  */
    private static final String cameraScreenshotsDir = Environment.getExternalStorageDirectory()
            .getPath() + "/Camera/Screenshots/";

    /**
     * A single-Context constructor matches the signature DataProviderFactory uses when it creates
     * providers by reflection.
     */
    public PictureProvider(Context aContext) {
        super(aContext);
    }

    @Override
    public DataTypeDef getDataCtrlType() {
        return dataType;
    }

    @Override
    protected String getDefaultStorePath() {
        //以下机型采用/Camera作为默认路径，其余用/DCIM/Camera
        String devModel = Build.MODEL;
        String dir = null;
        // Build.MODEL is compared case-insensitively: a model reported as "m351" matches and
        // yields the /Camera/ directory, while any other model yields the /DCIM/Camera/ directory.
        if (devModel.equalsIgnoreCase("M040") || devModel.equalsIgnoreCase("M351")
                || devModel.equalsIgnoreCase("M032") || devModel.equalsIgnoreCase("M030")
                || devModel.equalsIgnoreCase("M031")) {
            dir = cameraFallbackDir;
        } else {
            dir = cameraDir;
        }

        return dir;
    }
}
