package image;

import android.content.Context;
import android.net.Uri;

/**
 * The image loading engine behind app.bridge.ImageLoaderImpl, built with its Builder; each
 * request(uri) starts one request (AuthInfo2). The loading itself is Glide's.
 */
public class AuthInfo {

    private final Context context;

    private AuthInfo(Context context) {
        this.context = context;
    }

    /**
     * A new request for the image at uri.
     */
    public AuthInfo2 request(Uri uri) {
        return new AuthInfo2(context, uri);
    }

    public static class Builder {

        private final Context context;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public AuthInfo build() {
            return new AuthInfo(context);
        }
    }
}
