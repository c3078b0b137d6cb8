package com.tencent.gallerymanager.gtssdk.internal.ui.glide;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import imageloader.BuilderOptions;
import imageloader.Glide;
import imageloader.LoaderRegistry;
import imagemodel.CloudUrl;
import imagemodule.ModuleConfig;

import java.io.InputStream;

public class GlideConfiguration implements ModuleConfig {
	
	/**
	 * No builder options are changed, so the loader's defaults apply.
	 */
	@Override
	public void applyOptions(Context context, BuilderOptions builder) {

	}
	
	/**
	 * Each cloud model type gets both a stream and a file-descriptor factory, so either data type
	 * can be requested for it. CloudUrl is given only a stream loader.
	 */
	@Override
	public void registerComponents(Context context, Glide glide, LoaderRegistry registry) {
		// loader for cloud image
		registry.register(CloudImage.class, InputStream.class, new CloudImageLoader.StreamFactory());
		registry.register(CloudImage.class, ParcelFileDescriptor.class, new CloudImageLoader.DescriptorFactory());
		
		// loader for cloud thumbnail
		registry.register(CloudThumbnail.class, InputStream.class, new CloudThumbnailLoader.StreamFactory());
		registry.register(CloudThumbnail.class, ParcelFileDescriptor.class, new CloudThumbnailLoader.DescriptorFactory());
		registry.append(CloudUrl.class, InputStream.class,new CloudUrlLoader.Factory());
	}
	
}
