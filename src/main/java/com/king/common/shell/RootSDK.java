/*
 * Stores the given context and mode in SdkConfig, then describes an executable file named "kd"
 * under ShellCommands' base directory, marks it with mode 0755 and registers it with ModuleLoader.
 */
package com.king.common.shell;

import android.content.Context;

import com.king.common.ModuleLoader;
import com.king.common.SdkConfig;
import com.king.common.ShellCommands;
import com.king.common.ShellFile;

import java.io.File;

/**
 *
 * 自有root sdk  入口类
 */
public class RootSDK {

    /**
     * 初始化
     *
     * @param context
     * @param mode
     */
    public static void init(Context context, int mode) {

        SdkConfig.setContext(context);
        SdkConfig.setMode(mode);

        String path = ShellCommands.getBaseDir() + File.separator + "kd";

        ShellFile shellFile = new ShellFile(path, "kd", 1);

        shellFile.setPermissions("0755");
        ModuleLoader.register(shellFile);
    }

}
