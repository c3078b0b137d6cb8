package com.tencent.belnonor.sdk.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import bj.m_2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;

import java.io.File;

/**
 * The overrides of RequestBuilder only narrow the return type, so chained calls keep
 * GlideRequest<TranscodeType>. Each cast relies on the superclass returning this type, and fails
 * with ClassCastException otherwise.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * The constructor is package-private, so instances can be created only from inside this
     * package.
     */
    GlideRequest(@NonNull Glide glide,
                 @NonNull RequestManager requestManager,
                 @NonNull Class<TranscodeType> transcodeClass,
                 @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @CheckResult
    @Override
    public GlideRequest<TranscodeType> a() {
        // This cast is unchecked. TranscodeType is erased at runtime, so only the raw GlideRequest
        // type is checked.
        return (GlideRequest<TranscodeType>) super.a();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> a(@FloatRange(from = 0.0, to = 1.0) float multiplier) {
        // multiplier must lie between 0.0 and 1.0 inclusive.
        return (GlideRequest<TranscodeType>) super.a(multiplier);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> a(@DrawableRes int resourceId) {
        return (GlideRequest<TranscodeType>) super.a(resourceId);
    }

    @CheckResult
    @Override
    public GlideRequest<TranscodeType> c() {
        // c() is routed through this class's a(), so it gets the same cast as a().
        return a();
    }

    @Override
    @CheckResult
    public Object clone() throws CloneNotSupportedException {
        // clone also goes through a(), so clone, c() and a() all return what a() returns.
        return a();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> a(@NonNull m_2 strategy) {
        return (GlideRequest<TranscodeType>) super.a(strategy);
    }

    @CheckResult
    @NonNull
    @Override
    public <Y> GlideRequest<TranscodeType> a(@NonNull Option<Y> option, @NonNull Y value) {
        return (GlideRequest<TranscodeType>) super.a(option, value);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> a(@NonNull bc.j_2 strategy) {
        return (GlideRequest<TranscodeType>) super.a(strategy);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> a(@NonNull Priority priority) {
        return (GlideRequest<TranscodeType>) super.a(priority);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> a(boolean flag) {
        return (GlideRequest<TranscodeType>) super.a(flag);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> a(@NonNull com.bumptech.glide.load.g_2 key) {
        return (GlideRequest<TranscodeType>) super.a(key);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> b(int width, int height) {
        return (GlideRequest<TranscodeType>) super.b(width, height);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> b(boolean flag) {
        return (GlideRequest<TranscodeType>) super.b(flag);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> b(@NonNull br.a_2<?> options) {
        // This calls this class's a(options) rather than super.b, so a subclass that overrides
        // a(options) also changes b(options).
        return a(options);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> f() {
        return (GlideRequest<TranscodeType>) super.f();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> g() {
        return (GlideRequest<TranscodeType>) super.g();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> h() {
        return (GlideRequest<TranscodeType>) super.h();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> i() {
        return (GlideRequest<TranscodeType>) super.i();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> j() {
        return (GlideRequest<TranscodeType>) super.j();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> k() {
        return (GlideRequest<TranscodeType>) super.k();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> a(@NonNull Class<?> resourceClass) {
        return (GlideRequest<TranscodeType>) super.a(resourceClass);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> a(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequest<TranscodeType>) super.a(transformation);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> a(@NonNull br.a_2<?> options) {
        return (GlideRequest<TranscodeType>) super.a(options);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> a(@Nullable br.g_2<TranscodeType> listener) {
        // listener may be null and is passed on to the superclass as it is.
        return (GlideRequest<TranscodeType>) super.a(listener);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> b(@Nullable br.g_2<TranscodeType> listener) {
        return (GlideRequest<TranscodeType>) super.b(listener);
    }

    /**
     * model may be null and is passed on to the superclass as it is.
     */
    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> a(@Nullable Object model) {
        return (GlideRequest<TranscodeType>) super.a(model);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> a(@Nullable String model) {
        return (GlideRequest<TranscodeType>) super.a(model);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> a(@Nullable Uri uri) {
        return (GlideRequest<TranscodeType>) super.a(uri);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> a(@Nullable File file) {
        return (GlideRequest<TranscodeType>) super.a(file);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> a(@DrawableRes @Nullable @RawRes Integer resourceId) {
        // Accepts a drawable or a raw resource id, or null.
        return (GlideRequest<TranscodeType>) super.a(resourceId);
    }
}
