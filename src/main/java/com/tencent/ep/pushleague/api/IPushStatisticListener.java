package com.tencent.ep.pushleague.api;

import com.qq.taf.jce.PrileLia;

/**
 * Told of every push the league manager dispatches to a registered handler, for statistics.
 * fromDispatcher is true for pushes dispatched from the league's item list, false for pushes that
 * arrive through a registered shark handler; a raw push comes with its bytes and a null struct, a
 * decoded one with a null array and its struct.
 */
public interface IPushStatisticListener {

    void onPushDispatchInfo(boolean fromDispatcher, int cmdId, byte[] data, PrileLia seed);
}
