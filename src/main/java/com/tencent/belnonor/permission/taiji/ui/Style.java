package com.tencent.belnonor.permission.taiji.ui;

/**
 * 指引样式
 */
public enum Style {
    /**
     * 普通文本样式
     */
    TEXT,
    /**
     * 纯图片样式
     */
    IMAGE,
    /**
     * 图片与文字结合样式
     */
    IMAGE_TEXT,
    /**
     * 动画样式
     */
    ANIMATION,
    DORAEMON
}
