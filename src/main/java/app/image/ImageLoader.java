package app.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * loadBitmap returns a Bitmap directly, while showImage targets the given view.
 */
public interface ImageLoader {
	public Bitmap loadBitmap(String url, int width, int height);
	
	public void showImage(String url, ImageView imageView);
}
