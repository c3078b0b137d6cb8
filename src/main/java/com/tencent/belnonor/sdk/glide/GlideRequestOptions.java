package com.tencent.belnonor.sdk.glide;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import bc.j_2;

import bj.m_2;

import br.h_2;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.g_2;

/**
 * Each override repeats the superclass call and casts the result, so chained calls keep the
 * GlideRequestOptions type. If the superclass returns an object of another type, the cast throws
 * ClassCastException.
 */
public final class GlideRequestOptions extends h_2 implements Cloneable {
    /**
     * multiplier must lie between 0.0 and 1.0 inclusive, as the annotation declares.
     */
    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions a(@FloatRange(from = 0.0, to = 1.0) float multiplier) {
        return (GlideRequestOptions) super.a(multiplier);
    }

    /**
     * resourceId must be a drawable resource id.
     */
    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions a(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.a(resourceId);
    }

    @CheckResult
    @Override
    public GlideRequestOptions c() {
        return (GlideRequestOptions) super.c();
    }

    @Override
    @CheckResult
    public Object clone() throws CloneNotSupportedException {
        // clone and c() both end in super.c(), so they behave alike, except that clone returns
        // Object without the cast.
        return super.c();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions a(@NonNull m_2 strategy) {
        return (GlideRequestOptions) super.a(strategy);
    }

    @CheckResult
    @NonNull
    @Override
    public <Y> GlideRequestOptions a(@NonNull Option<Y> option, @NonNull Y value) {
        return (GlideRequestOptions) super.a(option, value);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions a(@NonNull j_2 strategy) {
        return (GlideRequestOptions) super.a(strategy);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions a(@NonNull Priority priority) {
        return (GlideRequestOptions) super.a(priority);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions a(boolean flag) {
        return (GlideRequestOptions) super.a(flag);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions a(@NonNull g_2 key) {
        return (GlideRequestOptions) super.a(key);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions a(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.a(transformation);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions b(int width, int height) {
        return (GlideRequestOptions) super.b(width, height);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions b(boolean flag) {
        return (GlideRequestOptions) super.b(flag);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions b(@NonNull br.a_2<?> options) {
        return (GlideRequestOptions) super.b(options);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions f() {
        return (GlideRequestOptions) super.f();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions g() {
        return (GlideRequestOptions) super.g();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions h() {
        return (GlideRequestOptions) super.h();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions i() {
        return (GlideRequestOptions) super.i();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions j() {
        return (GlideRequestOptions) super.j();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions k() {
        return (GlideRequestOptions) super.k();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions a(@NonNull Class<?> resourceClass) {
        return (GlideRequestOptions) super.a(resourceClass);
    }

    @NonNull
    @Override
    public GlideRequestOptions l() {
        return (GlideRequestOptions) super.l();
    }

    @NonNull
    @Override
    public GlideRequestOptions m() {
        return (GlideRequestOptions) super.m();
    }

}
