/*
 * Starts and cancels a data transfer through the background transfer service. Callers first set
 * the listener, transfer type and list of TransferArgs. startSendData then runs on a new thread:
 * it fetches the service, sends device and product info, queues one or two TransferTask objects
 * per requested type, and calls transferData. cancel may be called from another thread and stops
 * whichever service reference that thread has stored.
 */
package com.tencent.transfer.sdk.logic.transfer;

import android.content.Context;

import com.tencent.transfer.apps.transfer.ITransfer;
import com.tencent.transfer.apps.transfer.TransferInfo;
import com.tencent.transfer.apps.transfer.TransferTask;
import com.tencent.transfer.background.transfer.IBackgroundTransfer;
import com.tencent.transfer.background.transfer.IBackgroundTransferListener;
import com.tencent.transfer.sdk.access.TransferArgs;
import com.tencent.transfer.sdk.access.UTransferDataType;
import com.tencent.transfer.services.dataprovider.access.DataTransferArgs;
import com.tencent.transfer.services.transfer.ITransferDef.ETransDataType;
import com.tencent.transfer.tool.ReleaseUtil;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.common.util.LogUtil;
import com.tencent.wscl.wsframework.services.sys.background.WsBackground;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TransferLogic
{
	private static final String TAG = "TransferLogic";
	WsBackground mWsBackground = null;

	/**
	 * Volatile because it is written on the startSendData worker thread and read by cancel on the
	 * caller's thread.
	 */
	volatile IBackgroundTransfer backgroundTransfer;

	IBackgroundTransferListener mListener;

	ITransfer.ETransferType mETransferType;

	Context mContext;
	/**
	 * A raw list expected to hold TransferArgs; each element is cast when the tasks are built.
	 */
	List mTransferArgList;

	public TransferLogic(WsBackground wsBackground, Context c)
	{
		this.mWsBackground = wsBackground;
		mContext = c;
	}

	public void setListener(IBackgroundTransferListener l)
	{
		this.mListener = l;
	}

	public void setDataType(List transferArgList)
	{
		mTransferArgList = transferArgList;
	}

	public void setETransferType(ITransfer.ETransferType eTransferType)
	{
		mETransferType = eTransferType;
	}

	public ITransfer.ETransferType getETransferType()
	{
		return mETransferType;
	}

	/**
	 * Each call starts a separate thread and returns at once. The settings are read only when the
	 * thread runs, so changing them after the call can still affect that run.
	 */
	public void startSendData(final String serialNo)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				if (backgroundTransfer == null)
				{
					// 8195：传输服务
					backgroundTransfer = (IBackgroundTransfer) mWsBackground
							.getClient(8195);
				}
				// Adds the listener stored by setListener; it is added again on every call.
				backgroundTransfer.addListener(mListener);

				// Device identity from PlatformInfo, release data and serialNo are bundled and
				// passed to initArgs before the engine type is set and tasks are queued.
				TransferInfo info = new TransferInfo();
				info.setDeviceInfo(PlatformInfo.getDeviceId(), PlatformInfo
						.getModel(), PlatformInfo.getOsVersion(),
						PlatformInfo.getDeviceName());
				info
						.setProductInfo(ReleaseUtil.getLc(), ReleaseUtil
								.getChannelId(), ReleaseUtil.getProductType(),
								serialNo);
				backgroundTransfer.initArgs(mContext, info);

				backgroundTransfer.setEngineType(mETransferType);

				// A missing list is replaced by an empty one, so the loops run zero times and
				// transferData is still called with no queued tasks.
				if (null == mTransferArgList)
				{
					mTransferArgList = new ArrayList<TransferArgs>();
				}

				if (mTransferArgList.size() > 0)
				{
					for (Iterator iter = mTransferArgList.iterator(); iter
							.hasNext();)
					{
						TransferArgs element = (TransferArgs) iter.next();
						LogUtil.i(TAG,
								"data type is " + element.getDataType());
					}
				}
				else
				{
					LogUtil.e(TAG, "data type is transfer_empty");
				}

				// Contact, photo, music, video and software each queue two tasks sharing the same
				// args; other types queue one. For example, [TRANSFER_CONTACT, TRANSFER_SMS]
				// becomes CONTACT, CONTACT_PHOTO, SMS. For the media and software types, the list
				// task is queued before its data task.
				Iterator iter = mTransferArgList.iterator();
				while (iter.hasNext())
				{
					TransferArgs element = (TransferArgs) iter.next();
					ETransDataType dataType = convertDataType(element);
					DataTransferArgs args = element.getDataTransferArgs();
					LogUtil.i(TAG, "dataType = " + dataType);
					if (ETransDataType.DATATYPE_CONTACT == dataType)
					{
						// 这里项需要特殊处理
						// 把联系人和联系人头像都传了
						backgroundTransfer
								.addTransferTask(new TransferTask(
										ETransDataType.DATATYPE_CONTACT,
										args));
						backgroundTransfer
								.addTransferTask(new TransferTask(
										ETransDataType.DATATYPE_CONTACT_PHOTO,
										args));
					}
					else if (ETransDataType.DATATYPE_PHOTO == dataType)
					{
						// 这里项需要特殊处理
						// 把相册信息和图片数据都传了
						backgroundTransfer.addTransferTask(new TransferTask(
								ETransDataType.DATATYPE_PHOTO_LIST, args));
						backgroundTransfer
								.addTransferTask(new TransferTask(
										ETransDataType.DATATYPE_PHOTO,
										args));
					}
					else if (ETransDataType.DATATYPE_MUSIC == dataType)
					{
						// 这里项需要特殊处理
						// 把音乐列表和音乐数据都传了
						backgroundTransfer.addTransferTask(new TransferTask(
								ETransDataType.DATATYPE_MUSIC_LIST, args));
						backgroundTransfer.addTransferTask(new TransferTask(
								ETransDataType.DATATYPE_MUSIC, args));
					}
					else if (ETransDataType.DATATYPE_VIDEO == dataType)
					{
						// 这里项需要特殊处理
						// 把视频列表和视频数据都传了
						backgroundTransfer.addTransferTask(new TransferTask(
								ETransDataType.DATATYPE_VIDEO_LIST, args));
						backgroundTransfer.addTransferTask(new TransferTask(
								ETransDataType.DATATYPE_VIDEO, args));
					}
					else if (ETransDataType.DATATYPE_SOFTWARE == dataType)
					{
						// 这里项需要特殊处理
						// 把软件信息和apk数据都传了
						backgroundTransfer.addTransferTask(new TransferTask(
								ETransDataType.DATATYPE_SOFTWARE_LIST, args));
						backgroundTransfer.addTransferTask(new TransferTask(
								ETransDataType.DATATYPE_SOFTWARE, args));
					}
					else
					{
						// Unmapped types arrive here as DATATYPE_NONE and are still queued as a
						// single task.
						backgroundTransfer.addTransferTask(new TransferTask(
								dataType, args));
					}
				}
				LogUtil.i(TAG, "----------start transferData");
				// Runs on this worker thread only after every task has been queued.
				backgroundTransfer.transferData();
				LogUtil.i(TAG, "----------start transferData  end");
			}
		}).start();

	}

	/**
	 * Maps each listed UTransferDataType case to the ETransDataType of the same kind; any other
	 * value gives DATATYPE_NONE. A null data type makes the enum switch throw
	 * NullPointerException.
	 */
	static ETransDataType convertDataType(TransferArgs args)
	{
		ETransDataType ret;
		UTransferDataType dataType = args.getDataType();
		switch (dataType)
		{
		case TRANSFER_CONTACT:
			ret = ETransDataType.DATATYPE_CONTACT;
			break;
		case TRANSFER_CALLLOG:
			ret = ETransDataType.DATATYPE_CALLLOG;
			break;
		case TRANSFER_CALENDAR:
			ret = ETransDataType.DATATYPE_CALENDAR;
			break;
		case TRANSFER_SMS:
			ret = ETransDataType.DATATYPE_SMS;
			break;
		case TRANSFER_BOOKMARK:
			ret = ETransDataType.DATATYPE_BOOKMARK;
			break;
		case TRANSFER_PHOTO:
			ret = ETransDataType.DATATYPE_PHOTO;
			break;
		case TRANSFER_VIDEO:
			ret = ETransDataType.DATATYPE_VIDEO;
			break;
		case TRANSFER_MUSIC:
			ret = ETransDataType.DATATYPE_MUSIC;
			break;
		case TRANSFER_SOFTWARE:
			ret = ETransDataType.DATATYPE_SOFTWARE;
			break;
		default:
			ret = ETransDataType.DATATYPE_NONE;
		}
		return ret;
	}

	/**
	 * backgroundTransfer is set only inside the startSendData thread; until that thread has
	 * fetched the service, cancel does nothing.
	 */
	public void cancel()
	{
		// Reads the volatile field once, so the null check and stop use the same reference.
		IBackgroundTransfer transfer = backgroundTransfer;
		if (transfer != null)
		{
			transfer.stop();
		}
	}
}
