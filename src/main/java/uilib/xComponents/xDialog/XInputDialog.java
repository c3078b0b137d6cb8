package uilib.xComponents.xDialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.tencent.belnonor.R;

/**
 * Dialog with two text inputs (R.id.K and R.id.L), a title, a message, a header image and
 * positive and negative buttons.
 */
public final class XInputDialog extends XPlugInDialog {
	public XInputDialog(Context paramContext) {
		super(paramContext, R.layout.j);
		this.mDialogType = DialogType.INPUT;
		setGravity(Gravity.CENTER);
		setCancelBtn(R.id.D);
		// By default the X button (R.id.H) only dismisses. setXButtonListener replaces this
		// listener, because a View holds a single click listener.
		this.getView(R.id.H).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View paramView) { XInputDialog.this.dismiss(); } });
	}

	@Override
	public void setTitle(int paramInt) {
		super.setTitle(paramInt);
		// The title is also written into the layout's own text view R.id.I, in addition to the
		// superclass title.
		setText(R.id.I, this.getResString(paramInt));
	}

	@Override
	public void setTitle(CharSequence paramCharSequence) {
		super.setTitle(paramCharSequence);
		setText(R.id.I, paramCharSequence);
	}

	public void setMessage(CharSequence paramCharSequence) {
		setText(R.id.F, paramCharSequence);
	}

	public void setMessage(int paramInt) {
		setText(R.id.F, this.getResString(paramInt));
	}

	public void setHeaderImg(Drawable paramDrawable) {
		setImageDrawable(R.id.N, paramDrawable);
	}

	public void setHeaderImg(Drawable paramDrawable, int paramInt) {
		setImageDrawable(R.id.N, paramDrawable);
		ImageView localView = this.getView(R.id.N);
		// Only the top padding is replaced, and it is in pixels. The other three sides keep their
		// current values.
		localView.setPadding(localView.getPaddingLeft(), paramInt, localView.getPaddingRight(), localView.getPaddingBottom());
	}

	public void setPositiveButton(String paramString, View.OnClickListener paramOnClickListener) {
		setText(R.id.E, paramString);
		this.getView(R.id.E).setOnClickListener(paramOnClickListener);
	}

	public void setPositiveButton(int paramInt, View.OnClickListener paramOnClickListener) {
		setText(R.id.E, this.getResString(paramInt));
		this.getView(R.id.E).setOnClickListener(paramOnClickListener);
	}

	public void setNegativeButton(String paramString, View.OnClickListener paramOnClickListener) {
		// The divider R.id.h is shown together with the negative button,
		// whether or not a positive button was set.
		this.getView(R.id.D).setVisibility(View.VISIBLE);
		this.getView(R.id.h).setVisibility(View.VISIBLE);
		setText(R.id.D, paramString);
		this.getView(R.id.D).setOnClickListener(paramOnClickListener);
	}

	public void setNegativeButton(int paramInt, View.OnClickListener paramOnClickListener) {
		this.getView(R.id.D).setVisibility(View.VISIBLE);
		this.getView(R.id.h).setVisibility(View.VISIBLE);
		setText(R.id.D, this.getResString(paramInt));
		this.getView(R.id.D).setOnClickListener(paramOnClickListener);
	}

	public EditText getFirstEditText() {
		return this.getView(R.id.K);
	}

	public EditText getSecondEditText() {
		return this.getView(R.id.L);
	}
	
	public void setXButtonListener(View.OnClickListener listener) {
		this.getView(R.id.H).setOnClickListener(listener);
	}
	
	public void hideXButton() {
		this.getView(R.id.H).setVisibility(View.GONE);
	}
}
