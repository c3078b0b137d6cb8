// Stand-in for com.tencent.tmf.push.api.dynamic.DynamicLoadConfig of the TMF push SDK (not served
// by any registry): how the manufacturer push module is downloaded and loaded.
package com.tencent.tmf.push.api.dynamic;

import android.content.Context;

public class DynamicLoadConfig {

    private final boolean dynamicEnabled;
    private final String jarPath;
    private final IDynamicDownloader downloader;
    private final IDynamicLoadCallback callback;
    private final boolean needRenameDex;

    private DynamicLoadConfig(Builder builder) {
        dynamicEnabled = builder.dynamicEnabled;
        jarPath = builder.jarPath;
        downloader = builder.downloader;
        callback = builder.callback;
        needRenameDex = builder.needRenameDex;
    }

    public static Builder builder(Context context) {
        return new Builder();
    }

    public boolean getDynamicEnabled() {
        return dynamicEnabled;
    }

    public String getJarPath() {
        return jarPath;
    }

    public IDynamicDownloader getDownloader() {
        return downloader;
    }

    public IDynamicLoadCallback getCallback() {
        return callback;
    }

    public boolean needRenameDex() {
        return needRenameDex;
    }

    public static class Builder {
        private boolean dynamicEnabled;
        private String jarPath;
        private IDynamicDownloader downloader;
        private IDynamicLoadCallback callback;
        private boolean needRenameDex;

        public Builder setDynamicEnabled(boolean dynamicEnabled) {
            this.dynamicEnabled = dynamicEnabled;
            return this;
        }

        public Builder setJarPath(String jarPath) {
            this.jarPath = jarPath;
            return this;
        }

        public Builder setDynamicDownloader(IDynamicDownloader downloader) {
            this.downloader = downloader;
            return this;
        }

        public Builder setDynamicLoadCallback(IDynamicLoadCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setNeedRenameDex(boolean needRenameDex) {
            this.needRenameDex = needRenameDex;
            return this;
        }

        public DynamicLoadConfig build() {
            return new DynamicLoadConfig(this);
        }
    }
}
