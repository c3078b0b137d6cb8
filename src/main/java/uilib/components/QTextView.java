/*
 * A TextView that can take a named text style, resolve text, hint and style attributes given as
 * resource references, and optionally use a decorated background. Style names are mapped to ids by
 * TextStyleHelper and applied through ResourceHelper, with a shadow copied from the style when it
 * sets a colour. On one platform level setText runs inside a guard that swallows two exception
 * types, decided once per process. Posted runnables pass through SafeRunnables.wrap.
 */
package uilib.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import helper.ResourceHelper;

import com.tencent.belnonor.R;

import uilib.xComponents.xDialog.DensityUtils;
import util.TextStyleHelper;

import safety.SafeRunnables;

public class QTextView extends TextView{

	
	/**
	 * Id of the style last applied; -1 until applyStyle succeeds, and used to skip applying the
	 * same style twice.
	 */
	private int styleId = -1;
	boolean pendingFlag = false;
	protected Context context;
	
	private OnClickListener clickListener;
	
	private Drawable backgroundDrawable = null;
	
	boolean shadowFlag = false;

	public QTextView(Context context) {
		super(context);
		this.context = context;
		
	}

	public QTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;


		String textStyle = getStringAttr(attrs,
				"com.tencent.qqpimsecure", "styletype");
		// An absent or empty style name leaves the default text appearance.
		if (textStyle != null && !textStyle.equals("")) {
			applyStyle(textStyle);
		}

		
		// Only values written as a resource reference yield an id; literal text gives 0 and is
		// left as TextView set it.
		int textId = getIntAttr(attrs, "text");
		if (textId > 0) {
			this.setText(ResourceHelper.getString(context, textId));
		}

		textId = getIntAttr(attrs, "hint");
		if (textId > 0) {
			this.setHint(ResourceHelper.getString(context, textId));
		}
		
		int backgroundType = attrs.getAttributeIntValue("com.tencent.qqpimsecure", "bgtype", 0);
		if(backgroundType == 1){
			this.setBackgroundDrawable(ResourceHelper.getDrawable(context, R.drawable.text_bg));
			this.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceHelper.getDrawable(context, R.drawable.text_right_icon), null);
			this.setPadding(DensityUtils.dip2px(this.context, 4.0F), 0, DensityUtils.dip2px(this.context, 4.0F), DensityUtils.dip2px(this.context, 7.0F));
		}
	}

	public QTextView(Context context, String style) {
		super(context);
		this.context = context;
		applyStyle(style);
	}
	
	private int getIntAttr(AttributeSet attrs, String attrid) {
		int textId = 0;
		String scope = "http://schemas.android.com/apk/res/android";
		String tmp = attrs.getAttributeValue(scope, attrid);
		if (tmp != null) {
			if (tmp.startsWith("@")) {
				try {
					tmp = (String) tmp.subSequence(1, tmp.length());
					textId = Integer.valueOf(tmp);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}

		return textId;
	}
	
	/**
	 * Returns a literal value unchanged or, for a value starting with @, the string resource it
	 * refers to; null when the attribute is absent.
	 */
	private String getStringAttr(AttributeSet attrs, String scope, String attrid) {
		String textId = attrs.getAttributeValue(scope, attrid);
		if (textId != null) {
			if (textId.startsWith("@")) {
				try {
					int id = attrs.getAttributeResourceValue(scope, attrid, 0);
					textId = ResourceHelper.getString(getContext(), id);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}

		return textId;
	}

	public void applyStyle(String style) {
		if (this.isInEditMode()) {
			return;
		}
		int sid = TextStyleHelper.getStyleId(style);
		// An unknown style name throws.
		if (sid == -1) {
			throw new RuntimeException("unsupported style name:" + style);
		}
		if (this.styleId == sid) {
			return;
		}

		styleId = sid;
		ResourceHelper.setTextStyle(this.context, this, sid);


		TypedArray a = context.obtainStyledAttributes(sid,
				new int[] { android.R.attr.shadowColor, 
				android.R.attr.shadowDx,
				android.R.attr.shadowDy, 
				android.R.attr.shadowRadius });
		// TypedArray indices follow the order of the requested attributes: 0 colour, 1 dx, 2 dy, 3
		// radius. A colour of 0 means no shadow is set.
		int shadowColor = a.getColor(0, 0);
		
		
		if(shadowColor != 0){
			this.setShadowLayer(a.getFloat(3, 0), a.getFloat(1, 0), a.getFloat(2, 0), shadowColor);	
		}
		
		a.recycle();
	}
	

	/**
	 * Holds -1 until first checked, then 1 to guard setText or 0 to call it plainly. Because it is
	 * static, the check runs once per process.
	 */
	private static int textWorkaround = -1;
	
	// on API 17 setText may throw, so the exceptions are caught there
	private static void initTextWorkaround(){
		if(textWorkaround != -1){
			return;
		}
		
		if (!ResourceHelper.isWorkaroundDisabled() && Build.VERSION.SDK_INT == 17) {
			textWorkaround = 1;
		}else{
			textWorkaround = 0;
		}
		
		
	}
	
	
	@Override
	public void setText(CharSequence text, BufferType type) {
		// Touches only static state, so this works even when TextView's own constructor calls
		// setText before this class's fields are set.
		initTextWorkaround();
		if(textWorkaround == 1){
			try {
				super.setText(text, type);
				return;
			} catch (StringIndexOutOfBoundsException e) {
				e.printStackTrace();
			} catch (NumberFormatException e){
				e.printStackTrace();
			}
		}else{
			super.setText(text, type);	
		}
	}
	
	@Override
	public boolean post(Runnable r) {

		return super.post(SafeRunnables.wrap(r, this));
	}
	
	@Override
	public void setOnClickListener(OnClickListener clickListener) {
		this.clickListener = clickListener;
		super.setOnClickListener(clickListener);	
	}

}
