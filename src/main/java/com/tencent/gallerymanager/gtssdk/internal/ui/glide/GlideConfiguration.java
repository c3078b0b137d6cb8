/*
 * Registers Glide model loaders so that CloudImage and CloudThumbnail models can be decoded from
 * either an InputStream or a ParcelFileDescriptor, and CloudUrl models from an InputStream;
 * applyOptions keeps Glide's default builder settings.
 */
package com.tencent.gallerymanager.gtssdk.internal.ui.glide;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import imagemodel.CloudUrl;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

public class GlideConfiguration implements GlideModule {
	
	@Override
	public void applyOptions(Context context, GlideBuilder builder) {

	}
	
	@Override
	public void registerComponents(Context context, Glide glide, Registry registry) {
		// loader for cloud image
		registry.append(CloudImage.class, InputStream.class, new CloudImageLoader.StreamFactory());
		registry.append(CloudImage.class, ParcelFileDescriptor.class, new CloudImageLoader.DescriptorFactory());
		
		// loader for cloud thumbnail
		registry.append(CloudThumbnail.class, InputStream.class, new CloudThumbnailLoader.StreamFactory());
		registry.append(CloudThumbnail.class, ParcelFileDescriptor.class, new CloudThumbnailLoader.DescriptorFactory());
		// CloudUrl gets only a stream loader; append places each loader after any already
		// registered for the same model and data types.
		registry.append(CloudUrl.class, InputStream.class,new CloudUrlLoader.Factory());
	}
	
}
