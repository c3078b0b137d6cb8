/*
 * Dialog for typing in a vcode that is shown as a bitmap. It loads the dialog_login_vcode layout
 * into a title-less, transparent window and binds the input, the image, the next link and two
 * spinning loading images. OK and Cancel are wired through the base class's message templates. The
 * dialog opens in its loading state: showVcodeImage stops the spinners and shows the image, and
 * showLoading switches back and hides the image. The constructor order matters because binding and
 * button setup look up views in the layout set first.
 */
package com.tencent.belnonor.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.belnonor.R;

/**
 * @type 6
 * 
 */
public class VcodeDialog extends CustomDialog {

	/**
	 * okButton and cancelButton refer to the same views that setupVcodeButtons stores as
	 * positiveButton and negativeButton.
	 */
	EditText vcodeEdit;
	ImageView vcodeImage;
	TextView nextText;
	Button okButton;
	Button cancelButton;
	
	ImageView loadingImage1, loadingImage2;
	Animation loadingAnim, loadingAnimReverse;
	
	public VcodeDialog(Context context, DialogParams params) {
		super(context);
		this.params = params;
		setupVcodeWindow();
		bindVcodeViews();
		setupVcodeButtons();
	}

	private final void setupVcodeWindow() {
		CustomDialog d = this;
		Window w = d.window;

		w.requestFeature(Window.FEATURE_NO_TITLE);
		w.setBackgroundDrawableResource(R.color.transparent);

		w.setContentView(R.layout.dialog_login_vcode);
	}
	
	private final void bindVcodeViews() {
		vcodeEdit = (EditText) window.findViewById(R.id.EditText_VCode);
		vcodeImage = (ImageView) window.findViewById(R.id.ImageView_VCode);
		nextText = (TextView) window.findViewById(R.id.TextView_Next);
		okButton = (Button) window.findViewById(R.id.Button_Vcode_OK);
		cancelButton = (Button) window.findViewById(R.id.Button_Vcode_Cancel);
		
		loadingImage1 = (ImageView) window.findViewById(R.id.vcode_loading_image1);
		loadingImage2 = (ImageView) window.findViewById(R.id.vcode_loading_image2);
		loadingAnim = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		loadingAnimReverse = AnimationUtils.loadAnimation(context, R.anim.loading_animation_reverse);
		
		// With select-all on focus, calling focusVcode after a wrong entry selects the old text,
		// so typing replaces it.
		vcodeEdit.setSelectAllOnFocus(true);
		vcodeEdit.requestFocus();
		vcodeEdit.setText("");
		
		// Starting the spinners here keeps the dialog in its loading state until showVcodeImage is
		// called.
		loadingImage1.startAnimation(loadingAnim);
		loadingImage2.startAnimation(loadingAnimReverse);
	}

	private void setupVcodeButtons() {
		CharSequence s = null;
		if ((s = params.positiveText) != null) {
			positiveMessage = handler.obtainMessage(DialogInterface.BUTTON1, params.positiveListener);
			positiveButton = (Button) window.findViewById(R.id.Button_Vcode_OK);
			positiveButton.setText(s);
			positiveButton.setOnClickListener(buttonListener);
		}
		// Each button is wired only when its text is set. An unset one keeps the layout's text and
		// gets no click listener.
		if ((s = params.negativeText) != null) {
			negativeMessage = handler.obtainMessage(DialogInterface.BUTTON2, params.negativeListener);
			negativeButton = (Button) window.findViewById(R.id.Button_Vcode_Cancel);
			negativeButton.setText(s);
			negativeButton.setOnClickListener(buttonListener);
		}
	}

	private void hideLoading() {
		// The animations are cleared before the views are hidden, and showLoading starts them
		// again from the same Animation objects.
		loadingImage1.clearAnimation();
		loadingImage2.clearAnimation();
		
		loadingImage1.setVisibility(View.GONE);
		loadingImage2.setVisibility(View.GONE);
	}
	
	public void showLoading() {
		loadingImage1.startAnimation(loadingAnim);
		loadingImage2.startAnimation(loadingAnimReverse);
		
		loadingImage1.setVisibility(View.VISIBLE);
		loadingImage2.setVisibility(View.VISIBLE);
		
		vcodeImage.setVisibility(View.GONE);
	}

	public void setNextClickListener(View.OnClickListener listener) {
		nextText.setOnClickListener(listener);
	}

	public void setInputFilters(InputFilter[] filters) {
		vcodeEdit.setFilters(filters);
	}

	public void clearVcode() {
		vcodeEdit.setText("");
	}

	public void focusVcode() {
		vcodeEdit.requestFocus();
	}

	public String getVcode() {
		return vcodeEdit.getText().toString();
	}
	
	public void showVcodeImage(Bitmap bitmap) {
		hideLoading();
		vcodeImage.setImageBitmap(bitmap);
		vcodeImage.setVisibility(View.VISIBLE);
	}

}
