package app.launch;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * 唤起某个 Activity 的入口
 */
public interface ActivityLauncher {
    /**
     * 唤起 Activity
     * @param activity 用于启动 Activity 的 Context
     * @param remainArgs 传给目标 Activity 的参数
     */
    void launch(@NonNull Context activity, Bundle remainArgs);
}
