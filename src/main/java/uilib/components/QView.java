/*
 * A plain View that keeps its construction Context for subclasses and passes each posted runnable
 * through SafeRunnables.wrap, together with this view, before posting it.
 */
package uilib.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import safety.SafeRunnables;

public class QView extends View {
	
	protected Context context;
		
	public QView(Context context) {
		super(context);
		this.context = context;
	}

	public QView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public QView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		this.context = context;
	}


	@Override
	public boolean post(Runnable action) {

		return super.post(SafeRunnables.wrap(action, this));
	}
}
