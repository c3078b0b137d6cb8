// Stand-in for the gallery photo-backup SDK's FeatureType (no registry serves it): the account
// rights the SDK asks about before it lets a screen act.
package com.tencent.gallerymanager.gtssdk.internal.account;

public enum FeatureType {
    /** Uploading photos to the transfer station. */
    UPLOAD
}
