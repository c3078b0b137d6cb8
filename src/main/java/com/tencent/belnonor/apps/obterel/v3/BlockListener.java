/*
 * Callback through which a section reports that its loadData has finished.
 */
package com.tencent.belnonor.apps.obterel.v3;

/**
 * ObteRelSection准备就绪监听器
 */
interface BlockListener {
    void onBlockReady(ObteRelSection block);
}
