/*
 * Inflates a row 120 dp wide that shows a code text and forwards taps as a message to a handler
 * supplied by the caller. Clicks send nothing until setHandler is called. setText shortens long
 * texts around a "+" before showing them, and setValue/getValue keep a separate string that this
 * class never displays.
 */
package com.tencent.belnonor.ui.components;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.FileLog;

/**
 * 国家选择
 *
 */
public class BtnLayout extends LinearLayout {
	private Handler handler = null;
	private int argValue = 0;
	private TextView codeView = null;
	private LinearLayout btnLayout = null;
	private String value = null;
	
	
	public BtnLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI2(context);
	}

	/**
	 * argv is copied into arg1 of each click message, letting one handler tell several instances
	 * apart.
	 */
	public void setHandler(Handler handler, int argv) {
		this.handler = handler;
		argValue = argv;
	}

	
	/**<p>Set code text</p>
	 */
	public void setText(String code) {
		if (codeView != null) {
			int plusPos = code.indexOf("+");
			FileLog.logInfo("BtnLayout", Integer.toString(plusPos));
			// Shortens only when the "+" sits at index 6 or later; e.g. "ABCDEFG+86" has the plus
			// at 7 and becomes "ABCD...G+86".
			if ((plusPos - 2) >= 4) {
				String first = code.substring(0, 4);
				String second = code.substring((plusPos-1));
				code = first + "..." + second;
			}
			codeView.setText(code);
		}
	}

	/**<p>get the code text</p>
	 */
	public String getText() {
		if (codeView != null) {
			return codeView.getText().toString();
		}
		return null;
	}
	
	private void initUI2(Context context) {
		try {
			LayoutInflater inflater = LayoutInflater.from(context);
			// The view is inflated without a parent, so the 120 dp width and full height come from
			// the params given to addView.
			View view = inflater.inflate(R.layout.login_layout_btn_countrycode, null);
			int w = common.display.ScreenUtil.dpToPx(120.0F);
			LayoutParams params = new LayoutParams(w, LayoutParams.MATCH_PARENT);
			addView(view, params);
			if (view != null) {
				btnLayout = (LinearLayout) findViewById(R.id.btn_layout);
				codeView = (TextView) findViewById(R.id.tv_country_code);
				btnLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (handler != null) {
							// Each tap sends what 36867 with arg1 argValue and arg2 0.
							Message msg = handler.obtainMessage(36867, argValue, 0);
							handler.sendMessage(msg);
						}
					}
				});
			}
		} catch (Exception e) {
			// Failures are logged and not rethrown; if codeView was not found, setText does
			// nothing and getText returns null.
			FileLog.logError("BtnLayout", "initUI(), " + e.toString());
		}
	}
	
    public void setValue(String value) {
	    this.value = value;
    }
    public String getValue() {
	    return value;
    }
	

	
}
