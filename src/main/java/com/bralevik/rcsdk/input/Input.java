/*
 * Bundles the input monitors for one video view. The constructor keeps the renderer and creates
 * touch, key, clipboard and menu monitors; only the touch monitor is given the view, and it
 * registers itself as the view's touch listener. free() clears that listener, so touches stop
 * being forwarded.
 */
package com.bralevik.rcsdk.input;

import org.webrtc.SurfaceViewRenderer;

public class Input {
    public static final String EventName = "input";
    private static final String TAG = "Input";
    private SurfaceViewRenderer mSurfaceViewRenderer;
    private TouchEventMonitor mTouchEventMonitor;
    private KeyEventMonitor mKeyEventMonitor;
    private ClipboardEventMonitor mClipboardEventMonitor;
    private MenuEventMonitor mMenuEventMonitor;

    public SurfaceViewRenderer getSurfaceViewRenderer() {
        return mSurfaceViewRenderer;
    }

    public Input(SurfaceViewRenderer view) {
        this.mSurfaceViewRenderer = view;
        mTouchEventMonitor = new TouchEventMonitor(view);
        mKeyEventMonitor = new KeyEventMonitor();
        mClipboardEventMonitor = new ClipboardEventMonitor();
        mMenuEventMonitor = new MenuEventMonitor();
    }

    public void free() {
        mSurfaceViewRenderer.setOnTouchListener(null);
    }
}
