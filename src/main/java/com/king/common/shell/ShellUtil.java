/*
 * Static helpers for shell work that mostly forward to ShellCommands. The su checks run the given
 * file with "-v" under sh and look for "kinguser_su" in its standard output. The root-permission
 * check opens a root terminal through ShellCommands.createRootShell and closes it at once,
 * counting a non-null terminal as success. The list-running helpers pass raw Lists through
 * unchanged.
 */
package com.king.common.shell;

import com.king.common.ShellCommands;

import java.util.List;

/**
 * 关于SHELL命令的一些常用的方法
 */
public final class ShellUtil {

	private ShellUtil() {

	}

	/**
	 * 判断传入的su文件是否是kinguser系列的su
	 *
	 * @param shellPath
	 * @return
	 */
	public static boolean isKinguserSu(String shellPath) {
		// A null path throws NullPointerException here; surrounding spaces are removed so the
		// command line built below is just "<path> -v".
		shellPath = shellPath.trim();
		// A failed run, a null stdout or output without "kinguser_su" all give false.
		IVTCmdResult rs = ShellCommands.runCommand("sh", shellPath + " -v");
		if (rs.success()) {
			if (rs.getStdOut() != null && rs.getStdOut().contains("kinguser_su")) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 返回kinguser su的版本信息（输出中第一个":"之前的部分），不是kinguser su时返回空串
	 *
	 * @param shellPath
	 * @return
	 */
	public static String KinguserSuVersion(String shellPath) {
		String superuserVersion = null;
		shellPath = shellPath.trim();
		IVTCmdResult rs = ShellCommands.runCommand("sh", shellPath + " -v");
		if (rs.success()) {
			if (rs.getStdOut() != null && rs.getStdOut().contains("kinguser_su")) {
				// The text before the first colon is the version: stdout "3.1:kinguser_su" gives
				// "3.1". With no colon, info[0] is the whole output, untrimmed.
				String[] info = rs.getStdOut().split(":");
				if (info.length > 0) {
					superuserVersion = info[0].toString();
				}
			}
		}

		// Any su that is not recognised, or whose run failed, yields "" rather than null, so
		// callers can compare without a null check.
		if (superuserVersion == null) {
			superuserVersion = "";
		}

		return superuserVersion;
	}

	/**
	 * 创建一个root Shell
	 *
	 * @return
	 */
	public static IVritualTerminal createRootShell(String suFilePath) {
		return ShellCommands.createRootShell(suFilePath);
	}

	/**
	 * 创建一个普通的Shell
	 *
	 * @return
	 */
	public static IVritualTerminal createShell(String shellFilePath) {
		return ShellCommands.createShell(shellFilePath);
	}

	/**
	 * 判断是否是root shell
	 *
	 * @param shell
	 * @return
	 */
	public static boolean isRootShell(IVritualTerminal shell) {
		return ShellCommands.isRootShell(shell);
	}

	/**
	 * 判断传入的su shell 能否获得root权限
	 *
	 * @param shellpath
	 * @return
	 */
	public static boolean isSuCanGiveRootPerssion(String shellpath) {
		// Each call opens a fresh root terminal; a null result means root was not granted through
		// this su file.
		IVritualTerminal rootShell = ShellCommands.createRootShell(shellpath);
		boolean result = false;
		if (rootShell != null) {
			// The terminal is only a probe, so it is shut down at once and never handed to the
			// caller.
			rootShell.shutdown();
			result = true;
		}
		return result;
	}

	/**
	 * 执行一条shell语句
	 *
	 * @param shell  shell文件路径
	 * @param cmd
	 * @return
	 */
	public static IVTCmdResult runCommand(String shell, String cmd) {
		return ShellCommands.runCommand(shell, cmd);
	}


	/**
	 * 执行命令
	 * @param shell  shell文件路径
	 * @param cmdlist
	 * @return
	 */
	public static List runCommandList(String shell,List cmdlist){
		// Unlike runCommands below, this forwards to ShellCommands.runCommandList; both take and
		// return raw, untyped Lists.
		return ShellCommands.runCommandList(shell, cmdlist);
	}

	/**
	 * 执行一列shell语句
	 *
	 * @return
	 */
	public static List runCommands(String shell, List commands) {
		return ShellCommands.runCommands(shell, commands);
	}
}
