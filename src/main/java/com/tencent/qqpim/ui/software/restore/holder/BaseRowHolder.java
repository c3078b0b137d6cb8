package com.tencent.qqpim.ui.software.restore.holder;

/**
 * 图标+主标题+副标题
 * 
 */
public class BaseRowHolder extends ViewHolder {
}
