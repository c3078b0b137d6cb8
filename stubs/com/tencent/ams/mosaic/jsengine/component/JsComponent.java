// Stand-in for com.tencent.ams.mosaic.jsengine.component.JsComponent of the ads mosaic engine (not
// served by any registry): the base of native components driven from JavaScript. No JavaScript
// runs in the stand-in: its engine calls nothing, and the lifecycle calls never come.
package com.tencent.ams.mosaic.jsengine.component;

import android.view.View;

import com.tencent.ams.hippo.quickjs.android.i_2;
import com.tencent.ams.mosaic.jsengine.JSEngine;

public abstract class JsComponent {

    private static final JSEngine NO_ENGINE = new JSEngine() {
        @Override
        public void callFunction(i_2 function, Object[] args, JSFunctionCallback callback) {
        }
    };

    protected abstract String tag();

    public abstract View getView();

    public JSEngine getJSEngine() {
        return NO_ENGINE;
    }

    protected void onSwitchBackground() {
    }

    protected void onSwitchForeground() {
    }

    protected void onActivityDestroyed() {
    }
}
