// Stand-in for the JavaScript engine of the ads mosaic engine (com.tencent.ams.mosaic.jsengine; not
// served by any registry), as JsComponent.getJSEngine() gives it.
package com.tencent.ams.mosaic.jsengine;

import com.tencent.ams.hippo.quickjs.android.i_2;

public interface JSEngine {

    /** Calls the JavaScript function with the arguments; callback (may be null) gets the result. */
    void callFunction(i_2 function, Object[] args, JSFunctionCallback callback);

    interface JSFunctionCallback {
        void onResult(Object result);
    }
}
