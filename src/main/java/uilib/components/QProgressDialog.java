/*
 * Shows a 180 dp wide dialog with a spinning QLoadingView above a message line and an optional
 * second line. The spinner starts when the dialog is shown. After a dismiss it stops only half a
 * second later, through a main-looper handler, and showing the dialog again within that time
 * removes the pending stop. setMessage with one text hides the second line, and the two-text form
 * fills it and shows it.
 */
package uilib.components;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import helper.ResourceHelper;

import uilib.xComponents.xDialog.DensityUtils;

public class QProgressDialog extends QEmptyDialog
{
	private static final String TAG = "QProgressDialog";

	public QProgressDialog(Context context)
	{
		super(context);
		// content
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);

		// loading animation
		mLoadingView = new QLoadingView(context, 1);
		LinearLayout.LayoutParams loadingLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		loadingLp.gravity = Gravity.CENTER_HORIZONTAL;
		loadingLp.bottomMargin = DensityUtils.dip2px(getContext(), 6F);
		content.addView(mLoadingView, loadingLp);

		// message
		LinearLayout.LayoutParams messageLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		messageLp.gravity = Gravity.CENTER_HORIZONTAL;
		mMessageView = new QTextView(context, "F_Pop_Up_Loading");
		content.addView(mMessageView, messageLp);
		
		LinearLayout.LayoutParams subMsgViewLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		subMsgViewLp.gravity = Gravity.CENTER_HORIZONTAL;
		mSecondMessageView = new QTextView(context, "F_Pop_Up_Loading");
		content.addView(mSecondMessageView, subMsgViewLp);

		// Leaves 20 dp on every side between the column and the dialog's edges.
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.gravity = Gravity.CENTER;
		layout.topMargin = DensityUtils.dip2px(getContext(), 20F);
		layout.bottomMargin = DensityUtils.dip2px(getContext(), 20F);
		layout.leftMargin = DensityUtils.dip2px(getContext(), 20F);
		layout.rightMargin = DensityUtils.dip2px(getContext(), 20F);

		addContentView(content, layout);
		// Bound to the context's main looper, so the delayed stop runs on the UI thread.
		mHandler = new Handler(context.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case MSG_STOP_LOADING:
				{
					mLoadingView.stopAnimation();
				}
				}
			}
		};
	}

	@Override
	protected ViewGroup.LayoutParams createContentViewLayoutParams()
	{
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtils.dip2px(mContext, 180F),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		return lp;
	}

	@Override
	protected void onShow()
	{
		// Without removing the pending stop, a dismiss followed by a quick re-show would halt the
		// spinner of the visible dialog.
		mHandler.removeMessages(MSG_STOP_LOADING);
		mLoadingView.startAnimation();
	}

	@Override
	protected void onDismiss()
	{
		// stop the loading animation after a short delay
		mHandler.sendEmptyMessageDelayed(MSG_STOP_LOADING, 500);
	}

	public void setMessage(int id)
	{
		// Resolves the string id through ResourceHelper, then hides the second line just as the
		// text form does.
		setMessage(ResourceHelper.getString(getContext(), id));
	}

	public void setMessage(CharSequence message)
	{
		mMessageView.setText(message);
		if (mSecondMessageView.getVisibility() != View.GONE)
		{
			mSecondMessageView.setVisibility(View.GONE);
		}
	}
	
	public void setMessage(CharSequence message, CharSequence subMessage)
	{
		mMessageView.setText(message);
		mSecondMessageView.setText(subMessage);
		if (mSecondMessageView.getVisibility() != View.VISIBLE)
		{
			mSecondMessageView.setVisibility(View.VISIBLE);
		}
	}	

	private QLoadingView mLoadingView;
	private Handler mHandler;
	private QTextView mMessageView;
	private QTextView mSecondMessageView;

	private static final int MSG_STOP_LOADING = 1;
}
