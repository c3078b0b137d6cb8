package events;

import com.tencent.gallerymanager.gtssdk.internal.clouddata.bean.ImageInfo;

import java.util.List;

/**
 * EventBus event about local photos; type 6 (UPLOAD_STATE_CHANGED) says their upload state
 * changed.
 */
public class ImageEvent {
    public static final int UPLOAD_STATE_CHANGED = 6;

    private final int eventType;
    public final List<ImageInfo> images;

    public ImageEvent(int eventType, List<ImageInfo> images) {
        this.eventType = eventType;
        this.images = images;
    }

    public int getEventType() {
        return eventType;
    }
}
