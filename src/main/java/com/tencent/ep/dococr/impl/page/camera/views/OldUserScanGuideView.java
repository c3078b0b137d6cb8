/*
 * Shows a text message that stays fully opaque for 3 seconds, fades out over 300 ms and is then
 * hidden. Each showMessage restarts that timing with the new text. hideMessage stops any fade and
 * hides the text at once.
 */
package com.tencent.ep.dococr.impl.page.camera.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import appcontext.AppContextHolder;
import com.tencent.belnonor.R;

public class OldUserScanGuideView extends FrameLayout {

    private TextView messageText;
    private ObjectAnimator fadeAnimator;

    public OldUserScanGuideView(Context context) {
        this(context, null);
    }

    public OldUserScanGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OldUserScanGuideView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    public void showMessage(String message) {
        this.messageText.setText(message);
        startFadeAnimation();
    }

    public void hideMessage() {
        // Cancelling also fires the end callback, which hides the text as well.
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }

        messageText.setVisibility(View.GONE);
    }

    private void initView() {
        final View view =
                AppContextHolder.getInstance()
                        .getLayoutInflater()
                        .inflate(R.layout.old_user_scan_guide, this, true);

        messageText = view.findViewById(R.id.message_text);
    }

    private void startFadeAnimation() {
        // A cancelled earlier fade still runs its end callback and sets GONE. That is why
        // visibility and alpha are restored after the cancel, not before it.
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }

        messageText.setVisibility(View.VISIBLE);
        messageText.setAlpha(1f);

        fadeAnimator = ObjectAnimator.ofFloat(messageText, "alpha", 1f, 0f);
        // Example: a message shown at t=0 stays fully opaque until 3000 ms and is gone at 3300 ms.
        fadeAnimator.setStartDelay(3000);
        fadeAnimator.setDuration(300);
        fadeAnimator.start();
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                messageText.setVisibility(View.GONE);
            }
        });
    }
}
