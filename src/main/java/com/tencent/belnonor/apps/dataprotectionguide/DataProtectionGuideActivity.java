/*
 * Shows a guide screen that cycles through feature pages until the user either goes on to activate
 * data protection or declines it. initData reads the "jump_from" source and skips straight to
 * DataProtectionResultActivity when protection is already active; otherwise it builds the page
 * list, checks the bind state and starts an animation loop. In that loop the text fades in, then
 * the image breathes and scales, and after VIEW_PAGER_SWITCH_DELAY the handler's message fades the
 * text out. When the image's fade-out ends, the next page is shown and the cycle starts again. The
 * activate button routes to the result page or to BindMobileActivity. The deny button and the back
 * key open a confirm dialog whose choice depends on jumpFrom.
 */
package com.tencent.belnonor.apps.dataprotectionguide;

import app.ui.util.MiuiJumpUtil;

import account.AccountInfo2;

import accountsecurity.AccountBindChecker;
import accountsecurity.BindInfoStore;

import executor.BackgroundExecutor;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;

import common.display.StatusBarUtil2;

import alrinix.DataProtectionAccessor;

import app.report2.SoftUseUploadController;

import feature.flags.FeatureFlags;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.pelberen.logic.PelbeRenJumpBridge;
import com.tencent.belnonor.ui.BindMobileActivity;
import com.tencent.belnonor.ui.MainUI3;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.home.BelnoNorHomeActivity;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 资料安全保护指引activity
 */
public class DataProtectionGuideActivity extends PimBaseActivity implements View.OnClickListener
{

    public static final String TAG = "DataProtectionGuideActivity";

    /**
     * Message code posted after each fade-in; GuideHandler answers it by starting the text
     * fade-out that leads to the next page.
     */
    public static final int SWITCH_VIEW_PAGER_CONTENT = 0;

    /**
     * Delay in milliseconds, passed to sendEmptyMessageDelayed, between starting a page's fade-in
     * and starting its fade-out.
     */
    public static final long VIEW_PAGER_SWITCH_DELAY = 2500;

    /** 消息处理 */
    private Handler handler = new GuideHandler(this);

    /** 是否已绑定帐号 */
    private boolean isBound = true;

    /**
     * Text and image of the top area; both are set per page by showNextPage and animated
     * separately, with the text driving the chain of listeners.
     */
    private TextView topTextView;
    private ImageView topImageView;
    /**
     * Pages shown in rotation, filled once in initData; it stays empty when protection is already
     * active, and showNextPage then does nothing.
     */
    private List<PointPair> pageItems = new ArrayList<PointPair>();

    /** 进入本页面的捷径类型 */
    private int jumpFrom = 3;

    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    private Animation fadeInLoopAnimation;
    private Animation fadeOutLoopAnimation;

    /**
     * Running page counter; showNextPage reduces it modulo the page count before use, so it wraps
     * instead of going out of range.
     */
    private int currentPageIndex = 0;

    /**
     * Shared Rebound system; each scale run creates a new Spring from it.
     */
    private SpringSystem scaleController;

    /** dialog */
    private Dialog dialog;

    /** 缩放动画的回调，按当前值缩放顶部图片 */
    private SimpleSpringListener scaleListener = new SimpleSpringListener()
    {

        // Applies the spring's current value to both image axes. setScaleX/setScaleY exist only
        // from API 11, so older devices get no scaling.
        @Override
        public void onSpringUpdate(Spring spring)
        {
            float scale = (float) spring.getCurrentValue();
            if (Build.VERSION.SDK_INT >= 11)
            {
                topImageView.setScaleX(scale);
                topImageView.setScaleY(scale);
            }
        }

        // Because the spring is destroyed here, every startScaleAnimation call must create a fresh
        // one rather than reuse it.
        @Override
        public void onSpringAtRest(Spring spring)
        {
            // 每次缩放结束后释放该spring
            spring.destroy();
        }
    };

    @Override
    public void onClick(View view)
    {
        // Only the two button ids are handled; clicks on any other view are ignored.
        int id = view.getId();
        if (id == R.id.activate_btn)
        {
            readJumpFromIntent();
        }
        else if (id == R.id.deny_btn)
        {
            showDenyDialog();
        }
    }

    /**
     * Despite its name, this picks the next screen and leaves this one. Bound users, and unbound
     * users whose account type is 2, go to the result page; other unbound users go to
     * BindMobileActivity. Usage counters are reported only when jumpFrom is 1. The method always
     * finishes this activity.
     */
    private void readJumpFromIntent()
    {
        if (jumpFrom == 1)
        {
            SoftUseUploadController.reportCount(31691, false);
        }

        FileLog.logInfo(TAG, "isBinded=" + isBound);
        Intent intent = null;
        // isBound may still be the optimistic true set in initData if the background bind check
        // has not reported yet.
        if (isBound)
        {
            if (jumpFrom == 1)
            {
                SoftUseUploadController.reportCount(31689, false);
                SoftUseUploadController.reportCount(31692, false);
            }

            intent = buildResultIntent();
            startActivity(intent);
        }
        else
        {
            if (AccountInfo2.getInstance().getAccountType() == 2)
            {
                if (jumpFrom == 1)
                {
                    SoftUseUploadController.reportCount(31689, false);
                }

                intent = buildResultIntent();
                startActivity(intent);
            }
            else
            {
                if (jumpFrom == 1)
                {
                    SoftUseUploadController.reportCount(31690, false);
                }

                intent = buildBindMobileIntent();
                startActivity(intent);
            }
        }
        finish();
    }

    /**
     * 关闭正在显示的dialog
     */
    private void jumpToBackUriIfNeeded()
    {
        // Dismisses the dialog only while the activity is not finishing; any error from dismiss is
        // caught and printed so it cannot abort the caller.
        try
        {
            if (dialog != null && dialog.isShowing() && !isFinishing())
            {
                dialog.dismiss();
                dialog = null;
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    private Intent buildBindMobileIntent()
    {
        // SECURITY_ACTION is fixed at 0, and jump_from is forwarded so the bind screen knows the
        // original source.
        Intent intent = new Intent(this, BindMobileActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("SECURITY_ACTION", 0);
        bundle.putInt("jump_from", jumpFrom);
        intent.putExtras(bundle);
        return intent;
    }

    private Intent buildResultIntent()
    {
        // Forwards jump_from so the result screen can act on the same source value.
        Intent intent = new Intent(this, DataProtectionResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("jump_from", jumpFrom);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * 本页面静态判断接口
     * 
     * @return true资料安全保护已激活
     */
    public static boolean isDataProtectionActive()
    {
        // Protection counts as active exactly when DataProtectionAccessor reports a login key.
        return DataProtectionAccessor.hasLoginKey();
    }

    @Override
    protected void initData()
    {
        // The extra falls back to 3, matching the field default, so a missing bundle or key both
        // leave jumpFrom at 3.
        Bundle bundle = getIntent().getExtras();
        if (null != bundle)
        {
            jumpFrom = bundle.getInt("jump_from", 3);
        }

        if (jumpFrom == 3)
        {
            SoftUseUploadController.reportCount(31731, false);
        }

        FileLog.logInfo(TAG, "mFrom=" + jumpFrom);

        // When protection is already active, this page is skipped: the result page opens and
        // finish() makes the isFinishing check below return before any layout is set.
        if (isDataProtectionActive())
        {
            // 已激活
            Intent into = buildResultIntent();
            into.putExtra("jump_from", jumpFrom);
            startActivity(into);
            finish();
        }
        else
        {
            PointPair pp1 = new PointPair();
            pp1.positionX = R.string.str_data_protection_desc;
            pp1.positionY = R.drawable.bg_data_protection;

            PointPair pp2 = new PointPair();
            pp2.positionX = R.string.str_data_protection_restore_desc;
            pp2.positionY = R.drawable.bg_data_restore;

            PointPair pp3 = new PointPair();
            pp3.positionX = R.string.str_data_protection_privacy_desc;
            pp3.positionY = R.drawable.bg_privacy_protection;

            PointPair pp4 = new PointPair();
            pp4.positionX = R.string.str_data_protection_timing_backup_desc;
            pp4.positionY = R.drawable.bg_timing_backup;

            // Page order is pp1, pp4, pp2, pp3, with pp2 left out on MIUI; that gives 4 pages
            // normally and 3 on MIUI.
            pageItems.add(pp1);
            pageItems.add(pp4);

            if (!MiuiJumpUtil.isMiuiVersion())
            {
                pageItems.add(pp2);
            }

            pageItems.add(pp3);

            // A blank locally stored account number counts as not bound.
            isBound = !StringUtil.isBlank(BindInfoStore.getInstance().getAccountNumber());

            // 无本地绑定信息则再验证
            if (!isBound)
            {
                // Set to true before the remote check so the activate button treats the user as
                // bound until the check callback overwrites the field with its result.
                isBound = true;
                BackgroundExecutor.getInstance().execute(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        new AccountBindChecker().checkAccountBound(new AccountBindChecker.BindCheckListener()
                        {

                            @Override
                            public void onBindChecked(boolean isBound)
                            {
                                DataProtectionGuideActivity.this.isBound = isBound;
                            }
                        });
                    }
                });
            }

            // Created only on the guide path; startScaleAnimation creates it lazily if it is still
            // null.
            scaleController = SpringSystem.create();
        }

        // Stops here after finish() above, so no layout or animations are set up for a page that
        // is closing.
        if (isFinishing())
            return;

        setContentView(R.layout.activity_data_protection_guide);

        if (MiuiJumpUtil.isMiuiVersion())
        {
            // Hidden on MIUI, matching the restore page left out of pageItems there.
            findViewById(R.id.recycle_rl).setVisibility(View.GONE);
        }

        findViewById(R.id.activate_btn).setOnClickListener(this);
        findViewById(R.id.deny_btn).setOnClickListener(this);

        // 顶部view的部件
        topTextView = (TextView) findViewById(R.id.textview_top);
        topImageView = (ImageView) findViewById(R.id.imageview_top);

        // Fade-in runs on the text view; when it ends, the image starts its own fade-in and the
        // spring scale together.
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_data_protection_guide_top_fadein);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // 淡入之后是呼吸效果
                topImageView.startAnimation(fadeInLoopAnimation);

                // 同时有缩放效果
                startScaleAnimation();
            }
        });
        // Fade-out runs on the text view; when it ends, the image starts its loop fade-out, whose
        // end drives the next page.
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_data_protection_guide_top_fadeout);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // 淡出之后是呼吸效果
                topImageView.startAnimation(fadeOutLoopAnimation);
            }
        });

        // Loop animations are loaded as separate instances from the same resources, so their
        // listeners do not clash with the text animations above.
        fadeInLoopAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_data_protection_guide_top_fadein);
        fadeOutLoopAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_data_protection_guide_top_fadeout);
        // This listener closes the cycle: it swaps the page content, fades the text back in and
        // posts the next switch message.
        fadeOutLoopAnimation.setAnimationListener(new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // 呼吸在2.5s后进行一次循环
                showNextPage();
                startTopFadeIn();
                handler.sendEmptyMessageDelayed(SWITCH_VIEW_PAGER_CONTENT, VIEW_PAGER_SWITCH_DELAY);
            }
        });

        // 启动第一个指引
        showNextPage();
        startTopFadeIn();
        handler.sendEmptyMessageDelayed(SWITCH_VIEW_PAGER_CONTENT, VIEW_PAGER_SWITCH_DELAY);
    }

    private void showDenyDialog()
    {
        // Builds a confirm dialog with a positive action that depends on the source and a negative
        // action that behaves like the activate button.
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, getClass());
        builder.setTitleRes(R.string.str_warmtip_title);
        builder.setMessageRes(R.string.str_data_protection_deny_tips);
        builder.setPositiveButtonRes(R.string.str_data_protection_deny_dialog_positive, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // For jumpFrom 6, return through PelbeRenJumpBridge. For jumpFrom 1, return to
                // the home screen. Any other source just closes this page.
                if (jumpFrom == 6)
                {
                    FileLog.logInfo(TAG, "DataProtectionResultActivity.JUMP_FROM_DSK_DOCTOR handleBack");
                    PelbeRenJumpBridge.jumpToHandleProblem(DataProtectionGuideActivity.this);
                    finish();
                }
                else if (jumpFrom == 1)
                {
                    Intent intent = new Intent();
                    if (FeatureFlags.enabled)
                    {
                        intent.setClass(DataProtectionGuideActivity.this, BelnoNorHomeActivity.class);
                    }
                    else
                    {
                        intent.setClass(DataProtectionGuideActivity.this, MainUI3.class);
                    }
                    // With CLEAR_TOP, if the home activity already exists in the task, the
                    // activities above it are removed instead of a second copy being stacked.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    if (jumpFrom == 1)
                    {
                        intent.putExtra("SYNC_INIT", true);
                    }

                    startActivity(intent);
                    finish();
                }
                else
                {
                    finish();
                }
            }
        });
        // The negative button takes the activate path, which finishes this activity before the
        // dialog is dismissed.
        builder.setNegativeButtonRes(R.string.str_data_protection_deny_dialog_negative, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // "去绑定/激活"
                readJumpFromIntent();
                dialog.dismiss();
            }
        });
        // The meaning of argument 2 lies in DialogManager.
        builder.create(2).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // For source 1 the back key is consumed and does nothing, so the user must use the
            // buttons to leave.
            if (jumpFrom == 1)
                return true;

            // Back from any other source shows the deny dialog and is consumed.
            showDenyDialog();
            return true;
        }

        // Every other key keeps the default key handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 开启缩放动画
     */
    private void startScaleAnimation()
    {
        // Creates the system if initData took the already-active path; the spring is then driven
        // toward 1.0 with tension 40 and friction 5.
        if (null == scaleController)
            scaleController = SpringSystem.create();
        Spring scaleSpring = scaleController.createSpring();
        scaleSpring.addListener(scaleListener);
        scaleSpring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(40.0, 5.0));
        scaleSpring.setEndValue(1.0);
    }

    /**
     * 开启顶部view淡入动画
     */
    private void startTopFadeIn()
    {
        // Reloads the animation if it is missing. Note that a reloaded instance would not have the
        // listener that continues the cycle.
        if (null == fadeInAnimation)
            fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_data_protection_guide_top_fadein);
        topTextView.startAnimation(fadeInAnimation);
    }

    /**
     * 显示下一页
     */
    private void showNextPage()
    {
        // With no pages there is nothing to show, and the animations still run on whatever content
        // the views hold.
        if (null == pageItems || 0 == pageItems.size())
        {
            return;
        }

        // Example with 3 pages: the counter goes 0, 1, 2, then 3 % 3 gives 0, so the first page
        // shows again.
        currentPageIndex %= pageItems.size();
        PointPair pp = pageItems.get(currentPageIndex);
        topTextView.setText(pp.positionX);
        topImageView.setImageDrawable(getResources().getDrawable(pp.positionY));
        ++currentPageIndex;
    }

    /**
     * 开启顶部view淡出动画
     */
    private void startTopFadeOut()
    {
        // Same lazy reload as the fade-in; a reloaded instance would not have the listener that
        // triggers the image loop fade-out.
        if (null == fadeOutAnimation)
            fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_data_protection_guide_top_fadeout);
        topTextView.startAnimation(fadeOutAnimation);
    }

    @Override
    protected void applyStatusBarColor()
    {
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.white));
    }

    @Override
    protected void onUIInitFinished()
    {
        // This counter is reported on every launch, including the already-active path that is
        // finishing.
        SoftUseUploadController.reportCount(31698, false);

        if (isFinishing())
            return;

        if (jumpFrom == 1)
        {
            SoftUseUploadController.reportCount(31688, false);
        }
    }

    /**
     * 指引页内容：文案资源id与图片资源id
     */
    private static class PointPair
    {
        /**
         * Holds the string resource id passed to setText.
         */
        int positionX;
        /**
         * Holds the drawable resource id loaded with getResources().getDrawable.
         */
        int positionY;
    }

    /**
     * 消息处理handler
     */
    private static class GuideHandler extends Handler
    {

        /**
         * A weak reference lets the activity be collected while delayed messages are still queued;
         * messages arriving after that are dropped.
         */
        private WeakReference<DataProtectionGuideActivity> activityRef;

        public GuideHandler(DataProtectionGuideActivity activity)
        {
            activityRef = new WeakReference<DataProtectionGuideActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            DataProtectionGuideActivity activity = activityRef.get();
            if (null == activity)
                return;

            switch (msg.what)
            {
            // Only starts the text fade-out; the listeners then swap the page and post this
            // message again.
            case SWITCH_VIEW_PAGER_CONTENT:
            {
                // 需要循环显示
                activity.startTopFadeOut();
                break;
            }
            // Dismisses any showing dialog, opens the result page and closes this guide; the extra
            // counter is reported only for source 1.
            case 1:
            {
                if (activity.jumpFrom == 1)
                    SoftUseUploadController.reportCount(31692, false);

                activity.jumpToBackUriIfNeeded();

                Intent intent = activity.buildResultIntent();
                activity.startActivity(intent);

                activity.finish();
                break;
            }
            }
        }
    }

    /**
     * 跳到本页面
     * 
     * @param context 上下文
     * @param from 捷径类型
     */
    public static void jumpToMe(Context context, int from)
    {
        // Passes the source as "jump_from", the extra initData reads, with 3 assumed there when it
        // is absent.
        Intent intent = new Intent(context, DataProtectionGuideActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("jump_from", from);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

}
