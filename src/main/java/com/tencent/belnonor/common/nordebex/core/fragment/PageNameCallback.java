/*
 * Package-private receiver for page names being entered and left, which FragmentViewPagerLifecycle
 * calls on each page selection.
 */
package com.tencent.belnonor.common.nordebex.core.fragment;

interface PageNameCallback {
    void onPageNameEntered(String pageName);

    void onPageNameLeft(String pageName);
}
