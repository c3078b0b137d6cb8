/*
 * Holds feature switches as static values shared by the whole process. Two of the checks defer to
 * the server switch only when the global config strategy's version string equals
 * "cloud_quavavex_3_0", ignoring case. Otherwise they return the local static fields. Of these
 * fields, only enabled has a setter here.
 */
package cloud.quavavex;

import app.config.strategy.ConfigStrategyFactory;
import com.tencent.belnonor.common.galrodor.business.serverswitch.ServerSwitchUtil;

public class CloudSwitches {
	private static boolean enabled = false;
	
	private static boolean verbose = false;
	
	private static boolean cloudFallback = false;
	
	private static boolean sampleOn = false;
	
	private static boolean reportOn = false;
	
	/**
	 * A short, returned by getRetryLimit; it keeps its initial value of 4 unless it is reassigned.
	 */
	private static short retryLimit = 4; 
	
	private static int pollCount = 2;
	
	private static boolean cmdFlag = false;

	/**
	 * @return the enabled
	 */
	public static boolean isEnabled() {
		return enabled;
	}

	/**
	 * @param enabled the enabled to set
	 */
	public static void setEnabled(boolean enabled) {
		CloudSwitches.enabled = enabled;
	}

	/**
	 * @return the verbose
	 */
	public static boolean isVerbose() {
		return verbose;
	}
	
	public static boolean isCloudSwitchOn(){
		// 策略为 cloud_quavavex_3_0 时由服务器开关决定
		if (ConfigStrategyFactory.getStrategy100017().getGlobalParams().galroDorVersion.equalsIgnoreCase("cloud_quavavex_3_0")) {
			return ServerSwitchUtil.isServerSwitchOn();
		} else {
			return cloudFallback;
		}
	}

	/**
	 * @return the sampleOn
	 */
	public static boolean isSampleOn() {
		return sampleOn;
	}

	/**
	 * @return the reportOn
	 */
	public static boolean isReportOn() {
		return reportOn;
	}

	/**
	 * @return the retry limit
	 */
	public static short getRetryLimit() {
		return retryLimit;
	}

	/**
	 * @return the cmd flag
	 */
	public static boolean isCmdFlagOn() {
	    // Uses the same version test as isCloudSwitchOn, but reads the server's device switch
	    // instead of the server switch.
	    if (ConfigStrategyFactory.getStrategy100017().getGlobalParams().galroDorVersion.equalsIgnoreCase("cloud_quavavex_3_0")) {
	        return ServerSwitchUtil.isDeviceOn();
	    }
	    return cmdFlag;
	}
	
}
