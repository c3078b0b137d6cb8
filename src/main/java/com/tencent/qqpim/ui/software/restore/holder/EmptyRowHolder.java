package com.tencent.qqpim.ui.software.restore.holder;

/**
 * PADDING
 * 
 */
public class EmptyRowHolder extends ViewHolder {
}
