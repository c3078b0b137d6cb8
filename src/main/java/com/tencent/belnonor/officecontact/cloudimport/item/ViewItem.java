/*
 * Base for list items whose view type is fixed once, at construction, from the subclass's
 * resolveViewType.
 */
package com.tencent.belnonor.officecontact.cloudimport.item;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class ViewItem {

    @Retention(RetentionPolicy.SOURCE)
    public @interface ViewType {
        int TYPE_NORMAL_CONTACT = 0;
        int TYPE_HEADER = 1;
    }

    public int viewType;

    public int getViewType() {
        return viewType;
    }

    @ViewType
    abstract int resolveViewType();

    /**
     * resolveViewType runs before any subclass field initializer, so implementations must return a
     * constant.
     */
    ViewItem() {
        viewType = resolveViewType();
    }
}
