/*
 * Samples this process's private dirty memory through ActivityManager, plus CPU time from
 * /proc/stat for the whole system and from /proc/<pid>/stat for this process. Each method gives 0
 * when its source cannot be read. Both CPU totals are in clock ticks, so the changes between two
 * samples of each can be compared.
 */
package com.tencent.securedownload.sdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class SystemStats {

	public static int getPrivateDirtyMemory() {
		int totalPrivateDirty = 0;
		try {
			int pid[] = new int[1];
			pid[0]=android.os.Process.myPid();
			ActivityManager mActivityManager = (ActivityManager) ContextHolder.context.getSystemService(Context.ACTIVITY_SERVICE);
			Debug.MemoryInfo[] memInfo = mActivityManager.getProcessMemoryInfo(pid);
			if (memInfo != null) {
				// Only one pid is requested, so the first entry belongs to this process; the value
				// is in kilobytes.
				totalPrivateDirty = memInfo[0].getTotalPrivateDirty();
			}
		} catch (Throwable t) {
			Logger.w("CpuAndMemoryUtil", "getMemory() t = " + t.toString());
		}
		return totalPrivateDirty;
	}
	
	public static long getCpuTotalTime() {
		String[] cpuInfos = null;
		BufferedReader reader = null;
		
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), 1000);
			String load = reader.readLine();
			if (load != null)
				cpuInfos = load.split(" ");
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// The first line reads like "cpu  10 20 30 40 5 6 7 ..." with two spaces after "cpu", so
		// split(" ") puts an empty string at index 1, and indices 2 to 8 hold user, nice, system,
		// idle, iowait, irq and softirq.
		if (cpuInfos != null && cpuInfos.length > 8) {
			return Long.parseLong(cpuInfos[2]) + Long.parseLong(cpuInfos[3]) + Long.parseLong(cpuInfos[4]) + Long.parseLong(cpuInfos[5])
					+ Long.parseLong(cpuInfos[6]) + Long.parseLong(cpuInfos[7]) + Long.parseLong(cpuInfos[8]);
		} else {
			return 0;
		}
	}
	
	public static long getProcessCpuTime() {
		
		String[] cpuInfos = null;
		BufferedReader reader = null;
		
		try {
			int pid = android.os.Process.myPid();
			reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + pid + "/stat")), 1000);
			String load = reader.readLine();
			if (load != null) {
				cpuInfos = load.split(" ");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Indices 13 to 16 are utime, stime, cutime and cstime, the 14th to 17th fields of the
		// process stat line.
		if (cpuInfos != null && cpuInfos.length > 16) {
			return Long.parseLong(cpuInfos[13]) + Long.parseLong(cpuInfos[14]) + Long.parseLong(cpuInfos[15]) + Long.parseLong(cpuInfos[16]);
		} else {
			return 0;
		}
	}
}
