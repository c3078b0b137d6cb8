package vip;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import app.banner.BannerModel;

/**
 * Loads the picture of one banner item into its page: a BannerModel shows its image address,
 * anything else is taken as the address (or resource) itself.
 */
public class BannerImageLoader {

    public void displayImage(Context context, Object item, ImageView imageView) {
        Object source = item instanceof BannerModel ? ((BannerModel) item).image : item;
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(context).load(source).into(imageView);
    }
}
