// Stand-in for the file player of the SharpP animation library used by the uilib image view (no
// registry serves the library; the tree names this class AutoDetectViewModel): plays data read
// from a file (4101 message: obj = the file path).
package com.tencent.sharpP;

import android.content.Context;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;

public class AutoDetectViewModel extends CornerAdView {

    public AutoDetectViewModel(Context context, HandlerThread worker, Callback callback) {
        super(context, worker, callback, SourceType.FILE);
    }

    @Override
    protected byte[] load(Message msg) {
        if (!(msg.obj instanceof String) || TextUtils.isEmpty((String) msg.obj)) {
            return null;
        }
        File file = new File((String) msg.obj);
        if (!file.isFile()) {
            return null;
        }
        return SharpPDataLoader.loadFromUri(context, Uri.fromFile(file));
    }
}
