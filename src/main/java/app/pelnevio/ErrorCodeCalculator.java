/*
 * Builds a six-bit failure mask from the device checks in the utility class, setting one bit per
 * failed check on top of the previous code, and logs it in decimal and binary. When the code
 * differs from lastErrorCode, it is uploaded as a report, but only while the offline switch reads
 * on.
 */
package app.pelnevio;

import com.tencent.wscl.wslib.platform.FileLog;

import app.report2.SoftUseUploadController;

public class ErrorCodeCalculator {
	private static int rootFlag = 1;//root手机:000001
	private static int deviceIdFlag = 2;//设备号不稳定:000010
	private static int allianceFlag = 4;//非联盟用户:000100
	private static int sensorFlag = 8;//无重力感应:001000
	private static int signatureFlag = 16;//签名不匹配:010000
	private static int cloudFlag = 32;//离线开关关闭:100000
	public static int lastErrorCode;
	
	public static int getErrorCode() {
		boolean isNotRooted = !PelneVioUtil.isRooted();//false:rootFlag;true:0
		boolean isDeviceIdStable = PelneVioUtil.isDeviceIdStable();//false:deviceIdFlag;true:0
		boolean isAllianceUser = PelneVioUtil.isAllianceUser();//false:allianceFlag;true:0
		boolean hasSensor = PelneVioUtil.hasSensor();//false:sensorFlag;true:0
		boolean isSignatureValid = PelneVioUtil.isSignatureValid();//false:signatureFlag;true:0
		boolean isOfflineEnabled = PelneVioUtil.isOfflineEnabled();//false:cloudFlag;true:0
		
		// Seeding with lastErrorCode means this method only adds bits; for example, a stored 4
		// plus a failed sensor check gives 12 (binary 1100).
		int errorCode = lastErrorCode;//保存错误码每一位的信息
		if (!isNotRooted) {
			errorCode |= rootFlag;
		}
		if (!isDeviceIdStable) {
			errorCode |= deviceIdFlag;
		}
		if (!isAllianceUser) {
			errorCode |= allianceFlag;
		}
		if (!hasSensor) {
			errorCode |= sensorFlag;
		}
		if (!isSignatureValid) {
			errorCode |= signatureFlag;
		}
		if (!isOfflineEnabled) {
			errorCode |= cloudFlag;
		}
		String binaryString = Integer.toBinaryString(errorCode);
		FileLog.logInfoByObject(ErrorCodeCalculator.class, "getErrorCode=" + errorCode + " " + binaryString);
		// The switch is queried again here, and the returned code is not stored back into
		// lastErrorCode by this method.
		if (errorCode != lastErrorCode && PelneVioUtil.isOfflineEnabled()) {
			SoftUseUploadController.reportStringParams(34506, false, new String[]{String.valueOf(errorCode)});
		}
		return errorCode;		
	}

}
