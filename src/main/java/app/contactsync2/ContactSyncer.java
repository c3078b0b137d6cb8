/*
 * Uploads every locally stored contact in batches of at most 250 ids, one batch at a time. start
 * loads all entity ids on a background thread into pendingIds. uploadNextBatch then drops the
 * previous batch from pendingIds, copies the next ids into batchIds, reads those contacts and
 * hands them to the sender. The sender's callback drives the loop: a success moves on to the next
 * batch, and a failure discards the batch and also continues while ids remain. The listener gets
 * onSuccess when uploadNextBatch empties the list, or onFailure when no ids are found or the last
 * remaining batch fails.
 */
package app.contactsync2;

import executor.BackgroundExecutor;
import app.transfer.BackupItem;
import dao.DaoFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人同步服务封装类
 * 
 *
 */
public class ContactSyncer
{

	private ContactBatchSender sender;// 批量上传发送器
	
	private static final int UPLOAD_BATCH_SIZE = 250;// 上传批次的大小
	
	private List<String> pendingIds = new ArrayList<String>();// 待上传的ID列表
	
	private List<String> batchIds = new ArrayList<String>();// 当前批次的ID列表
	
	private SyncMode mode;// 当前同步模式
	
	private SyncListener listener;// 监听器
	
	public static enum SyncMode
	{
		UNKNOW,// 初始值
		TIMEMACHINE, // 时光机
		INIT_MERGE, // 首次同步合并模式
		INIT_CLOUD, // 首次同步以云端为准
		INIT_LOCAL
		// 首次同步以本地为准
	}
	
	/**
	 * 批量上传回调监听器
	 */
	private ContactBatchSender.BatchCallback batchCallback = new ContactBatchSender.BatchCallback() {
	
		@Override
		public void onSuccess()
		{
			uploadNextBatch();
		}
		
		@Override
		public void onFailure()
		{
			// A failed batch is dropped, not retried; its ids leave pendingIds just as they would
			// after a success.
			if (batchIds.size() > 0)
			{
				pendingIds.removeAll(batchIds);
			}
			batchIds.clear();
			if (pendingIds.size() > 0)
			{
				uploadNextBatch();
			}
			else
			{
				notifyFailure();// 没有剩余数据
			}
		}
	};
	
	/**
	 * 同步监听
	 */
	public interface SyncListener
	{
		public void onSuccess();

		public void onFailure();
	}
	
	public ContactSyncer(SyncListener listener)
	{
		this.listener = listener;
		sender = new ContactBatchSender(batchCallback);
	}
	
	/**
	 * 
	 * @param mode
	 *            同步模式
	 */
	public void start(SyncMode mode)
	{
		// 设置同步模式
		this.mode = (mode == null ? SyncMode.UNKNOW : mode);
		BackgroundExecutor.getInstance().execute(new Runnable() {
	
			@Override
			public void run()
			{
				// 获取所有联系人ID
				List<String> ids = DaoFactory.createDao(1).getAllEntityId(null, false);
				
				if (ids != null && ids.size() > 0)
				{
					pendingIds.clear();
					pendingIds.addAll(ids);
				}
				
				if (pendingIds == null || pendingIds.size() <= 0)
				{
					notifyFailure();
					return;
				}
				uploadNextBatch();
			}
		});
	}
	
	/**
	 * 发送下一条数据的请求
	 */
	private void uploadNextBatch()
	{
		if (batchIds.size() > 0)
		{
			pendingIds.removeAll(batchIds);// 从待上传的列表中删除已经上传成功的批次
		}
		
		batchIds.clear();// 清空上一个批次信息
		
		int size = pendingIds.size();
		
		if (pendingIds.size() > 0)
		{
			// Example: 600 ids are sent as batches of 250, 250 and 100.
			if (UPLOAD_BATCH_SIZE <= size)
			{
				size = UPLOAD_BATCH_SIZE;
			}
			
			// 重新设置待上传的批次
			batchIds.addAll(pendingIds.subList(0, size));
			BackupItem[] entities = DaoFactory.createDao(1).queryBatch(batchIds.toArray(new String[batchIds.size()]));// 根据ID读取联系人数据
			
			// A batch whose contacts can't be read is skipped, and the method recurses to the next
			// batch without calling the sender.
			if (entities == null || entities.length <= 0)
			{
				// 删除当前批次数据继续上传
				pendingIds.removeAll(batchIds);
				
				if(pendingIds.size() == 0) {
					notifySuccess();// 没有剩余数据
				} else {
					uploadNextBatch();// 递归执行
				}
				
			}
			else
			{
				sender.send(mode, entities);// 执行发送
			}
		}
		else
		{
			notifySuccess();// 好了
		}
	}
	
	private void notifySuccess()
	{
		if (listener != null)
		{
			listener.onSuccess();
		}
	}
	
	private void notifyFailure()
	{
		if (listener != null)
		{
			listener.onFailure();
		}
	}
	
}
