/*
 * Keeps two name lists, shortcuts and downloads. Each list is stored as names followed by ";" in a
 * file under the app's files directory, and is mirrored to a file on external storage whenever
 * that storage is mounted. Loads read the internal file first, then merge in the external one
 * while skipping duplicates. Adds check both files before appending to each, and saves overwrite
 * both. Every public method is static synchronized, so calls serialize on the class lock and one
 * read-check-append sequence is not interleaved with another call from this class.
 */
package com.tencent.securedownload.sdk.util;

import android.os.Environment;
import android.text.TextUtils;

import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.wscl.wslib.platform.FileUtils;

import java.util.ArrayList;

public class FileListStore {

	/**
	 * Built once when the class loads, so ContextHolder.context must already be set before the
	 * first call.
	 */
	private final static String internalShortcutPath = ContextHolder.context.getFilesDir().getPath() + "/" + "appshortcutfile";
	private final static String externalShortcutPath = Environment.getExternalStorageDirectory() + "/secure/appshortcutfile";
	
	private final static String internalDownloadPath = ContextHolder.context.getFilesDir().getPath() + "/" + "appdownloadfile";
	private final static String externalDownloadPath = Environment.getExternalStorageDirectory() + "/secure/appdownloadfile";

	public synchronized static ArrayList<String> loadShortcuts() {
		String shortcutsString = FileUtils.readFileText(internalShortcutPath);
		ArrayList<String> list = new ArrayList<String>();
		if (!TextUtils.isEmpty(shortcutsString)) {
			// String.split drops trailing empty strings, so "a;b;" gives ["a", "b"]; empty entries
			// such as the one in "a;;b" are skipped below.
			final String[] names = shortcutsString.split(";");
			for (String name : names) {
				if (!TextUtils.isEmpty(name)) {
					list.add(name);
				}
			}
		}
		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			shortcutsString = FileUtils.readFileText(externalShortcutPath);
			if (!TextUtils.isEmpty(shortcutsString)) {
				final String[] names = shortcutsString.split(";");
				for (String name : names) {
					// External names are added only when not already present, so the internal
					// order comes first and each name appears once.
					if (!TextUtils.isEmpty(name) && !list.contains(name)) {
						list.add(name);
					}
				}
			}
		}
		
		return list;
	}
	
	public synchronized static void saveShortcuts(ArrayList<String> list){
		if(list != null){
			// Capacity assumes about 15 chars per name; an empty list writes empty files, while
			// null leaves both files untouched.
			StringBuffer sb = new StringBuffer(list.size() * 15);
			for (String name : list) {
				sb.append(name).append(";");
			}
			FileUtils.writeFileBytes(internalShortcutPath, sb.toString().getBytes());
			
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				FileUtils.writeFileBytes(externalShortcutPath, sb.toString().getBytes());
			}
		}
	}
	
	public synchronized static void addShortcut(String appName){
		// A name found in either file is not appended again to either one.
		if (containsShortcut(appName)) {
			return;
		}

		appendToFile(internalShortcutPath, appName);
		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			appendToFile(externalShortcutPath, appName);
		}
	}
	
	public synchronized static ArrayList<String> loadDownloads() {

		String downloadsString = FileUtils.readFileText(internalDownloadPath);
		
		ArrayList<String> list = new ArrayList<String>();
		// Unlike loadShortcuts, empty entries are not filtered here, so "" read from the file
		// yields one "" entry.
		if (downloadsString != null) {
			final String[] names = downloadsString.split(";");
			for (String name : names) {
				list.add(name);
			}
		}
		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			downloadsString = FileUtils.readFileText(externalDownloadPath);
			if (downloadsString != null) {
				final String[] names = downloadsString.split(";");
				for (String name : names) {
					if (!list.contains(name)) {
						list.add(name);
					}
				}
			}
		}
		
		return list;
	}
	
	public synchronized static void addDownload(String name){
		if (containsDownload(name)) {
			return;
		}
		
		appendToFile(internalDownloadPath, name);
		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			appendToFile(externalDownloadPath, name);
		}
	}
	
	public synchronized static void saveDownloads(ArrayList<String> list){
		if (list != null) {
			StringBuffer sb = new StringBuffer(list.size() * 15);
			for (String name : list) {
				sb.append(name).append(";");
			}
			FileUtils.writeFileBytes(internalDownloadPath, sb.toString().getBytes());
			
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				FileUtils.writeFileBytes(externalDownloadPath, sb.toString().getBytes());
			}
		}
	}
	
	private static void appendToFile(final String path, final String name) {
		// Rewrites the whole file with the new name added, so "a;" plus "b" becomes "a;b;".
		final String text = FileUtils.readFileText(path);
		String newText = null;
		
		if (text == null || text.length() == 0) {
			newText = name + ";";
		} else {
			newText = text + name + ";";
		}
		
		FileUtils.writeFileBytes(path, newText.getBytes());
	}
	
	private static boolean containsShortcut(String name) {
		// Search for name in internal storage
		boolean contains = false;
		String[] shortcuts = readFileEntries(internalShortcutPath);
		contains = arrayContains(shortcuts, name);
		if (contains) {
			return true;
		}
		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// Search for name in external storage
			shortcuts = readFileEntries(externalShortcutPath);
			contains = arrayContains(shortcuts, name);
			
			if (contains) {
				return true;
			}
		}
		return false;
	}
	
	private static boolean containsDownload(String name) {
	
		// Search for name in internal storage
		boolean contains = false;
		String[] downloads = readFileEntries(internalDownloadPath);
		contains = arrayContains(downloads, name);
		if (contains) {
			return true;
		}
		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// Search for name in external storage
			downloads = readFileEntries(externalDownloadPath);
			contains = arrayContains(downloads, name);
			if (contains) {
				return true;
			}
		}
		return false;
	}
	
	private static boolean arrayContains(final String[] array, final String name) {
		if (array == null || array.length == 0) {
			return false;
		}
		
		for (final String a : array) {
			// Empty entries never match, so an empty name is never reported as present.
			if (!TextUtils.isEmpty(a) && a.equals(name)) {
				return true;
			}
		}
		return false;
	}
	
	private static String[] readFileEntries(String path) {
		String text = FileUtils.readFileText(path);
		// Null when readFileText gives null, which arrayContains treats as no match.
		return text != null ? text.split(";") : null;
	}
}
