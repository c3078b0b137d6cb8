/*
 * Hands callers the controller that TransferController.getInstance returns for the given Context,
 * through one static entry point.
 */
package com.tencent.qqpim.transfer.factory;

import android.content.Context;

/**
 * 组件中心控制器工厂
 * 
 * 
 */
public class ControllerFactory {

    public static TransferController getController(Context context) {
        return TransferController.getInstance(context);
    }
}
