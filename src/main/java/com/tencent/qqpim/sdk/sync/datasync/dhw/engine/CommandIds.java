/*
 * Each static method adds its own fixed base to a command id and returns the sum; for example
 * toCmd5200000(7) returns 5200007.
 */
package com.tencent.qqpim.sdk.sync.datasync.dhw.engine;

/**
 * Adds fixed offsets to command ids.
 */
public class CommandIds{
	
	/**
	 * Plain int addition: a cmd above Integer.MAX_VALUE - 1000000 wraps to a negative result, and
	 * a negative cmd gives a value below the base.
	 */
	public static int toCmd1000000(final int cmd){
		return 1000000 + cmd;
	}

	public static int toCmd2000000(final int cmd){
		return 2000000 + cmd;
	}

	public static int toCmd4100000(int cmd){
		return 4100000 + cmd;
	}

	public static int toCmd4200000(int cmd){
		return 4200000 + cmd;
	}

	public static int toCmd4300000(int cmd){
		return 4300000 + cmd;
	}

	public static int toCmd5100000(int cmd){
		return 5100000 + cmd;
	}

	public static int toCmd5200000(int cmd){
		return 5200000 + cmd;
	}

	public static int toCmd5300000(int cmd){
		return 5300000 + cmd;
	}

	public static int toCmd6100000(int cmd){
		return 6100000 + cmd;
	}

	public static int toCmd6200000(int cmd){
		return 6200000 + cmd;
	}

	public static int toCmd7000000(int cmd){
		return 7000000 + cmd;
	}

	/**
	 * Answers false for every cmd, as isIgnoredCmd below also does.
	 */
	public static boolean isBlockedCmd(int cmd){
		return false;
	}

	public static boolean isIgnoredCmd(int cmd){
		return false;
	}
}
