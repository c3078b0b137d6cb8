package com.tencent.belnonor.common.galrodor.business.push;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

/**
 * 推送消息云指令参数
 *
 */
public class PushCmdData {

	/**
	 * 推送类型
	 */
	public int pushType = 0;
	/**
	 * 推送参数
	 */
	public String pushArgs = "";
	/**
	 * 执行时间
	 */
	public long execTime = 0L;
	/**
	 * 推送条件
	 */
	public int pushCond = 0;
	/**
	 * 优先级
	 */
	@Deprecated
	public int pushPriority = 0;
	/**
	 * 提示文案
	 */
	public String pushTips = "";

	/**
	 * 推送消息云指令结果数据
	 */
	public GalroDorConfigEntry baseResult;

	/**
	 * 图标地址
	 */
	public String pushIconUrl = "";

}
