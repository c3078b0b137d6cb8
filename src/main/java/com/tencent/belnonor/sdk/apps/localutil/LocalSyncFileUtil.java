/*
 * File helpers for local backups. They find files ending in "property" anywhere under a root,
 * decrypt each file's first line and parse its KEY:value lines into BackupItem records whose
 * number is set to the containing directory. They also delete directories recursively, write a
 * one-line text file, and list files by extension with optional recursion.
 */
package com.tencent.belnonor.sdk.apps.localutil;

import com.tencent.belnonor.sdk.apps.backup.entity.BackupItem;
import app.backup2.LocalSyncBaseOperator;
import com.tencent.qqpim.sdk.util.CipherUtil;
import com.tencent.wscl.wslib.platform.FileUtils;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地备份文件(夹)操作工具类
 */
public class LocalSyncFileUtil {

	/**
	 * 获取所有的备份记录
	 * 
	 * @param filepath 备份根目录
	 * @return 备份记录, 没有属性文件时为null
	 */
	public static List<BackupItem> listBackupRecords(final String filepath) {
		// The search is recursive, so any .property file below the root becomes a record tied to
		// its own parent directory.
		List<File> fileList = listFilesWithExtension(filepath, "property", true);
		File[] files = fileList.toArray(new File[0]);
		if (files == null || files.length == 0) {
			return null;
		}
		List<BackupItem> items = new ArrayList<BackupItem>();
		for (int j = 0, jLength = files.length; j < jLength; j++) {
			// Files that are empty or give no decrypted text are skipped instead of ending the
			// scan.
			String content = readFirstLine(files[j]);
			if (StringUtil.isEmpty(content)) {
				continue;
			}
			BackupItem item = parseBackupRecord(content);
			if (item != null) {
				item.setNumber(files[j].getParent());
				items.add(item);
			}
		}
		return items;
	}

	/**
	 * 读取文件首行并解密
	 * 
	 * @param file 配置文件
	 * @return 属性内容
	 */
	private static String readFirstLine(final File file) {
		String content = null;
		BufferedReader reader = FileUtils.openReader(file);
		if (reader != null) {
			try {
				String lineContent = reader.readLine();
				if (null != lineContent) {
					// 解密
					byte[] decryptBytes = CipherUtil.encodeToBytes(lineContent);
					if (null != decryptBytes) {
						content = LocalSyncBaseOperator.decrypt2(decryptBytes);
					}
				}
			} catch (IOException e) {
				Logger.e("LocalSyncFileUtil", "readContentFromFile()" + e.getMessage());
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						Logger.e("LocalSyncFileUtil", "readContentFromFile():" + e.toString());
					}
				}
			}
		}
		return content;
	}

	/**
	 * 解析字符串<br>
	 * 
	 * @param str 字符串
	 * @return 备份记录对象
	 */
	private static BackupItem parseBackupRecord(final String str) {
		if (StringUtil.isEmpty(str)) {
			return null;
		}
		// Splitting on "\n" leaves the "\r" of CRLF lines, and trim removes it.
		String[] strings = str.split("\n");
		if (strings == null || strings.length == 0) {
			return null;
		}
		String tagVERSION = "VERSION";
		int version = 0;
		// VERSION is looked up first. A missing VERSION leaves 0 and is still accepted, while
		// versions above 2 return null. substring(len + 1) skips the separator, so "VERSION:2"
		// gives 2. A value that is not a number throws NumberFormatException, which
		// listBackupRecords does not catch.
		for (String s : strings) {
			s = s.trim();
			if (s.startsWith(tagVERSION)) {
				version = Integer.parseInt(s.substring(tagVERSION.length() + 1));
				break;
			}
		}
		BackupItem item = null;
		if (version <= 2) {
			item = new BackupItem();
			item.setSequence(version);
		} else {
			return null;
		}
		// Each line is matched by its prefix and stored with the same field mapping the backup
		// writes: count holds contacts, status SMS, type call logs and version software.
		for (String s : strings) {
			s = s.trim();
			if (s.startsWith("TIME")) {
				item.setTime(Long.parseLong(s.substring("TIME".length() + 1)));
			} else if (s.startsWith("CONTACT")) {
				item.setCount(Integer.parseInt(s.substring("CONTACT".length() + 1)));
			} else if (s.startsWith("SMS")) {
				item.setStatus(Integer.parseInt(s.substring("SMS".length() + 1)));
			} else if (s.startsWith("CALLLOG")) {
				item.setType(Integer.parseInt(s.substring("CALLLOG".length() + 1)));
			} else if (s.startsWith("SOFTWARE")) {
				item.setVersion(Integer.parseInt(s.substring("SOFTWARE".length() + 1)));
			}
		}
		return item;
	}
	
	/**
	 * 递归删除文件夹
	 * 
	 * @param fileName 文件夹路径
	 * @return 是否删除成功
	 */
	public static boolean deleteRecursively(final String fileName) {
		// Only an existing directory is removed. A plain file or a missing path is left alone, and
		// the result is still true, because it is false only when an exception is thrown; failed
		// delete calls are not reported.
		File files = null;
		File f = new File(fileName);
		boolean result = false;
		try {
			if (f.exists() && f.isDirectory()) {
				if (f.listFiles().length == 0) {
					f.delete();
				} else {
					files = f;
					File[] subFiles = files.listFiles();
					int iFileLength = f.listFiles().length;
					for (int i = 0; i < iFileLength; i++) {
						// Each subdirectory is emptied recursively before its own delete call,
						// then the directory itself is deleted last, since a non-empty directory
						// cannot be removed.
						if (subFiles[i].isDirectory()) {
							deleteRecursively(subFiles[i].getAbsolutePath());
						}
						subFiles[i].delete();
					}
					f.delete();
				}
			}
			result = true;
		} catch (Exception e) {
			Logger.e("LocalSyncFileUtil", "delAllFiles filepath=" + fileName);
		}
		return result;
	}

	/**
	 * 创建文件
	 * 
	 * @param filepath 文件路径
	 * @param message 文件内容
	 */
	public static void writeTextFile(final String filepath, final String message) {
		// The truncating writer replaces any existing content, and println adds the platform line
		// separator. If no writer can be created, nothing is written and nothing is reported.
		FileWriter fw = FileUtils.createTruncatingWriter(new File(filepath));
		if (fw != null) {
			PrintWriter writer = new PrintWriter(fw);
			writer.println(message);
			if (writer != null) {
				writer.close();
			}
		}
	}

	/**
	 * 获取指定路径下指定后缀的文件<br>
	 * 
	 * @param pathName 路径名(可非绝对路径)
	 * @param fileExtension 扩展名(不含"."), 为null时不过滤
	 * @param withRelativePath 是否递归查找子目录
	 * @return 该路径下的(若存在)文件列表
	 */
	public static List<File> listFilesWithExtension(String pathName, String fileExtension, boolean withRelativePath) {
		File dir = new File(pathName);
		return collectFiles(new ArrayList<File>(), dir, fileExtension, withRelativePath);
	}

	/**
	 * 获取文件
	 * 
	 * @param result 结果列表
	 * @param dir 文件或目录
	 * @param fileExtension 扩展名(不含"."), 为null时不过滤
	 * @param fileNameExtension 是否递归查找子目录
	 * @return 结果列表
	 */
	public static List<File> collectFiles(List<File> result, File dir, String fileExtension, boolean fileNameExtension) {
		// Without recursion, a directory passed in is filtered like a file by its own name. The
		// extension is the text after the last "." in the absolute path, compared
		// case-sensitively. Example: "x.APK" does not match "apk", and "/a.b/c" yields "b/c".
		if (dir.isDirectory() && fileNameExtension) {
			File[] subFiles = dir.listFiles();
			for (int i = 0; subFiles != null && i < subFiles.length; i++) {
				collectFiles(result, subFiles[i], fileExtension, fileNameExtension);
			}
		} else {
			String filename = dir.getAbsolutePath();
			if (null != fileExtension) {
				int index = filename.lastIndexOf(".");
				String ext = "";
				if (index != -1) {
					ext = filename.substring(index + 1, filename.length());
				}
				if (ext.equals(fileExtension)) {
					result.add(dir);
				}
			} else {
				result.add(dir);
			}
		}
		return result;
	}

}
