/*
 * Builds the first-run welcome screen: two agreement links, a checkbox the user must tick, a start
 * button, and an alliance entry that is made visible once PelneVioUtil reports offline support.
 * After the first layout pass gives the views their screen positions, startIntroAnimation begins a
 * repeating loop. The sync button nudges and spins while the icons shift left, then
 * toggleBackgroundSlide swaps the two backgrounds, and AnimationHandler message 1 brings the icons
 * back, pulses the visible background, sweeps the light and pops three stars before
 * startIntroAnimation runs again. The isLeftActive flag, flipped in toggleBackgroundSlide, chooses
 * which background and sync button each round drives, and the x positions read on the first round
 * fix the slide distances. The handler also carries the alliance retry polling, and onDestroyView
 * clears its queue so neither loop keeps running after the view is gone.
 */
package com.tencent.belnonor.ui.firstguid;

import app.ui.util.MiuiJumpUtil;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.pelneVio.PelneVioMainActivity;
import com.tencent.belnonor.common.webview.BelnoNorWebViewActivity;
import com.tencent.belnonor.ui.base.activity.PimBaseFragmentActivity;
import com.tencent.wscl.wslib.platform.FileLog;

import app.report2.SoftUseUploadController;

import java.lang.ref.WeakReference;

import app.pelnevio.PelneVioUtil;

import prefs.SharedPrefsSettings;

/**
 * NewApi lint warnings are silenced for the whole class. At runtime, the animator chain is only
 * entered through the SDK check in the layout listener, which starts the loop on API 11 and above.
 */
@SuppressLint("NewApi")
public class NewUserFragment extends Fragment {
    /**
     * Tag passed to FileLog for every log line written here.
     */
    public static final String LOG_TAG = "NewUserFragment";
    /**
     * Views with a 1 suffix move together with bg2, and the other syncBtn views move with bg1. The
     * icons, stars and light are never slid with either background.
     */
    private ImageView icon1, icon2, icon3, icon4,
            syncBtn, syncBtnBgAbove, syncBtnBgBelow,
            syncBtn1, syncBtnBgAbove1, syncBtnBgBelow1,
            star1, star2, star3,
            light, bg1, bg2;
    /**
     * Screen x positions are read once from getLocationOnScreen; leftsRead records that they
     * have been read.
     */
    private int bg1Left, bg2Left, syncBtnLeft, syncBtnBgAboveLeft;
    private boolean leftsRead;
    /**
     * True while bg1 is the background on screen. toggleBackgroundSlide flips it as soon as a swap
     * starts, so the later steps of a round (the button press and the next startIntroAnimation)
     * already act on the background that is sliding in.
     */
    private boolean isLeftActive;
    /**
     * Created in onCreateView on the main thread, so it runs on that thread's looper. It carries
     * both the alliance retry runnables and the what == 1 message that continues the animation
     * loop.
     */
    private AnimationHandler handler;
    private LinearLayout allianceBlock;
    private CheckBox agreementCheckBox;
    /**
     * Never reset. If the same fragment instance creates its view again after the counter has run
     * down, only the immediate check runs.
     */
    private int allianceRetries = 3;

    /**
     * Inflates the layout, wires the links, the checkbox-gated buttons and the alliance polling,
     * and defers the animation loop until the first layout pass. The host must be a
     * PimBaseFragmentActivity, because the status bar cast sits outside the try. Clicking the
     * start button also needs a FirstGuideActivity host; any other host throws ClassCastException.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        try {
            rootView = inflater.inflate(R.layout.guide_new_user_layout, container, false);

            // Must exist before checkAllianceEntrance below, which posts its retries to it.
            handler = new AnimationHandler(this);

            icon1 = (ImageView) rootView.findViewById(R.id.icon1);
            icon2 = (ImageView) rootView.findViewById(R.id.icon2);
            icon3 = (ImageView) rootView.findViewById(R.id.icon3);
            icon4 = (ImageView) rootView.findViewById(R.id.icon4);

            bg1 = (ImageView) rootView.findViewById(R.id.bg1);
            bg2 = (ImageView) rootView.findViewById(R.id.bg2);
            light = (ImageView) rootView.findViewById(R.id.light);
            star1 = (ImageView) rootView.findViewById(R.id.star1);
            star2 = (ImageView) rootView.findViewById(R.id.star2);
            star3 = (ImageView) rootView.findViewById(R.id.star3);

            syncBtn = (ImageView) rootView.findViewById(R.id.syncbtn);
            syncBtn1 = (ImageView) rootView.findViewById(R.id.syncbtn1);
            syncBtnBgAbove = (ImageView) rootView.findViewById(R.id.syncbtn_bg_above);
            syncBtnBgAbove1 = (ImageView) rootView.findViewById(R.id.syncbtn_bg_above1);
            syncBtnBgBelow = (ImageView) rootView.findViewById(R.id.syncbtn_bg_below);
            syncBtnBgBelow1 = (ImageView) rootView.findViewById(R.id.syncbtn_bg_below1);

            agreementCheckBox = (CheckBox) rootView.findViewById(R.id.agreement_checkbox);

            allianceBlock = (LinearLayout) rootView.findViewById(R.id.block_alliance);
            // Runs the first check right away; when support is not yet reported, it queues delayed
            // re-checks on the handler.
            checkAllianceEntrance();

            TextView agreementText = (TextView) rootView.findViewById(R.id.agreement);
            // Passes the view's current text through Html.fromHtml, so any HTML markup in it is
            // shown as styled text rather than raw tags.
            agreementText.setText(Html.fromHtml(agreementText.getText().toString()));
            // Opens the in-app web view on the user agreement page; the address travels in the url
            // extra.
            agreementText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle extras = new Bundle();
                    extras.putString("url", "https://tool.m.qq.com/j/agreement?id=26");
                    BelnoNorWebViewActivity.jumpToMe(getActivity(), extras);
                }
            });

            TextView privacageAgreementText = (TextView) rootView.findViewById(R.id.privacy_agreement);
            privacageAgreementText.setText(Html.fromHtml(privacageAgreementText.getText().toString()));
            // Same pattern for the privacy policy page.
            privacageAgreementText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle extras = new Bundle();
                    extras.putString("url", "https://privacy.qq.com/document/preview/92ada2f0cfae411cb11945eb5ca49f1f");
                    BelnoNorWebViewActivity.jumpToMe(getActivity(), extras);
                }
            });

            // bg2 starts INVISIBLE rather than GONE, so it is still laid out and
            // getLocationOnScreen in startIntroAnimation can read its real x position.
            bg2.setVisibility(View.INVISIBLE);
            // bg1 is shown first, so the first round spins syncBtn and slides bg1 away.
            isLeftActive = true;

            // Waits for the first layout pass because getWidth is 0 before views are laid out, and
            // the slide distances are built from widths and screen positions.
            icon1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // ObjectAnimator and the translationX and rotation properties need API 11, so
                    // older devices get a static screen.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        startIntroAnimation();
                    }
                    // The listener removes itself after its first call, so the loop is started
                    // once per view; later rounds are restarted by the loop itself. Below API 16
                    // only the older method name exists, hence the two branches.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        icon1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        //noinspection deprecation
                        icon1.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });

            // The alliance entry both leaves the first-run screen and opens the alliance screen on
            // top of home.
            allianceBlock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unticked agreement: only a short toast; nothing is written and no navigation
                    // happens.
                    if (!agreementCheckBox.isChecked()) {
                        Toast.makeText(getActivity().getApplication(), "请同意许可协议", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    FileLog.logInfo(LOG_TAG, "gotoMainUI");
                    // Written before any navigation, so the value is saved even though the host is
                    // finished below.
                    SharedPrefsSettings.getInstance().putInt("SOFT_IS_FIRST_RUN", 2);

                    // Home is started first and the alliance screen second, so the alliance screen
                    // ends up on top with home beneath it. CLEAR_TOP drops any activities above an
                    // existing home instance.
                    Intent startMainUI = new Intent(getActivity(), MiuiJumpUtil.getHomeActivityClass());
                    startMainUI.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(startMainUI);

                    // Usage count reported under a fixed id for this entry; the start button
                    // reports under a different id.
                    SoftUseUploadController.reportCount(33294, false);

                    Intent allianceEntrance = new Intent(getActivity(), PelneVioMainActivity.class);
                    allianceEntrance.putExtra("FROM_FIRST_RUN_ACTIVITY", true);
                    startActivity(allianceEntrance);

                    // Finishing the host takes the guide out of the back stack, so going back from
                    // the new screens does not return here.
                    getActivity().finish();
                }
            });

            // Unlike the alliance entry, this path does not write SOFT_IS_FIRST_RUN itself; it
            // leaves navigation to the host's gotoMainUI.
            rootView.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (agreementCheckBox.isChecked()) {
                        SoftUseUploadController.reportCount(33786, false);
                        FileLog.logInfo(LOG_TAG, "gotoMainUI from NewUserFragment");
                        ((FirstGuideActivity) getActivity()).gotoMainUI();
                    } else {
                        Toast.makeText(getActivity().getApplication(), "请同意许可协议", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } catch (Throwable e) {
            // Reached on any Throwable above. The screen stays blank, the status bar colour is not
            // set, and fields assigned before the failure keep their values.
            return new View(getActivity());
        }

        ((PimBaseFragmentActivity) getActivity()).setStatusBarColor(R.color.background_new_standard);

        return rootView;
    }

    /**
     * Drops every pending runnable and message, which ends the alliance polling and stops the loop
     * at its next handler step. A message posted later by an animator still running is ignored,
     * because handleMessage then finds getView() null.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // handler stays null when inflation failed before it was created.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Shows the alliance block as soon as PelneVioUtil reports support; otherwise it polls
     * every 2000 ms. The counter is only decremented after the nested call has checked it. So a
     * starting value of 3 gives four delayed re-checks, about 8 s and five checks in all. If
     * support never appears, the block keeps its layout visibility.
     */
    private void checkAllianceEntrance() {
        FileLog.logInfo(LOG_TAG, "checkPelneVioEntrance");
        // Checked again on each retry, so the block appears on whichever attempt first sees
        // support.
        if (PelneVioUtil.isOfflineSupported()) {
            FileLog.logInfo(LOG_TAG, "checkPelneVioEntrance show");
            SoftUseUploadController.reportCount(33293, false);
            // Once shown, it stays visible; no shown path hides it again.
            allianceBlock.setVisibility(View.VISIBLE);
        } else if (allianceRetries > 0) {
            // check again later, a limited number of times
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkAllianceEntrance();
                    allianceRetries--;
                }
            }, 2000);
        }
    }

    /**
     * Starts one round on the sync button of the visible background: a 10 px nudge in 100 ms, then
     * two full turns in 1000 ms. When the nudge ends, it also starts a 300 ms timer that shifts
     * the icons left; when the spin ends, the backgrounds swap. It is called first from the layout
     * listener and then again each time star2 finishes, so it must not reset state the rounds
     * depend on.
     */
    private void startIntroAnimation() {
        // One array reused for all four reads; only xy[0] is kept.
        int[] xy = new int[2];
        bg1.getLocationOnScreen(xy);
        // Later calls arrive while views may carry a translationX, which getLocationOnScreen
        // includes. Keeping the first reading ties all slide distances to the
        // untranslated layout.
        if (!leftsRead) {
            bg1Left = xy[0];
        }
        bg2.getLocationOnScreen(xy);
        if (!leftsRead) {
            bg2Left = xy[0];
        }
        syncBtn.getLocationOnScreen(xy);
        if (!leftsRead) {
            syncBtnLeft = xy[0];
        }
        syncBtnBgAbove.getLocationOnScreen(xy);
        if (!leftsRead) {
            syncBtnBgAboveLeft = xy[0];
        }
        // Set after all four reads, so every later round skips them.
        leftsRead = true;
        // Both branches are the same chain; the flag picks the button on the background currently
        // in view.
        if (isLeftActive) {
            ObjectAnimator bgrotate = ObjectAnimator.ofFloat(syncBtnBgAbove, "translationX", 0, 10);
            ObjectAnimator ringrotate = ObjectAnimator.ofFloat(syncBtn, "translationX", 0, 10);
            AnimatorSet set = new AnimatorSet();
            set.play(bgrotate).with(ringrotate);
            // The 100 ms applies to both nudges, which run together.
            set.setDuration(100);
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Two full turns in one second; the background swap waits for this spin to
                    // end.
                    ObjectAnimator ringrotate = ObjectAnimator.ofFloat(syncBtn, "rotation", 0, 360 * 2);
                    ringrotate.setDuration(1000);
                    ringrotate.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            toggleBackgroundSlide();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    ringrotate.start();

                    // Used only as a 300 ms timer alongside the spin, so the icons start moving
                    // 300 ms into it.
                    ValueAnimator showicons = ValueAnimator.ofFloat(0.0f, 1.0f);
                    showicons.setDuration(300);
                    showicons.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animateIconsIn();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    showicons.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            set.start();
        } else {
            ObjectAnimator bgrotate = ObjectAnimator.ofFloat(syncBtnBgAbove1, "translationX", 0, 10);
            ObjectAnimator ringrotate = ObjectAnimator.ofFloat(syncBtn1, "translationX", 0, 10);
            AnimatorSet set = new AnimatorSet();
            set.play(bgrotate).with(ringrotate);
            set.setDuration(100);
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    ObjectAnimator ringrotate = ObjectAnimator.ofFloat(syncBtn1, "rotation", 0, 360 * 2);
                    ringrotate.setDuration(1000);
                    ringrotate.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            toggleBackgroundSlide();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    ringrotate.start();

                    ValueAnimator showicons = ValueAnimator.ofFloat(0.0f, 1.0f);
                    showicons.setDuration(300);
                    showicons.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animateIconsIn();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    showicons.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            set.start();
        }
    }

    /**
     * Sweeps the light diagonally in 1000 ms with acceleration, using absolute pixel deltas from
     * the light's own layout position. Example: bg1Left 0, bg1 1080 wide and 600 high, light 200
     * wide and 100 high gives x from -200 to 1080. Over the same sweep, y runs from 100 to -(600 -
     * 100) - 600 = -1100, so the light enters at the left and leaves upward to the right.
     */
    private void animateLight() {
        TranslateAnimation translate = new TranslateAnimation(bg1Left - light.getWidth(), bg1Left + bg1.getWidth(),
                light.getHeight(), -(bg1.getHeight() - light.getHeight()) - bg1.getHeight());
        translate.setDuration(1000);
        translate.setInterpolator(new AccelerateInterpolator());
        // fillAfter holds the light at its end offset until the next round starts a new sweep from
        // the start offset.
        translate.setFillAfter(true);
        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Made visible as the sweep begins, so it first shows at the start offset.
                light.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        light.startAnimation(translate);
    }

    /**
     * Shifts the four icons left by fractions of their own widths in 200 ms, each by a different
     * amount. For icons 100 px wide, icon1 moves 80 px, icon2 and icon3 60 px, and icon4 40 px.
     * fillAfter keeps them there; view animations move only the drawing, not the layout position.
     */
    private void animateIconsIn() {
        TranslateAnimation icon1trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -0.8f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        icon1trans.setDuration(200);
        icon1trans.setInterpolator(new LinearInterpolator());
        icon1trans.setFillAfter(true);
        TranslateAnimation icon3trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -0.6f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        icon3trans.setDuration(200);
        icon3trans.setInterpolator(new LinearInterpolator());
        icon3trans.setFillAfter(true);
        TranslateAnimation icon2trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -0.6f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        icon2trans.setDuration(200);
        icon2trans.setInterpolator(new LinearInterpolator());
        icon2trans.setFillAfter(true);
        TranslateAnimation icon4trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -0.4f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        icon4trans.setDuration(200);
        icon4trans.setInterpolator(new LinearInterpolator());
        icon4trans.setFillAfter(true);

        icon1.startAnimation(icon1trans);
        icon3.startAnimation(icon3trans);
        icon2.startAnimation(icon2trans);
        icon4.startAnimation(icon4trans);
    }

    /**
     * Reverse of animateIconsIn in half the time. Each icon starts at the fraction its forward
     * animation ended on and returns to 0, so the two methods must keep matching fractions or the
     * icons jump.
     */
    private void animateIconsOut() {
        TranslateAnimation icon1trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -0.8f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        icon1trans.setDuration(100);
        icon1trans.setInterpolator(new LinearInterpolator());
        icon1trans.setFillAfter(true);
        TranslateAnimation icon3trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -0.6f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        icon3trans.setDuration(100);
        icon3trans.setInterpolator(new LinearInterpolator());
        icon3trans.setFillAfter(true);
        TranslateAnimation icon2trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -0.6f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        icon2trans.setDuration(100);
        icon2trans.setInterpolator(new LinearInterpolator());
        icon2trans.setFillAfter(true);
        TranslateAnimation icon4trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -0.4f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        icon4trans.setDuration(100);
        icon4trans.setInterpolator(new LinearInterpolator());
        icon4trans.setFillAfter(true);

        icon1.startAnimation(icon1trans);
        icon3.startAnimation(icon3trans);
        icon2.startAnimation(icon2trans);
        icon4.startAnimation(icon4trans);
    }

    /**
     * Swaps the backgrounds in two stages. First the visible one and its three sync views drift
     * 100 px right in 300 ms. Then, over 700 ms with a mild overshoot, it slides off to the left
     * while the other set slides in from the right to offset 0. When the swap finishes, message 1
     * goes to the handler 100 ms later.
     */
    private void toggleBackgroundSlide() {
        if (isLeftActive) {
            // Every first-stage animator starts at 0, putting the views back at their layout
            // position before the drift.
            ObjectAnimator bg1rot = ObjectAnimator.ofFloat(bg1, "translationX", 0, 100);
            ObjectAnimator ringrot = ObjectAnimator.ofFloat(syncBtn, "translationX", 0, 100);
            ObjectAnimator bgrot1 = ObjectAnimator.ofFloat(syncBtnBgBelow, "translationX", 0, 100);
            ObjectAnimator bgrot2 = ObjectAnimator.ofFloat(syncBtnBgAbove, "translationX", 0, 100);

            AnimatorSet set1 = new AnimatorSet();
            set1.play(bg1rot).with(ringrot).with(bgrot1).with(bgrot2);
            set1.setDuration(300);
            set1.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // End value -(width + left) puts the view's left edge at -width on screen, so
                    // its right edge sits at 0. Example: bg1Left 0 and width 1080 moves it from
                    // 100 to -1080.
                    ObjectAnimator bg1rot = ObjectAnimator.ofFloat(bg1, "translationX", 100, -(bg1.getWidth() + bg1Left));
                    ObjectAnimator ringrot = ObjectAnimator.ofFloat(syncBtn, "translationX", 100, -(bg1.getWidth() + bg1Left));
                    ObjectAnimator bgrot1 = ObjectAnimator.ofFloat(syncBtnBgBelow, "translationX", 100, -(bg1.getWidth() + bg1Left));
                    ObjectAnimator bgrot2 = ObjectAnimator.ofFloat(syncBtnBgAbove, "translationX", 100, -(bg1.getWidth() + bg1Left));
                    // The incoming set starts shifted right by its width plus its left. Example:
                    // bg2Left 0 and width 1080 starts bg2 at x 1080, just past a 1080 px wide
                    // screen, and slides it to 0.
                    ObjectAnimator bg2rot = ObjectAnimator.ofFloat(bg2, "translationX", bg2.getWidth() + bg2Left, 0);
                    ObjectAnimator ring2rot = ObjectAnimator.ofFloat(syncBtn1, "translationX", bg2.getWidth() + bg2Left, 0);
                    ObjectAnimator bgrot21 = ObjectAnimator.ofFloat(syncBtnBgBelow1, "translationX", bg2.getWidth() + bg2Left, 0);
                    ObjectAnimator bgrot22 = ObjectAnimator.ofFloat(syncBtnBgAbove1, "translationX", bg2.getWidth() + bg2Left, 0);
                    AnimatorSet set2 = new AnimatorSet();
                    set2.play(bg1rot).with(bg2rot).with(ringrot).with(bgrot1).with(bgrot2).with(ring2rot).with(bgrot21).with(bgrot22);
                    // Every view in the set slightly passes its end value and settles back.
                    set2.setInterpolator(new OvershootInterpolator(0.8f));
                    set2.setDuration(700);
                    set2.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // bg2 was made INVISIBLE in onCreateView; it and its button views are
                            // shown as the slide-in begins.
                            bg2.setVisibility(View.VISIBLE);
                            syncBtn1.setVisibility(View.VISIBLE);
                            syncBtnBgBelow1.setVisibility(View.VISIBLE);
                            syncBtnBgAbove1.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Hands the rest of the round to AnimationHandler after 100 ms; going
                            // through the handler lets onDestroyView cancel it.
                            handler.sendEmptyMessageDelayed(1, 100);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    set2.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            set1.start();
            // Flipped right after starting rather than at the end, so the handler step and the
            // next round already target bg2.
            isLeftActive = false;
        } else {
            // Flipped before starting here; the effect is the same, because nothing reads the flag
            // again until this chain has ended.
            isLeftActive = true;
            ObjectAnimator bg2rot = ObjectAnimator.ofFloat(bg2, "translationX", 0, 100);
            ObjectAnimator ringrot = ObjectAnimator.ofFloat(syncBtn1, "translationX", 0, 100);
            ObjectAnimator bgrot1 = ObjectAnimator.ofFloat(syncBtnBgBelow1, "translationX", 0, 100);
            ObjectAnimator bgrot2 = ObjectAnimator.ofFloat(syncBtnBgAbove1, "translationX", 0, 100);
            AnimatorSet set1 = new AnimatorSet();
            set1.play(bg2rot).with(ringrot).with(bgrot1).with(bgrot2);
            set1.setDuration(300);
            set1.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Mirror of the branch above with bg2 leaving and bg1 entering, using the same
                    // -(width + left) and width + left offsets.
                    ObjectAnimator bg2rot = ObjectAnimator.ofFloat(bg2, "translationX", 100, -(bg2.getWidth() + bg2Left));
                    ObjectAnimator ringrot = ObjectAnimator.ofFloat(syncBtn1, "translationX", 100, -(bg2.getWidth() + bg2Left));
                    ObjectAnimator bgrot1 = ObjectAnimator.ofFloat(syncBtnBgBelow1, "translationX", 100, -(bg2.getWidth() + bg2Left));
                    ObjectAnimator bgrot2 = ObjectAnimator.ofFloat(syncBtnBgAbove1, "translationX", 100, -(bg2.getWidth() + bg2Left));

                    ObjectAnimator bg1rot = ObjectAnimator.ofFloat(bg1, "translationX", bg1.getWidth() + bg1Left, 0);
                    ObjectAnimator ring1rot = ObjectAnimator.ofFloat(syncBtn, "translationX", bg1.getWidth() + bg1Left, 0);
                    ObjectAnimator bgrot11 = ObjectAnimator.ofFloat(syncBtnBgBelow, "translationX", bg1.getWidth() + bg1Left, 0);
                    ObjectAnimator bgrot21 = ObjectAnimator.ofFloat(syncBtnBgAbove, "translationX", bg1.getWidth() + bg1Left, 0);
                    AnimatorSet set2 = new AnimatorSet();
                    set2.play(bg2rot).with(bg1rot).with(ringrot).with(bgrot1).with(bgrot2).with(ring1rot).with(bgrot11).with(bgrot21);
                    set2.setInterpolator(new OvershootInterpolator(0.8f));
                    set2.setDuration(700);
                    set2.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // Only bg2 is shown here; no shown code hides bg1 or its button views,
                            // so they need no re-show.
                            bg2.setVisibility(View.VISIBLE);

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            handler.sendEmptyMessageDelayed(1, 100);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    set2.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            set1.start();
        }
    }

    /**
     * Drives the animation loop and the alliance retries. Being static and holding the fragment
     * through a WeakReference, it keeps queued messages from holding the fragment strongly.
     */
    private static class AnimationHandler extends Handler {
        private final WeakReference<NewUserFragment> fragmentRef;

        public AnimationHandler(NewUserFragment fragment) {
            this.fragmentRef = new WeakReference<NewUserFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final NewUserFragment fragment = fragmentRef.get();
            // Stops the loop once the fragment is collected or its view destroyed; this covers
            // messages posted by animators that finish after onDestroyView.
            if (fragment == null || fragment.getView() == null) {
                return;
            }
            // toggleBackgroundSlide is the only sender, posting what 1 after each swap.
            if (msg.what == 1) {
                // Returns the icons from their shifted offsets before the press.
                fragment.animateIconsOut();

                // Press on the background in view: it scales from 1.0 to 1.1 around its centre
                // over 100 ms, starting 50 ms late. fillAfter false makes it snap back to normal
                // size at the end.
                ScaleAnimation btnpress = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, Animation.RELATIVE_TO_SELF
                        , 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                btnpress.setDuration(100);
                btnpress.setInterpolator(new OvershootInterpolator());
                btnpress.setFillAfter(false);
                btnpress.setStartOffset(50);
                btnpress.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // After the press, the light sweep and three star timers start together.
                        // The timers last 500, 600 and 700 ms, so the stars pop in the order
                        // star1, star3, star2.
                        fragment.animateLight();
                        ValueAnimator star1show = ValueAnimator.ofFloat(0.0f, 1.0f);
                        star1show.setDuration(500);
                        star1show.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Each star scales 0 to 0.8 and back to 0 over 500 ms, so it ends
                                // shrunk to nothing while staying VISIBLE.
                                ObjectAnimator star1animy = ObjectAnimator.ofFloat(fragment.star1, "scaleY", 0, 0.8f, 0f);
                                ObjectAnimator star1animx = ObjectAnimator.ofFloat(fragment.star1, "scaleX", 0, 0.8f, 0f);
                                AnimatorSet star1set = new AnimatorSet();
                                star1set.play(star1animy).with(star1animx);
                                star1set.setDuration(500);
                                star1set.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        fragment.star1.setVisibility(View.VISIBLE);

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {
                                    }
                                });
                                star1set.start();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });
                        star1show.start();
                        // Despite its name, this timer pops star3.
                        ValueAnimator star2show = ValueAnimator.ofFloat(0.0f, 1.0f);
                        star2show.setDuration(600);
                        star2show.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                ObjectAnimator star1animy = ObjectAnimator.ofFloat(fragment.star3, "scaleY", 0, 0.8f, 0f);
                                ObjectAnimator star1animx = ObjectAnimator.ofFloat(fragment.star3, "scaleX", 0, 0.8f, 0f);
                                AnimatorSet star1set = new AnimatorSet();
                                star1set.play(star1animy).with(star1animx);
                                star1set.setDuration(500);
                                star1set.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        fragment.star3.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {
                                    }
                                });
                                star1set.start();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });
                        star2show.start();
                        // Despite its name, this timer pops star2, the last star, whose end closes
                        // the round.
                        ValueAnimator star3show = ValueAnimator.ofFloat(0.0f, 1.0f);
                        star3show.setDuration(700);
                        star3show.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                ObjectAnimator star1animy = ObjectAnimator.ofFloat(fragment.star2, "scaleY", 0, 0.8f, 0f);
                                ObjectAnimator star1animx = ObjectAnimator.ofFloat(fragment.star2, "scaleX", 0, 0.8f, 0f);
                                AnimatorSet star1set = new AnimatorSet();
                                star1set.play(star1animy).with(star1animx);
                                star1set.setDuration(500);
                                star1set.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        fragment.star2.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // Ends the round about 700 + 500 = 1200 ms after the press
                                        // and starts the next one on the side isLeftActive now
                                        // names.
                                        fragment.startIntroAnimation();
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {
                                    }
                                });
                                star1set.start();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });
                        star3show.start();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                // isLeftActive already names the background that just slid in, so the press lands
                // on the one in view.
                if (fragment.isLeftActive) {
                    fragment.bg1.startAnimation(btnpress);
                } else {
                    fragment.bg2.startAnimation(btnpress);
                }


            }
        }
    }
}
