/*
 * Static triggers for fetching config files. One pulls every config file through the manager. The
 * other runs on the background executor and, when SyncInitUtil says the initial sync must run,
 * feeds a fixed single id into the manager's push path.
 */
package configfile.pull;

import app.ui.util.SyncInitUtil;

import executor.BackgroundExecutor;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;

public class ConfigFilePuller {
    public static void pullAllConfigFiles() {
        FileLog.logInfo("CloudConfigFileWithPull", "CloudConfigFileWithPull getConfigFile all");
        CloudConfigFileManager.getInstance().pullConfigFile();
    }

    public static void pushInitConfigFiles() {
        BackgroundExecutor.getInstance().execute(new Runnable()
        {
            @Override
            public void run()
            {
                if (!SyncInitUtil.isNeedRunInitSync())
                {
                    return;
                }
                FileLog.logInfo("CloudConfigFileWithPull", "fuck, sync init go !!!");
                // Any exception from the push path is caught and printed here, so it does not
                // escape the executor task.
                try {
                    ArrayList<Integer> list = new ArrayList<>(1);
                    list.add(40356);
                    CloudConfigFileManager.getInstance().onConfigFilePush(list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
