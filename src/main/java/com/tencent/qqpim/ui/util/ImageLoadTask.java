/*
 * Describes one image load. A Builder collects the url, size and options, creates the chosen
 * subclass by reflection and copies its values into the new task, which also gets a process-wide
 * sequence number. Subclasses supply the resource and receive the decoded bitmap through
 * onBitmapLoaded, and getKey joins the url and size into one string.
 */
package com.tencent.qqpim.ui.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ImageLoadTask {

    public enum Priority {LOW, NORMAL, HIGH}

    public String url; // 下载地址

    public int width; // 目标宽度

    public int height; // 目标高度

    public int placeholder; // 默认图片

    public ImageLoadTask.Priority priority = Priority.LOW; // 加载优先级

    public boolean cacheable = true; // 是否可被缓存

    private static final AtomicInteger idGenerator = new AtomicInteger();

    /**
     * Stays -1 until applyBuilder runs; after that it is 1 for the first task built in the
     * process, 2 for the next, and so on.
     */
    public int sequenceNo = -1;

    public static class Builder {

        public String url; // 下载地址

        public int width; // 目标宽度

        public int height; // 目标高度

        public int placeholder; // 默认图片

        /**
         * Kept on the builder only; applyBuilder does not copy it into the task.
         */
        public ImageView target; // 目标图片指针

        public ImageLoadTask.Priority priority = Priority.LOW; // 加载优先级

        public boolean cacheable = true; // 是否可被缓存

        public Class<? extends ImageLoadTask> activityClass;

        public Builder(Class<? extends ImageLoadTask> activityClass) {
            this.activityClass = activityClass;
        }

        public Builder target(ImageView iv) {
            target = iv;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public ImageLoadTask build() {
            ImageLoadTask task = newTaskInstance(activityClass);
            if (task != null) {
                task.applyBuilder(this);
                return task;
            } else {
                // The subclass needs a public no-argument constructor; if newInstance fails, the
                // trace is printed, newTaskInstance returns null and build throws
                // InstantiationError.
                throw new InstantiationError("can not create new instance.");
            }
        }

        public ImageLoadTask newTaskInstance(Class<? extends ImageLoadTask> type) {
            ImageLoadTask task = null;
            try {
                task = type.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return task;
        }

    }

    public abstract Object getResource();

    public abstract void onBitmapLoaded(String url, Bitmap bitmap);

    public void applyBuilder(Builder builder) {
        // Rejects a null builder, a null or empty url, or a negative width or height with
        // IllegalArgumentException, before any field is changed.
        if (builder == null || TextUtils.isEmpty(builder.url)
                || builder.width < 0 || builder.height < 0) {
            throw new IllegalArgumentException("Illegal Arguments.");
        }
        this.url = builder.url.trim();
        this.width = builder.width;
        this.height = builder.height;
        this.placeholder = builder.placeholder;
        this.priority = builder.priority;
        this.cacheable = builder.cacheable;
        this.sequenceNo = idGenerator.incrementAndGet();
    }

    public String getKey() {
        // Url a.png with width 100 and height 50 gives a.png:100x50, so the same url at two sizes
        // yields two keys.
        return String.format(Locale.getDefault(), "%s:%dx%d", url, width, height);
    }
}
