/*
 * Talks to the cloud recycle service. getRecycle fetches the recycle list with protocol 7159,
 * operateWebRecycle runs one or two chained 7037 operations, and updateMapItemDeleteOnLocal drops
 * matching entries from the local added map that MapModel keeps under userKey. Results reach the
 * caller as PMessage objects: msgId 0 for list fetches and 1 for operations. arg1 holds the server
 * retCode, 602 on a transport or response failure, or -9 after userCancel. The volatile cancelled
 * flag is cleared by each new request and by the first callback that sees it, so one cancel
 * affects one reply.
 */
package app.sdk.recycle;

import protocol.AccountInfo2;
import protocol.BakRecycleListRequest;
import protocol.BakRecycleListResponse;
import protocol.RecycleListRequest;
import protocol.RecycleListResponse;

import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.accesslayer.interfaces.IRecycleProcessor;
import com.tencent.belnonor.sdk.utils.GuidManager;

import java.util.ArrayList;
import java.util.UUID;
import java.util.HashMap;

import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

import sms.sync.model.EntityData;

import app.sync.pack.MapModel;

public class CloudRecycleProcessor implements IRecycleProcessor
{
	private String userKey = null;
	private boolean enabled;
	/**
	 * Nothing in this class assigns mode, so the two short getRecycle overloads send 0.
	 */
	private int mode;

	public CloudRecycleProcessor(String key, boolean enabled)
	{
		this.userKey = key;
		this.enabled = enabled;
	}

	private final static String TAG = "a";

	@Override
	public void getRecycle(AccountInfo2 qqNum, String passwd, int sequence, IGetRecycleListener listener)
	{
		// Defaults to 3000 items and a fresh random request id.
		getRecycle(qqNum, UUID.randomUUID().toString(), (short) 3000, sequence, mode, passwd, listener);
	}

	@Override
	public void getRecycle(AccountInfo2 qqNum, short number, int sequence, String passwd, IGetRecycleListener listener)
	{
		getRecycle(qqNum, UUID.randomUUID().toString(), number, sequence, mode, passwd, listener);
	}

	@Override
	public void getRecycle(AccountInfo2 qqNum, String guid, short number, int sequence, int mode, String passwd, IGetRecycleListener listener)
	{
		// Clears an earlier cancel so it cannot be applied to this request's reply.
		this.cancelled = false;
		RecycleListRequest mCacvAlRecycleListRequestEntity = new RecycleListRequest();
		mCacvAlRecycleListRequestEntity.accountInfo = qqNum;
		mCacvAlRecycleListRequestEntity.requestId = guid;
		mCacvAlRecycleListRequestEntity.number = number;// number
		mCacvAlRecycleListRequestEntity.mode = mode;// mode
		mCacvAlRecycleListRequestEntity.password = passwd;// passwd
		mCacvAlRecycleListRequestEntity.sequence = sequence;// sequence
		mCacvAlRecycleListRequestEntity.version = 1;
		if (enabled)
		{
			mCacvAlRecycleListRequestEntity.enabledFlag = 1;
		} else
			mCacvAlRecycleListRequestEntity.enabledFlag = 0;
		SharkNetworkManager.getInstance().sendRequestWithCallback(7159, 0, mCacvAlRecycleListRequestEntity, new RecycleListResponse(), new RecycleQueryCallback(listener));

	}

	class RecycleQueryCallback implements ResponseCallback
	{

		IGetRecycleListener listener;

		RecycleQueryCallback(IGetRecycleListener listener)
		{
			this.listener = listener;
		}

		@Override
		public void onFinish(int reqId, int protocolId, int errCode, int seq, PrileLia prileLia)
		{
			PMessage message = new PMessage();

			message.msgId = 0;
			// A cancel wins over whatever the server returned: arg1 becomes -9 and the flag is
			// reset for the next request.
			if (cancelled)
			{
				cancelled = false;
				message.arg1 = -9;
			} else if (errCode == 0 && prileLia != null && prileLia instanceof RecycleListResponse)
			{
				RecycleListResponse response = (RecycleListResponse) prileLia;
				// date, time and recycleInfo are filled only on success; the other two paths leave
				// PMessage defaults.
				message.arg1 = response.retCode; // get retcode
				message.arg2 = response.date;
				message.arg3 = response.time;
				message.obj1 = response.recycleInfo;
			} else

			{
				message.arg1 = 602;
			}
			// execute callback
			if (listener != null)
			{
				listener.result(message);
			}
		}

	}

	/**
	 * Shared between userCancel and the operation callbacks; each callback replaces it with a new
	 * object, so a message userCancel already returned is not changed afterwards.
	 */
	private PMessage pendingMessage;
	private volatile boolean cancelled;

	@Override
	public PMessage userCancel()
	{
		// Marks the request in flight as cancelled. pendingMessage is
		// created by operateWebRecycle and its callbacks, or here if none of those has run
		// yet.
		cancelled = true;
		// If an operation has already completed, this is the message its listener received, and
		// its arg1 is overwritten with -9.
		if (pendingMessage == null)
		{
			pendingMessage = new PMessage();
		}
		pendingMessage.arg1 = -9;
		return pendingMessage;
	}

	@Override
	public void operateWebRecycle(AccountInfo2 qqNum, ArrayList<Integer> idList, short mode, String operation_1, IGetRecycleListener listener)
	{
		this.cancelled = false;
		// Fresh msgId 1 message that userCancel returns until the callback replaces it.
		pendingMessage = new PMessage();
		pendingMessage.msgId = 1;
		// request id
		String guid = UUID.randomUUID().toString();

		BakRecycleListRequest mCacvAlBakRecycleListRequestEntity = new BakRecycleListRequest();
		mCacvAlBakRecycleListRequestEntity.accountInfo = qqNum;
		mCacvAlBakRecycleListRequestEntity.requestId = guid;
		mCacvAlBakRecycleListRequestEntity.idList = idList;
		mCacvAlBakRecycleListRequestEntity.mode = mode;
		mCacvAlBakRecycleListRequestEntity.version = 2;
		mCacvAlBakRecycleListRequestEntity.operation = operation_1;
		mCacvAlBakRecycleListRequestEntity.guid = GuidManager.getGuid();

		// A null second list makes the callback finish after this request; its mode 0 is what
		// success reports in arg2.
		SharkNetworkManager.getInstance().sendRequestWithCallback(7037, 0, mCacvAlBakRecycleListRequestEntity, new BakRecycleListResponse(), new WebRecycleCallback(listener, null, (short) 0, operation_1, qqNum));
	}

	@Override
	public void operateWebRecycle(AccountInfo2 qqNum, ArrayList<Integer> idList, short mode, ArrayList<Integer> idList2, short mode2, String operation_1, IGetRecycleListener listener)
	{
		this.cancelled = false;
		pendingMessage = new PMessage();
		pendingMessage.msgId = 1;
		// request id
		String guid = UUID.randomUUID().toString();

		BakRecycleListRequest mCacvAlBakRecycleListRequestEntity = new BakRecycleListRequest();
		mCacvAlBakRecycleListRequestEntity.accountInfo = qqNum;
		mCacvAlBakRecycleListRequestEntity.requestId = guid;
		mCacvAlBakRecycleListRequestEntity.idList = idList;
		mCacvAlBakRecycleListRequestEntity.mode = mode;
		mCacvAlBakRecycleListRequestEntity.version = 2;
		mCacvAlBakRecycleListRequestEntity.operation = operation_1;
		mCacvAlBakRecycleListRequestEntity.guid = GuidManager.getGuid();

		// Example: ids [1,2] with mode 0, then ids [3] with mode 1: this sends [1,2]; on success
		// the callback sends [3] with mode 1 and finally reports retCode with arg2 1; the listener
		// hears nothing after the first step.
		SharkNetworkManager.getInstance().sendRequestWithCallback(7037, 0, mCacvAlBakRecycleListRequestEntity, new BakRecycleListResponse(), new WebRecycleCallback(listener, idList2, mode2, operation_1, qqNum));
	}

	class WebRecycleCallback implements ResponseCallback
	{
		IGetRecycleListener listener;
		ArrayList<Integer> list;
		short mode;
		String key;
		AccountInfo2 qqNum;

		WebRecycleCallback(IGetRecycleListener listener, ArrayList<Integer> idList2, short mode, String operation, AccountInfo2 qq)
		{
			this.listener = listener;
			this.list = idList2;
			this.mode = mode;
			this.key = operation;
			this.qqNum = qq;
		}

		@Override
		public void onFinish(int reqId, int protocolId, int errCode, int seq, PrileLia prileLia)
		{
			pendingMessage = new PMessage();
			pendingMessage.msgId = 1;

			// A cancel seen here also keeps the second request of a two-step operation from being
			// sent.
			if (cancelled)
			{
				cancelled = false;
				pendingMessage.arg1 = -9;
				if (listener != null)
				{
					listener.result(pendingMessage);
				}
				return;
			}

			if (errCode == 0 && prileLia != null && prileLia instanceof BakRecycleListResponse)
			{
				BakRecycleListResponse response = (BakRecycleListResponse) prileLia;

				// IF THERE IS NO SECOND LEVEL
				if (list == null)
				{
					pendingMessage.arg1 = response.retCode;
					pendingMessage.arg2 = mode;
					if (listener != null)
					{
						listener.result(pendingMessage);
					}
				} else
				// THERE IS A SECOND LEVEL
				{
					// YES: SEND SECOND level request
					String guid = UUID.randomUUID().toString();
					BakRecycleListRequest mCacvAlBakRecycleListRequestEntity = new BakRecycleListRequest();
					mCacvAlBakRecycleListRequestEntity.accountInfo = qqNum;
					mCacvAlBakRecycleListRequestEntity.requestId = guid;
					mCacvAlBakRecycleListRequestEntity.idList = list;
					mCacvAlBakRecycleListRequestEntity.mode = mode;
					mCacvAlBakRecycleListRequestEntity.version = 2;
					mCacvAlBakRecycleListRequestEntity.operation = key;
					mCacvAlBakRecycleListRequestEntity.guid = GuidManager.getGuid();
					// The follow-up callback gets a null list, so it is the last step and reports
					// to the listener.
					SharkNetworkManager.getInstance().sendRequestWithCallback(7037, 0, mCacvAlBakRecycleListRequestEntity, new BakRecycleListResponse(), new WebRecycleCallback(listener, null, mode, key, qqNum));

				}

			} else
			{
				pendingMessage.arg1 = 602;
				if (list == null)
				{
					// arg2 tells which step failed: 1 for the first of two requests, 2 for a
					// single or final request.
					pendingMessage.arg2 = 2;
				} else
					pendingMessage.arg2 = 1;
				if (listener != null)
				{
					listener.result(pendingMessage);
				}
			}
		}
	};

	@Override
	public PMessage updateMapItemDeleteOnLocal(ArrayList<Integer> operateList, boolean isRestore)
	{
		PMessage message = new PMessage();
		// A null or empty list succeeds with msgId 1 without opening the map; a missing added map
		// gives msgId 2.
		if (operateList != null && operateList.size() > 0)
		{
			// get added items
			MapModel mpdKd = new MapModel(userKey);
			HashMap<String, EntityData> added = mpdKd.getAddedMap();
			if (added == null)
			{
				message.msgId = 2;
			} else
			{
				// The map is pruned in place and then handed back to setAddedMap.
				mpdKd.setAddedMap(removeDeletedItems(added, operateList, isRestore));
				message.msgId = 1;
			}
		} else
		{
			message.msgId = 1;
		}
		return message;
	}

	/**
	 * Removes the operated ids from the map: as keys when restoring,
	 * otherwise the first entry whose size matches each id.
	 */
	private HashMap<String, EntityData> removeDeletedItems(HashMap<String, EntityData> added, ArrayList<Integer> operateList, boolean isRestore)
	{
		if (isRestore)
		{
			for (Integer compareInt : operateList)
			{
				String compareString = String.valueOf(compareInt);
				// Ids match keys by their decimal text, e.g. 42 removes key "42"; absent keys are
				// ignored.
				if (added.containsKey(compareString))
				{
					added.remove(compareString);
				}
			}
		} else
		{
			for (Integer compareInt : operateList)
			{
				for (EntityData ed : added.values())
				{
					// Removal goes by ed.name, and the break leaves the values loop right after
					// the removal so iteration never continues over the changed map; with two
					// entries of size 5 and ids [5], only one goes.
					if (ed.size == compareInt.intValue())
					{
						added.remove(ed.name);
						break;
					}
				}
			}
		}

		return added;
	}
}
