/*
 * Builds a title-less dialog around a picture and an optional replacement content view, reading
 * everything from the DialogParams passed in. The constructor stores the params first because
 * installContent, setupView and setupButton all read mDialogParams, and it inflates the layout
 * before the other two look up views in it.
 */
package com.tencent.commonutil.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import com.tencent.belnonor.R;

public class ObterelGameDialog extends BaseDialog {

	/**
	 * The shown soft dialog
	 */
	public ObterelGameDialog(Context context, DialogParams params) {
		super(context);
		this.mDialogParams = params;

		installContent();
		setupView();
		setupButton();
	}

	private void setupButton() {
		if (mDialogParams.onCancelListener != null) {
			setOnCancelListener(mDialogParams.onCancelListener);
		}
	}

	public final void installContent() {
		// The no-title feature has to be requested before setContentView, because Android rejects
		// feature requests once content has been set.
		mWindow.requestFeature(Window.FEATURE_NO_TITLE);
		mWindow.setBackgroundDrawableResource(R.drawable.dialog_background);
		mWindow.setContentView(R.layout.obterel_game_dialog);
	}

	/**
	 * <p>
	 * Display the picture which user need to display.<br>
	 * if you not set the picture source, display the default<br>
	 * A given content view replaces the default one.
	 * </p>
	 */
	@SuppressWarnings("deprecation")
	private void setupView() {
		// Resource id 0 means no picture was supplied, so the layout's own image stays. If
		// imageDrawable is also set, it is applied next and replaces this background.
		if (mDialogParams.imageResId != 0) {
			ImageView wallView = (ImageView) mWindow.findViewById(R.id.obterel_game_image);
			wallView.setBackgroundResource(mDialogParams.imageResId);
		}

		if (mDialogParams.imageDrawable != null) {
			ImageView wallView = (ImageView) mWindow.findViewById(R.id.obterel_game_image);
			wallView.setBackground(mDialogParams.imageDrawable);
		}

		if (mDialogParams.contentView != null) {
			View parentview = mWindow.findViewById(R.id.dialog_content_container);
			View oldview = parentview.findViewById(R.id.obterel_game_content);
			ViewGroup parent = (ViewGroup) parentview;
			// The new view takes the old one's index, so it appears in the same place among the
			// container's children.
			int index = parent.indexOfChild(oldview);
			parent.removeView(oldview);
			parent.addView(mDialogParams.contentView, index);
		}

		setCancelable(mDialogParams.cancelable);
	}
}
