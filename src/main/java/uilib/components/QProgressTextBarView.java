/*
 * Shows a progress bar with a centred text label over it, both inside an inflated frame, and an
 * integer type picks the bar drawable, minimum size and text style. setProgress stores the value
 * and shows it directly. When tracking is on and a layout has run, updateProgress instead rescales
 * the value from the width, range and offset computed in onLayout. A main-looper handler can step
 * the value toward targetProgress by 2 or count it up to maxProgress, and it shares the view's
 * lock with setProgress. Pressing dims the view only for type 4.
 */
package uilib.components;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import helper.ResourceHelper;

import com.tencent.belnonor.R;

import uilib.xComponents.xDialog.DensityUtils;
import util.TextStyleHelper;

import uilib.components.item.CornerAdView;

public class QProgressTextBarView extends QLinearLayout
{
	public QProgressTextBarView(Context context)
	{
		super(context);
		this.viewContext = context;
		this.initViews(1);
	}

	public QProgressTextBarView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.viewContext = context;
		// The progresstype attribute defaults to 1 when it is missing from the layout.
		int type = attrs.getAttributeIntValue("com.tencent.qqpimsecure", "progresstype", 1);
		this.initViews(type);
	}

	protected QProgressBar progressBar;
	protected TextView textView;
	private int currentProgress;

	private int maxProgress;

	private Handler handler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			synchronized (QProgressTextBarView.this)
			{
				switch (msg.what)
				{
				case 0:
					break;
				case 1:
					// step towards the target progress by 2 per message
					int progress = QProgressTextBarView.this.getProgress();
					if (targetProgress == progress)
					{
					}
					else
					{
						int step = 2;
						if (targetProgress > progress)
							progress = progress + step > targetProgress ? targetProgress
									: progress + step;
						else
							progress = progress - step;
						if (progress < 0)
							progress = 0;
						QProgressTextBarView.this.setProgress(progress);
						handler.sendEmptyMessage(1);
					}
					break;
				case 2:
					if (currentProgress < maxProgress)
					{
						QProgressTextBarView.this.setProgress(currentProgress + 1);
						handler.sendEmptyMessageDelayed(2, 2);
					}
					break;
				default:
					break;
				}
			}
		};
	};
	private int targetProgress;

	public synchronized void setProgress(int value)
	{
		if (progressBar == null)
			return;
		// Negative values fill the bar to 100, while currentProgress keeps the raw value.
		if (value >= 0)
		{
			progressBar.setProgress(value);
		}
		else
			progressBar.setProgress(100);

		this.currentProgress = value;
		// With tracking on and after the first tracked layout, the value just shown is replaced by
		// its rescaled form.
		if (sized && this.trackEnabled)
		{
			this.updateProgress();
		}
	}

	public int getProgress()
	{
		return this.currentProgress;
	}

	private void initViews(int type)
	{
		// Tracking starts off. setTrackEnabled(true) must be called before onLayout computes the
		// sizing values.
		this.setTrackEnabled(false);

		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.CENTER);

		this.container = (QFrameLayout)ResourceHelper.inflate(
				R.layout.progress_text_bar,
				null);
		this.progressBar = (QProgressBar)this.container
				.findViewById(R.id.progress_bar);
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		// Picks a text style that matches the type, so the label is styled before setType runs.
		// Types other than 2 and 3 get d_white.
		if (type == 2)
			this.textView = TextStyleHelper.createTextView("c_white");
		else if (type == 3)
			this.textView = TextStyleHelper.createTextView("e_black");
		else
			this.textView = TextStyleHelper.createTextView("d_white");
		this.textView.setGravity(Gravity.CENTER);
		this.container.addView(this.textView, p);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		this.addView(this.container, lp);
		this.setType(type);
	}

	public void setType(int type)
	{
		// The type field starts at 0, so the first call with any non-zero type applies its
		// settings. Calling again with the current type changes nothing.
		if (this.type == type)
			return;
		this.type = type;
		switch (type)
		{
		case 2:
			this.progressBar.setProgressDrawable(ResourceHelper.getDrawable(viewContext,
					R.drawable.progress_bar_park));
			int minHeight = DensityUtils.dip2px(viewContext, 45F);
			int minWidth = DensityUtils.dip2px(viewContext, 90F);
			this.container.setMinimumHeight(minHeight);
			this.container.setMinimumWidth(minWidth);
			((QTextView)textView).applyStyle("c_white");
			break;
		case 1:
			minHeight = DensityUtils.dip2px(viewContext, 30F);
			// Types 1, 3 and 6 take their minimum width from CornerAdView's item width instead of
			// a fixed dp size.
			minWidth = CornerAdView.getInstance().getItemWidth();
			this.container.setMinimumHeight(minHeight);
			this.container.setMinimumWidth(minWidth);
			this.progressBar.setProgressDrawable(ResourceHelper.getDrawable(viewContext,
					R.drawable.progress_bar_park));

			((QTextView)textView).applyStyle("d_white");
			break;
		case 3:
			minHeight = DensityUtils.dip2px(viewContext, 30F);
			minWidth = CornerAdView.getInstance().getItemWidth();
			this.container.setMinimumHeight(minHeight);
			this.container.setMinimumWidth(minWidth);
			this.progressBar.setProgressDrawable(ResourceHelper.getDrawable(viewContext,
					R.drawable.progress_bar_going_off));

			((QTextView)textView).applyStyle("e_black");
			break;
		case 4:

			minHeight = DensityUtils.dip2px(viewContext, 43F);
			minWidth = DensityUtils.dip2px(viewContext, 62F);
			this.container.setMinimumHeight(minHeight);
			this.container.setMinimumWidth(minWidth);
			this.progressBar.setProgressDrawable(ResourceHelper.getDrawable(viewContext,
					R.drawable.progress_bar_normal_task));

			((QTextView)textView).applyStyle("e_white");
			break;
		// Type 6 sets the colour and a 16 sp size directly instead of applying a named style.
		case 6:

			minHeight = DensityUtils.dip2px(viewContext, 30F);
			minWidth = CornerAdView.getInstance().getItemWidth();
			this.container.setMinimumHeight(minHeight);
			this.container.setMinimumWidth(minWidth);
			this.progressBar.setProgressDrawable(ResourceHelper.getDrawable(viewContext,
					R.drawable.progress_bar_active_task));

			((QTextView)textView).setTextColor(ResourceHelper.getColor(viewContext, R.color.progress_text));
			((QTextView)textView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			break;
		case 7:

			minHeight = DensityUtils.dip2px(viewContext, 43F);
			minWidth = DensityUtils.dip2px(viewContext, 62F);
			this.container.setMinimumHeight(minHeight);
			this.container.setMinimumWidth(minWidth);
			this.progressBar.setProgressDrawable(ResourceHelper.getDrawable(viewContext,
					R.drawable.progress_bar_task_speedup));

			((QTextView)textView).applyStyle("e_white");
			break;
		// Any other type, including 5, keeps the previous drawable, minimum sizes and text style.
		default:
			break;
		}
	}

	private Context viewContext;
	private int type;

	public int progressOffset = 0; // 进度条宽度底限
	public int progressRange = 0; // 进度条移动的范围
	public int width = 0; // view的宽度
	private QFrameLayout container;

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		if (this.trackEnabled)
		{
			// The sizing values are recomputed on every layout while tracking is on, so a change
			// in width rescales later progress.
			width = r - l;
			float scale = viewContext.getResources().getDisplayMetrics().density;
			// For type 6 and any other type, the range and offset keep their earlier values, which
			// are 0 at first.
			if (this.type == 2)
			{
				progressRange = width - (int)(20.0F * scale / 1.5F);
				progressOffset = (int)(scale * 1000.0F / 1.5F);
			}
			else if (this.type == 1
					|| this.type == 3
					|| this.type == 4
					|| this.type == 7)
			{
				progressRange = width - (int)(4.0F * scale / 1.5F);
				progressOffset = (int)(scale * 200.0F / 1.5F);
			}
			sized = true;
			this.updateProgress();
		}
		super.onLayout(changed, l, t, r, b);
	}

	protected void updateProgress()
	{
		// A width of zero means no tracked layout has run yet. Returning here also stops the
		// division below from dividing by zero.
		if (width == 0)
			return;
		// Example at density 1.5, type 1, width 300: the range is 296 and the offset is 200.
		// Progress 50 gives (50*296+200)/300 = 50, plus 1 = 51. Progress 0 gives 200/300 = 0.
		int progress = this.currentProgress * this.progressRange + this.progressOffset;
		// Any non-zero progress is raised by one after the integer division, and only 0 keeps the
		// bare quotient.
		progress = this.currentProgress != 0 ? progress / width + 1 : progress / width;
		this.progressBar.setProgress(progress);
	}

	public boolean sized = false;
	public boolean trackEnabled = false;

	public void setTrackEnabled(boolean enabled)
	{
		this.trackEnabled = enabled;
	}

	@Override
	protected void dispatchSetPressed(boolean pressed)
	{
		// setAlpha exists from API level 11, hence the version check. super is not called, so the
		// pressed state is not passed on to child views.
		if (this.type == 4 && Build.VERSION.SDK_INT >= 11)
		{
			if (pressed == true)
			{
				this.setAlpha(0.6F);
			}
			else
			{
				this.setAlpha(1.0F);
			}
		}
	}

}
