/*
 * Base of every promotion entry: shared display, weight and position data, plus structured jump
 * data.
 */
package app.syncinit;

import app.jump.DataAction;

/**
 * 此次更新请求的参数
 */
public class SyncInitParam {
    public DetailEntry promote; //此次入参对应的推广位结果
    public DataAction extra; //结构化数据
}
