package com.tencent.ep.dococr.api.config;

import androidx.core.content.FileProvider;

// 独立的FileProvider子类，用于分享文件
public class ShareProvider extends FileProvider {
}
