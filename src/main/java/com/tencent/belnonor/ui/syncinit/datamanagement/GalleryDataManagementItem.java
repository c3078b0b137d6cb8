/*
 * A gallery item in the data-management list. The constructor passes every argument unchanged to
 * DataManagementItem. The class adds only galleryId, which stays 0 until a caller sets it.
 */
package com.tencent.belnonor.ui.syncinit.datamanagement;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import app.jump.DataAction;

public class GalleryDataManagementItem extends DataManagementItem
{
    /**
     * GalleryType has no members and source retention, so it exists only while compiling.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface GalleryType
    {
    }

    public GalleryDataManagementItem(String title, String summary, String detail, String hint, int itemType, DataAction payload) {
        super(title, summary, detail, hint, itemType, payload);
    }

    public int galleryId = 0;
}
