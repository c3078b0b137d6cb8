/*
 * Callback with no arguments or result, called to run some action.
 */
package com.tencent.belnonor.apps.news.ui.components;

public interface ActionCallback {

    void run();

}
