/*
 * Owns the single process-wide SharkNetwork engine. init builds it once from ServerConfig settings
 * and the given CustomSharkOutlet, and the instance methods reached through getInstance forward
 * each request, GUID or listener call to that engine. init and getEngine both synchronize on the
 * class, so getEngine sees the engine stored by a completed init. Every method except addListener
 * dereferences the engine directly and assumes init has already run.
 */
package app.shark;

import sharkcore.AppContext;
import sharkcore.SharkBuilder;
import sharkcore.SharkNetwork;
import sharkcore.SharkTask;

import app.process.ProcessInfo2;

import shark.LoadCallback;
import shark.PushHandler;
import shark.SharkCallback;
import shark.SharkConfig;

import android.content.Context;
import android.os.Looper;

import com.qq.taf.jce.PrileLia;
import com.tencent.qqpim.common.sharknetwork.dao.GuidDao;

import java.lang.ref.WeakReference;

public class SharkManager {

    //========================================实例=======================================//

    private static boolean hasInitialize = false;

    private static SharkNetwork sharkNetwork = null;

    /**
     * 获取单例
     */
    public static SharkManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private SharkManager() {

    }

    public static synchronized SharkNetwork getEngine() {
        return sharkNetwork;
    }


    /**
     * Records whether the calling thread is the main thread and passes that to both setMainThread
     * and setSyncMainThread, so the result depends on where init is first called. Auto-retry,
     * caching, encryption and logging are turned off, a retry count of 1 and a timeout of 180 are
     * set, and GuidVidProvider supplies the GUID.
     */
    public static synchronized void init(CustomSharkOutlet outlet) {
        if (hasInitialize) {
            return;
        }
        Context context = AppContext.getContext();
        SharkConfig.setContext(ProcessInfo2.getAppContext());

        // 正确初始化Shark的主线程属性
        boolean isMainThread = isMainThread(context);
        SharkBuilder sharkBuilderNew = SharkBuilder.create(context);
        sharkBuilderNew.setNetEnabled(ServerConfig.getInstance().isNetworkAvailable());
        sharkBuilderNew.setEnvType(ServerConfig.getInstance().getEnvType());
        sharkBuilderNew.setPackageKey(ServerConfig.getInstance().getPackageKey());
        sharkBuilderNew.setMainName(ServerConfig.getInstance().getMainName());
        sharkBuilderNew.setOutlet(outlet);
        SharkComponentFactory componentFactory = new SharkComponentFactory();
        sharkBuilderNew.setComponentFactory(componentFactory);
        sharkBuilderNew.setMainThread(isMainThread);
        sharkBuilderNew.setSyncMainThread(isMainThread);
        sharkBuilderNew.setAutoRetry(false);
        sharkBuilderNew.setInterceptor(null);

        sharkBuilderNew.setErrorHandler(null);
        sharkBuilderNew.setEncrypted(false);
        sharkBuilderNew.setGuidProvider(new app.shark.GuidVidProvider());
        sharkBuilderNew.setRetryCount(1);
        sharkBuilderNew.setCacheEnabled(false);
        sharkBuilderNew.setTimeout(180);
        sharkBuilderNew.setLogEnabled(false);
        AppContext sharkNetworkBuilder = sharkBuilderNew.build();
        sharkNetworkBuilder.setDebugEnabled(false);
        sharkNetworkBuilder.setSharkEnabled(true);
        sharkNetworkBuilder.setStrictMode(true);

        sharkNetwork = sharkNetworkBuilder;
        hasInitialize = true;
    }

    /**
     * 判断当前线程是否是主线程
     * @param context 上下文
     * @return 是否是主线程
     */
    private static boolean isMainThread(Context context) {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * Saves the engine's current GUID through GuidDao on every call, even when it has not changed.
     */
    public String getGuid() {
        String res = getEngine().getGuidValue();
        GuidDao.getInstance().saveGuid(res);
        return res;
    }

    public void stop() {
        getEngine().stop();
    }

    public WeakReference<SharkTask> sendRequest(int cmd, PrileLia requestProto, final PrileLia responseProto, int retryTimes,
                                                SharkCallback listener, long timeout) {
        return getEngine().sendRequest(cmd, requestProto, responseProto, retryTimes, listener, timeout);
    }

    public void sendOneway(int cmd, long guid, int retryTimes, PrileLia requestProto) {
        getEngine().sendOneway(cmd, guid, retryTimes, requestProto);
    }

    public void sendWithCallback(int cmd, PrileLia requestProto, int retryTimes, PushHandler listener) {
        getEngine().sendWithCallback(cmd, requestProto, retryTimes, listener);
    }

    public PushHandler getConfig(int cmd, int subCmd) {
        return getEngine().getConfig(cmd, subCmd);
    }

    public void getGuidAsync(LoadCallback callback) {
        getEngine().getGuidAsync(callback);
    }

    /**
     * Unlike the other forwarding methods, this accepts a call made before init and drops the
     * listener instead of failing.
     */
    public void addListener(LoadCallback listener) {
    	SharkNetwork engine = getEngine();
    	if (engine != null) {
    		engine.addListener(listener);
    	}
    }

    /**
     * The JVM initializes this holder on the first getInstance call, so the instance is created
     * lazily and only once without explicit locking.
     */
    private static class InstanceHolder {
        public static SharkManager INSTANCE = new SharkManager();
    }
}
