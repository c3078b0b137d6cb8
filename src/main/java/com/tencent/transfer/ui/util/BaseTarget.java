/*
 * Describes one image load request and creates its concrete subclass by reflection. A caller fills
 * a Builder with the URL, size, rotation, priority, cache flag and target view. Builder.build then
 * instantiates the class passed to the Builder constructor and calls build(Builder) on it, which
 * validates and copies the values and stamps a sequence number. getKey combines URL and size into
 * the identity string that subclasses use to match results, and subclasses supply setBitmap and
 * getTarget.
 */
package com.tencent.transfer.ui.util;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 创建BaseTarget的基类
 */
public abstract class BaseTarget {

    /**
     * Shared across all subclasses and threads; each successful build takes the next value, and
     * the first build gets 1.
     */
    private static final AtomicInteger SEQUENCE_GENERATOR = new AtomicInteger();

    /**
     * 加载的图片链接
     */
    public String mUrl;

    /**
     * 图片宽度
     */
    public int mWidth;

    /**
     * 图片高度
     */
    public int mHeight;

    /**
     * 图片旋转角度
     */
    public int mRotation = 0;

    /**
     * 图片加载的优先级
     */
    public Priority mPriority = Priority.LOW;

    /**
     * 是否需要缓存
     */
    public boolean mCached = true;

    /**
     * TaskIndex
     */
    public int mSequence = -1;

    /**
     * Copies the builder's values into this target. Subclasses that override it must call super
     * first so that validation and sequence numbering happen. A null builder, a null or empty URL,
     * or a negative width or height throws IllegalArgumentException before any field changes; zero
     * sizes are accepted.
     */
    public void build(Builder builder) {
        if (builder == null || TextUtils.isEmpty(builder.mUrl) || builder.mWidth < 0
                || builder.mHeight < 0)
            throw new IllegalArgumentException("Illegal Arguments.");
        // Surrounding whitespace is dropped, so " a.png " and "a.png" produce the same key.
        mUrl = builder.mUrl.trim();
        mWidth = builder.mWidth;
        mHeight = builder.mHeight;
        mRotation = builder.mRotation;
        mPriority = builder.mPriority;

        mCached = builder.mCached;

        // Assigned last, so a target that fails validation consumes no sequence number.
        mSequence = SEQUENCE_GENERATOR.incrementAndGet();
    }

    /**
     * Builds the identity string as url:widthxheight; for example, URL a.png at 200 by 100 gives
     * "a.png:200x100". Rotation, priority and the cache flag are not part of it.
     */
    public String getKey() {
        return String.format(Locale.getDefault(), "%s:%dx%d", mUrl, mWidth, mHeight);
    }

    /**
     * 设置图片
     */
    public abstract void setBitmap(String url, Bitmap bitmap);

    /**
     * 通过该方法获得加载图片的View
     */
    public abstract Object getTarget();

    /**
     * 创建宿主　{@link BaseTarget}　类
     */
    public static class Builder {
        /**
         * 加载的图片链接
         */
        public String mUrl;

        /**
         * ImageView控件
         */
        public ImageView mTarget;
        /**
         * 图片宽度
         */
        public int mWidth;
        /**
         * 图片高度
         */
        public int mHeight;

        public int mRotation = 0;

        public Priority mPriority = Priority.LOW;

        public boolean mCached = true;

        /**
         * 创建对象的字节码
         */
        public Class mClazz;

        /**
         * The class is instantiated with Class.newInstance, so it must be a concrete BaseTarget
         * subclass with an accessible no-argument constructor.
         */
        public Builder(Class clazz) {
            mClazz = clazz;
        }

        public Builder setTarget(ImageView target) {
            mTarget = target;
            return this;
        }

        public Builder setUrl(String url) {
            mUrl = url;
            return this;
        }

        public Builder setUrl(Uri url) {
            mUrl = url.toString();
            return this;
        }

        public Builder setWidth(int width) {
            mWidth = width;
            return this;
        }

        public Builder setHeight(int height) {
            mHeight = height;
            return this;
        }

        public Builder setSize(Point size) {
            mWidth = size.x;
            mHeight = size.y;
            return this;
        }

        public Builder setRotation(int rotation) {
            mRotation = rotation;
            return this;
        }

        public Builder setPriority(Priority priority) {
            mPriority = priority;
            return this;
        }

        public Builder setCached(boolean cached) {
            mCached = cached;
            return this;
        }

        /**
         * 创建　{@link BaseTarget}　对象
         */
        public BaseTarget build() {
            // newInstance returns null instead of throwing when reflection fails, so a null here
            // becomes InstantiationError. target.build(this) can still throw
            // IllegalArgumentException afterwards.
            BaseTarget target = newInstance(mClazz);
            if (target == null) {
                throw new InstantiationError("can not create new instance.");
            }
            target.build(this);
            return target;
        }

        public BaseTarget newInstance(Class clz) {
            BaseTarget target = null;
            try {
                // Any exception here is printed and swallowed, leaving null. That includes a
                // ClassCastException for a class that is not a BaseTarget and a
                // NullPointerException for a null class.
                target = (BaseTarget) clz.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return target;
        }
    }

    /**
     * 加载图片优先级
     */
    public enum Priority
    {
        /**
         * 低
         */
        LOW,
        /**
         * 一般
         */
        NORMAL,

        /**
         * 高
         */
        HIGH
    }

}
