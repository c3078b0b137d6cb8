/*
 * Static entry point that wraps one RecommendManager behind an initialized flag. init5 must run
 * first: it reports a startup event, sets up DeviceInfoProvider, takes the manager and registers
 * push. destroy2 clears the flag and tears these down. The other calls are unsynchronized: each
 * copies sdkImpl into a local and returns early unless the flag is set and the copy is non-null.
 * Each also sends usage events through ReportUtil before delegating.
 */
package rcmd;

import android.content.Context;
import app.recommend2.DeviceInfoProvider;
import app.recommend2.RecommendLog;
import app.recommend2.RecommendManager;

import java.util.List;

/**
 * SDK的对外入口类
 */
public class RcmdSdk {
	
	// SDK实现类
	private static volatile RecommendManager sdkImpl;

	// SDK是否已经初始化完成
	private static volatile boolean initialized = false;
	
	/**
	 * 初始化SDK，必须先调用该方法 
	 * 
	 * @param context
	 *            应用环境字段
	 * @return <br>返回0表示成功，其他表示失败
	 */
	public synchronized static int init5(Context context) {
		if (RecommendLog.isEnabled())
			RecommendLog.log(CN, "init(Context)", "start method");
		// Repeat calls do nothing and still return SUCCESS, so init5 may be called more than once.
		if (initialized) {
			if (RecommendLog.isEnabled())
				RecommendLog.log(CN, "init(Context)", "has been initialized. do nothing");
			return SUCCESS;
		}

		ReportUtil.reportVersion();
		DeviceInfoProvider.init(context);
		sdkImpl = RecommendManager.getInstance();
		sdkImpl.registerPush();
		// The flag is set only after every setup step, so an unsynchronized reader that sees it
		// true also sees sdkImpl assigned.
		initialized = true;

		if (RecommendLog.isEnabled())
			RecommendLog.log(CN, "init(Context)", "initialize finish. return success");
		return SUCCESS; 
	}
	
	/**
	 * 关闭SDK，之后需要重新调用{@link #init5(Context)}方法
	 */
	public synchronized static void destroy2() {
		if (RecommendLog.isEnabled())
			RecommendLog.log(CN, "destroy()", "start method. method thread:" + Thread.currentThread());

		if (!initialized) {
			if (RecommendLog.isEnabled())
				RecommendLog.log(CN, "destroy()", "no initialization. do nothing");
			return;
		}

		// Clearing the flag first makes later callers return early. A caller that already copied
		// sdkImpl keeps using that reference while it is reset.
		initialized = false;
		DeviceInfoProvider.release();
		sdkImpl.unregisterPush();
		sdkImpl.reset();
		sdkImpl = null;
	}
	
	/**
	 * 添加上报事件
	 * 
	 * @param item
	 *            推荐列表中选择的某个物品对象
	 * @param report
	 *            上报信息
	 */
	public static void addReport2(RcmdItem item, RcmdReport report) {
		if (RecommendLog.isEnabled())
			RecommendLog.log(CN, "addReport(RCMDItem, RCMDReport)", "start method. item:" + item + " reportContent:" + report);

		// Reading sdkImpl once into a local means the null check and the later call use the same
		// reference, even if destroy2 nulls the field in between.
		RecommendManager impl = sdkImpl;
		if (!initialized || impl == null) {
			if (RecommendLog.isEnabled())
				RecommendLog.log(CN, "addReport(RCMDItem, RCMDReport)", "no initialization. return error");
			return;
		}

		// Both bad arguments and the uninitialized case return silently; this method gives callers
		// no result code.
		if (item == null || report == null)
			return;

		ReportUtil.reportEvent("addReport(RCMDItem, RCMDReport)");
		ReportUtil.reportPair("event", String.valueOf(report.event));

		impl.registerListener(item, report);
	}
	
	 /**
     * 上报所有已添加上报内容
     * 
     * @return <br>返回0表示成功，其他表示失败
     */
    public static int doReport2(){
	if(RecommendLog.isEnabled())
	    RecommendLog.log(CN, "doReport()", "start method. thread:"+Thread.currentThread());
	
	RecommendManager impl = sdkImpl;
	if(!initialized || impl == null){
	    if(RecommendLog.isEnabled())
		RecommendLog.log(CN, "doReport()", "no initialization. return error");
	    return ERROR_CODE_NO_INITIALIZATION;
	}
	
	ReportUtil.reportEvent("doReport()");

	// Every non-negative result collapses to SUCCESS, while negatives pass through: 2 returns 0
	// and -2 returns -2.
	int uploadCode = impl.awaitRegistration();
	if (uploadCode >= 0) {
	    return SUCCESS;
	}
	return uploadCode;
    }
    
    /**
     * 根据传入参数拉取推荐数据
     * 
     * @param rcmdReqs
     *            推荐请求列表
     * @param listener
     *            返回回调,不能为空
     * @param timeout
     *            请求超时时长
     * @return <br>返回0表示成功，其他表示失败
     */
    public static int getRecommend(List<RcmdRequest> rcmdReqs,PullListener listener,long timeout){
	
	if(RecommendLog.isEnabled())
	    RecommendLog.log(CN, "get(List, RCMDPullListener2, long)", "start method."
		    +" requests:"+rcmdReqs
		    +" listener:"+listener
		    +" timeout:"+timeout
		    +" thread:"+Thread.currentThread());

	// Argument checks come before the init check, so a null listener yields -6 even before init5
	// has run.
	if (rcmdReqs == null || listener == null || rcmdReqs.isEmpty()) {
	    if(RecommendLog.isEnabled())
		RecommendLog.log(CN, "get(List, RCMDPullListener2, long)", "return error");
	    return ERROR_CODE_PARAMS_NOT_CORRECT;
	}

	RecommendManager impl = sdkImpl;
	if(!initialized || impl == null){
	    if(RecommendLog.isEnabled())
		RecommendLog.log(CN, "get(List, RCMDPullListener2, long)", "no initialization. callback with error");
	    // When not initialized, the error goes to the listener with a null map, and the method
	    // still returns SUCCESS. Callers must read the outcome from onFinish.
	    listener.onFinish(ERROR_CODE_NO_INITIALIZATION,null);
	    return SUCCESS;
	}
	
	ReportUtil.reportEvent("get(List, RCMDPullListener2, long)");
	for(RcmdRequest req :rcmdReqs){
		ReportUtil.reportPair("cid", String.valueOf(req.cid));
	}
	
	impl.pullRecommend(rcmdReqs, listener, timeout);
	return SUCCESS;
    }
    
    private static final String CN = "RCMDSdk";

	/**
	 * 执行成功
	 */
	public static final int SUCCESS = 0;

	/**
	 * param错误
	 */
	public static final int ERROR_CODE_PARAMS_NOT_CORRECT = -6;

	/**
	 * 没有初始化
	 */
	public static final int ERROR_CODE_NO_INITIALIZATION = -5;



}
