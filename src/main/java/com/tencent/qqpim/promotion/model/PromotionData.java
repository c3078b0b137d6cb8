/*
 * PushNotify subclass for one promotion, mixing plain text fields with nested protocol objects
 * that start null. Strings start empty rather than null, and hidden starts true, so a new instance
 * stays hidden until a caller sets it false.
 */
package com.tencent.qqpim.promotion.model;

import com.tencent.qqpim.service.background.cloud.PushNotify;

import app.proto.Attributes;
import app.proto.Tally;

import app.jce.ErrorInfo;
import app.jce.ExtraInfo;
import app.jce.IntTriple;

/*
 * 活动核心实体类
 */
public class PromotionData extends PushNotify {
    public int type;
    public String title = ""; // 标题
    public int position = 0;
    public IntTriple target = null;
    public int level = 0;
    public int rank = 0;
    public String summary = ""; // 简介
    public String description = ""; // 描述
    public ErrorInfo content = null; // 详细信息
    public String link = ""; // 跳转链接
    public boolean hidden = true;
    public ExtraInfo options = null;
    public Attributes entry = null;
    public Tally attrs = null;
}
