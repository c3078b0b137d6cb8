/*
 * Lays out search suggestion chips in wrapping rows inside a vertical LinearLayout. Each tip
 * becomes a clickable TextView placed in a horizontal row until the next chip would pass the
 * screen width minus side margins; a new row then starts below. Clicking a chip reports its text
 * to the TipClickListener set through setClickObserver.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.search.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;

import common.display.ScreenUtil;

import java.util.List;

public class ObterelSearchTipsGroupView extends LinearLayout {

	/**
	 * Static, and overwritten with 15dp in pixels on each showTips, so all instances share one
	 * value.
	 */
	private static int margin = 50;
	private TipClickListener listener;
	/**
	 * Only showTips changes it, and only to true once a non-empty list arrives.
	 */
	private boolean tipsShown = false;
	
	private Context context;

	public interface TipClickListener {
		void onClick( String keyword );
	}

	public boolean hasTips() {
		return tipsShown;
	}
	
	public void setClickObserver( TipClickListener listener ) {
		this.listener=listener;
	}

	public ObterelSearchTipsGroupView( Context ct ) {
		super( ct );
		this.context = ct;
		this.setOrientation( LinearLayout.VERTICAL );
	}

	public ObterelSearchTipsGroupView( Context ct, AttributeSet attrs ) {
		super( ct, attrs );
		this.context = ct;
		this.setOrientation( LinearLayout.VERTICAL );
	}

	public void showTips( List<SearchTipItem> items ) {
		// A null or empty list returns before removeAllViews, leaving any earlier tips on screen.
		if ( items == null || items.size() == 0 ) {
			return;
		} else {
			tipsShown = true;
		}
		this.setBackgroundColor( context.getResources().getColor( R.color.obterel_search_view_bg ) );

		this.removeAllViews();
		margin = ScreenUtil.dpToPx( 15.0F );
		int linewidth = getScreenWidth() - margin * 2;
		LinearLayout currentLayout = null;
		LinearLayout.LayoutParams currentLineParams = null;
		boolean newLine = true;
		int currentLineLength = 0;
		int size = items.size();

		// lays the tips out in rows, starting a new row when the next tip does not fit
		for ( int i = 0; i < size; ) {

			if ( newLine ) {
				currentLayout = new LinearLayout( context );
				currentLayout.setOrientation( LinearLayout.HORIZONTAL );
				currentLineParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
						);
				currentLineParams.topMargin = margin;
			}

			View v = LayoutInflater.from( context ).inflate( R.layout.obterel_search_item_textview, null );
			TextView tv = (TextView)v.findViewById( R.id.text );
			tv.setText( items.get( i ).text );
			if ( items.get( i ).special ) {
				tv.setBackgroundResource( R.drawable.obterel_search_item_special );
				tv.setTextColor( context.getResources().getColor( R.color.white ));
			}

			tv.setOnClickListener( new OnClickListener() {
				@Override
				public void onClick( View v ) {
					if ( listener != null ) {
						listener.onClick( ( (TextView)v ).getText().toString() );
					}
				}
			} );

			final LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
					);
			p.leftMargin = margin;
			currentLineLength += margin + measureWidth( tv );
			// A tip that overflows a row already holding tips is retried without advancing i, and
			// it is inflated again on the next pass. newLine then forces it onto the fresh row,
			// even if it is wider than linewidth. Example: linewidth 990 with margin 45 and tips
			// 300 wide gives 345, then 690, then 1035 > 990, so the third tip opens a second row
			// at 345.
			if ( currentLineLength > linewidth && !newLine ) {
				newLine = true;
				currentLineLength = 0;
				
				addView( currentLayout, currentLineParams );
			} else {
				
				currentLayout.addView( v, p );
				i++;
				newLine = false;
			}
		}
		
		// Adds the last open row; size is above zero here, so at least one row exists.
		addView( currentLayout, currentLineParams );

	}
	
	private int getScreenWidth() {
		// Casts context to Activity, so this view must be built with an Activity context.
		DisplayMetrics dm = new DisplayMetrics();
		( (Activity) context ).getWindowManager().getDefaultDisplay().getMetrics( dm );
		return dm.widthPixels;
	}
	
	private int measureWidth( View v ) {
		// UNSPECIFIED specs measure the TextView at its natural width, free of any parent limit.
		v.measure( View.MeasureSpec.makeMeasureSpec( 0, View.MeasureSpec.UNSPECIFIED ), View.MeasureSpec.makeMeasureSpec( 0, View.MeasureSpec.UNSPECIFIED ) );
		return v.getMeasuredWidth();
	}
}
