/*
 * Describes one image load request: a Builder gathers key, size and options, then build()
 * reflectively creates the chosen ImageTask subclass and copies the validated values into it. Each
 * built task gets a process-wide unique id and a cache key combining source key and size;
 * subclasses supply the target and decide what to do with the loaded bitmap.
 */
package app.ui.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ImageTask {
    
    /**
     * Shared by all tasks so ids stay unique across threads; the first task built gets 1.
     */
    private static final AtomicInteger idCounter = new AtomicInteger();
    
    public enum Priority {
        LOW,
        NORMAL,
        HIGH
    }
    
    public String key;
    public Priority priority = Priority.LOW;
    public boolean memoryCache = true;
    public int width;
    public int height;
    public int scaleType;
    /**
     * Stays -1 until applyBuilder succeeds.
     */
    public int id = -1;
    
    public abstract Object getTarget();
    
    public abstract void onBitmapLoaded(String key, Bitmap bitmap);
    
    public void applyBuilder(Builder builder) {
        // Rejects a null builder, an empty key or a negative size; a zero width or height is
        // allowed.
        if (builder == null
                || TextUtils.isEmpty(builder.key)
                || builder.width < 0
                || builder.height < 0) {
            throw new IllegalArgumentException("Illegal Arguments.");
        }
        // Leading and trailing spaces are trimmed, so " a.png " and "a.png" share one cache key.
        this.key = builder.key.trim();
        this.width = builder.width;
        this.height = builder.height;
        this.scaleType = builder.scaleType;
        this.priority = builder.priority;
        this.memoryCache = builder.memoryCache;
        id = idCounter.incrementAndGet();
    }
    
    /**
     * Combines key and size, e.g. key a.png at 100 by 50 gives "a.png:100x50".
     */
    public String buildKey() {
        return String.format(Locale.getDefault(),
                "%s:%dx%d",
                key,
                this.width,
                this.height);
    }
    
    public static class Builder {

        public View view;
        public String key;
        public int width;
        public int height;
        public int scaleType;
        public Priority priority = Priority.LOW;
        public boolean memoryCache = true;
        public Class<? extends ImageTask> taskClass;

        public Builder(Class<? extends ImageTask> taskClass) {
            this.taskClass = taskClass;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public ImageTask build() {
            ImageTask t = createTask(taskClass);
            if (t == null) {
                throw new InstantiationError("can not create new instance.");
            }
            t.applyBuilder(this);
            return t;
        }

        /**
         * Needs a public no-argument constructor; any reflection failure is printed and returns
         * null, which build() turns into an InstantiationError.
         */
        public ImageTask createTask(Class<? extends ImageTask> clazz) {
            try {
                return clazz.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
