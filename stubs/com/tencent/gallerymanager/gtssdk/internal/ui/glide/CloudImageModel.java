// Stand-in for the gallery photo-backup SDK's CloudImageModel (no registry serves it): the Glide
// model of one cloud image request (source, path, requested size, local copy, size type and the
// domain-config key); equal models share Glide's memory and disk cache entries.
package com.tencent.gallerymanager.gtssdk.internal.ui.glide;

import android.text.TextUtils;

import com.tencent.gallerymanager.gtssdk.internal.clouddata.bean.CloudImageSpec;

public class CloudImageModel {
    public final String sourceId;
    public final String path;
    public final int width;
    public final int height;
    public final String sourceExtra;
    public final CloudImageSpec.SizeType sizeType;
    public final String configKey;

    public CloudImageModel(String sourceId, String path, int width, int height, String sourceExtra,
            CloudImageSpec.SizeType sizeType, String configKey) {
        this.sourceId = sourceId;
        this.path = path;
        this.width = width;
        this.height = height;
        this.sourceExtra = sourceExtra;
        this.sizeType = sizeType;
        this.configKey = configKey;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CloudImageModel)) {
            return false;
        }
        CloudImageModel other = (CloudImageModel) o;
        return width == other.width && height == other.height && sizeType == other.sizeType
                && TextUtils.equals(sourceId, other.sourceId) && TextUtils.equals(path, other.path)
                && TextUtils.equals(configKey, other.configKey);
    }

    @Override
    public int hashCode() {
        int result = sourceId != null ? sourceId.hashCode() : 0;
        result = 31 * result + (path != null ? path.hashCode() : 0);
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + (sizeType != null ? sizeType.hashCode() : 0);
        result = 31 * result + (configKey != null ? configKey.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "CloudImageModel{" + sourceId + ", " + path + ", " + width + "x" + height + ", " + sizeType + "}";
    }
}
