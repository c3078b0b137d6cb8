/*
 * Arithmetic helpers for numeric codes. A server code is any value whose quotient by 100000 is 2,
 * and buildCode adds 200000 or 100000. getCodeSuffix keeps the remainder below 100000, and each
 * toCode method adds a fixed offset.
 */
package sync2;

public class ServerCodeUtil {

	public static boolean isServerCode(int code) {
		// Integer division makes this true for 200000 through 299999, so buildCode(5, true) =
		// 200005 counts, while buildCode(5, false) = 100005 does not.
		return code/100000 == 2;
	}
	
	/**
	 * This check and isIgnoredCode return false for every code.
	 */
	public static boolean isReservedCode(int code) {
		return false;
	}
	
	public static boolean isIgnoredCode(int code) {
		return false;
	}
	
	public static int getCodeSuffix(int code) {
		return code%100000;
	}
	
	public static int buildCode(int code, boolean v2) {
		return v2 ? code + 200000 : code + 100000;
	}
	
	public static int toCode8000000(int code) {
		return code + 8000000;
	}
	
	public static int toCode1000000(int code) {
		return code + 1000000;
	}
	
	public static int toCode2000000(int code) {
		return code + 2000000;
	}
	
	public static int toCode4100000(int code) {
		return code + 4100000;
	}
	
	public static int toCode4200000(int code) {
		return code + 4200000;
	}
	
	public static int toCode4300000(int code) {
		
		return code + 4300000;
	}
	
	public static int toCode5100000(int code) {
		return code + 5100000;
	}
	
	public static int toCode5200000(int code) {
		return code + 5200000;
	}
	
	public static int toCode5300000(int code) {
		return code + 5300000;
	}
	
	public static int toCode5400000(int code) {
		return code + 5400000;
	}
	
	public static int toCode6100000(int code) {
		return code + 6100000;
	}
	
	public static int toCode6200000(int code) {
		return code + 6200000;
	}
	
	public static int toCode6300000(int code) {
		return code + 6300000;
	}
	
	public static int toCode7000000(int code) {
		return code + 7000000;
	}
}
