/*
 * Lazily creates one process-wide manager that owns a GalroDorDispatcher and gives the tasks in
 * this package two ways to get a cloud command. In the push way, a handler is registered and the
 * shared listening channel is started. In the pull way, a handler is registered and that one
 * command is requested at once. Command 200 goes to GalroDorSoftUpdateObsv and command 345 to
 * GalroDorPushObsv. The listening flag lets later listen calls skip startListening after a start
 * has finished. Construction also registers the annotation-declared commands against the
 * dispatcher.
 */
package galrodor.server;

import app.AppContext;

import galrodor.annotation.GalroDorAnnotationProcessor;
import galrodor.bridge.GalroDorApi;
import galrodor.bridge.GalroDorDispatcher;

import com.tencent.belnonor.common.galrodor.business.push.GalroDorPushObsv;
import com.tencent.belnonor.common.galrodor.business.softupdate.GalroDorSoftUpdateObsv;
import com.tencent.belnonor.service.background.BackgroundServiceClient;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 云命令通道管理器，提供获取和监听云命令的接口具体实现类  
 * 内部自动分发一般的Push云命令和其他赞客户端主动请求的云命令的方式。
 * 
 *
 */
public final class GalroDorBusinessManager {
	
	/**
	 * volatile is needed for the double-checked locking in getInstance, so a thread that reads a
	 * non-null reference also sees the fields set in the constructor.
	 */
	private volatile static GalroDorBusinessManager instance = null;

	private GalroDorApi galroDorApi;

	/**
	 * A snapshot of the engine's pull count, taken just before each batch sendRequest.
	 */
	private AtomicInteger commonRequestSum = new AtomicInteger(0);
	
	/**
	 * Becomes true only after startListening has returned. The three listen methods check it so
	 * that they do not start the channel again.
	 */
	private AtomicBoolean listening = new AtomicBoolean(false);// 初始化状态
	
	/**
	 * galroDorApi must be assigned before initBusiness, which registers the annotated commands
	 * against it.
	 */
	private GalroDorBusinessManager() {
		FileLog.logInfo("GalroDorBusinessManager", "GalroDorBusinessManager()");
		
		listening.set(false);
		galroDorApi = new GalroDorDispatcher(AppContext.context);
		
		initBusiness();
	}

	/**
	 * 获取云命令通道管理器的实例
	 * @return 返回云命令管理器的对象
	 */
	public static GalroDorBusinessManager getInstance() {
		// The first check avoids locking once the instance exists. The second check, inside the
		// lock, stops two threads that both saw null from each building a manager.
		if (instance == null) {
			synchronized (GalroDorBusinessManager.class) {
				if (instance == null) {
					instance = new GalroDorBusinessManager();
				}
			}
		}
		return (instance);
	}
	
	/**
	 * 尝试启动云命令后台服务
	 */
	public void startGalroDorService() {
		// Sends message code 8213 to the background service client with no payload, then asks the
		// same client to listen.
		BackgroundServiceClient.getInstance().sendMessage(8213, null);
		
		BackgroundServiceClient.getInstance().listenGalroDorV32();
	}
	
	/**
	 * 启动云命令服务, 开始监听云命令通道，尝试接收常规的推送命令
	 */
	void listenCommonGalroDor2() {
		FileLog.logInfo("GalroDorBusinessManager", "listenCommonGalroDor() 1st");
		if (!listening.get()) {
			FileLog.logInfo("GalroDorBusinessManager", "hasListenGalroDor false");
			doListenGalroDor2();	
		}
	}
	
	/**
	 * 记录批量拉取数量，并请求常规云命令
	 */
	public void getCommonGalroDor2() {
		FileLog.logInfo("GalroDorBusinessManager", "getCommonGalroDor()");
		// Taken before sendRequest, so the logged count is the engine's value at the moment of the
		// request.
		commonRequestSum.set(galroDorApi.getRequestCount());
		FileLog.logInfo("GalroDorBusinessManager", "mCommonGalroDorRequestSum = " + commonRequestSum);
		galroDorApi.sendRequest();
	}
	
	/**
	 * 注册软件更新Push云命令并开始监听。3rd
	 * @param listener
	 */
	void listenSoftUpdateGalroDor(GalroDorSoftUpdateObsv.Listener listener) {
		FileLog.logInfo("GalroDorBusinessManager", "listenSoftUpdateGalroDor() 3rd");
		// The handler is registered before listening may start, so it is already in place when the
		// channel opens.
		galroDorApi.registerPush(200, 
				new GalroDorSoftUpdateObsv(listener));
		
		if (!listening.get()) {
			FileLog.logInfo("GalroDorBusinessManager", "hasListenGalroDor false");
			doListenGalroDor2();	
		}
	}
	
	/**
	 * 监听Push通道的云命令启动监听Push业务
	 * @param listener 业务自己实现的监听接口
	 */
	void listenPushGalroDor2(GalroDorPushObsv.PushListener listener) {
		FileLog.logInfo("GalroDorBusinessManager", "listenPushGalroDor() 2nd");
		galroDorApi.registerPush(345, 
				new GalroDorPushObsv(listener));
		
		if (!listening.get()) {
			FileLog.logInfo("GalroDorBusinessManager", "hasListenGalroDor false");
			doListenGalroDor2();	
		}
	}


	/**
	 * 启动云命令服务，开始监听云命令通道
	 */
	private void doListenGalroDor2() {
		FileLog.logInfo("GalroDorBusinessManager", "doListenGalroDor()");
		galroDorApi.startListening();
		
		// The flag is set after the call. If startListening throws, the flag stays false and the
		// next listen call tries the start again.
		listening.set(true);
	}
	
	/**
	 * 注册注解声明的云命令业务
	 */
	private void initBusiness() {
		// Both Exception and IncompatibleClassChangeError are caught and printed, so a failure
		// while registering annotated commands does not abort construction of the singleton.
		try {
			GalroDorAnnotationProcessor.registerCloudCmds(galroDorApi);
		} catch (Exception e) {			
			e.printStackTrace();
		} catch (IncompatibleClassChangeError e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化软件更新命令通道,并尝试获取一次软件更新的云命令 3rd
	 * @param listener
	 */
	void getSoftUpdateGalroDor(GalroDorSoftUpdateObsv.Listener listener) {
		FileLog.logInfo("GalroDorBusinessManager", "getSoftUpdateGalroDor()");
		// A pull registration followed by a one-element list asks the engine for command 200
		// alone.
		galroDorApi.registerPull(200, 
				new GalroDorSoftUpdateObsv(listener));
		
		List<Integer> list = new ArrayList<Integer>(1);
		list.add(200);
		galroDorApi.requestCmds(list);
	}
	
	/**
	 * 初始化Push云命令通道, 并启动Push云命令
	 * @param listener 业务自己实现的监听接口
	 */
	void getPushGalroDor2(GalroDorPushObsv.PushListener listener) {
		FileLog.logInfo("GalroDorBusinessManager", "getPushGalroDor()");
		// Same pattern as getSoftUpdateGalroDor, for command 345.
		galroDorApi.registerPull(345, 
				new GalroDorPushObsv(listener));		
		List<Integer> list = new ArrayList<Integer>(1);
		list.add(345);
		galroDorApi.requestCmds(list);
	}
	

}
