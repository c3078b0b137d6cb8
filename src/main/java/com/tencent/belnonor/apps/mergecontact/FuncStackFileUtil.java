/*
 * Appends log messages to a file on external storage as encrypted, length-prefixed records.
 * appendLog and appendLogs both send each message through writeLogToFile, which is synchronized on
 * the class, so one record's prefix and body are written together. The entries of a single
 * appendLogs call can still interleave with other threads' writes. Each record is the prefix built
 * from the encrypted length, followed by the encrypted bytes.
 */
package com.tencent.belnonor.apps.mergecontact;

import android.os.Environment;
import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.FileUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import com.tencent.wscl.wslib.platform.StringUtil;

/**
 * 记录 func stack 功能
 */
public final class FuncStackFileUtil {
	
	/**
	 * Resolved once, when the class loads, from the external storage path at that moment.
	 */
	private static final String logDir = Environment.getExternalStorageDirectory().getPath() + "/belnonor_func_stack/";
	private static final String logFilePath = logDir + "func_call_stack.log";
	
	/**
	 * 外部调用
	 * @param log
	 */
	public static void appendLog(String log){
		writeLogToFile(log);
	}
	
	/**
	 * 返回日志在用户手机中的存储路径
	 */
	public static synchronized String getLogFilePath(){
		FileLog.logInfo("FuncStackFileUtil", "logFilePathInInterval = " +logFilePath );
		return logFilePath;
	}
	
	/**
	 * 外部调用，逐条写入
	 * @param logs
	 */
	public static void appendLogs(List<String> logs){
		if(logs == null){return;}
		int count = logs.size();
		if(count > 0){
			for(int i=0;i<count;i++){
				writeLogToFile(logs.get(i));
			}
		}
	}
	
	/**
	 * 加密日志后按长度前缀追加写入日志文件
	 * @param logmsg
	 */
	private synchronized static void writeLogToFile(String logmsg){
		
		// Messages are dropped silently when storage is not mounted, when the message is null or
		// empty, or when encryption returns null.
		if (!FileUtils.isExternalStorageMounted()) {
			return;
		}
		
		if (TextUtils.isEmpty(logmsg)) {
			FileLog.logError("Plog", "writeLogToFile logmsg null");
			return;
		}
		
		// 处理日志路径目录
		File logFileDir = new File(logDir);
		boolean logFileDirExist = logFileDir.exists() && logFileDir.isDirectory();
		if (!logFileDirExist) {
			// The mkdirs result is not checked; if the directory still cannot be made, opening the
			// stream throws and the catch below swallows it.
			logFileDir.mkdirs();
		}
		
		FileOutputStream fos = null;
		DataOutputStream dos = null;
		String logFilePathInInterval = logFilePath;
		
		try {
		    byte[] logmsgByte = logmsg.getBytes("utf-8");
		    logmsgByte = EncryptTool.encryptBytesWithDefaultKey(logmsgByte);
		    if(logmsgByte == null){
		    	return;
		    }
			// Append mode keeps earlier records, so a reader must use each length prefix to find
			// where the next record starts.
			fos = new FileOutputStream(logFilePathInInterval, true);
			fos.write(StringUtil.intToBytes(logmsgByte.length));
			fos.write(logmsgByte);
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(dos);
			closeQuietly(fos);
		}
	}
	
	private static void closeQuietly(OutputStream output) {
		try {
			if (output != null) {
				output.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
