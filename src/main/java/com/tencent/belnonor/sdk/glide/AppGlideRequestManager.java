/*
 * Extends Glide's RequestManager so that the request builders it returns are the project's
 * GlideRequest type, and so that stored default options are GlideRequestOptions. The public load
 * overloads forward to loadFromFile, loadFromResId, loadFromString and loadFromUri, which call the
 * superclass load and narrow the result. as(Class) forwards to asType, which constructs a
 * GlideRequest itself; this override is what lets the superclass return GlideRequest objects for
 * those narrowing casts. setRequestOptions converts plain options before storing them.
 */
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

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.io.File;

public class AppGlideRequestManager extends RequestManager {
    @Override
    @CheckResult
    @NonNull
    public RequestBuilder<Drawable> load(@Nullable File file) {
        // Overriding each load overload keeps callers that hold only a plain RequestManager
        // reference on the GlideRequest path as well.
        return loadFromFile(file);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder<Drawable> load(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return loadFromResId(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder<Drawable> load(@Nullable String path) {
        return loadFromString(path);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder<Drawable> load(@Nullable Uri uri) {
        return loadFromUri(uri);
    }

    /**
     * The raw Class and RequestBuilder types match the superclass signature; asType recovers the
     * type argument.
     */
    @Override
    @CheckResult
    @NonNull
    public RequestBuilder as(@NonNull Class cls) {
        return asType(cls);
    }

    public AppGlideRequestManager(
            @NonNull com.bumptech.glide.Glide glide,
            @NonNull Lifecycle lifecycle,
            @NonNull RequestManagerTreeNode requestTracker,
            @NonNull Context context
    ) {
        super(glide, lifecycle, requestTracker, context);
    }

    @NonNull
    @CheckResult
    public <ResourceType> GlideRequest<ResourceType> asType(
            @NonNull Class<ResourceType> resourceClass
    ) {
        // Builds the GlideRequest directly; the as(Class) override routes here.
        return new GlideRequest<>(glide, this, resourceClass, context);
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<Bitmap> asBitmap() {
        // The cast relies on super.asBitmap() returning a GlideRequest; any other request type throws
        // ClassCastException here. The casts below rely on the same thing.
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    @NonNull
    @CheckResult
    public GlideRequest<Drawable> loadFromString(
            @Nullable String string
    ) {
        return (GlideRequest<Drawable>) super.load(string);
    }

    @NonNull
    @CheckResult
    public GlideRequest<Drawable> loadFromUri(
            @Nullable Uri uri
    ) {
        return (GlideRequest<Drawable>) super.load(uri);
    }

    @NonNull
    @CheckResult
    public GlideRequest<Drawable> loadFromFile(
            @Nullable File file
    ) {
        return (GlideRequest<Drawable>) super.load(file);
    }

    @NonNull
    @CheckResult
    public GlideRequest<Drawable> loadFromResId(
            @DrawableRes @Nullable @RawRes Integer resId
    ) {
        return (GlideRequest<Drawable>) super.load(resId);
    }

    /**
     * Options that are already GlideRequestOptions are stored as given. Anything else is copied
     * onto a fresh GlideRequestOptions through apply, so this override only ever stores that
     * subtype.
     */
    @Override
    protected void setRequestOptions(@NonNull com.bumptech.glide.request.RequestOptions imageRequestOptions) {
        if (imageRequestOptions instanceof GlideRequestOptions) {
            super.setRequestOptions(imageRequestOptions);
        } else {
            super.setRequestOptions(new GlideRequestOptions().apply(imageRequestOptions));
        }
    }

}
