/*
 * Keeps download tasks in an in-memory map keyed by file name and mirrors the whole map to a file
 * named "temp" in a save directory. Each record is eleven comma-separated fields ending in ';'.
 * Each public save or remove call clears writeFailed, changes the map, rewrites the file, and
 * returns whether that write succeeded. loadAll reads the file back and merges the parsed tasks
 * into the map. All public methods are synchronized on the instance, so the map and the failure
 * flag are never touched by two calls at once.
 */
package com.tencent.securedownload.sdk.common.module.networkload;

import android.os.Environment;
import android.text.TextUtils;

import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.util.ByteArrayBuffer;

/**
 * 内部文件存储。
 */
public class AppDownloadTaskDao implements TaskStore<AppDownloadTask> {
	
	private static final String TAG = "AppDownloadTaskDao";
	
	/**
	 * Default directory only; readTasksFile and writeTasksFile reassign it from the "S_P_F_S_P"
	 * preference on every call, so a changed preference takes effect at the next read or write.
	 */
	private static String saveDir = Environment.getExternalStorageDirectory().getPath() + "/secure/apks";
	
	private static AppDownloadTaskDao instance = null;
	
	/**
	 * One entry per fileName: saving a task with an existing fileName replaces the old entry, and
	 * tasks with a null fileName all share the null key.
	 */
	private final Map<String, AppDownloadTask> tasks = new HashMap<String, AppDownloadTask>();
	
	/**
	 * Set only by writeTasksFile when the write throws. Each public mutator clears it first, so a
	 * failure from an earlier call never leaks into a later result.
	 */
	private boolean writeFailed = false;
	
	public static AppDownloadTaskDao getInstance() {
		if(instance == null) {
			synchronized (AppDownloadTaskDao.class) {
				// The second check inside the lock stops a thread that waited on the lock from
				// creating a second instance.
				if(instance == null) {
					instance = new AppDownloadTaskDao();
				}
			}
		}
		return instance;
	}
	
	private AppDownloadTaskDao(){
	}
	
	@Override
	public synchronized boolean saveAll(List<AppDownloadTask> t) {
		// A null or empty list writes nothing, so the flag stays false and the call returns true.
		writeFailed = false;
		putAll(t);
		return !writeFailed;
	}

	@Override
	public synchronized boolean save(AppDownloadTask t) {
		writeFailed = false;
		putAndPersist(t);
		return !writeFailed;
	}

	@Override
	public synchronized boolean saveAllWithFlag(List<AppDownloadTask> t,
			int flag) {
		writeFailed = false;
		putAll(t);
		return !writeFailed;
	}
	
	@Override
	public synchronized boolean removeAll(List<AppDownloadTask> t) {
		writeFailed = false;
		removeTasks(t);
		return !writeFailed;
	}

	@Override
	public synchronized List<AppDownloadTask> loadAll() {
		// Stays null when the file is missing, empty or unreadable. Entries already in the map are
		// kept, because parsed tasks are only added over them.
		List<AppDownloadTask> ts = null;
		try {
			String data = readTasksFile();
			ts = parseTasks(data);
			if(ts != null) {
				for (AppDownloadTask task : ts) {
					tasks.put(task.fileName, task);
				}
			}
		} catch (Throwable e) {
			Logger.e(TAG, e.toString());
		}
		return ts;
	}
	
	private List<AppDownloadTask> parseTasks(String data) {
		List<AppDownloadTask> tasks = null;
		if(!TextUtils.isEmpty(data)) {
			// Records end with ';', so "a;b;" yields "a" and "b". Java's split drops the trailing
			// empty string.
			String[] ds = data.split(";");
			if(ds != null && ds.length != 0) {
				tasks = new ArrayList<AppDownloadTask>();
				for (String d : ds) {
					AppDownloadTask task = null;
					try {
						// A malformed record, such as a bad number or too few fields, is logged
						// and skipped so the remaining records still load.
						task = parseTask(d);
					} catch (RuntimeException e) {
						Logger.e(TAG, e.toString());
					}
					if(task != null) {
						tasks.add(task);
					}
				}
			}
		}
		return tasks;
	}

	private AppDownloadTask parseTask(String data) {
		AppDownloadTask task = null;
		if(!TextUtils.isEmpty(data)) {
			// Indexes follow the order written by writeTasksFile. For example,
			// "u,,p,10,100,3,0.1,a.apk,/s,2,true" gives name null, downloadedSize 10, totalSize
			// 100, progress 0.1 and resumable true.
			String[] ds = data.split(",");
			task = new AppDownloadTask();
			task.url = TextUtils.isEmpty(ds[0])?null:ds[0];
			task.name = TextUtils.isEmpty(ds[1])?null:ds[1];
			task.packageName = TextUtils.isEmpty(ds[2])?null:ds[2];
			task.downloadedSize = Integer.valueOf(ds[3]);
			task.totalSize = Integer.valueOf(ds[4]);
			task.versionCode = Integer.valueOf(ds[5]);
			task.progress = Float.valueOf(ds[6]);
			task.fileName = TextUtils.isEmpty(ds[7])?null:ds[7];
			// A stored fileName with a directory part is rejected, and the whole record is
			// dropped.
			if(!isPlainFileName(task.fileName)) {
				return null;
			}
			task.savePath = TextUtils.isEmpty(ds[8])?null:ds[8];
			task.status = Integer.valueOf(ds[9]);
			task.resumable = ds[10] == null? false: ds[10].equals("true");
		}
		return task;
	}

	private static boolean isPlainFileName(String name) {
		if(name == null) {
			return true;
		}
		// A null name passes. "." and ".." fail, and so does any name with a separator, since
		// "a/b.apk" has getName "b.apk", which differs from the name.
		return !name.equals(".") && !name.equals("..") && name.equals(new File(name).getName());
	}

	private String readTasksFile() {
		String data = null;
		saveDir = PreferenceStore.getInstance().getString("S_P_F_S_P", "");
		if(saveDir.equals("")){
			saveDir = Environment.getExternalStorageDirectory().getPath() + "/secure/apks";
		}
		File tasks = new File(saveDir+File.separator+"temp");
		if(tasks.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(tasks);
				// Reads the file in 1024-byte chunks until read returns -1. The bytes are decoded
				// with the platform default charset, which matches getBytes() in writeTasksFile.
				byte[] temp = new byte[1024];
				ByteArrayBuffer buffer = new ByteArrayBuffer(1024);
				int read;
				while(true) {
					read = fis.read(temp);
					if(read == -1) {
						break;
					}
					buffer.append(temp, 0, read);
				}
				data = new String(buffer.toByteArray());
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if(fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return data;
	}

	private void putAndPersist(AppDownloadTask task) {
		tasks.put(task.fileName, task);
		writeTasksFile(tasks);
	}

	private void putAll(List<AppDownloadTask> t) {
		if(t == null || t.size() == 0) {
			return;
		}
		for (AppDownloadTask task: t) {
			tasks.put(task.fileName, task);
		}
		writeTasksFile(tasks);
	}
	
	private void removeTasks(List<AppDownloadTask> t) {
		if(t == null || t.size() == 0) {
			return;
		}
		for (AppDownloadTask task: t) {
			tasks.remove(task.fileName);
		}
		writeTasksFile(tasks);
	}
	
	private void writeTasksFile(Map<String, AppDownloadTask>tasks) {
		if(tasks == null) {
			return;
		}
		FileOutputStream fos = null;
		try {
			StringBuilder sb = new StringBuilder();
			// Empty strings stand for null text fields. Because parseTask splits on ',' and ';',
			// stored text must not contain either character.
			Iterator<Entry<String, AppDownloadTask>> itr = tasks.entrySet().iterator();
			while(itr.hasNext()) {
				Entry<String, AppDownloadTask> nt = itr.next();
				AppDownloadTask task = nt.getValue();
				if(task == null) {
					continue;
				}
				sb.append(task.url == null?"":task.url);
				sb.append(","+(task.name == null?"":task.name));
				sb.append(","+(task.packageName == null?"":task.packageName));
				sb.append(","+task.downloadedSize);
				sb.append(","+task.totalSize);
				sb.append(","+task.versionCode);
				sb.append(","+task.progress);
				sb.append(","+(task.fileName == null?"":task.fileName));
				sb.append(","+(task.savePath == null?"":task.savePath));
				sb.append(","+task.status);
				sb.append(","+(task.resumable?"true":"false"));
				sb.append(";");
			}
			String data = sb.toString();

			saveDir = PreferenceStore.getInstance().getString("S_P_F_S_P", "");
			if(saveDir.equals("")){
				saveDir = Environment.getExternalStorageDirectory().getPath() + "/secure/apks";
			}
			File file = new File(saveDir);
			if(!file.exists()) {
				file.mkdirs();
			} else {
				// A plain file occupying the directory path is deleted and replaced by a
				// directory.
				if(!file.isDirectory()) {
					file.delete();
					file.mkdirs();
				}
			}
			// Opening the stream without append replaces the entire file, so the file always holds
			// exactly the current map.
			fos = new FileOutputStream(file + File.separator + "temp");
			fos.write(data.getBytes());
			fos.flush();
		} catch (Throwable e) {
			// Any failure, including in directory creation, is reported through the return value
			// of the public method that triggered this write.
			writeFailed = true;
			e.printStackTrace();
		} finally {
			if(fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
