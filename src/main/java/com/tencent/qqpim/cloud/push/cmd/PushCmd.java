/*
 * Plain holder for one parsed push command, filled from server arguments or from the cache; an
 * execTime of 0 means no execution deadline.
 */
package com.tencent.qqpim.cloud.push.cmd;

import com.tencent.qqpim.cloud.push.model.PushBaseResult;

public class PushCmd {

    public PushBaseResult baseResult;// 基础配置
    public int cmdId = 0;// 命令Id
    public String pushArgs = "";// 每个命令特有的参数
    public long execTime = 0;// 命令的执行时间
    public int priority = 0;// 普通指令的优先级别
    @Deprecated
    public int legacyFlag = 0;
    public String extraData = "";// 指令的附加数据
    
	public PushCmd() {
	}

}
