// Stand-in for com.tencent.ams.fusion.widget.twistscroll.TwistScrollView of the ads fusion widgets
// (not served by any registry): the "twist or scroll" interaction view of an ad; the stand-in
// shows no ad, so it has no sensor or animation to pause, resume or stop.
package com.tencent.ams.fusion.widget.twistscroll;

import android.content.Context;
import android.widget.FrameLayout;

public class TwistScrollView extends FrameLayout {

    public TwistScrollView(Context context) {
        super(context);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void stop() {
    }
}
