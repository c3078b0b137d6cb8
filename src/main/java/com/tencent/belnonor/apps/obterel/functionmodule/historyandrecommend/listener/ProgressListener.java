/*
 * A callback that reports a changed count as an int.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.listener;

public interface ProgressListener {

    void onCountChanged(int count);

}
