/*
 * Wraps a TwistScrollView as a JS component, listening to its interaction callbacks and forwarding
 * start and result events to JS functions through the component's JS engine. A failure is reported
 * at once in onInteractResult. A success is only recorded in interactSucceeded and reported when
 * the success animation ends, so JS receives true after that animation. Progress, sensor-error and
 * animation-start callbacks do nothing. Lifecycle hooks pause, resume and stop the view as the
 * host moves to background, to foreground, or is destroyed.
 */
package com.tencent.ams.mosaic.jsengine.component.twistscroll;

import android.content.Context;
import android.view.View;

import com.tencent.ams.fusion.widget.twistscroll.TwistScrollListener;
import com.tencent.ams.fusion.widget.twistscroll.TwistScrollView;
import com.tencent.ams.hippo.quickjs.android.i_2;
import com.tencent.ams.mosaic.jsengine.component.JsComponent;

import com.tencent.wscl.wslib.platform.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class TwistScrollComponentImpl extends JsComponent implements TwistScrollListener {

    /**
     * Source-retention annotation: it marks iconType ints as one of these three values and leaves
     * nothing at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface IconType {
        int ICON_SCROLL = 0;
        int ICON_LEFT = 1;
        int ICON_RIGHT = 2;
    }

    /**
     * Volatile so a write in onInteractResult is visible to the read in
     * onInteractSuccessAnimationEnd, whatever thread each runs on.
     */
    private volatile boolean interactSucceeded;
    private i_2 interactStartListener;
    private i_2 interactResultListener;

    private TwistScrollView scrollView;

    public TwistScrollComponentImpl(Context context) {
        scrollView = new TwistScrollView(context);
    }

    @Override
    protected String tag() {
        return "TwistScrollComponentImpl";
    }

    @Override
    public View getView() {
        return scrollView;
    }

    @Override
    public void onInteractProgress(float p, @IconType int iconType) {

    }

    @Override
    public void onInteractStart() {
        Logger.i("TwistScrollComponentImpl", "onInteractStart");
        // The field is read once into a local, so the null check and the call use the same value
        // even if the field changes between them.
        i_2 listener = interactStartListener;
        if (listener == null) {
            Logger.w("TwistScrollComponentImpl", "TwistScrollListener onInteractStart failed for null listener");
            return;
        }
        // The start function is called with no arguments.
        getJSEngine().callFunction(listener, (Object[]) null, null);
    }

    @Override
    public void onBackInteractProgress(float p, @IconType int iconType) {

    }

    @Override
    public void onInteractSuccessAnimationStart() {

    }

    @Override
    public void onInteractSuccessAnimationEnd() {
        Logger.i("TwistScrollComponentImpl", "onInteractSuccessAnimationEnd");
        // Success is reported only here, and only if the last onInteractResult was true. A failure
        // was already reported, so it is not sent twice.
        if (this.interactSucceeded) {
            notifyInteractResult(true);
        }
    }

    @Override
    public void onInteractResult(boolean succeed) {
        Logger.i("TwistScrollComponentImpl", "onInteractResult");
        // The outcome is stored before branching so the later animation-end callback knows whether
        // to notify success.
        this.interactSucceeded = succeed;
        if (!succeed) {
            notifyInteractResult(false);
        }
    }

    private void notifyInteractResult(boolean success) {
        i_2 listener = interactResultListener;
        if (listener == null) {
            Logger.w("TwistScrollComponentImpl", "TwistScrollListener onInteractResult failed for null listener");
            return;
        }
        // The boolean outcome is passed as the single argument to the JS result function.
        getJSEngine().callFunction(listener, new Object[]{success}, null);
    }

    @Override
    public void onSensorError() {

    }

    @Override
    protected void onSwitchBackground() {
        super.onSwitchBackground();
        Logger.i("TwistScrollComponentImpl", "onSwitchBackground");
        scrollView.pause();
    }

    @Override
    protected void onSwitchForeground() {
        super.onSwitchForeground();
        Logger.i("TwistScrollComponentImpl", "onSwitchForeground");
        scrollView.resume();
    }

    @Override
    protected void onActivityDestroyed() {
        // The view is stopped before the superclass handles destruction.
        scrollView.stop();
        super.onActivityDestroyed();
        Logger.i("TwistScrollComponentImpl", "onActivityDestroyed");
    }
}
