/*
 * Receives download-record requests from SelnoNoInfoSaveClient and queues persistence work instead
 * of doing it inline. handleMessage picks an insert, delete or update operation from arg1. It then
 * adds one task per item, in list order, to the single TaskManager. When that manager reports a
 * finished run, the server calls finish() only if mIsAppExit is set, so a pending exit is
 * completed from there.
 */
package com.tencent.transfer.background.downloadinfosave;

import android.os.Message;

import com.tencent.transfer.background.softwaredownload.download.object.DownloadItem;
import com.tencent.transfer.background.task.SelnoNoInfoSaveServiceTask;
import com.tencent.transfer.background.task.TaskManager;
import com.tencent.wscl.common.util.LogUtil;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Turns each DownloadItem in a request into one SelnoNoInfoSaveServiceTask run by
 * mTaskManager.
 */
class SelnoNoInfoSaveServer extends BackgroundServer
{
	private static final String TAG = "SelnoNoInfoSaveServer";
	private List mDownloadInfoItem = new ArrayList();
	/**
	 * Request codes shared with SelnoNoInfoSaveClient and read from arg1.
	 */
	public static final int DEL_DATA = 3;
	public static final int INSERT = 2;
	public static final int UPDATE = 4;
	public static final int RESP_DATA = 100;
	private boolean mNeedNotifyLoadDataFinish;
	private boolean mIsLoading;
	private boolean mHasLoadFinish;
	/**
	 * Package-private; when true, the next finished task run ends this server.
	 */
	boolean mIsAppExit;
	
	private final TaskManager.ITaskManagerListener mITaskManagerListener = 
			new TaskManager.ITaskManagerListener()
	{

		@Override
		public void onTaskRunFinish()
		{
			if (mIsAppExit)
			{
				// 允许应用退出
				finish();
			}

		}
	};
	
	/**
	 * 任务管理器
	 */
	private TaskManager mTaskManager = new TaskManager();

	/**
	 * Field initializers run before this body, so both the listener and the manager exist when the
	 * listener is registered.
	 */
	SelnoNoInfoSaveServer()
	{
		mTaskManager.registerListener(mITaskManagerListener);
	}

	/**
	 * Sends the collected items only when a notification is pending, then empties the list; both
	 * loading flags end false in every case.
	 */
	private void handleLoadDataFinish()
	{
		if (mNeedNotifyLoadDataFinish)
		{
			sendArg(0, mDownloadInfoItem);
			mDownloadInfoItem.clear();
			mHasLoadFinish = false;
		}
		mNeedNotifyLoadDataFinish = false;
		mIsLoading = false;

	}

	@Override
	public void handleMessage(Message msg)
	{
		// Only messages with what 8201 are handled; a null message or any other what is ignored.
		if (msg != null && msg.what == 8201)
		{
			LogUtil.i(TAG, "handleForegroundMessage() msg = " + msg.arg1);
			switch (msg.arg1)
			{
				case INSERT:
				{
					try
					{
						List object = (List) msg.obj;
						// Copying into a snapshot keeps later changes by the sender from affecting
						// this loop; a null obj throws here and is caught below.
						CopyOnWriteArrayList<DownloadItem> downloadItems = new CopyOnWriteArrayList<DownloadItem>(object);
						DownloadItem item = null;
						for (int index=0; index < downloadItems.size(); ++index)
						{
							// A non-DownloadItem element throws ClassCastException here, and tasks
							// already queued for earlier elements stay queued.
							item = downloadItems.get(index);
							LogUtil.i(TAG,
									"插入："+item.packageName+" "+item.appName);
							SelnoNoInfoSaveServiceTask task
							= new SelnoNoInfoSaveServiceTask();
							task.setData(item);
							task.setOperate(SelnoNoInfoSaveServiceTask.OPERATE.ADD);
							mTaskManager.addTask(task);
                        }
					}
					catch(Exception e)
					{
						// A failure only prints a stack trace; no error reaches the client.
						e.printStackTrace();
					}
				}

				break;

				case DEL_DATA:
				{
					try
					{	
						List object = (List) msg.obj;
						CopyOnWriteArrayList<DownloadItem> downloadItems = 
								new CopyOnWriteArrayList<DownloadItem>(object);
						
						DownloadItem item = null;
						
						for (int index=0; index < downloadItems.size(); ++index)
						{
							item = downloadItems.get(index);
							LogUtil.i(TAG,
									"删除："+item.packageName+" "+item.appName);
							SelnoNoInfoSaveServiceTask task
							= new SelnoNoInfoSaveServiceTask();
							task.setData(item);
							task.setOperate(SelnoNoInfoSaveServiceTask.OPERATE.DEL);
							mTaskManager.addTask(task);
                        }
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}


				}

				break;

				case UPDATE:
				{
					try
					{
						List object = (List) msg.obj;
						CopyOnWriteArrayList<DownloadItem> downloadItems = new CopyOnWriteArrayList<DownloadItem>(object);
						DownloadItem item = null;

						for (int index=0; index < downloadItems.size(); ++index)
						{
							item = downloadItems.get(index);
							LogUtil.i(TAG,
									"更新："+item.packageName+" "+item.appName+" item.state:"+item.state);
							SelnoNoInfoSaveServiceTask task
									= new SelnoNoInfoSaveServiceTask();
							task.setData(item);
							task.setOperate(SelnoNoInfoSaveServiceTask.OPERATE.UPDATE);
							mTaskManager.addTask(task);
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}


				}

				break;
			}
		}

	}
}
