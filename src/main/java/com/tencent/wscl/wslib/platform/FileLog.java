/*
 * Logs tagged messages to logcat, to an append-only file on external storage, or to both, as the
 * two switches allow. A static block runs once at class load. It records whether storage is
 * mounted and, if so, creates the log folder and fixes one file name stamped with the load time to
 * the second. Every level method funnels into writeLog, which prefixes the caller's thread, file,
 * method and line, then passes the text to logcat and to appendLogEntry. appendLogEntry filters by
 * the stored level, formats the line in the shared builder and hands it to writeLogToFile for
 * appending. Both file methods are class-synchronized, so concurrent entries are never
 * interleaved.
 */
package com.tencent.wscl.wslib.platform;

import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import app.util.CodecUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLog {

	/**
	 * Both output switches default to false, so nothing is logged until a setter turns one on;
	 * writeLog returns at once while both are off.
	 */
	private static boolean logcatEnabled;
	private static boolean fileEnabled;

	/**
	 * When true, each file entry goes through EncryptTool and CodecUtils before being written; no
	 * method in this class changes it.
	 */
	private static boolean encryptEnabled = true;
	/**
	 * Minimum priority for file output only, since logcat receives every level. VERBOSE, the
	 * lowest Log constant, lets all entries through.
	 */
	private static int logLevel = Log.VERBOSE;
	/**
	 * Reused for every entry and only touched inside the class-locked appendLogEntry, which keeps
	 * concurrent callers from mixing their text.
	 */
	private static StringBuilder logBuilder = new StringBuilder(128);
	/**
	 * Fixed once at class load. When storage was not mounted, logFilePath stays null and file
	 * output is skipped even if fileEnabled is set.
	 */
	private static boolean sdCardMounted;
	private static String logFilePath;

	static {
		String sdcardState = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(sdcardState)) {
			sdCardMounted = false;
		} else {
			sdCardMounted = true;
			// SD卡已经启用，做初始化
			String sdcardPath = Environment.getExternalStorageDirectory() + File.separator + "belnonor" + File.separator + "log";
			File pathFile = new File(sdcardPath);
			// Creates any missing parent folders; an existing folder is left as is.
			pathFile.mkdirs();
			final String timeFormat = "yyyyMMddkkmmss";
			// A second-resolution stamp, so each class load names its own file.
			logFilePath = pathFile.getPath() + File.separator + DateFormat.format(timeFormat, new java.util.Date()) + ".log";
		}
	}

	/**
	 * The folder the log files are written into, or null when storage was not mounted at the start.
	 */
	static File getLogFileFolder() {
		return logFilePath == null ? null : new File(logFilePath).getParentFile();
	}

	public static void setLogcatEnabled(boolean logcatEnabled) {
		FileLog.logcatEnabled = logcatEnabled;
	}

	public static boolean isLogcatEnabled() {
		return FileLog.logcatEnabled;
	}

	public static void setFileEnabled(boolean fileEnabled) {
		FileLog.fileEnabled = fileEnabled;
	}

	public static void setLogLevel(int logLevel) {
		storeLogLevel(logLevel);
	}

	public static void logVerbose(String tag, String msg) {
		writeLog(Log.VERBOSE, tag, msg);
	}

	public static void logDebug(String tag, String msg) {
		writeLog(Log.DEBUG, tag, msg);
	}

	public static void logInfo(String tag, String msg) {
		writeLog(Log.INFO, tag, msg);
	}

	/**
	 * 写入info级别的日志，类名作为tag
	 * 
	 * @param object
	 * @param msg
	 */
	public static void logInfoByObject(Object object, String msg) {
		if (object != null) {
			FileLog.logInfo(object.getClass().getSimpleName(), msg);
		} else {
			FileLog.logInfo("EMPTY_TAG", msg);
		}
	}

	public static void logWarning(String tag, String msg) {
		writeLog(Log.WARN, tag, msg);
	}

	public static void logException(String tag, Throwable e) {
		if (e == null) {
			return;
		}
		FileLog.logError(tag, e.toString());
	}

	public static void logExceptionWithMessage(String tag, String msg, Throwable e) {
		if (e == null) {
			return;
		}
		FileLog.logError(tag, msg + e.toString());
	}

	public static void logError(String tag, String msg) {
		writeLog(Log.ERROR, tag, msg);
	}

	/**
	 * 写入error级别的日志，类名作为tag
	 * 
	 * @param object
	 * @param msg
	 */
	public static void logErrorByObject(Object object, String msg) {
		if (object != null) {
			logError(object.getClass().getSimpleName(), msg);
		} else {
			logError("EMPTY_TAG", msg);
		}
	}

	public static void logAssert(String tag, String msg) {
		writeLog(Log.ASSERT, tag, msg);
	}

	private static void writeLog(int priority, String tag, String msg) {
		if (!logcatEnabled && !fileEnabled) {
			return;
		}

		String fileName = getCallerTag();
		if (fileName != null) {
			msg = fileName + "_" + msg;
		}

		// 写入logcat
		if (logcatEnabled) {
			Log.println(priority, tag, msg);
		}

		// 写入文件系统
		if (sdCardMounted && fileEnabled) {
			// This path needs both a card mounted at class load and fileEnabled; the level filter
			// applies only here, later on.
			appendLogEntry(priority, tag, msg);
		}
	}

	private static synchronized void appendLogEntry(int priority, String tag, String msg) {
		// 检查等级，不打印除了等级之下的日志
		if (priority < getLogLevel()) {
			return;
		} // end if

		// 计算等级字符
		char level = ' ';
		// A priority outside the six Log constants keeps the blank level character.
		switch (priority) {
			case Log.VERBOSE:
				level = 'V';
				break;
			case Log.DEBUG:
				level = 'D';
				break;
			case Log.INFO:
				level = 'I';
				break;
			case Log.WARN:
				level = 'W';
				break;
			case Log.ERROR:
				level = 'E';
				break;
			case Log.ASSERT:
				level = 'A';
				break;
		} // end switch

		// Clears the text left over from the previous entry.
		logBuilder.delete(0, logBuilder.length());
		// Entry layout: locale date-time, a space, the level letter, a tab, the tag, " : ", the
		// message, then CRLF.
		logBuilder.append(SimpleDateFormat.getDateTimeInstance().format(new Date()));
		logBuilder.append(' ');
		logBuilder.append(level);
		logBuilder.append('\t');
		logBuilder.append(tag);
		logBuilder.append(" : ");
		logBuilder.append(msg);
		logBuilder.append("\r\n");

		writeLogToFile(logBuilder.toString());
	}

	private static synchronized void writeLogToFile(String logmsg) {
		// Empty text is only reported to logcat under tag Plog and is not written.
		if (logmsg == null || logmsg.length() < 1) {
			Log.e("Plog", "writeLogToFile logmsg null");
			return;
		}

		final String filepath;

		if (logFilePath == null) {
			filepath = Environment.getExternalStorageDirectory() + File.separator + "belnonor" + File.separator + "log";
		} else {
			filepath = logFilePath;
		}

		OutputStream fos = null;
		OutputStreamWriter osw = null;

		try {
			if (encryptEnabled) {
				// Encrypted path: the UTF-8 bytes are transformed, and a null result skips the
				// entry. Otherwise the resulting string is written with a line separator, one
				// entry per line.
				byte[] logbytes = EncryptTool.encryptBytesWithDefaultKey(logmsg.getBytes("utf-8"));
				if (logbytes == null) {
					Log.e("Plog", "writeLogToFile bytes null");
					return;
				}

				String logStr = CodecUtils.decryptBytesToString(logbytes);
				// Opened in append mode, so entries accumulate in the same file for the life of
				// the process.
				fos = new FileOutputStream(filepath, true);
				BufferedWriter bos = new BufferedWriter(new OutputStreamWriter(fos));
				bos.write(logStr);
				bos.newLine();
				bos.flush();
			} else {
				fos = new FileOutputStream(filepath, true);
				osw = new OutputStreamWriter(fos);
				osw.write(logmsg);
				osw.flush();
			}
		} catch (Exception e) {
		} finally {
			// Any exception above drops only this entry, so logging never throws to callers. Both
			// closers ignore null, so the writer left unset on the encrypted path causes no error.
			closeStream(fos);
			closeWriter(osw);
		}
	}

	private static String getCallerTag() {
		// Walks the stack from the innermost frame outward. It skips native frames, Thread frames
		// (getStackTrace itself) and every FileLog frame, so the first frame left is the code that
		// called a public log method.
		StackTraceElement[] elems = Thread.currentThread().getStackTrace();
		if (elems == null) {
			return null;
		}

		for (StackTraceElement elem : elems) {
			if (elem == null) {
				continue;
			} // end if

			if (elem.isNativeMethod()) {
				continue;
			} // end if
			if (elem.getClassName().equals(Thread.class.getName())) {
				continue;
			} // end if

			if (elem.getClassName().equals(FileLog.class.getName())) {
				continue;
			} // end if

			String tag = "[" + Thread.currentThread().getId() + ":";
			tag += elem.getFileName();
			tag += ":" + elem.getMethodName();
			tag += ":" + elem.getLineNumber() + "]";
			return tag;
		} // end for

		return null;
	}

	private static int getLogLevel() {
		return logLevel;
	}

	private static void storeLogLevel(int logLevel) {
		FileLog.logLevel = logLevel;
	}

	private static void closeStream(OutputStream pOutputStream) {
		try {
			if (pOutputStream != null) {
				pOutputStream.close();
			}
		} catch (IOException pIOE) {
			pIOE.printStackTrace();
		}
	}

	private static void closeWriter(Writer pWriter) {
		try {
			if (pWriter != null) {
				pWriter.close();
			}
		} catch (IOException pIOE) {
			pIOE.printStackTrace();
		}
	}

}
