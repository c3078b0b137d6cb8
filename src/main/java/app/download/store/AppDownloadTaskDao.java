/*
 * Keeps download tasks in a map keyed by save path and mirrors the whole map into temp2.dat in a
 * configurable directory, rewriting the file after every save or delete. Records end with ';',
 * fields are separated by ',', and backup URLs inside one field are each followed by "@@@".
 * loadAll parses the file and merges the parsed tasks into the map. Each public operation locks
 * the instance, so map and file access is serialized within one instance.
 */
package app.download.store;

import android.os.Environment;
import android.text.TextUtils;

import com.tencent.wscl.wsdownloader.module.networkload.task.AppDownloadTask;
import com.tencent.wscl.wslib.platform.FileLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppDownloadTaskDao implements TaskDao<AppDownloadTask>
{
	/**
	 * Static, so setDirectory affects every instance; it falls back to DEFAULT_DIR whenever it is
	 * empty.
	 */
	private static String dir = Environment.getExternalStorageDirectory().getPath() + "/secure/apks";
	private static final String DEFAULT_DIR = Environment.getExternalStorageDirectory().getPath() + "/secure/apks";

	/**
	 * volatile makes the double-checked creation in getInstance publish a fully constructed
	 * instance.
	 */
	private static volatile AppDownloadTaskDao instance = null;
	/**
	 * Reused by persist for each rewrite; it is only touched while the instance lock is held.
	 */
	private final StringBuilder buffer                  = new StringBuilder();
	/**
	 * A task with the same savePath replaces the earlier one; HashMap also accepts a null path as
	 * a key.
	 */
	private final Map<String, AppDownloadTask> tasks           = new HashMap<String, AppDownloadTask>();


	private AppDownloadTaskDao()
	{
	}

	public static AppDownloadTaskDao getInstance()
	{
		if ( instance == null )
		{
			synchronized ( AppDownloadTaskDao.class )
			{
				if ( instance == null )
					instance = new AppDownloadTaskDao();
			}
		}

		return instance;
	}

	@Override
	public void setDirectory(String directory)
	{
		// Nothing is reloaded or moved; the new directory is used on the next read or persist.
		dir = directory;
	}

	@Override
	public void release()
	{
		synchronized ( this )
		{
			// After release, getInstance builds a new, empty instance; the file on disk is left
			// unchanged.
			tasks.clear();
			if ( instance != null )
				instance = null;
		}
	}

	@Override
	public boolean saveAll(List<AppDownloadTask> ets)
	{
		synchronized ( this )
		{
			putTasks(ets);
			return true;
		}
	}

	@Override
	public boolean save(AppDownloadTask et)
	{
		synchronized ( this )
		{
			synchronized ( this )
			{
				putTask(et);
			}
		}

		return true;
	}

	@Override
	public boolean saveAll(List<AppDownloadTask> ets, int state)
	{
		synchronized ( this )
		{
			synchronized ( this )
			{
				putTasks(ets);
			}
		}

		return true;
	}

	@Override
	public boolean delete(AppDownloadTask et)
	{
		synchronized ( this )
		{
			synchronized ( this )
			{
				removeTask(et);
			}
		}

		return true;
	}

	@Override
	public boolean deleteAll(List<AppDownloadTask> ets)
	{
		synchronized ( this )
		{
			synchronized ( this )
			{
				removeTasks(ets);
			}
		}

		return true;
	}

	@Override
	public List<AppDownloadTask> loadAll()
	{
		synchronized ( this )
		{
			List<AppDownloadTask> tasks = null;
			try
			{
				synchronized ( this )
				{
					// Parsed tasks are merged into the map, not swapped in, and the list returned
					// holds only the parsed tasks; any failure is logged and yields null.
					tasks = parseTasks(readFile());
					if ( tasks != null )
					{
						for ( AppDownloadTask task : tasks )
						{
							this.tasks.put(task.savePath, task);
						}
					}
				}
			}
			catch ( Throwable ex )
			{
				FileLog.logError("AppDownloadTaskDao", ex.toString());
			}

			return tasks;
		}
	}

	private List<AppDownloadTask> parseTasks(String content)
	{
		if ( TextUtils.isEmpty(content) )
			return null;

		// String.split drops trailing empty strings, so the final ';' adds no empty record.
		String[] ss = content.split(";");
		if ( ss.length == 0 )
			return null;

		List<AppDownloadTask> tasks = new ArrayList<AppDownloadTask>(ss.length);
		for ( String string : ss )
		{
			AppDownloadTask task = null;
			try
			{
				task = parseTask(string);
			}
			catch ( Throwable ex )
			{
				FileLog.logError("AppDownloadTaskDao", ex.toString());
			}
			// A malformed record is logged and skipped; the other records still load.
			if ( task != null )
				tasks.add(task);
		}

		return tasks;
	}

	private AppDownloadTask parseTask(String record)
	{
		if ( TextUtils.isEmpty(record) )
			return null;

		// One record: comma-separated fields, backup URLs joined by "@@@"
		String[] field = record.split(",");

		// Field order matches persist: url, backup URLs, md5, start offset, total bytes, state,
		// progress, save path, file name, status, paused, content type, created time, last update
		// time, update count. A ',' or ';' inside any value splits it into extra fields.
		AppDownloadTask task = new AppDownloadTask();
		task.url = TextUtils.isEmpty(field[0]) ? null : field[0];

		String buckupUrls = TextUtils.isEmpty(field[1]) ? "" : field[1];
		if ( !TextUtils.isEmpty(buckupUrls) )
		{
			// Because persist writes "@@@" after every URL, "a@@@b@@@" splits into [a, b] with no
			// empty tail.
			task.backupUrls = new ArrayList<String>(Arrays.asList(buckupUrls.split("@@@")));
		}
		else
		{
			task.backupUrls = new ArrayList<String>();
		}

		task.md5 = TextUtils.isEmpty(field[2]) ? null : field[2];
		// A non-numeric value throws NumberFormatException, which parseTasks catches, skipping the
		// record.
		task.startOffset = Integer.valueOf(field[3]);
		task.totalBytes = Integer.valueOf(field[4]);
		task.state = Integer.valueOf(field[5]);
		task.progress = Float.valueOf(field[6]);
		task.savePath = TextUtils.isEmpty(field[7]) ? null : field[7];
		task.fileName = TextUtils.isEmpty(field[8]) ? null : field[8];
		task.status = Integer.valueOf(field[9]);
		// paused is true only for the exact text "true".
		task.paused = field[10] == null ? false : field[10].equals("true") ? true : false;
		task.contentType = field[11] == null ? "" : field[11];
		task.createdTime = field[12] == null ? 0 : Long.parseLong(field[12]);
		task.lastUpdateTime = field[13] == null ? 0 : Long.parseLong(field[13]);
		task.updateCount = field[14] == null ? 0 : Integer.parseInt(field[14]);

		return task;
	}

	private String readFile()
	{
		File f;
		String info;
		BufferedInputStream in = null;
		ByteArrayOutputStream out = null;
		FileInputStream fin = null;

		// Same fallback as persist, so reads and writes use the same directory.
		if ( TextUtils.isEmpty(dir) )
			dir = DEFAULT_DIR;

		f = new File(dir + File.separator + "temp2.dat");

		if ( !f.exists() )
			return null;

		try
		{
			byte buf[] = new byte[1024];

			fin = new FileInputStream(f);
			in = new BufferedInputStream(fin);

			out = new ByteArrayOutputStream(1024);
			// Reads the whole file in 1 KiB chunks until read returns -1.
			for ( int len = 0; -1 != (len = in.read(buf, 0, buf.length)); )
				out.write(buf, 0, len);

			// Decodes with the platform default charset, matching the getBytes call in persist.
			info = out.toString();
		}
		catch ( IOException ex )
		{
			ex.printStackTrace();
			return null;
		}
		finally
		{
			if ( out != null )
			{
				try
				{
					out.close();
				}
				catch ( IOException e )
				{
					e.printStackTrace();
				}
			}

			if ( in != null )
			{
				try
				{
					in.close();
				}
				catch ( IOException e )
				{
					e.printStackTrace();
				}
			}

			if ( fin != null )
			{
				try
				{
					fin.close();
				}
				catch ( IOException e )
				{
					e.printStackTrace();
				}
			}
		}

		return info;
	}

	private void putTask(AppDownloadTask task)
	{
		this.tasks.put(task.savePath, task);
		// A single change rewrites the whole file from the map.
		persist(this.tasks);
	}

	private void putTasks(List<AppDownloadTask> tasks)
	{
		if ( tasks == null || tasks.size() == 0 )
			return;

		for ( AppDownloadTask task : tasks )
		{
			this.tasks.put(task.savePath, task);
		}

		persist(this.tasks);
	}

	private void removeTask(AppDownloadTask task)
	{
		this.tasks.remove(task.savePath);
		persist(this.tasks);
	}

	private void removeTasks(List<AppDownloadTask> tasks)
	{
		if ( tasks == null || tasks.size() == 0 )
			return;

		for ( AppDownloadTask task : tasks )
		{
			this.tasks.remove(task.savePath);
		}

		persist(this.tasks);
	}

	private void persist(Map<String, AppDownloadTask> tasks)
	{
		if ( tasks == null )
			return;

		FileOutputStream fout = null;
		try
		{
			// Clears the shared builder so each rewrite starts empty.
			buffer.delete(0, buffer.length());
			for ( Map.Entry<String, AppDownloadTask> entry : tasks.entrySet() )
			{
				AppDownloadTask task = entry.getValue();
				if ( task == null )
					continue;

				buffer.append(task.url == null ? "" : task.url).append(',');
				if ( task.backupUrls != null )
				{
					// Every URL is followed by "@@@", including the last one.
					for ( String backupUrl : task.backupUrls )
					{
						buffer.append(backupUrl).append("@@@");
					}
				}

				// This order must match the field indexes in parseTask.
				buffer.append(',')
						.append(task.md5 == null ? "" : task.md5).append(',')
						.append(task.startOffset).append(',')
						.append(task.totalBytes).append(',')
						.append(task.state).append(',')
						.append(task.progress).append(',')
						.append(task.savePath == null ? "" : task.savePath).append(',')
						.append(task.fileName == null ? "" : task.fileName).append(',')
						.append(task.status).append(',')
						.append(task.paused ? "true" : "false").append(',')
						.append(task.contentType).append(',')
						.append(task.createdTime).append(',')
						.append(task.lastUpdateTime).append(',')
						.append(task.updateCount).append(";");
			}

			if (TextUtils.isEmpty(dir)) {
				dir = DEFAULT_DIR;
			}

			File file = new File(dir);
			if ( !file.exists() )
			{
				file.mkdirs();
			}
			else
			{
				// A regular file sitting at the directory path is deleted and replaced by a
				// directory.
				if ( !file.isDirectory() )
				{
					file.delete();
					file.mkdirs();
				}
			}

			// FileOutputStream truncates the file, so the old contents are replaced by the whole
			// current map.
			fout = new FileOutputStream(file + File.separator + "temp2.dat");
			fout.write(buffer.toString().getBytes());
			fout.flush();
		}
		catch ( Throwable e )
		{
			// Errors are only printed; the save and delete methods still return true.
			e.printStackTrace();
		}
		finally
		{
			if ( fout != null )
			{
				try
				{
					fout.close();
				}
				catch ( IOException e )
				{
					e.printStackTrace();
				}
			}
		}
	}
}
