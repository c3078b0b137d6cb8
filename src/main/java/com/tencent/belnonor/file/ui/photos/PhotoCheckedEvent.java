/*
 * EventBus message carrying the PhotoInfo whose checked flag the browser toggled.
 */
package com.tencent.belnonor.file.ui.photos;

import com.tencent.belnonor.file.ui.photos.data.PhotoInfo;

public class PhotoCheckedEvent {
    public PhotoInfo photoInfo;

    public PhotoCheckedEvent(PhotoInfo photoInfo) {
        this.photoInfo = photoInfo;
    }
}
