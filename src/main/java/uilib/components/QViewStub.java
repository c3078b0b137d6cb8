/*
 * A placeholder that takes no space and draws nothing until it is made visible. It then inflates
 * the layout named in its android:tag and puts the result in its own slot in the parent. After
 * inflation, visibility calls go to the inflated view, which is held only weakly.
 */
package uilib.components;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import helper.ResourceHelper;

import java.lang.ref.WeakReference;

public class QViewStub extends QView {

	private int inflatedId = NO_ID;
	private int layoutResource = 0;

	private WeakReference<View> inflatedRef;

	private OnInflateListener inflateListener;

	public QViewStub(Context context, AttributeSet attrs) {
		super(context, attrs);

		// the layout to inflate is given as a resource reference in android:tag
		final String scope = "http://schemas.android.com/apk/res/android";
		String tag = attrs.getAttributeValue(scope, "tag");
		if (tag != null) {
			if (tag.startsWith("@")) {
				try {
					tag = (String) tag.subSequence(1, tag.length());
					// "@123" gives resource 123; any other value leaves 0, and inflate then
					// throws.
					this.layoutResource = Integer.valueOf(tag);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}

		init(context);
	}

	private void init(Context context) {
		setVisibility(View.GONE);
		setWillNotDraw(true);
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes no space whatever the parent offers.
		setMeasuredDimension(0, 0);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {

	}

	@Override
	public void setVisibility(int visibility) {
		// After inflation, visibility is forwarded to the inflated view; once that view has been
		// garbage-collected, the call throws.
		if (this.inflatedRef != null) {
			View view = inflatedRef.get();
			if (view == null) {
				throw new IllegalStateException(
						"setVisibility called on un-referenced view");
			}
			view.setVisibility(visibility);
		} else {
			// Before inflation, VISIBLE or INVISIBLE inflates the layout and replaces this stub,
			// while GONE does nothing.
			if (visibility == VISIBLE || visibility == INVISIBLE) {
				super.setVisibility(visibility);
				inflate();
			}
		}
	}

	public View inflate() {
		final ViewParent viewParent = getParent();

		if (viewParent != null && viewParent instanceof ViewGroup) {
			if (this.layoutResource != 0) {
				final ViewGroup parent = (ViewGroup) viewParent;

				View view = ResourceHelper.inflate(getContext(),
						this.layoutResource, parent, false);

				if (this.inflatedId != NO_ID && view != null) {
					view.setId(this.inflatedId);
				}

				// The stub's index is read before it is removed so the inflated view takes the
				// same slot; the stub's layout params are then reused for it.
				final int index = parent.indexOfChild(this);
				parent.removeViewInLayout(this);

				final ViewGroup.LayoutParams layoutParams = getLayoutParams();
				if (layoutParams != null) {
					parent.addView(view, index, layoutParams);
				} else if (view != null) {
					parent.addView(view, index);
				}

				// Held weakly so the stub does not keep the inflated view alive.
				this.inflatedRef = new WeakReference<View>(view);

				if (this.inflateListener != null) {
					this.inflateListener.onInflate(this, view);
				}

				return view;

			} else {
				throw new IllegalArgumentException(
						"ViewStub must have a valid layoutResource");
			}
		} else {
			throw new IllegalStateException(
					"ViewStub must have a non-null ViewGroup viewParent");
		}
	}

	/**
	 * Called after the inflated view has been placed in the parent.
	 */
	public static interface OnInflateListener {
		void onInflate(QViewStub stub, View inflated);
	}

}
