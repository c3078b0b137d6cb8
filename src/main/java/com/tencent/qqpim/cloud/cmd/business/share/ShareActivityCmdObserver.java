/*
 * Parses a share-activity command from its string params and stores it through
 * BusinessActivityManager. parseCmd turns the list into a ShareActivityInfo, or into null when the
 * list is too short or a number fails to parse. handleCmd then saves that object, or skips saving
 * when the code is non-zero or the object is null. Every handleCmd call, on every path, ends with
 * exactly one decrement of the pending counter. The call that brings the counter to zero fires the
 * callback's onFinished.
 */
package com.tencent.qqpim.cloud.cmd.business.share;

import com.tencent.qqpim.galrodor.manager.GalroDorTask;
import com.tencent.qqpim.cloud.push.handler.CmdHandler;
import com.tencent.qqpim.cloud.push.model.PushBaseResult;
import com.tencent.qqpim.cloud.util.CloudUtil;
import com.tencent.qqpim.cloud.command.BusinessActivityManager;
import com.tencent.wscl.wslib.platform.Logger;

import jce.PackageHead;
import app.proto.Payload;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ShareActivityCmdObserver implements CmdHandler {
	
	private static final String TAG = ShareActivityCmdObserver.class.getSimpleName();
	
	
	/**
	 * 命令处理结果回调
	 */
	private GalroDorTask.Callback callback;
	
	
	/**
	 * 待执行命令个数 
	 */
	private AtomicInteger pendingCount;


	/**
	 * 构造函数
	 */
	public ShareActivityCmdObserver(GalroDorTask.Callback callback, AtomicInteger pendingCount) {
		super();
		this.callback = callback;
		this.pendingCount = pendingCount;
	}
	
	
	/*------------------------------------------------------------------------------------------------------*
	 * CmdHandler impl
	 *------------------------------------------------------------------------------------------------------*/
	
	@Override
	public Object parseCmd(List<String> params) {
		try {
			ShareActivityInfo shareActivity = new ShareActivityInfo();
			fillShareActivity(shareActivity, params);
			return shareActivity;
		} catch (IndexOutOfBoundsException e) {
			Logger.e(TAG, "e1 = " + e.getMessage());
			e.printStackTrace();
		} catch (NumberFormatException e) {
			Logger.e(TAG, "e2 = " + e.getMessage());
			e.printStackTrace();
		}
		
		// Reached only after one of the two caught exceptions. The dispatcher still passes this
		// null on to handleCmd, which then just counts the command as finished.
		return null;
	}
	
	@Override
	public void handleCmd(int resultCode, Payload payload, Object businessBean, long finishTime, long receiveTime, PackageHead packageHead) {
		if (resultCode != 0 || businessBean == null) {
			onCmdFinished();
			return;
		}
		
		ShareActivityInfo shareActivity = (ShareActivityInfo) businessBean;
		shareActivity.cmdInfo = new PushBaseResult();
		CloudUtil.copyCloudInfo(shareActivity.cmdInfo, payload);
		Logger.d(TAG, "handleShareActivityGalroDor() seqid = " + shareActivity.cmdInfo.resultFlag);
		Logger.i(TAG, "handleShareActivityGalroDor() execute = " + shareActivity.cmdInfo.validEndTime);
		
		BusinessActivityManager.getInstance().saveActivity(shareActivity.activityToken, shareActivity.title,
															shareActivity.enabled, shareActivity.content,
															shareActivity.extra, shareActivity.bizId, shareActivity.url,
															shareActivity.lastUpdate, shareActivity.expireTime);
		onCmdFinished();
	}
	
	
	/*------------------------------------------------------------------------------------------------------*
	 * inner logic
	 *------------------------------------------------------------------------------------------------------*/
	
	/**
	 * fillShareActivity
	 * 
	 * @param shareActivity shareActivity
	 * @param params params
	 * @throws IndexOutOfBoundsException IndexOutOfBoundsException
	 * @throws NumberFormatException NumberFormatException
	 */
	private void fillShareActivity(ShareActivityInfo shareActivity, List<String> params)
												throws IndexOutOfBoundsException, NumberFormatException{
		// Expects at least nine entries in this fixed order: token, title, enabled flag, content,
		// extra, biz id, url, last update, expire time. A shorter list throws
		// IndexOutOfBoundsException at the first missing index.
		shareActivity.activityToken = params.get(0);
		shareActivity.title = params.get(1);
		// Any integer other than 0 enables the activity, so "2" or "-1" both give true. A
		// non-integer such as "yes" throws NumberFormatException.
		shareActivity.enabled = 0 == Integer.valueOf(params.get(2)) ? false : true;
		shareActivity.content = params.get(3);
		shareActivity.extra = params.get(4);
		shareActivity.bizId = params.get(5);
		shareActivity.url = params.get(6);
		// Both times must parse as decimal longs. If either fails, the whole object is discarded,
		// because parseCmd returns null.
		shareActivity.lastUpdate = Long.valueOf(params.get(7));
		shareActivity.expireTime = Long.valueOf(params.get(8));
	}
	
	/**
	 * onCmdFinished
	 *
	 */
	private void onCmdFinished() {
		// Decrementing before the check makes the hand-off atomic among observers that share the
		// counter. For example, with 3 pending, only the third finishing call sees 0 and calls
		// onFinished. A counter already at or below zero never reaches 0 again.
		int count = pendingCount.decrementAndGet();
		Logger.i(TAG, "leftCommonGalroDorCount = " + count);
		if (count == 0 && callback != null) {
			callback.onFinished();
		}
	}
	
}
