/*
 * Lays out five clickable star image views in a horizontal row and reports the chosen position, 1
 * to 5, to a registered listener. Each view's tag holds its position; buildStars sets the tag once
 * and onClick reads it back.
 */
package uilib.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

public class QRatingBar extends QLinearLayout implements View.OnClickListener {
	private Context context;
	private ArrayList<ImageView> stars;
	private QRatingBar.RatingListener listener;

	public QRatingBar(Context context) {
		super(context);
		this.context = context;
		buildStars(context);
	}

	public QRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		buildStars(context);
	}
	
	private void buildStars(Context context){
		stars = new ArrayList();
		LayoutParams lpl = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(lpl);
		setOrientation(HORIZONTAL);
		for(int i=0;i<5;i++){
			QImageView ResQImageView = new QImageView(context);
			addView(ResQImageView);
			// The tag is the 1-based rating returned for this star, so the third star reports 3.
			ResQImageView.setTag(i+1);
			ResQImageView.setOnClickListener(this);
			stars.add(ResQImageView);
		}
	}
	
	public void setRatingListener(QRatingBar.RatingListener listener) {
		this.listener = listener;
	}

	public void onClick(View v) {
		// Clicks that arrive before a listener is set are dropped, not queued.
		if (listener != null) {
			Integer num = (Integer) v.getTag();
			listener.onRatingSelected(num.intValue());
		}
	}

	public static interface RatingListener {
		public abstract void onRatingSelected(int rating);
	}
}
