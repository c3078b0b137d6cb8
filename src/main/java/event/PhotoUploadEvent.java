package event;

import com.tencent.gallerymanager.gtssdk.internal.transmit.transmitcore.object.UploadPhotoInfo;

import java.util.List;

/**
 * EventBus event asking the transfer service to upload photos.
 */
public class PhotoUploadEvent {
    public final List<UploadPhotoInfo> data;

    public PhotoUploadEvent(List<UploadPhotoInfo> data) {
        this.data = data;
    }
}
