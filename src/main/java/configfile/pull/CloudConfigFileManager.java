/*
 * Lazily created entry point for config-file fetching, shared across the process, that owns one
 * ConfigFileController built from the application context. The pull path loads the pull id list
 * and requests it on the calling thread. Pushed id lists are registered and requested on the
 * background executor.
 */
package configfile.pull;

import app.AppContext;

import com.tencent.wscl.wslib.platform.FileLog;

import executor.BackgroundExecutor;

import configfile.ctrl.ConfigFileController;

import java.util.List;

public class CloudConfigFileManager implements ConfigFilePushListener {

    public static CloudConfigFileManager getInstance()
	{
		// Double-checked locking relies on instance being volatile, so other threads see a fully
		// built object.
		if (instance == null)
		{
			synchronized(CloudConfigFileManager.class)
			{
				if (instance == null)
				{
					instance = new CloudConfigFileManager();
				}
			}
		}
		return instance;
	}
    
    private CloudConfigFileManager () {}
    
    private volatile static CloudConfigFileManager instance = null;
    private ConfigFileController ctrl = new ConfigFileController(AppContext.context);
    public void pullConfigFile() {
    	FileLog.logInfo("CloudConfigFile", "getConfigFile PULL");
    	ctrl.pullConfigFile();
    	ctrl.requestConfigFile2();
	}
	@Override
	public void onConfigFilePush(final List<Integer> list) {
		FileLog.logInfo("CloudConfigFile", "getConfigFile() PUSH" + list.toString());
		BackgroundExecutor.getInstance().execute(new Runnable()
		{
			@Override
			public void run() 
			{
				ctrl.registerConfigFile(list);
				ctrl.requestConfigFileRetry();
			}
		});
	}

}
