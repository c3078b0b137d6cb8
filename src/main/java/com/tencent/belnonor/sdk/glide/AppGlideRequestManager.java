package com.tencent.belnonor.sdk.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.j_2;
import com.bumptech.glide.k_2;
import com.bumptech.glide.manager.h_2;
import com.bumptech.glide.manager.m_2;

import java.io.File;

/**
 * Request manager whose load and as methods return GlideRequest, so callers get the typed request
 * without casting.
 */
public class AppGlideRequestManager extends k_2 {
    /**
     * Each override of an inherited entry point forwards to the typed method below, so calls made
     * through the base type also get a GlideRequest.
     */
    @Override
    @CheckResult
    @NonNull
    public j_2 a(@Nullable File file) {
        return loadFromFile(file);
    }

    @Override
    @CheckResult
    @NonNull
    public j_2 a(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return loadFromResId(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public j_2 a(@Nullable String path) {
        return loadFromString(path);
    }

    @Override
    @CheckResult
    @NonNull
    public j_2 a(@Nullable Uri uri) {
        return loadFromUri(uri);
    }

    @Override
    @CheckResult
    @NonNull
    public j_2 a(@NonNull Class cls) {
        return asType(cls);
    }

    @Override
    @CheckResult
    @NonNull
    public j_2 h() {
        return asBitmap();
    }

    @Override
    @CheckResult
    @NonNull
    public j_2 i() {
        return asDrawable();
    }

    public AppGlideRequestManager(
            @NonNull com.bumptech.glide.c_2 glide,
            @NonNull h_2 lifecycle,
            @NonNull m_2 requestTracker,
            @NonNull Context context
    ) {
        super(glide, lifecycle, requestTracker, context);
    }

    @NonNull
    @CheckResult
    public <ResourceType> GlideRequest<ResourceType> asType(
            @NonNull Class<ResourceType> resourceClass
    ) {
        // Builds the GlideRequest directly; the a(Class) override routes here.
        return new GlideRequest<>(a, this, resourceClass, b);
    }

    @NonNull
    @CheckResult
    public GlideRequest<Bitmap> asBitmap() {
        // The cast relies on super.h() returning a GlideRequest; any other request type throws
        // ClassCastException here. The casts below rely on the same thing.
        return (GlideRequest<Bitmap>) super.h();
    }

    @NonNull
    @CheckResult
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.i();
    }

    @NonNull
    @CheckResult
    public GlideRequest<Drawable> loadFromString(
            @Nullable String string
    ) {
        return (GlideRequest<Drawable>) super.a(string);
    }

    @NonNull
    @CheckResult
    public GlideRequest<Drawable> loadFromUri(
            @Nullable Uri uri
    ) {
        return (GlideRequest<Drawable>) super.a(uri);
    }

    @NonNull
    @CheckResult
    public GlideRequest<Drawable> loadFromFile(
            @Nullable File file
    ) {
        return (GlideRequest<Drawable>) super.a(file);
    }

    @NonNull
    @CheckResult
    public GlideRequest<Drawable> loadFromResId(
            @DrawableRes @Nullable @RawRes Integer resId
    ) {
        return (GlideRequest<Drawable>) super.a(resId);
    }

    /**
     * Options that are not already GlideRequestOptions are first applied onto a new
     * GlideRequestOptions, so super only receives that type from this method.
     */
    @Override
    protected void a(@NonNull br.h_2 imageRequestOptions) {
        if (imageRequestOptions instanceof GlideRequestOptions) {
            super.a(imageRequestOptions);
        } else {
            super.a(new GlideRequestOptions().apply(imageRequestOptions));
        }
    }

}
