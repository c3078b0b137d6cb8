// Stand-in for the resource player of the SharpP animation library used by the uilib image view
// (no registry serves the library; the tree names this class DataBindable): plays data read from a
// raw resource (4101 message: arg2 = resource id, obj = the Resources) or from a Uri (obj).
package com.tencent.sharpP;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.Message;

public class DataBindable extends CornerAdView {

    public DataBindable(Context context, HandlerThread worker, Callback callback) {
        super(context, worker, callback, SourceType.RES);
    }

    @Override
    protected byte[] load(Message msg) {
        if (msg.obj instanceof Resources) {
            return SharpPDataLoader.loadFromResource((Resources) msg.obj, msg.arg2);
        }
        if (msg.obj instanceof Uri) {
            return SharpPDataLoader.loadFromUri(context, (Uri) msg.obj);
        }
        return null;
    }
}
