/*
 * Base dialog without a title bar. It inflates a layout, sizes and styles its window, and offers
 * chainable setters for views found by id. show and dismiss do not act at once: they post messages
 * to a DialogHandler on the main looper, which calls doShow or doDismiss on the UI thread. doShow
 * refuses to show once the context is gone or its Activity is finishing, and doDismiss runs the
 * close callback once before closing. Window size is fixed in onCreate through init, which fills
 * in only a width or height still at zero, so sizes set earlier survive.
 */
package uilib.xComponents.xDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import com.tencent.belnonor.R;
import helper.ResourceHelper;
import com.tencent.wscl.wslib.platform.DeviceProps;

/**
 * 自定义Dialog,无标题
 */
public class XPlugInDialog extends Dialog{

	private static final int MSG_SHOW = 1;
	private static final int MSG_DISMISS = 2;
	/**
	 * Holds the dialog only from show until the dismiss that follows, and ignores messages while
	 * it holds none.
	 */
	DialogHandler mHandler;
	/**
	 * Read by isActivityRunning; once the referent is cleared, the dialog no longer shows.
	 */
	private WeakReference<Context> mContextWeakReference;
	
    /**
     * Cache of findViewById results keyed by view id, filled lazily by getView.
     */
    private SparseArray<View> views = new SparseArray<>();
    private Context context;
    private int layoutId = 0;
	
	/**
	 * init reads a width or height of 0 as "not set yet"; bgColor starts as opaque white and
	 * bgRadius at 0 until a background setter runs.
	 */
	private int width = 0, height = 0, bgRadius = 0, bgColor = 0xffffffff;
	
	/**关闭的回调，运行在ui线程*/
	private CloseCallback dialogCloseCallback;

	/** 弹框类型，由子类设置 */
	public enum DialogType { CONFIRM_MSG, EXTENDABLE_DIALOG, INPUT }
	protected DialogType mDialogType;
	
	public XPlugInDialog(Context context, int layoutId, int style) {
		super(context);
		mContextWeakReference = new WeakReference<>(context);
		mHandler = new DialogHandler(context);
		
		this.context = context;
		this.layoutId = layoutId;
		
		// Requested before setContentView, since a window feature has to be requested before
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(ResourceHelper.getDrawable(context, R.color.k));
		// The content is inflated without a parent and given MATCH_PARENT width and WRAP_CONTENT
		// height inside the window.
		setContentView(LayoutInflater.from(context).inflate(layoutId, null, false),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setCanceledOnTouchOutside(true);
	}
	
	public XPlugInDialog(Context context, int layoutId) {
		this(context, layoutId, R.anim.dp);
	}
	
	/**
	 * @param bgRatius 圆角半径
	 * @param bgColor 背景色
	 */
	public static GradientDrawable getRoundRectDrawable(int bgRatius, int bgColor){
		// GradientDrawable takes eight radii, an x and y pair for each of the four corners, so all
		// corners get the same radius.
		float[] corners = new float[]{bgRatius,bgRatius,bgRatius,bgRatius,bgRatius,bgRatius,bgRatius,bgRatius};
		GradientDrawable back = new GradientDrawable();
		back.setCornerRadii(corners);	
		back.setColor(bgColor == 0 ? Color.TRANSPARENT : bgColor);
		return back;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	
	private void setWindowAlpha(float bgAlpha){
		// Values outside 0..1 are ignored; an alpha of exactly 1 clears the dim flag, and anything
		// below 1 adds it.
		if (bgAlpha < 0.0f || bgAlpha > 1.0f) {
			return;
		}
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = bgAlpha;
		if (bgAlpha == 1) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
		getWindow().setAttributes(params);
	}

	private void init() {
		
		// Default width leaves 31dp on each side. If dip2px gives 93 for 31dp, a 1080px-wide
		// screen gives 1080 - 186 = 894.
		if(width == 0) width = DeviceProps.getScreenWidth(context) - DensityUtils.dip2px(getContext(), 31.0f) * 2;
		if(height == 0) height = WindowManager.LayoutParams.WRAP_CONTENT;
		setWidthHeight();
		
		getWindow().setWindowAnimations(R.anim.do__4);
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			window.setDimAmount(0.5f);
		}
		// Replaces any window background set before onCreate, including one from setBgColor or
		// setBgRadius, with a transparent one.
		window.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.alpha = 1.0f;
		// dimAmount 0.5 is written through the attributes as well, so it also holds on API levels
		// the version check skips.
		layoutParams.dimAmount = 0.5f;
		window.setAttributes(layoutParams);
	}
	
	/**
	 * 弹框变换动画
	 * @param resId 动画样式
	 */
	public XPlugInDialog setAnimationsStyle(int resId){
		getWindow().setWindowAnimations(resId);
		return this;
	}
	
	public XPlugInDialog setGravity(int gravity, int x, int y){
		setGravity(gravity);
		
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.x = x;
		layoutParams.y = y;
		getWindow().setAttributes(layoutParams);
		return this;
	}

	public XPlugInDialog setGravity(int gravity){
		getWindow().setGravity(gravity);
		return this;
	}

	private XPlugInDialog setBackground(){
		getWindow().setBackgroundDrawable(getRoundRectDrawable(bgRadius, bgColor));
		return this;
	}
	
	/**
	 * @param bgColor 背景色
	 */
	public XPlugInDialog setBgColor(int bgColor){
		this.bgColor = bgColor;
		return setBackground();
	}

	public XPlugInDialog setBgColorRes(int bgColor){
		this.bgColor = context.getResources().getColor(bgColor);
		return setBackground();
	}

	public XPlugInDialog setBgRadius(int bgRadius){
		// The radius is given in dp and converted here; setBgRadiusPX takes pixels as they are.
		this.bgRadius = DensityUtils.dip2px(context, bgRadius);
		return setBackground();
	}
	
	public XPlugInDialog setBgRadiusPX(int bgRadius){
		this.bgRadius = bgRadius;
		return setBackground();
	}
	
	private XPlugInDialog setWidthHeight(){
		Window win = getWindow();  
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = width;
		lp.height = height;
		win.setAttributes(lp);
		return this; 
	}

	public XPlugInDialog setWidth(int width){
		this.width = DensityUtils.dip2px(context, width);
		return setWidthHeight();
	}
	
	public XPlugInDialog setWidthPX(int width){
		this.width = width;
		return setWidthHeight();
	}

	public XPlugInDialog setHeight(int height){
		this.height = DensityUtils.dip2px(context, height);
		return setWidthHeight();
	}

	public XPlugInDialog setHeightPX(int height){
		this.height = height;
		return setWidthHeight();
	}

	public XPlugInDialog setWidthRatio(double widthRatio){
		// The cast truncates toward zero: a ratio of 0.5 on a 1081px-wide screen gives 540.
		this.width = (int) (DeviceProps.getScreenWidth(context) * widthRatio);
		setWidthHeight();
		return this;
	}
	
	public XPlugInDialog setHeightRatio(double heightRatio){
		this.height = (int) (DeviceProps.getScreenHeight(context) * heightRatio);
		setWidthHeight();
		return this;
	}
	
    public XPlugInDialog setOnClickListener(final OnViewClickListener listener, int... viewIds){
		// Each id gets its own wrapper, which forwards the clicked view and this dialog to the
		// single listener.
		for(int i = 0; i < viewIds.length; i ++)
			getView(viewIds[i]).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { listener.onViewClick(v, XPlugInDialog.this); } });
        return this;
    }

    public interface OnViewClickListener{
    	void onViewClick(View view, XPlugInDialog dialog);
    }
    
	public XPlugInDialog setCancelBtn(int viewId){
		this.getView(viewId).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { XPlugInDialog.this.dismiss(); } });
		return this;
	}
	
    /**
     * 获取控件
     */
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        // A null lookup is stored too, but because null fails this check the id is searched again
        // on the next call. The cast to T is unchecked, so a wrong view type fails with
        // ClassCastException at the caller's assignment.
        if (view == null) {
            view = this.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    /**
     * 为TextView设置文字
     */
    public XPlugInDialog setText(int viewId, CharSequence text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    public XPlugInDialog setText(int viewId, int text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    public XPlugInDialog setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    /**
     * 为view设置背景
     */
    public XPlugInDialog setBackgroundColor(int viewId, int color) {
        View view = getView(viewId);
        view.setBackgroundColor(color);
        return this;
    }

    public XPlugInDialog setBackgroundRes(int viewId, int resId) {
        View view = getView(viewId);
        view.setBackgroundResource(resId);
        return this;
    }

    public XPlugInDialog setTextColor(int viewId, int color) {
        TextView view = getView(viewId);
        view.setTextColor(color);
        return this;
    }

    public XPlugInDialog setImageDrawable(int viewId, Drawable drawable) {
        ImageView view = getView(viewId);
        view.setImageDrawable(drawable);
        return this;
    }

    public XPlugInDialog setImageBitmap(int viewId, Bitmap bm) {
        ImageView view = getView(viewId);
        view.setImageBitmap(bm);
        return this;
    }

    public XPlugInDialog setAlpha(int viewId, float value) {
        // From Honeycomb on, View.setAlpha is used; before that, a zero-length AlphaAnimation with
        // fillAfter holds the alpha on screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getView(viewId).setAlpha(value);
        } else {
            // Pre-honeycomb hack to set Alpha value
            AlphaAnimation alpha = new AlphaAnimation(value, value);
            alpha.setDuration(0);
            alpha.setFillAfter(true);
            getView(viewId).startAnimation(alpha);
        }
        return this;
    }

    /**
     * setGone hides with GONE, which keeps no space, and setVisible hides with INVISIBLE, which
     * keeps the space; true shows the view in both.
     */
    public XPlugInDialog setGone(int viewId, boolean visible) {
        View view = getView(viewId);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public XPlugInDialog setVisible(int viewId, boolean visible) {
        View view = getView(viewId);
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        return this;
    }
	
	protected String getResString(int textId) {
		String paramString = null;
		// Looks the string up in the dialog's context first and then in the app context from
		// ResourceHelper; if both fail or give an empty string, the fixed text "load string error"
		// is returned, so the result is never null or empty.
		try { paramString = this.getContext().getResources().getString(textId); } 
		catch (Exception e1) { try { paramString = ResourceHelper.getAppContext().getResources().getString(textId); } catch (Exception localException) { } }
		if (TextUtils.isEmpty(paramString)) { paramString = "load string error"; }
		return paramString;
	}
	
	public XPlugInDialog with() { return this; }
	public XPlugInDialog build() { return this; }
	
	@Override
	public final void show() {
		// The handler gets the dialog before the message is posted, so the MSG_SHOW handling finds
		// it; show and dismiss are final, so every subclass goes through the queue.
		mHandler.setDialog(this);
		mHandler.sendEmptyMessage(MSG_SHOW);
	}

	@Override
	public final void dismiss() {
		// Only posts a message. If show was never called, the handler holds no dialog and the
		// message is dropped; because messages run in order, a dismiss right after show runs after
		// the show.
		mHandler.sendEmptyMessage(MSG_DISMISS);
	}
	
	boolean isActivityRunning() {
		Context activityContext = mContextWeakReference.get();

		if (activityContext == null) {
			return false;
		}

		// Only an Activity can be finishing; any other live context counts as running.
		if (activityContext instanceof Activity) {
			
			if (((Activity) activityContext).isFinishing()) {
				return false;
			}
		}

		return true;
	}
	
	void doShow() {
		if (!isActivityRunning()) {
			return ;
		}
		try {
			
			// Showing is skipped when the dialog is already showing, and failures from super.show
			// are printed, not rethrown.
			if (!isShowing()) {
				super.show();
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	
	void doDismiss() {
		// Locks the same monitor as setDialogCloseCallback; the callback is cleared after it runs,
		// so it fires at most once per set, even when the dialog is not showing.
		synchronized (this) {
			if (dialogCloseCallback != null) {
				dialogCloseCallback.onDialogClosed();
				dialogCloseCallback = null; // 清除回调
			}
		}

		if (isShowing()) {
			try {
				super.dismiss();	
			} catch (Exception e) {
				
				e.printStackTrace();
			}
		}
		
		// Keeps the handler's reference while a show is still queued, so a show posted behind this
		// dismiss still finds the dialog.
		if (!mHandler.hasMessages(MSG_SHOW)) {
			mHandler.setDialog(null);
		}
	}
	
	static class DialogHandler extends Handler {
		
		private XPlugInDialog dialog;
		
		DialogHandler(Context context) {
			// Bound to the main looper, so handleMessage, and with it doShow and doDismiss, run on
			// the UI thread whatever thread called show or dismiss.
			super(context.getMainLooper());
		}
		
		public void setDialog(XPlugInDialog dialog) {
			this.dialog = dialog;
		}
		
		@Override
		public void handleMessage(Message msg) {
			if (dialog != null) {
				switch (msg.what) {
					case MSG_SHOW: {
						dialog.doShow();

						break;
					}
					
					case MSG_DISMISS: {
						dialog.doDismiss();
						
						break;
					}
				}
			}
		}
		
	}
	
	/**
	 * 获取弹框关闭后的回调接口
	 */
	public CloseCallback getDialogCloseCallback() {
		return dialogCloseCallback;
	}

	/**
	 * 弹框关闭后执行的回调
	 */
	public void setDialogCloseCallback(CloseCallback callback) {
		synchronized (this) {
			this.dialogCloseCallback = callback;
		}
	}

	/**
	 * 弹框关闭时触发的回调接口
	 */
	public interface CloseCallback {
		void onDialogClosed();
	}
}
