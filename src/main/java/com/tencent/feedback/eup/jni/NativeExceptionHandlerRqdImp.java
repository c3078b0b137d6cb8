/*
 * Singleton handler that takes native crash reports through three handleNativeException overloads
 * and funnels them into a single call. The two shorter overloads fill in the missing trailing
 * arguments with fixed defaults. They then delegate to the longest overload, which forwards
 * everything to handleNativeException2 on the handler reached through be_2.a().x. The instance
 * must be created with getInstance(Context) before the no-argument getInstance can return anything
 * but null. The tomb directory is separate state on the instance, read and written under the
 * instance lock.
 */
package com.tencent.feedback.eup.jni;

import android.content.Context;

import com.tencent.bugly.proguard.be_2;
import com.tencent.feedback.eup.CrashHandleListener;

public class NativeExceptionHandlerRqdImp implements NativeExceptionHandler {

	/**
	 * Created lazily by getInstance(Context) and read by both getInstance overloads, which
	 * synchronize on the class.
	 */
	static NativeExceptionHandlerRqdImp instance = null;

	Context context = null;

	private String tombDir;

	private NativeExceptionHandlerRqdImp(Context context) {
		this.context = context;
	}

	/**
	 * Only the first call's context is stored; every later call returns the existing instance and
	 * ignores its argument.
	 */
	public static synchronized NativeExceptionHandlerRqdImp getInstance(
			Context context) {
		if (instance == null) {
			instance = new NativeExceptionHandlerRqdImp(context);
		}

		return instance;
	}
	
	/**
	 * Returns null until getInstance(Context) has run at least once, so callers must handle null.
	 */
	public static synchronized NativeExceptionHandlerRqdImp getInstance(
	) {
		if (instance != null) {
			return instance;
		}
		return null;
	}

	public static CrashHandleListener listener = null;

	/**
	 * get tomb directory.
	 *
	 * @return tomb directory
	 */
	public synchronized String getTombDir() {
		return tombDir;
	}

	/**
	 * set tomb directory.
	 *
	 * @param tombDir
	 *            tomb directory
	 */
	public synchronized void setTombDir(String tombDir) {
		this.tombDir = tombDir;
	}

	@Override
	public void handleNativeException(int pid, int uid, long frameAddress,
			long signal, String stackInfo, String dumpFilePath,
			String codeMsg, String errorAddr, String soName) {

		// Pads the call with exceptionType -1234567890, an empty thread name, -1 for force,
		// pidLive and handleDelay, an empty ptm and "unknown" for rqdsigAddr, then goes through
		// the 16-argument overload.
		this.handleNativeException(pid, uid, frameAddress, signal, stackInfo,
				dumpFilePath, codeMsg, errorAddr, soName, -1234567890, "", -1,
				-1, -1, "", "unknown");
	}

	@Override
	public void handleNativeException(int pid, int uid, long frameAddress,
			long signal, String stackInfo, String dumpFilePath,
			String codeMsg, String errorAddr, String soName, int exceptionType,
			String threadName, int force, int pidLive, int handleDelay,
			String ptm, String rqdsigAddr) {

		// Adds null for anrSumpInfo, so every overload ends at the 17-argument version.
		this.handleNativeException(pid, uid, frameAddress, signal, stackInfo,
				dumpFilePath, codeMsg, errorAddr, soName, exceptionType,
				threadName, force, pidLive, handleDelay, ptm, rqdsigAddr, null);
	}

    @Override
    public void handleNativeException(int pid, int uid, long frameAddress,
                                      long signal, String stackInfo, String dumpFilePath,
                                      String codeMsg, String errorAddr, String soName,
                                      int exceptionType, String threadName, int force,
                                      int pidLive, int handleDelay, String ptm, String rqdsigAddr,
                                      String[] anrSumpInfo) {

        // All 17 arguments are passed on unchanged and in the same order.
        be_2.a().x.getNativeExceptionHandler().handleNativeException2(
                pid, uid, frameAddress, signal, stackInfo, dumpFilePath,
                codeMsg, errorAddr, soName, exceptionType, threadName, force,
                pidLive, handleDelay, ptm, rqdsigAddr, anrSumpInfo);
    }
}
