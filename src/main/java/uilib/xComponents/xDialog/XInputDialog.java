package uilib.xComponents.xDialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import aju.AppResources.IdRes;
import aju.AppResources.LayoutRes;

/**
 * Dialog with two text inputs (IdRes.K and IdRes.L), a title, a message, a header image and
 * positive and negative buttons.
 */
public final class XInputDialog extends XDialog {
	public XInputDialog(Context paramContext) {
		super(paramContext, LayoutRes.j);
		this.mDialogType = DialogType.INPUT;
		// 17 is Gravity.CENTER.
		setGravity(17);
		setCancelBtn(IdRes.D);
		// By default the X button (IdRes.H) only dismisses. setXButtonListener replaces this
		// listener, because a View holds a single click listener.
		this.getView(IdRes.H).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View paramView) { XInputDialog.this.dismiss(); } });
	}

	@Override
	public void setTitle(int paramInt) {
		super.setTitle(paramInt);
		// The title is also written into the layout's own text view IdRes.I, in addition to the
		// superclass title.
		setText(IdRes.I, this.getResString(paramInt));
	}

	@Override
	public void setTitle(CharSequence paramCharSequence) {
		super.setTitle(paramCharSequence);
		setText(IdRes.I, paramCharSequence);
	}

	public void setMessage(CharSequence paramCharSequence) {
		setText(IdRes.F, paramCharSequence);
	}

	public void setMessage(int paramInt) {
		setText(IdRes.F, this.getResString(paramInt));
	}

	public void setHeaderImg(Drawable paramDrawable) {
		setImageDrawable(IdRes.N, paramDrawable);
	}

	public void setHeaderImg(Drawable paramDrawable, int paramInt) {
		setImageDrawable(IdRes.N, paramDrawable);
		ImageView localView = this.getView(IdRes.N);
		// Only the top padding is replaced, and it is in pixels. The other three sides keep their
		// current values.
		localView.setPadding(localView.getPaddingLeft(), paramInt, localView.getPaddingRight(), localView.getPaddingBottom());
	}

	public void setPositiveButton(String paramString, View.OnClickListener paramOnClickListener) {
		setText(IdRes.E, paramString);
		this.getView(IdRes.E).setOnClickListener(paramOnClickListener);
	}

	public void setPositiveButton(int paramInt, View.OnClickListener paramOnClickListener) {
		setText(IdRes.E, this.getResString(paramInt));
		this.getView(IdRes.E).setOnClickListener(paramOnClickListener);
	}

	public void setNegativeButton(String paramString, View.OnClickListener paramOnClickListener) {
		// 0 is View.VISIBLE. The divider IdRes.h is shown together with the negative button,
		// whether or not a positive button was set.
		this.getView(IdRes.D).setVisibility(0);
		this.getView(IdRes.h).setVisibility(0);
		setText(IdRes.D, paramString);
		this.getView(IdRes.D).setOnClickListener(paramOnClickListener);
	}

	public void setNegativeButton(int paramInt, View.OnClickListener paramOnClickListener) {
		this.getView(IdRes.D).setVisibility(0);
		this.getView(IdRes.h).setVisibility(0);
		setText(IdRes.D, this.getResString(paramInt));
		this.getView(IdRes.D).setOnClickListener(paramOnClickListener);
	}

	public EditText getFirstEditText() {
		return this.getView(IdRes.K);
	}

	public EditText getSecondEditText() {
		return this.getView(IdRes.L);
	}
	
	public void setXButtonListener(View.OnClickListener listener) {
		this.getView(IdRes.H).setOnClickListener(listener);
	}
	
	public void hideXButton() {
		this.getView(IdRes.H).setVisibility(View.GONE);
	}
}
