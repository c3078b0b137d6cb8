/*
 * Background task that applies one change to the stored download record of a SoftItem2. The caller
 * sets the item and an action, and run2 sends ADD to insertItem, DEL to deleteItem and UPDATE to
 * updateItem on a newly built ObteRelDownloadDao. With no action set, run2 does nothing, and
 * insert and delete also skip a missing item. An update writes the item's path, sizes, status,
 * priority, source, entry, position and extra info as column values keyed by the item.
 */
package com.tencent.qqpim.service.background.task;

import android.content.ContentValues;

import com.tencent.qqpim.apps.obterel.download.model.SoftItem2;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.belnonor.sdk.h.usage.ObteRelDownloadDao;

public class ObteRelSyncTask extends BackgroundTask
{
	public enum SyncAction
	{
		ADD, DEL, UPDATE;
		
		/**
		 * Copy constants
		 */
		public static SyncAction[] copyValues()
		{
			return values().clone();
		}
	}
	
	private SoftItem2 softInfo;
	private SyncAction action;

	
	public void setSoftInfo(SoftItem2 softInfo)
	{
		this.softInfo = softInfo;
	}
	
	@Override
	public void run2()
	{
		// The field is read into a local once, so the null check and the switch see the same
		// value.
		SyncAction action = this.action;
		if (action != null)
		{
			switch (action)
			{
				case ADD:
					insertRecord();
					break;
				case DEL:
					deleteRecord();
					break;
				case UPDATE:
					updateRecord();
					break;
				default:
					break;
			}
		}
	}

	private void insertRecord()
	{
		ObteRelDownloadDao dao = new ObteRelDownloadDao(ContextHolder.context);
		SoftItem2 softInfo = this.softInfo;
		if (softInfo != null)
		{
			dao.insertItem(softInfo);
		}
    }

	private void deleteRecord()
	{
		ObteRelDownloadDao dao = new ObteRelDownloadDao(ContextHolder.context);
		SoftItem2 softInfo = this.softInfo;
		if (softInfo != null)
		{
			dao.deleteItem(softInfo);
		}
    }

	private void updateRecord()
	{
		ObteRelDownloadDao dao = new ObteRelDownloadDao(ContextHolder.context);
		ContentValues values = new ContentValues();
		// Enum fields are stored as their getCode() values, and extraInfo goes into the topicid
		// column.
		values.put("filepath", softInfo.filePath);
        values.put("filesize", softInfo.totalSize);
        values.put("currentsize", softInfo.downloadedSize);
        values.put("status", softInfo.state.getCode());
		values.put("type", softInfo.priority);
        values.put("sourcetype", softInfo.source.getCode());
		values.put("fromsource", softInfo.entryFrom.getCode());
		values.put("position", softInfo.position);
		values.put("topicid", softInfo.extraInfo);
		dao.updateItem(softInfo, values);
    }

	@Override
	public void onCancel()
	{
	}

	@Override
	public boolean isRepeatable()
	{
		return false;
	}
	
	public void setAction(SyncAction action)
	{
		this.action = action;
	}
}
