// Stand-in for com.tencent.ams.hippo.quickjs.android.i_2 of the ads QuickJS binding (not served by
// any registry; name as the app uses it): a handle to a JavaScript function.
package com.tencent.ams.hippo.quickjs.android;

public class i_2 {
}
