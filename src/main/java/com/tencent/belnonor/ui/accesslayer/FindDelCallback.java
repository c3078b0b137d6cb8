/*
 * Callback interface with a single no-argument method, findDel, returning nothing.
 */
package com.tencent.belnonor.ui.accesslayer;

public interface FindDelCallback {

    void findDel();
}
