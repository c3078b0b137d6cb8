/*
 * Compound button that inflates a fixed layout made of a container and a title and shows a text
 * that may be shortened. Clicks are reported to a Handler set by the owner and tagged with the
 * index given in setHandler. It also holds an extra string for the owner, which nothing here
 * reads.
 */
package login.ui.component;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.display.ScreenUtil;
import com.tencent.belnonor.R;

public class BtnLayout extends LinearLayout {

	private Handler mHandler = null;
	/**
	 * Sent as arg1 of each click message.
	 */
	private int mIndex = 0;

	private TextView mTitleView = null;

	private LinearLayout mButton = null;

	private String mExtra = null;

	public BtnLayout(Context context, AttributeSet attrs) {
		super(context,attrs);
		inflateLayout(context);
	}

	public void setHandler(Handler handler, int index) {
		mHandler = handler;
		mIndex = index;
	}

	public void setText(String s) {
		if (mTitleView != null) {
			// shorten long names, keeping the part from just before the "+"
			int countrynamestart = s.indexOf("+");
			// Shortens only when the plus sign sits at index 6 or later. In "Germany(+49)" it is
			// at 8, so the text becomes "Germ" + "..." + "(+49)". With no plus sign, indexOf gives
			// -1 and the text is kept.
			if (countrynamestart - 2 >= 4) {
				String temps = s.substring(0, 4);
				temps += "...";
				temps += s.substring(countrynamestart - 1);
				s = temps;
			}

			mTitleView.setText(s);
		}
	}

	public String getText() {
		if (mTitleView != null)
			return mTitleView.getText().toString();
		return null;
	}

	private void inflateLayout(Context context) {
		try {
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(R.layout.country_code_button, null);
			// Fixed width of 120 dp converted to pixels, with full parent height.
			addView(view, new LayoutParams(ScreenUtil.dpToPx(120.0F), LayoutParams.MATCH_PARENT));
			if (view != null) {
				// Looked up on this layout after addView. If inflation or lookup throws, the
				// exception is swallowed; a null title then makes setText do nothing and getText
				// return null.
				mButton = (LinearLayout) BtnLayout.this.findViewById(R.id.btn_container);
				mTitleView = (TextView) BtnLayout.this.findViewById(R.id.btn_text);

				mButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clicks that come before setHandler are ignored.
						if (mHandler != null) {
							// message 3 carries the index of the clicked button
							Message m = mHandler.obtainMessage(3, mIndex, 0);
							mHandler.sendMessage(m);
						}
					}

				});
			}
		} catch (Exception e) {
		}
	}

	public void setExtra(String extra) {
		mExtra = extra;
	}

	public String getExtra() {
		return mExtra;
	}
}
