/*
 * Static start and stop entry points fetch the shared instance from c_2.a() and call f() or g() on
 * it, logging any exception instead of throwing it to callers.
 */
package com.tencent.feedback.anr;

import android.content.Context;

import com.tencent.bugly.crashreport.crash.c_2;

import cp.ErrorLogger;

public class ANRReport {
	public ANRReport(){}

	public static void startANRMonitor(Context context){
		try{
			c_2 instance = c_2.a();
			// If a() returns null, nothing is started and no error is raised.
			if(instance!=null){
				instance.f();
			}
		}catch(Exception e){
			ErrorLogger.log(e);
		}
	}

	public static void stopANRMonitor(){
		try{
			c_2 instance = c_2.a();
			if(instance!=null){
				// Stopping does not check whether monitoring was started first.
				instance.g();
			}
		}catch(Exception e){
			ErrorLogger.log(e);
		}
	}
}
