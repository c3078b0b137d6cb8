/*
 * Holds the animation settings that AnimConfigParser reads from a decoded config file. animType
 * defaults to 1, but a successful parse always overwrites it.
 */
package com.tencent.qqpim.core.config.parse.anim;

import com.tencent.qqpim.config.model.ConfigFileContent;

import java.util.List;

/**
 * 配置文件动画参数类
 */
public class AnimConfig extends ConfigFileContent {

    public int animType = 1;

    public List<String> animFrame;

    public long startTime;

    public long endTime;

    public String success;

    public String failure;

}
