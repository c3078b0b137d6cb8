/*
 * Starts the gold module. It validates and registers the host's modules and config, brings the
 * database schema to the current version, then requests the account's task rule. The order is
 * fixed: the provider getters are exercised, logging follows the Toggle, and ManagerRegistry.setup
 * stores everything, because checkConfig reads the config and score service back from the
 * registry. The static initialized flag is set between the schema check and the rule request.
 */
package gold.core;

import app.gold.api.GoldApi;
import app.gold.api.GoldState;
import app.gold.dao.GoldPrefs;
import app.gold.jce.JceRequestSender;
import app.gold.util.Log2;
import app.core.ManagerRegistry;
import app.pref.DatabaseProvider;
import app.pref.EventNotifier;
import app.pref.PreferenceStore;
import app.pref.ResultListener;
import app.pref.ThreadRunner;
import app.pref.Toggle;
import app.task.callback.GoldScoreService;
import gold.config.AppConfig;
import gold.plugin.StoreBase;
import db.DbVersionManager;
import db.GoldCenterDbCreator;
import db.OperationBatch;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class CoreInitializer {
	/**
	 * moduleProvider and config must be non-null, or a RuntimeException is thrown before anything
	 * else runs. storeBaseMap is not checked and goes straight to the registry.
	 */
	public static void start(ModuleProvider moduleProvider, Map<Integer, StoreBase> storeBaseMap, AppConfig config) {
		if (moduleProvider == null || config == null) {
			throw new RuntimeException("请不要传空参数进来");
		}
		invokeModuleGetters(moduleProvider);
		validateAppConfig(config);
		// This must come before setup so that logging during setup and the schema check already
		// follows the Toggle.
		Log2.setDebugEnabled(moduleProvider.getToggle().isEnabled());

		// checkConfig reads the config and score service from the registry, so this registration
		// has to come first.
		ManagerRegistry.getInstance().setup(moduleProvider, storeBaseMap, config);
        //定义数据库
        checkConfig(moduleProvider.getDatabase());
        // This is set only after checkConfig returns. If checkConfig throws, the flag stays false
        // and no rule request is posted.
        initialized = true;
        //主动请求接口
        ManagerRegistry.getInstance().getUserService().post(new Runnable() {
            @Override
            public void run() {
                // The rule fetch is handed to the user service's post under the name getTaskRule
                // instead of running inline.
                GoldState state = ManagerRegistry.getInstance().getLoginService().queryState(null);
                long accountId = 0;
                // A null state leaves accountId at 0, so getAccountRuleId(0) is used. Otherwise
                // the state's timestamp field serves as the account id.
                if (state != null) {
                    accountId = state.timestamp;
                }
                new GoldScoreService().getRule(GoldPrefs.getInstance().getAccountRuleId(accountId), null);
            }
        }, "getTaskRule");
	}
    /**
     * Public and static, shared by every caller; nothing in this class clears it.
     */
    public static boolean initialized;
    /**
     * Brings the schema from GoldCenterDbCreator to its getDbVersion, with the stored version
     * keyed by groupName. It needs setup to have run, because it reads the config and score
     * service through ManagerRegistry.
     */
    private static void checkConfig(DatabaseProvider database) {
        DbVersionManager dbVersionManager = new DbVersionManager(database);
        GoldCenterDbCreator dbCreator = new GoldCenterDbCreator();
        OperationBatch batch = new OperationBatch(database);

        // The key combines the config's max count with the database name: max count 3 and name
        // tasks.db give "3_tasks.db". A different max count therefore looks up the version under a
        // different key.
        String groupName = ManagerRegistry.getInstance().getConfig().getMaxCount() + "_" +dbCreator.getDbName();
        Log2.logInfo("GoldCoreInitializer", "groupName:" +groupName);

        // The version is kept in the version table, or in the preferences when that table is missing
        int oldVersion = 0;
        boolean noSuchTable = false;
        try {
            if (dbVersionManager.tableExists()) {
                Log2.logInfo("GoldCoreInitializer", "isTableExist:true");
                oldVersion = dbVersionManager.getVersion(groupName);
            } else {
                oldVersion = ManagerRegistry.getInstance().getScoreService().getInt(groupName, 0);
                noSuchTable = true;
            }
        } catch (Throwable e) {
            // Any failure while probing or reading the table, including an Error, is treated like
            // a missing table, so the version is also written back to the score service.
            oldVersion = ManagerRegistry.getInstance().getScoreService().getInt(groupName, 0);
            noSuchTable = true;
        }
        Log2.logInfo("GoldCoreInitializer", "oldVersion:" + oldVersion);
        Log2.logInfo("GoldCoreInitializer", "noSuchTable:" + noSuchTable);
        // The stored version selects the case. Below 1 creates the tables, below the current
        // version upgrades, and above it downgrades. An equal version records nothing. For
        // example, stored 2 with current 4 calls upgrade(batch, 2, 4) and then records 4.
        if (oldVersion < 1) {
            dbCreator.createTables(batch);
            // The new version goes to the same store the old one was read from, chosen by
            // noSuchTable.
            if (noSuchTable) {
                ManagerRegistry.getInstance().getScoreService().putInt(groupName, dbCreator.getDbVersion());
            } else {
                dbVersionManager.insertVersion(groupName, dbCreator.getDbVersion());
            }
        } else if (oldVersion < dbCreator.getDbVersion()) {
            dbCreator.upgrade(batch, oldVersion, dbCreator.getDbVersion());
            if (noSuchTable) {
                ManagerRegistry.getInstance().getScoreService().putInt(groupName, dbCreator.getDbVersion());
            } else {
                dbVersionManager.updateVersion(groupName, dbCreator.getDbVersion());
            }
        } else if (oldVersion > dbCreator.getDbVersion()) {
            dbCreator.onDowngrade(batch, oldVersion, dbCreator.getDbVersion());
            if (noSuchTable) {
                ManagerRegistry.getInstance().getScoreService().putInt(groupName, dbCreator.getDbVersion());
            } else {
                dbVersionManager.updateVersion(groupName, dbCreator.getDbVersion());
            }
        }
        // The batch given to createTables, upgrade or onDowngrade is executed only here, after the
        // version record call, and it is executed even when no case matched.
        batch.execute();
    }
    /**
	 * Perform a sanity check to ensure all sub modules are constructed.
	 */
	private static void invokeModuleGetters(ModuleProvider moduleProvider) {
		try {
			Class<?> klass = moduleProvider.getClass();
			// getDeclaredMethods lists the methods declared on the concrete provider class, in no
			// fixed order. Each one is invoked with no arguments.
			Method[] methods = klass.getDeclaredMethods();
			for (Method method : methods) {
                Log2.logInfo("GoldCoreInitializer", "method:" + method.getName());
				Object module = method.invoke(moduleProvider);
				// A RuntimeException is not among the caught types, so it escapes start before
				// setup runs.
				if (module == null) {
					throw new RuntimeException("方法：" + method.getName() + "返回null");
				}
			}
		} catch (InvocationTargetException e) {
			// A reflection failure, such as a method that needs arguments or is inaccessible, is
			// printed and ends the loop. start then carries on.
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	private static void validateAppConfig(AppConfig config) {
	}

	/**
	 * Supplies the host's implementations. invokeModuleGetters calls every method declared by the
	 * implementing class, so a null from any of these getters aborts start.
	 */
	public static interface ModuleProvider {
		/**
		 * Passed to checkConfig for the schema version check.
		 */
		DatabaseProvider getDatabase();
		PreferenceStore getPreferences();
		ThreadRunner getThreadRunner();
		EventNotifier getNotifier();
		GoldApi getRuleProvider();
		ResultListener getResultListener();
		JceRequestSender getRuleSource();
		/**
		 * Read once in start to choose Log2's logger.
		 */
		Toggle getToggle();
	}
}
