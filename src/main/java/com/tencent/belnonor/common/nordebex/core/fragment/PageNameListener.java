/*
 * Public receiver for a page name being shown or hidden.
 */
package com.tencent.belnonor.common.nordebex.core.fragment;

public interface PageNameListener {

    void onPageNameShown(String pageName);

    void onPageNameHidden(String pageName);
}
