// Stand-in for com.tencent.tmf.push.api.IOpenUrlForPush of the TMF push SDK (not served by any
// registry): the app's way of opening a url from a notification.
package com.tencent.tmf.push.api;

import android.content.Context;
import android.content.Intent;

public interface IOpenUrlForPush {

    Intent getIntent2OpenUrl(Context context, String url);
}
