/*
 * Holds the account module, the task-module map and the config passed to setup, and hands them
 * out. Every service getter delegates to the account module, so setup must run before any of them
 * is called. getModule returns null before setup or for a key that is not in the map.
 */
package app.core;

import app.gold.api.GoldApi;
import app.gold.jce.JceRequestSender;
import app.pref.DatabaseProvider;
import app.pref.EventNotifier;
import app.pref.PreferenceStore;
import app.pref.ResultListener;
import app.pref.ThreadRunner;
import gold.config.AppConfig;
import gold.core.CoreInitializer;
import gold.plugin.StoreBase;

import java.util.Map;

/**
 * 管理类, Singleton
 * @see CoreInitializer
 */
public class ManagerRegistry {
    public static ManagerRegistry instance = null;
    //用户相关模块的一些初始化数据
    private CoreInitializer.ModuleProvider accountModule;
    //各种类型任务模块的初始化数据
    private Map<Integer, StoreBase> moduleMap;

    //config信息
    private AppConfig configModule;

    private ManagerRegistry(){
    }

    /**
     * The instance is created on the first call, with no locking.
     */
    public static ManagerRegistry getInstance(){
        if(instance == null){
            instance = new ManagerRegistry();
        }
        return instance;
    }
    /*
     * 获取accountModule等初始化数据
     * */
    public void setup(CoreInitializer.ModuleProvider accountModule,
                      Map<Integer, StoreBase> moduleMap,
                      AppConfig configModule){
        // Each call to setup replaces all three references.
        this.accountModule = accountModule;
        this.moduleMap = moduleMap;
        this.configModule = configModule;
    }

    public ThreadRunner getUserService(){
        return this.accountModule.getThreadRunner();
    }
    public JceRequestSender getTaskService(){
        return this.accountModule.getRuleSource();
    }
    public PreferenceStore getScoreService(){
        return this.accountModule.getPreferences();
    }
    public DatabaseProvider getTimeService(){
        return this.accountModule.getDatabase();
    }
    public ResultListener getRuleService(){
        return this.accountModule.getResultListener();
    }
    public GoldApi getLoginService(){return this.accountModule.getRuleProvider();}
    //出现一些 Toast
    public EventNotifier getToastService() { return this.accountModule.getNotifier(); }

    //返回对应类型任务模块
    public StoreBase getModule(int taskType){
        // The keys used elsewhere are 1 (task queue), 2 (task counter) and 3 (task writer).
        if(moduleMap != null){
            return moduleMap.get(taskType);
        }
        return null;
    }
    //返回 config
    public AppConfig getConfig(){
        // It returns null until setup supplies a config. RuleCache and GoldManager dereference the
        // result directly.
        if(this.configModule != null){
            return configModule;
        }
        return null;
    }
}
