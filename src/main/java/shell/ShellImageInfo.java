package shell;

import com.tencent.gallerymanager.gtssdk.internal.clouddata.bean.CloudImageInfo;

/**
 * The light shell of a cloud photo that lists and viewers pass around: the id it is shown under,
 * the key CloudImageManager finds the photo by, and the photo itself when the shell was made from
 * one.
 */
public class ShellImageInfo {
    protected String imageId;
    protected String cloudKey;
    public CloudImageInfo info;

    public ShellImageInfo(CloudImageInfo info) {
        this.info = info;
        this.imageId = info == null ? null : info.getImageId();
        this.cloudKey = imageId;
    }

    public String getImageId() {
        return imageId;
    }

    public String getShellId() {
        return imageId;
    }

    public String getCloudKey() {
        return cloudKey;
    }
}
