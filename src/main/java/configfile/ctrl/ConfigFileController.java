/*
 * Links the config-file engine to per-id strategies. It hands id lists to ConfigFileEngine and
 * starts requests only when the network is available. As the engine's callback, it runs the
 * registered strategy for each file id that is reported as fetched.
 */
package configfile.ctrl;

import android.content.Context;

import network.NetworkChecker;

import app.AppContext;
import app.config.ConfigFileEngine;
import app.config.strategy.ConfigFileStrategy;
import app.config.strategy.ConfigStrategyRegistry;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.List;

public class ConfigFileController implements ConfigFileCallback {
	private static String TAG = "ConfigFileCtrl";
	private ConfigFileEngine engine;
	public ConfigFileController(Context context)
	{
		// The engine gets this controller as its callback, so its results come back through
		// onGetConfigFileSuccess and onGetConfigFileError.
		engine = new ConfigFileEngine(context, this);
	}
	
	public void pullConfigFile()
	{
		engine.loadIdListWithPull();
	}
	
	public void registerConfigFile(List<Integer> list)  /// for push
	{
		FileLog.logInfo(TAG, "registerConfigFile with push : " + ((list != null)?list.toString():"null"));
		// Copies the ids into a fresh list, so a null or empty input still passes an empty list to
		// the engine.
		List<Integer> ids = new ArrayList<Integer>();
		if(list != null && list.size() > 0)
		{
			ids.addAll(list);
		}
		engine.addIds(ids);
	}
	public void requestConfigFile2()
	{
        FileLog.logInfo(TAG, "requestConfigFile()");

        // With no network, this returns without asking the engine for anything.
        if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {


            FileLog.logError(TAG,
                    "GetConfigFileTask run() network is not connect");


            return;
        }
        engine.requestWithPull(); 
		
	}
	
	public void requestConfigFileRetry()
	{
        FileLog.logInfo(TAG, "requestConfigFile()");

        if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {


            FileLog.logError(TAG,
                    "GetConfigFileTask run() network is not connect");


            return;
        }
        engine.requestIds();		
	}
	
	@Override
	public void onGetConfigFileSuccess(int id)
	{
		FileLog.logInfo(TAG, "onGetConfigFileSuccess = " + id);
		// A null strategy means the registry has nothing for this id, so the success is only
		// logged.
		ConfigFileStrategy strategy = ConfigStrategyRegistry.createStrategy(id);
		if(strategy != null)
		{
			FileLog.logInfo(TAG, "onGetConfigFileSuccess : " + "execConfigFileStrategy");
			strategy.execute();
		}
	}
	
	@Override
	public void onGetConfigFileError(int id, int error)
	{
		FileLog.logInfo(TAG, "get config fiile id / errorCode = " + id + " / " + error);
	}
}
