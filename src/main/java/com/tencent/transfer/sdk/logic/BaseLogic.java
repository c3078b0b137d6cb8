/*
 * Base for logic classes that report to the UI through an ILogicObsv. The int overloads wrap the
 * code and an optional payload in a pooled Message. Every path ends in notifyMessage(Message),
 * which drops the message when no observer is set.
 */
package com.tencent.transfer.sdk.logic;

import android.content.Context;
import android.os.Message;

import com.tencent.transfer.sdk.access.ILogicObsv;

public class BaseLogic {
	public Context mContext;	//主要提供上下文给一些子类使用
	protected ILogicObsv mLogicObsv;
	
	protected void setObsv(ILogicObsv obsv)
	{
		mLogicObsv = obsv;
	}
	/**
	 * 根据消息号发送消息给UI处理
	 * @param msg 消息号
	 */
	protected void notifyMessage(final int msg)
	{
        notifyMessage(msg, null);
	}

        /**
         * 根据消息号发送消息给UI处理
         * @param msg 消息号
         * @param obj 消息内容
         */
        public void notifyMessage(final int msg, Object obj)
        {
                Message message = Message.obtain();
                message.what = msg;
                message.obj = obj;
                notifyMessage(message);
        }
	
	/**
	 * 根据Message发送消息给UI处理
	 */
	protected void notifyMessage(final Message msg) 
	{
		if (mLogicObsv != null)
		{
			mLogicObsv.notifyMessage(msg);
		}
	}
}
