/*
 * Dialog that tells the user how many download tasks are active; the count is read once from
 * DownloadCenter when the views are built. The positive and negative buttons each run their
 * optional callback and then dismiss. The third button jumps to the transfer center and leaves the
 * dialog open.
 */
package com.tencent.t4p;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.TransferCenterJumpUtils;

import java.util.List;

public class DownloadingRemindDialog extends Dialog {

    private Runnable mPositive;
    
    private Runnable mNegative;
    
	public DownloadingRemindDialog(Context context) {
		super(context);
		initViews();
	}

	/**
	 * The callbacks are read when a button is clicked, so they can be set at any time before the
	 * user taps; null means the button only dismisses.
	 */
	public void setPositiveRunnalbe(Runnable positive) {
	    mPositive = positive;
	}
	
	public void setNegativeRunnalbe(Runnable negative) {
	    mNegative = negative;
	}
	
	private void initViews() {
		Window window = getWindow();
		if (window != null) {
			// requestFeature has to come before setContentView, so initViews does it first.
			window.requestFeature(Window.FEATURE_NO_TITLE);
			window.setBackgroundDrawableResource(R.color.transparent);
		}
		setContentView(R.layout.dialog_transfer_downloading_remind);
		findViewById(R.id.positive).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					    if (mPositive != null) {
					        mPositive.run();
					    }
						dismiss();
					}
				});
		findViewById(R.id.negative).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					    if (mNegative != null) {
					        mNegative.run();
					    }
						dismiss();
					}
				});
		
		findViewById(R.id.go_to_dl_center).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						TransferCenterJumpUtils.start(getContext(), ObterelEntryScene.TRANSFER_REMIND_DIALOG);
					}
				});
		TextView msg = (TextView) findViewById(R.id.msg);
		// The count is formatted into the text only once, so the message does not change while the
		// dialog stays open.
		msg.setText(getContext().getString(R.string.downloading_remind_dialog_str, getDownloadingNum()));
	}
	
    private int getDownloadingNum() {
    	List<DownloadItem> infos = DownloadCenter.getInstance().getActiveTasks();
    	// A null task list counts as zero.
    	return infos == null ? 0 : infos.size();
    }
}
