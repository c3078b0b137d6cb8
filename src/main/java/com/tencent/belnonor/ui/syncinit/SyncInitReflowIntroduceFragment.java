/*
 * Plays a timed intro screen that greets the signed-in user, shows what has changed on the device
 * since the last sync, and then moves on to the next sync step once the user grants permissions.
 * onCreateView binds and positions the views, then starts a ReflowHandler chain that plays five
 * animation stages on delayed messages, each stage scheduling the next. The next button requests
 * contact and storage permissions, plus phone state below API 29. Only when every permission is
 * granted does onNextClicked run: it makes sure the local and cloud contact counts are known,
 * loading the local one on a background thread if needed. It then stores both counts in
 * SyncinitState and hands control to the listener inherited from SyncinitBaseFragment. Counts and
 * sync dates come from the hosting activity, which is always cast to SyncinitActivity.
 */
package com.tencent.belnonor.ui.syncinit;

import android.Manifest;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.syncinit.ui.AppsBg;
import com.tencent.belnonor.ui.syncinit.ui.SyncContactCardBg;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.ui.util.MiuiJumpUtil;
import app.util4.MainThread2;
import common.display.ScreenUtil;
import app.AppContext;
import account.AccountApiProvider;
import app.report2.SoftUseUploadController;
import app.device.ConfigFacade;
import prefs.SharedPrefsSettings;
import executor.BackgroundExecutor;

import java.lang.ref.WeakReference;
import java.util.List;

public class SyncInitReflowIntroduceFragment extends SyncinitBaseFragment {
    private static final String TAG = "SyncInitReflowIntroduceFragment";
    private ImageView userPortrait;
    private TextView longTimeNoSeeText;
    private TextView lastSyncTimeText;
    private Button nextButton;
    private View circleBg;
    private View whatYouMeetBlock;

    private FrameLayout contactBgBlock;
    private FrameLayout appBgBlock;

    private TextView peopleNumYouMeetText;
    private View personYouMeetBlock;

    private TextView softNumYouInstallText;
    private TextView whatYouInstallPreText;
    private View softYouInstallBlock;
    private TextView howLongWeProtectNumText;
    private View howLongWeProtectBlock;

    private TextView whatYouMeetTitleText;

    private TextView howLongWeProtectPreText;
    private TextView howLongWeProtectSuffixText;


    /**
     * Screen size is read once, when the class is initialized, so every offset derived below is
     * fixed for the life of the process and does not follow later size changes.
     */
    private static int screenWidth = ScreenUtil.getScreenWidth();
    private static int screenHeight = ScreenUtil.getScreenHeight();
    /**
     * Distance each slide-in animation rises before it reaches its resting place.
     */
    private static final int slideOffsetY = ScreenUtil.dpToPx(20f);

    /**
     * Top margin given to the avatar for a logged-in account; createPortraitMoveAnimation measures
     * the avatar's vertical travel from this position.
     */
    private static final int avatarTopMargin = (int) (screenHeight * 0.27f);
    /**
     * Left edge of a horizontally centred 65 dp avatar; for example, a 1080 px wide screen at
     * density 3 gives (1080 - 195) / 2 = 442 px.
     */
    private static final int avatarCenterOffset = (screenWidth - ScreenUtil.dpToPx(65f)) / 2;
    /**
     * Final avatar position after the move: 15% of screen height from the top and 38 dp from the
     * left edge.
     */
    private static final int avatarTargetY = (int) (screenHeight * 0.15f);
    private static final int avatarTargetX = ScreenUtil.dpToPx(38f);

    /**
     * Top margin for the what-you-meet block, at 30% of screen height.
     */
    private static final int whatYouMeetTopMargin = (int) (screenHeight * 0.3);


    /**
     * Contact counts, where -1 means not yet known; onNextClicked fills localNum from a device
     * count and netNum from the activity before leaving the page.
     */
    private int localNum = -1;
    private int netNum = -1;

    /**
     * Created lazily the first time the local count has to be loaded, and reused if onNextClicked
     * runs again.
     */
    private Dialog progressDialog;

    /**
     * Drives the animation chain; it is created in onCreateView on the main thread, so its
     * messages are handled there.
     */
    private ReflowHandler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sync_init_reflow, container, false);

        userPortrait = view.findViewById(R.id.reflow_user_portrait);
        longTimeNoSeeText = view.findViewById(R.id.long_time_no_see_tv);
        lastSyncTimeText = view.findViewById(R.id.last_sync_time_tv);
        nextButton = view.findViewById(R.id.reflow_introduce_next);

        circleBg = view.findViewById(R.id.circle_bg);
        whatYouMeetBlock = view.findViewById(R.id.what_you_meet_block);
        contactBgBlock = view.findViewById(R.id.contact_bg_block);
        appBgBlock = view.findViewById(R.id.app_bg_block);
        peopleNumYouMeetText = view.findViewById(R.id.people_num_you_meet_tv);
        softNumYouInstallText = view.findViewById(R.id.soft_num_you_install_tv);
        whatYouInstallPreText = view.findViewById(R.id.what_you_install_pre);
        howLongWeProtectNumText = view.findViewById(R.id.how_long_we_protect_num);
        whatYouMeetTitleText = view.findViewById(R.id.what_you_meet_title);

        personYouMeetBlock = view.findViewById(R.id.person_you_meet_block);
        softYouInstallBlock = view.findViewById(R.id.soft_you_install_block);
        howLongWeProtectBlock = view.findViewById(R.id.how_long_we_protect_block);

        howLongWeProtectPreText = view.findViewById(R.id.how_long_we_protect_pre);
        howLongWeProtectSuffixText = view.findViewById(R.id.how_long_we_protect_suffix);


        // The close button records a usage counter and then performs the activity's back action.
        view.findViewById(R.id.close).setOnClickListener(v -> {
            SoftUseUploadController.reportCount(36650, false);
            getActivity().onBackPressed();
        });

        // Runs before the chain starts, so the avatar and the what-you-meet block already have
        // their final margins when animations use them.
        updateViews();
        handler = new ReflowHandler(this);
        // Message 1 fires after 500 ms; the later stages then follow at about 3000, 4000, 5000 and
        // 6000 ms after view creation.
        handler.sendEmptyMessageDelayed(1, 500);

        // The button does not advance directly; onNextClicked only runs from the permission
        // callback, once every requested permission is granted.
        nextButton.setOnClickListener(v -> {
            SoftUseUploadController.reportCount(35473, false);
            requestPermissions();
        });

        // Counted each time the view is created.
        SoftUseUploadController.reportCount(35472, false);
        return view;
    }

    /**
     * Builds the permission list by API level. Below 29 it adds READ_PHONE_STATE and picks the
     * rationale string that covers it. From 29 on, phone state is neither requested nor explained.
     */
    private void requestPermissions() {
        String[] permissions;
        if (Build.VERSION.SDK_INT < 29) {
            permissions = new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
        } else {
            permissions = new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        }

        new PermissionRequest.PermissionRequestBuilder()
                .with(getActivity()).permissions(permissions)
                .callback(new PermissionRequest.IPermissionRequestCallback() {
                    @Override
                    public void onAllowed() {
                        // On a full grant, reports the granted counter for all three groups,
                        // including phone state on API 29+, where it was not requested.
                        FileLog.logInfo(TAG + "    PERMISSION", "onAllowed");
                        //通讯录权限
                        SoftUseUploadController.reportCount(35339, false);
                        //存储权限
                        SoftUseUploadController.reportCount(35341, false);
                        //获取手机系列号
                        SoftUseUploadController.reportCount(35343, false);

                        // Posted to the main thread and skipped if the activity is gone or
                        // finishing, because onNextClicked touches dialogs and the activity.
                        MainThread2.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() == null || getActivity().isFinishing()) {
                                    return;
                                }
                                onNextClicked();
                            }
                        });

                    }

                    @Override
                    public void onDenied(List<String> deniedList) {
                        // For each permission group, reports either its denied or its granted
                        // counter. For example, below API 29 with only READ_PHONE_STATE denied, it
                        // reports contacts granted, storage granted and phone denied. A null or
                        // empty list reports nothing, and the page simply stays open.
                        FileLog.logInfo(TAG + "    PERMISSION", "onDenied : " + deniedList);
                        if (deniedList != null) {
                            if (deniedList.size() > 0) {
                                //通讯录不授权
                                if (deniedList.contains(Manifest.permission.WRITE_CONTACTS) || deniedList.contains(Manifest.permission.READ_CONTACTS)) {
                                    SoftUseUploadController.reportCount(35340, false);
                                } else {
                                    //通讯录授权
                                    SoftUseUploadController.reportCount(35339, false);
                                }

                                //存储不授权
                                if (deniedList.contains(Manifest.permission.READ_EXTERNAL_STORAGE) || deniedList.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    SoftUseUploadController.reportCount(35342, false);
                                } else {
                                    SoftUseUploadController.reportCount(35341, false);
                                }
                                //获取手机系列号不授权
                                if (Build.VERSION.SDK_INT < 29) {
                                    if (deniedList.contains(Manifest.permission.READ_PHONE_STATE)) {
                                        SoftUseUploadController.reportCount(35344, false);
                                    } else {
                                        SoftUseUploadController.reportCount(35343, false);
                                    }
                                } else {
                                    // On API 29+ phone state was not requested, so it is always
                                    // reported as granted.
                                    SoftUseUploadController.reportCount(35343, false);
                                }
                            }
                        }
                    }
                }).rationaleTips(
                Build.VERSION.SDK_INT < 29 ? R.string.str_sync_contact_first_permission_rationale : R.string.str_sync_contact_first_permission_rationale_without_imei
        ).build().request();
    }

    /**
     * Sets the static layout. For a logged-in account, it loads the avatar with Glide and fills
     * the greeting with the nickname, or with a fallback string when the nickname is blank. It
     * also pushes the avatar down to avatarTopMargin. The what-you-meet block is positioned for
     * every account.
     */
    private void updateViews() {

        if (AccountApiProvider.getAccount().isLogined()) {
            //头像
            Glide.with(AppContext.context)
                    .load(AccountApiProvider.getAccount().getAvatarUrl())
                    .into(userPortrait);

            //问候语
            String prefix = AppContext.context.getString(R.string.str_long_time_no_see, StringUtil.isBlank(AccountApiProvider.getAccount().getNickname()) ? AppContext.context.getString(R.string.str_old_friend) : AccountApiProvider.getAccount().getNickname());
            longTimeNoSeeText.setText(prefix);

            //上次同步时间
            lastSyncTimeText.setText(AppContext.context.getString(R.string.str_long_time_no_see_detail, 2333));

            //设置头像上边距
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) userPortrait.getLayoutParams();
            // Changes the view's existing params object without calling setLayoutParams; this runs
            // inside onCreateView, before the first layout pass, which then uses the new margin.
            params.setMargins(0, avatarTopMargin, 0, 0);
        }

        //what_you_meet 区块的位置
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) whatYouMeetBlock.getLayoutParams();
        params.setMargins(0, whatYouMeetTopMargin, 0, 0);
        // Centring is added to whatever rules the layout file already gives the block.
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        whatYouMeetBlock.setLayoutParams(params);
    }

    /**
     * Lets the host preset the counts; a value of 0 or more makes onNextClicked skip loading that
     * count, while -1 keeps the load.
     */
    public void setNums(int localNum, int netNum) {
        this.localNum = localNum;
        this.netNum = netNum;
    }

    /**
     * Stage 1. One slide-in set is shared by the avatar, the greeting and, when shown, the
     * last-sync line, so all three move in lockstep.
     */
    private void playEntranceAnimation() {

        //问候语上移并出现
        AnimationSet slideInAnimationSet = createSlideInAnimationSet();
        userPortrait.startAnimation(slideInAnimationSet);
        longTimeNoSeeText.startAnimation(slideInAnimationSet);

        //圆形背景出现
        Animation fadeInAnimation = createFadeInAnimation();
        circleBg.startAnimation(fadeInAnimation);

        userPortrait.setVisibility(View.VISIBLE);
        longTimeNoSeeText.setVisibility(View.VISIBLE);
        circleBg.setVisibility(View.VISIBLE);

        if (getActivity() != null && ((SyncinitActivity) getActivity()).getEarliestSyncDate() != 0) {
            // The dates are treated as seconds since the epoch, and the result is truncated to
            // whole days. For example, 200000 s ago gives 2 days. The gate tests the earliest sync
            // date, but the count is taken from the most recent one.
            int days = (int) ((System.currentTimeMillis() / 1000 - ((SyncinitActivity) getActivity()).getRecentSyncDate()) / (24 * 3600));
            FileLog.logInfo(TAG, "最近一次同步 " + days + " 天时间戳 ： " + ((SyncinitActivity) getActivity()).getRecentSyncDate());
            // A sync less than a full day ago gives 0, so the last-sync line stays hidden.
            if (days > 0) {
                String suffix = AppContext.context.getString(R.string.str_long_time_no_see_detail, days);
                lastSyncTimeText.setText(suffix);
                lastSyncTimeText.startAnimation(slideInAnimationSet);
                lastSyncTimeText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Stage 2. fillAfter keeps the greeting, sync line and circle transparent, because their
     * visibility is never changed; the avatar is not faded.
     */
    private void playFadeOutAnimation() {
        Animation fadeOutAnimation = createFadeOutAnimation();
        longTimeNoSeeText.startAnimation(fadeOutAnimation);
        lastSyncTimeText.startAnimation(fadeOutAnimation);

        circleBg.startAnimation(fadeOutAnimation);
    }

    /**
     * Stage 3: moves the avatar from its centred spot to the upper-left target.
     */
    private void playPortraitMoveAnimation() {
        Animation animation = createPortraitMoveAnimation();
        userPortrait.startAnimation(animation);
    }

    /**
     * Stage 4 chooses between two contents. If the activity reports locally added contacts or apps
     * not backed up, it shows each positive count and hides the protection block. Otherwise it
     * shows how many days have passed since the earliest sync.
     */
    private void showWhatYouMeetBlock() {
        AnimationSet slideInAnimationSet = createSlideInAnimationSet();
        whatYouMeetBlock.setVisibility(View.VISIBLE);
        whatYouMeetBlock.startAnimation(slideInAnimationSet);

        if (getActivity() != null && (((SyncinitActivity) getActivity()).getLocalAddNum() > 0 || ((SyncinitActivity) getActivity()).getNotBackupNum() > 0)) {
            whatYouMeetTitleText.setText(R.string.str_what_you_meet_title);
            // INVISIBLE rather than GONE keeps the block's space in the layout.
            howLongWeProtectBlock.setVisibility(View.INVISIBLE);
            if (((SyncinitActivity) getActivity()).getLocalAddNum() > 0) {
                personYouMeetBlock.setVisibility(View.VISIBLE);
                peopleNumYouMeetText.setText(Integer.toString(((SyncinitActivity) getActivity()).getLocalAddNum()));
            } else {
                personYouMeetBlock.setVisibility(View.GONE);
            }
            if (((SyncinitActivity) getActivity()).getNotBackupNum() > 0) {
                softYouInstallBlock.setVisibility(View.VISIBLE);
                softNumYouInstallText.setText(Integer.toString(((SyncinitActivity) getActivity()).getNotBackupNum()));
                // With only the app count present, for example localAddNum 0 and notBackupNum 7,
                // the prefix text switches because the people line above it is hidden.
                if (((SyncinitActivity) getActivity()).getLocalAddNum() <= 0) {
                    whatYouInstallPreText.setText(R.string.str_soft_you_install_pre_with_you);
                }
            } else {
                softYouInstallBlock.setVisibility(View.GONE);
            }
        } else {
            whatYouMeetTitleText.setText(R.string.str_what_you_meet_title_2);
            personYouMeetBlock.setVisibility(View.GONE);
            softYouInstallBlock.setVisibility(View.GONE);
            howLongWeProtectBlock.setVisibility(View.VISIBLE);

            // A positive earliest date gives a day count, for example 90; zero or less hides the
            // number and suffix and uses the default sentence instead.
            if (getActivity() != null && ((SyncinitActivity) getActivity()).getEarliestSyncDate() > 0) {
                long cerliestDate = ((SyncinitActivity) getActivity()).getEarliestSyncDate();
                int days = (int) ((System.currentTimeMillis() / 1000 - cerliestDate) / (24 * 3600));
                FileLog.logInfo(TAG, "getEarliestSyncDate  from now : " + days);
                FileLog.logInfo(TAG, "守护了 " + days + " 天时间戳 ： " + cerliestDate);
                howLongWeProtectNumText.setText(Integer.toString(days));
            } else {
                //没有同步数据
                howLongWeProtectNumText.setVisibility(View.GONE);
                howLongWeProtectSuffixText.setVisibility(View.GONE);
                howLongWeProtectPreText.setText(R.string.str_how_long_we_protect_pre_default);
            }
        }
    }

    /**
     * Stage 5: reveals the next button with the same rise-and-fade as the other elements.
     */
    private void showNextButton() {
        AnimationSet slideInAnimationSet = createSlideInAnimationSet();
        nextButton.setVisibility(View.VISIBLE);
        nextButton.startAnimation(slideInAnimationSet);
    }

    private Animation createPortraitMoveAnimation() {
        // Deltas are target minus start. On a 1080x1920 screen at density 3, that is 114 - 442 =
        // -328 px across and 288 - 518 = -230 px down. The vertical start assumes the margin that
        // updateViews sets for a logged-in account. fillAfter holds the avatar at the target,
        // because its layout position never changes.
        TranslateAnimation animation = new TranslateAnimation(0, avatarTargetX - avatarCenterOffset, 0, avatarTargetY - avatarTopMargin);
        animation.setDuration(1000);
        animation.setFillAfter(true);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        userPortrait.setAnimation(animation);
        userPortrait.startAnimation(animation);
        return animation;
    }

    /**
     * Builds a new set on each call: a 20 dp rise plus a fade from 0 to 1 over one second.
     * fillBefore applies the transparent start state as soon as the animation starts.
     */
    private AnimationSet createSlideInAnimationSet() {
        Animation trApp1 = new TranslateAnimation(0, 0, slideOffsetY, 0);
        Animation alpha1 = new AlphaAnimation(0.0f, 1f);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(trApp1);
        animationSet.addAnimation(alpha1);
        animationSet.setInterpolator(new DecelerateInterpolator());
        animationSet.setDuration(1000);
        animationSet.setFillBefore(true);
        return animationSet;
    }

    private Animation createFadeInAnimation() {
        Animation animation = new AlphaAnimation(0, 1);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(1000);
        animation.setFillBefore(true);
        return animation;
    }

    /**
     * Unlike the fade-in, fillAfter keeps the view at alpha 0 once the animation ends.
     */
    private Animation createFadeOutAnimation() {
        Animation animation = new AlphaAnimation(1, 0);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(1000);
        animation.setFillBefore(true);
        animation.setFillAfter(true);
        return animation;
    }

    /**
     * Also part of stage 5: builds both card backgrounds, then fades them in with a single shared
     * animation, so they appear together.
     */
    private void showCardsAndFadeIn() {
        addContactCard();
        addAppsCard();

        Animation animation = createFadeInAnimation();
        appBgBlock.startAnimation(animation);
        contactBgBlock.startAnimation(animation);
    }

    /**
     * Builds the contact card from the summaries held statically on SyncinitActivity. The overlay
     * is added after the card, so it is drawn above it and covers the whole block.
     */
    private void addContactCard() {
        SyncContactCardBg syncContactCardBg = new SyncContactCardBg(contactBgBlock.getContext());
        syncContactCardBg.setData(SyncinitActivity.getContSummaries());
        syncContactCardBg.populateRows();
        contactBgBlock.addView(syncContactCardBg);

        View overlay = new View(getContext());
        overlay.setBackgroundResource(R.drawable.transparent_white_bg);
        FrameLayout.LayoutParams overlayParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        );
        contactBgBlock.addView(overlay, overlayParams);
    }

    /**
     * Same layering as addContactCard, using the local app list and a different overlay drawable.
     */
    private void addAppsCard() {
        AppsBg appsBg = new AppsBg(appBgBlock.getContext());
        appsBg.setData(SyncinitActivity.getLocalApps());
        appsBg.populateRows();
        appBgBlock.addView(appsBg);

        View overlay = new View(getContext());
        overlay.setBackgroundResource(R.drawable.transparent_white_bg_2);
        FrameLayout.LayoutParams overlayParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        );
        appBgBlock.addView(overlay, overlayParams);
    }

    /**
     * Main exit path, which may run twice. When localNum is unknown, it shows the dialog and
     * counts device contacts on the background executor. It then posts back to the main thread to
     * store the count and re-enter, so the second pass finds localNum set. After that it fills
     * netNum from the activity if still negative, dismisses the dialog, records both counts and
     * picks the next step.
     */
    private void onNextClicked() {
        FileLog.logInfo(TAG, "clickNext");
        // Only with the debug switch on does a stored preference of 0 or more replace the cloud
        // count.
        if (ConfigFacade.isDebugSwitch()) {
            int fakeContactNum = SharedPrefsSettings.getInstance().getInt("wtf_contactNum", -1);
            FileLog.logInfo(toString(), "wtf_fake fakeContactNum=" + fakeContactNum);
            if (fakeContactNum >= 0) {
                netNum = fakeContactNum;
            }
        }
        FileLog.logInfo(TAG, "mLocalNum : " + localNum + "   mNetNum : " + netNum);
        if (localNum < 0) {
            if (progressDialog == null) {
                DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(getContext(), SyncinitFinishFragment.class);
                dialogBuilder.setMessage("请稍候");
                progressDialog = dialogBuilder.create(3);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null || !isAdded()) {
                        return;
                    }
                    // localNum is read again here because setNums may have set it while the task
                    // was queued.
                    final int num = localNum < 0 ? StatisticsFactory.getStatisticsUtil().getLocalContactNum(AppContext.context) : localNum;
                    MainThread2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null || !isAdded()) {
                                return;
                            }
                            // Writes only if the count is still unknown, and passes the new value
                            // to the activity before re-entering.
                            if (localNum < 0) {
                                localNum = num;
                                ((SyncinitActivity) getActivity()).updateLocalNum(localNum);
                            }
                            onNextClicked();
                        }
                    });
                }
            });
            return;
        }
        if (netNum < 0) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                netNum = ((SyncinitActivity) activity).getNetNum();
            }
            FileLog.logInfo(TAG, "mNetNum < 0  refresh : " + Integer.toString(netNum));
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Later steps read the totals from the SyncinitState singleton: netNum as the total and
        // localNum as the finished count.
        SyncinitState.getInstance().totalItems = netNum;
        SyncinitState.getInstance().finishedItems = localNum;
        // On MIUI this path always ends in toNextStep and never reaches the few-contacts step.
        if (MiuiJumpUtil.isMiuiVersion()) {
            goToNextFromFirstGuide();
        } else {
            goToNext();
        }
    }

    private void goToNextFromFirstGuide() {
        FragmentActivity activity = getActivity();
        if (activity != null && ((SyncinitActivity) activity).mIsFromFirstGuide) {
            SoftUseUploadController.reportCount(32567, false);
        }
        if (listener != null) {
            listener.toNextStep();
        }
    }

    /**
     * 进入下一页
     */
    private void goToNext() {
        // Routing rule: localNum at most 10 with netNum exactly 0 goes to toFewContactsStep, and
        // every other pair goes to toNextStep. For example, 8 local and 0 cloud gives the
        // few-contacts step, while 8 local and 3 cloud gives the next step.
        FragmentActivity activity = getActivity();
        if (activity != null && ((SyncinitActivity) activity).mIsFromFirstGuide) {
            SoftUseUploadController.reportCount(32567, false);
        }
        if (netNum == 0 && localNum <= 10) {
            SoftUseUploadController.reportCount(31812, false);
        }
        if (listener != null) {
            if (localNum <= 10 && netNum == 0) {
                SoftUseUploadController.reportCount(31338, false);
                listener.toFewContactsStep();
            } else {
                if (localNum == 0 || netNum == 0) {
                    SoftUseUploadController.reportCount(31338, false);
                    listener.toNextStep();
                } else {
                    SoftUseUploadController.reportCount(31338, false);
                    listener.toNextStep();
                }
            }
        }
    }

    /**
     * Holds the fragment only weakly, so pending delayed messages do not keep it alive; a stage is
     * dropped if the fragment has been collected or its activity is missing or finishing.
     */
    public static final class ReflowHandler extends Handler {
        private WeakReference<SyncInitReflowIntroduceFragment> fragmentRef;

        ReflowHandler(SyncInitReflowIntroduceFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            SyncInitReflowIntroduceFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
                return;
            }
            // Each case plays one stage and schedules the next through the fragment's own handler;
            // case 5 ends the chain. Stage 1's 2500 ms delay leaves the greeting on screen for
            // about 1.5 s after its one-second animation.
            switch (msg.what) {
                //入场动画，问候语+背景
                case 1:
                    fragment.playEntranceAnimation();
                    fragment.handler.sendEmptyMessageDelayed(2, 2500);
                    break;
                case 2:
                    fragment.playFadeOutAnimation();
                    fragment.handler.sendEmptyMessageDelayed(3, 1000);
                    break;
                case 3:
                    fragment.playPortraitMoveAnimation();
                    fragment.handler.sendEmptyMessageDelayed(4, 1000);
                    break;
                case 4:
                    fragment.showWhatYouMeetBlock();
                    fragment.handler.sendEmptyMessageDelayed(5, 1000);
                    break;
                case 5:
                    fragment.showNextButton();
                    fragment.showCardsAndFadeIn();
                    break;
                default:
                    break;
            }
        }
    }
}
