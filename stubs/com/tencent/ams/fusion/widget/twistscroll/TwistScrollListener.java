// Stand-in for com.tencent.ams.fusion.widget.twistscroll.TwistScrollListener of the ads fusion
// widgets (not served by any registry).
package com.tencent.ams.fusion.widget.twistscroll;

public interface TwistScrollListener {

    void onInteractProgress(float progress, int iconType);

    void onInteractStart();

    void onBackInteractProgress(float progress, int iconType);

    void onInteractSuccessAnimationStart();

    void onInteractSuccessAnimationEnd();

    void onInteractResult(boolean succeed);

    void onSensorError();
}
