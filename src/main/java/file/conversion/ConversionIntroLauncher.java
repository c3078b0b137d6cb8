/*
 * Opens the file-conversion introduction. If ConversionState.callerReady is set, it hands off once
 * to a Caller module and clears the flag. Otherwise it posts EnabledFlag(false) and starts the
 * introduction screen on tab 2.
 */
package file.conversion;

import android.app.Activity;
import android.content.Intent;

import com.tencent.belnonor.file.Caller;
import com.tencent.belnonor.file.ui.fileconversion.fileintroducemainpage.FileConversionIntroduceActivity;

import model.EnabledFlag;

import org.greenrobot.eventbus.EventBus;

/**
 * 文件转换介绍页跳转
 */
public class ConversionIntroLauncher {
    public static void openIntroduce(Activity activity) {
        if (ConversionState.callerReady) {
            Caller caller = new Caller();
            caller.initModule(activity);
            ConversionState.callerReady = false;
        } else {
            EventBus.getDefault().post(new EnabledFlag(false));
            Intent tempIntent = new Intent(activity, FileConversionIntroduceActivity.class);
            tempIntent.putExtra("extra_tab", 2);
            // CLEAR_TOP finishes any activities above an existing introduction screen in the task
            // instead of stacking a new copy on top.
            tempIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(tempIntent);
        }
    }

}
