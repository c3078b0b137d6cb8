/*
 * Declares integer tags for kinds of result items inside an annotation kept only in source, so the
 * tags exist only at compile time.
 */
package com.tencent.belnonor.ui.newsync.syncresult;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ItemTypeDef {
    @Retention(RetentionPolicy.SOURCE)
    @interface ResultItemType {
        int DEFAULT = 0;
        int INVALID_CONTACT = 1;
        int AUTO_BACKUP = 2;
        int SOFT_LOCK = 3;
    }
}
