/*
 * Starts the home activity from each plugin lifecycle callback. Every callback builds an Intent to
 * the class returned by MiuiJumpUtil.getHomeActivityClass() and attaches a fresh FileHomeJumpTask
 * as a parcelable under "EXTRA_SERIALIZABLE". The callbacks differ only in the jump type they set:
 * onCreate leaves the task's default, and onStart through onDestroy set 1 to 4 in that order.
 * onCreate, onStart and onResume also add FLAG_ACTIVITY_CLEAR_TOP, while onPause and onDestroy do
 * not. No state is kept between calls.
 */
package file.jump;

import app.plugin.PluginLifecycle;
import app.ui.util.MiuiJumpUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.belnonor.ui.home.filetab.jump.FileHomeJumpTask;

/**
 * 文件主页跳转
 */
public class FileHomeJumper implements PluginLifecycle {
    /** log tag */
    private static final String TAG = "a";

    @Override
    public void onCreate(Context context) {
        // The target class is looked up again on every call instead of being cached.
        Intent startIntent = new Intent(context, MiuiJumpUtil.getHomeActivityClass());
        FileHomeJumpTask task = new FileHomeJumpTask();
        Bundle bundle = new Bundle();
        // The receiving side has to read the task back under this same key.
        bundle.putParcelable("EXTRA_SERIALIZABLE", task);
        startIntent.putExtras(bundle);
        // With CLEAR_TOP, if the home activity is already in the task, the activities above it are
        // finished rather than a second copy being stacked on top.
        startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        boolean isActiviy = (context instanceof Activity);
        // Android refuses to start an activity from a non-Activity context, such as an Application
        // or Service, unless NEW_TASK is set.
        if (!isActiviy) {
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(startIntent);
    }

    @Override
    public void onStart(Context context) {
        Intent startIntent = new Intent(context, MiuiJumpUtil.getHomeActivityClass());
        FileHomeJumpTask task = new FileHomeJumpTask();
        // Jump type 1 marks a launch from onStart, and onCreate sends the task with its default
        // type.
        task.setJumpType(1);
        Bundle bundle = new Bundle();
        bundle.putParcelable("EXTRA_SERIALIZABLE", task);
        startIntent.putExtras(bundle);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(startIntent);
    }

    @Override
    public void onResume(Context context) {
        Intent startIntent = new Intent(context, MiuiJumpUtil.getHomeActivityClass());
        FileHomeJumpTask task = new FileHomeJumpTask();
        task.setJumpType(2);
        Bundle bundle = new Bundle();
        bundle.putParcelable("EXTRA_SERIALIZABLE", task);
        startIntent.putExtras(bundle);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(startIntent);
    }

    @Override
    public void onPause(Context context) {
        Intent startIntent = new Intent(context, MiuiJumpUtil.getHomeActivityClass());
        FileHomeJumpTask task = new FileHomeJumpTask();
        // Unlike the three callbacks before it, this one adds no CLEAR_TOP, so activities above an
        // existing home activity are left in place.
        task.setJumpType(3);
        Bundle bundle = new Bundle();
        bundle.putParcelable("EXTRA_SERIALIZABLE", task);
        startIntent.putExtras(bundle);
        if (!(context instanceof Activity)) {
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(startIntent);
    }

    @Override
    public void onDestroy(Context context) {
        Intent startIntent = new Intent(context, MiuiJumpUtil.getHomeActivityClass());
        FileHomeJumpTask task = new FileHomeJumpTask();
        // Jump type 4 marks a launch from onDestroy, which also adds no CLEAR_TOP.
        task.setJumpType(4);
        Bundle bundle = new Bundle();
        bundle.putParcelable("EXTRA_SERIALIZABLE", task);
        startIntent.putExtras(bundle);
        if (!(context instanceof Activity)) {
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(startIntent);
    }

}
