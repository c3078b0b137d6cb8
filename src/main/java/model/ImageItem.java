package model;

import com.tencent.gallerymanager.gtssdk.internal.clouddata.bean.CloudImageInfo;

import shell.ShellImageInfo;

/**
 * A cloud photo as a list hands it to the viewers: its shell with the photo inside.
 */
public class ImageItem extends ShellImageInfo {

    public ImageItem(CloudImageInfo info) {
        super(info);
    }
}
