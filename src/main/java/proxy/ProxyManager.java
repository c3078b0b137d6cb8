/*
 * Static hub for cross-process calls. init stores the Context that SysProxy hands back, and
 * register passes each invoker to SysProxy. An optional StatusChecker decides the allowed and
 * restricted flags.
 */
package proxy;

import android.app.Application;
import android.content.Context;

import renlatra.SysProxy;

/*
 * 跨进程调用代理入口
 */
public class ProxyManager {

	static StatusChecker checker;
	static Context context;

	public static void init(Context ctx, long id) {
		// The stored context is whatever SysProxy's init returns, not necessarily ctx itself.
		ProxyManager.context = SysProxy.getInstance().init(ctx, id);
	}

	public static void setStatusChecker(final StatusChecker statusChecker) {
		checker = statusChecker;
	}

	/**
	 * 注册调用处理者
	 */
	public static void register(ProxyInvoker invoker) {
		SysProxy.getInstance().register(invoker);
	}

	/**
	 * With no checker set, calls count as allowed, and isRestricted reports false.
	 */
	public static boolean isAllowed() {
		if (checker != null) {
			return checker.isAllowed();
		} else {
			return true;
		}
	}

	public static boolean isRestricted() {
		if (checker != null) {
			return checker.isBlocked();
		} else {
			return false;
		}
	}

	public static Context getContext() {
		return context;
	}

	public static Application getApplication() {
		Context context = getContext();
		if (context != null) {
			Context ctx = context.getApplicationContext();
			// Returns null when init has not run or when the application context is not an
			// Application.
			if (ctx != null && ctx instanceof Application) {
				return (Application) ctx;
			}
		}
		return null;
	}

	public static class InvokeResult {
		public Object data = null;
		public boolean success = false;
	}
}
