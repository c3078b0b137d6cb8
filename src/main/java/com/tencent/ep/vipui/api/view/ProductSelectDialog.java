/*
 * Shows one product selection view in a dialog pinned to the bottom of the screen and picks the
 * view's style from the VIP type. The constructor inflates the layout and finds its views.
 * onCreate then sizes the window, builds the product view, registers it with a lifecycle
 * dispatcher and fires create and resume on it. The view reports pay events to an inner presenter
 * that forwards them to the caller's presenter, and a result code of 0 closes the dialog first.
 * Dismissing the dialog brings the host activity to the front.
 */
package com.tencent.ep.vipui.api.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.ep.vipui.api.page.ViewConfigs;
import uilib.components.QBaseDialog;

import app.lifecycle.LifecycleDispatcher;
import app.lifecycle.LifecycleObserver;
import app.view.PayResult;
import app.view.Presenter;
import com.tencent.belnonor.R;
import util.DensityUtil;
import app.vip.info.VipInfo;
import app.vip.info.VipManager;

public class ProductSelectDialog extends QBaseDialog implements LifecycleObserver {


    protected Activity mContext;
    private FrameLayout mBannerView;
    private TextView mDialogTitle;

    private LinearLayout mDialogView;
    private Presenter mPayListener;
    private View mClose;

    private ProductSelectView mProductSelectView;

    private LifecycleDispatcher mLifeCycleManager;
    public static final String TAG = "VIP-" + ProductSelectDialog.class.getSimpleName();
    private ViewConfigs mPayConfig;
    private int mVipType;

    /**
     * Wraps the caller's presenter so that pay results can close this dialog. Every call except
     * getExtraText forwards to mPayListener, so mPayListener must not be null.
     */
    private Presenter mSelfPayListener = new Presenter() {
        @Override
        public void setListener(Listener listener) {
            mPayListener.setListener(listener);
        }

        @Override
        public void setData(PayResult payResult) {
            // Dismissal is requested before the caller receives the result. Any other result code
            // leaves the dialog open.
            if (payResult.resultCode == 0) {
                dismiss();
            }
            mPayListener.setData(payResult);
        }

        @Override
        public int getPageType() {
            return mPayListener.getPageType();
        }

        @Override
        public void onShow() {
            mPayListener.onShow();
        }

        @Override
        public void onHide() {
            mPayListener.onHide();
        }

        @Override
        public void onClose() {
            mPayListener.onClose();

        }

        @Override
        public String getExtraText() {
            // Returns this fixed text instead of the caller's value.
            return "111";
        }

        @Override
        public int getIndex() {
            return mPayListener.getIndex();
        }

        @Override
        public String getTitle() {
            return mPayListener.getTitle();
        }

        @Override
        public boolean isShown() {
            return mPayListener.isShown();
        }

        @Override
        public void reset() {
            mPayListener.reset();
        }
    };

    public FrameLayout getBannerView() {
        return mBannerView;
    }

    public View getClose() {
        return mClose;
    }

    public TextView getTitleView() {
        return mDialogTitle;
    }

    /**
     * The layout is inflated with the context that VipManager returns for this activity, and the
     * views found here are used later in onCreate. payConfig is read only in onCreate.
     */
    public ProductSelectDialog(Activity context,
                               int vipType,
                               Presenter payListener,
                               ViewConfigs payConfig) {
        super(context);
        mContext = context;
        mVipType = vipType;
        mPayListener = payListener;
        mPayConfig = payConfig;
        mLifeCycleManager = new LifecycleDispatcher();
        View view = LayoutInflater.from(app.vip.VipManager.getInstance().getContext(context)).inflate(R.layout.product_select_dialog, null);
        super.setContentView(view);
        mDialogView = view.findViewById(R.id.dialog_view);
        mBannerView = view.findViewById(R.id.banner_view);
        mClose = view.findViewById(R.id.close);
        mDialogTitle = view.findViewById(R.id.dialog_title);

    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
        // Starts the host activity's own class with FLAG_ACTIVITY_REORDER_TO_FRONT. If an instance
        // of that activity is already in the task, the flag moves it to the front instead of
        // stacking a new one.
        Intent i = new Intent(mContext, mContext.getClass());
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mContext.startActivity(i);
    }

    @Override
    protected void onShow() {
        super.onShow();
    }

    @Override
    public void onStart() {
        // These lifecycle callbacks only forward to the dispatcher, which reaches the product view
        // once onCreate has registered it.
        mLifeCycleManager.dispatchStart();
    }

    @Override
    public void onStop() {
        mLifeCycleManager.dispatchStop();
    }

    @Override
    public void onPause() {
        mLifeCycleManager.dispatchPause();
    }

    @Override
    public void onResume(boolean refresh) {
        mLifeCycleManager.dispatchResume();
    }

    @Override
    public void doResumeRunnable() {
        mLifeCycleManager.postResumeRunnables();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The centre gravity set here is replaced by the bottom gravity set a few lines below.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
        // 贴底显示，左右和底部各留 12dp 边距
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        int paddingPx = DensityUtil.dip2px(mContext, 12f);
        // Because the decor background is made transparent, this padding shows as empty margins at
        // the sides and bottom.
        window.getDecorView().setPadding(paddingPx, 0, paddingPx, paddingPx);
        View view = window.getDecorView();
        view.setBackgroundColor(Color.TRANSPARENT);

        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Touching outside does not close the dialog. The close button and a pay result with code
        // 0 call dismiss.
        setCanceledOnTouchOutside(false);

        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mProductSelectView = new ProductSelectView(mContext);
        mProductSelectView.setViewLocation(TAG);
        mProductSelectView.setPayListener(mSelfPayListener);
        // Type 2 uses the pay style, 1 the show style and 3 the download style. Any other value
        // sets no show config on the view.
        if (mVipType == 2) {
            mProductSelectView.setShowConfig(mPayConfig.getPayStyle());
        } else if (mVipType == 1) {
            mProductSelectView.setShowConfig(mPayConfig.getShowStyle());
        }else if (mVipType == 3) {
            mProductSelectView.setShowConfig(mPayConfig.getDownloadStyle());
        }
        // The view is registered before dispatchCreate so that it receives create and the resume
        // that follows.
        mLifeCycleManager.addObserver(mProductSelectView);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialogView.addView(mProductSelectView, layoutParams);

        mLifeCycleManager.dispatchCreate(savedInstanceState);
        // The view is resumed as soon as the dialog is built, without waiting for onResume to be
        // forwarded.
        mLifeCycleManager.dispatchResume();

        // The title text changes only when there is no VIP info or the user is not a VIP.
        // Otherwise the title from the layout stays.
        VipInfo vipInfo = VipManager.getCurrentVipInfo();
        if (vipInfo == null || !vipInfo.isVip()) {
            mDialogTitle.setText("请确定开通套餐");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results, new intents and destroy reach the product view only through the
        // dispatcher.
        mLifeCycleManager.dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        mLifeCycleManager.dispatchNewIntent(intent);
    }

    @Override
    public void onDestroy() {
        mLifeCycleManager.dispatchDestroy();
    }
    
}
