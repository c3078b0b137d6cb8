/*
 * Base for contact list items; the constructor stores resolveViewType() once into viewType, which
 * getViewType then returns unchanged.
 */
package com.tencent.belnonor.officecontact.mainpage.ui.adapter.contact.item;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class ViewItem {

    @Retention(RetentionPolicy.SOURCE)
    public @interface ViewType {
        int TYPE_NORMAL_CONTACT = 0;
        int TYPE_HEADER = 1;
        /**
         * A third type, beside the contact-row and header values.
         */
        int TYPE_EXAMPLE = 2;
    }

    public int viewType;

    public int getViewType() {
        return viewType;
    }

    @ViewType
    abstract int resolveViewType();

    ViewItem() {
        viewType = resolveViewType();
    }
}
