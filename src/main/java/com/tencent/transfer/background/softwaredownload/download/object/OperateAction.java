package com.tencent.transfer.background.softwaredownload.download.object;

/**
 * 操作线程的动作model
 * 
 */
public class OperateAction {
    /** 要执行的操作 */
    public OperateEnum operate;
    /** 动作的第一个参数 */
    public Object object1;
    /** 动作的第二个参数 */
    public Object object2;
    /** 动作的第三个参数 */
    public Object object3;
}
