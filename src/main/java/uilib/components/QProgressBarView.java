/*
 * Wraps an inflated QProgressBar so that each update also reaches the secondary progress and an
 * optional listener, and it keeps the last value set. A main-looper handler can animate the value.
 * Message 1 moves it toward targetProgress in steps of 2, and message 2 counts it up by 1 every 2
 * ms until maxProgress.
 */
package uilib.components;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import helper.ResourceHelper;

import com.tencent.belnonor.R;

public class QProgressBarView extends QLinearLayout
{
	public QProgressBarView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.progressBar = (QProgressBar)ResourceHelper.inflate(R.layout.progress_bar, null);
		this.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}

	protected QProgressBar progressBar;
	private int currentProgress;
	private ProgressListener listener;

	public interface ProgressListener
	{
		public void onProgress(int value);
	}

	private int maxProgress;

	private Handler handler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Takes the same lock as the synchronized setProgress, so a step reads and writes
			// currentProgress without interleaving with other setProgress calls.
			synchronized (QProgressBarView.this)
			{
				switch (msg.what)
				{
				case 0:
					break;
				case 1:
					// step towards the target progress by 2 per message
					int progress = QProgressBarView.this.getProgress();
					if (targetProgress == progress)
					{
					}
					else
					{
						int step = 2;
						// Upward steps stop at the target. For example, from 5 toward 10 the
						// values are 7, 9, then 10, after which the equal branch stops reposting.
						if (targetProgress > progress)
							progress = progress + step > targetProgress ? targetProgress
									: progress + step;
						else
							progress = progress - step;
						if (progress < 0)
							progress = 0;
						QProgressBarView.this.setProgress(progress);
						handler.sendEmptyMessage(1);
					}
					break;
				case 2:
					if (currentProgress < maxProgress)
					{
						QProgressBarView.this.setProgress(currentProgress + 1);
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
		if (value >= 0)
		{
			progressBar.setProgress(value);
			progressBar.setSecondaryProgress(value);
		}
		else
		{
			// Negative values fill the bar, but the listener and getProgress still see the raw
			// negative value.
			progressBar.setProgress(100);
			progressBar.setSecondaryProgress(100);
		}

		if (listener != null)
		{
			listener.onProgress(value);
		}
		currentProgress = value;
	}

	public int getProgress()
	{
		return currentProgress;
	}
}
