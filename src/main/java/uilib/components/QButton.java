/*
 * Builds a ripple-layout button whose look is chosen by an integer type code. applyType sets the
 * background drawable and creates a styled TextView, then updateLayout sets the minimum size and
 * padding and swaps that TextView in as the centered child. The stored text, buttonType and
 * contentView are state that every rebuild reads, so text must be set before the first type is
 * applied for it to show at once. setEnabled, showLoading and createRippleDrawable each rearrange
 * the children again: disabling installs a separate grey label, loading puts a spinner left of the
 * label, and an icon replaces everything. onMeasure and dispatchSetPressed add fixed sizes and
 * pressed alpha for some codes.
 */
package uilib.components;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import model.DataBindable;

import helper.ResourceHelper;

import com.tencent.belnonor.R;

import uilib.components.item.CornerAdView;

import uilib.xComponents.xDialog.DensityUtils;

import util.TextStyleHelper;

public class QButton extends QRippleLayout {

	private View.OnClickListener clickListener;
	/**
	 * Horizontal padding in dp for the smaller layouts in updateLayout and applyDisabledStyle; it
	 * is public and static, so a change affects every button laid out afterwards.
	 */
	public static float defaultPadding = 5.0f;
	/**
	 * Horizontal padding in dp for the 45dp-tall layouts.
	 */
	public static int largePadding = 16;

	protected TextView textView;

	private ImageView iconView;

	private QLoadingView loadingView;

	/**
	 * Label kept across rebuilds, because applyType creates a fresh TextView on each call and the
	 * layout code copies this value into it.
	 */
	private CharSequence text;

	private Context context;

	/**
	 * Current type code. It starts at 0, so the first setButtonType call with any non-zero code
	 * runs applyType. Bits 0x10, 0x1000, 0x10000 and 0x1000000 are tested by the layout, disabled,
	 * pressed and loading logic.
	 */
	protected int buttonType;

	private Boolean loading = false;

	/**
	 * 当前显示文字的View
	 */
	private TextView contentView;

	public QButton(Context context) {
		super(context);
		this.context = context;
		setButtonType(1);
	}

	public QButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		String text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
		// A value starting with "@" is treated as a numeric resource id; any other value is used
		// as the literal label.
		if (text != null && text.startsWith("@")) {
			try {
				// For example, "@123" gives id 123. A non-numeric suffix throws
				// NumberFormatException, which is caught and leaves text null.
				int id = Integer.valueOf((String) text.subSequence(1, text.length()));
				if (id > 0) {
					this.text = ResourceHelper.getString(context, id);
				} else {
					this.text = "";
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		} else {
			this.text = text;
		}
		// Text is assigned before the type so that the first updateLayout shows it. The type comes
		// from the buttontype attribute in the custom namespace and defaults to 1.
		setButtonType(attrs.getAttributeIntValue("com.tencent.qqpimsecure", "buttontype", 1));
	}

	public QButton(Context context, DataBindable config) {
		super(context);
		this.context = context;
		applyConfig(config);
	}

	/**
	 * With an icon, only the icon, listener and tag are applied; type, text, enabled and loading
	 * are left untouched. Otherwise the type is set first so setText has a contentView to write
	 * into. Type 0 is mapped to 1 because buttonType starts at 0, and setButtonType(0) would
	 * return without building any view.
	 */
	public void applyConfig(DataBindable config) {
		if (config.getIcon() != null) {
			createRippleDrawable(config.getIcon());
			if (config.getOnClickListener() != null) {
				this.setOnClickListener(config.getOnClickListener());
			}
			this.setTag(config.getTag());
		} else {
			int type = config.getButtonType();
			if (type == 0) {
				type = 1;
			}
			setButtonType(type);
			setText(config.getText());
			if (config.getOnClickListener() != null) {
				this.setOnClickListener(config.getOnClickListener());
			}
			this.setTag(config.getTag());
			this.setEnabled(config.isEnabled());
			this.setLoading(config.isLoading());
		}
	}

	/**
	 * Each call replaces the background and creates a new styled TextView, then updateLayout swaps
	 * it into the layout. Codes that share a case share a look. Codes with bit 0x1000000 (16777217
	 * to 16777220) also reset alpha to 1, which undoes the 0.2 set when disabled or the 0.6 set
	 * while pressed.
	 */
	protected void applyType(int type) {
		buttonType = type;
		switch (type) {
			case 1:
				setBackgroundDrawable(ResourceHelper.getDrawable(context, R.drawable.defaultButton));
				textView = TextStyleHelper.createTextView("e_black");
				break;
			case 9:
				setBackgroundDrawable(ResourceHelper.getDrawable(context, R.drawable.plainButton));
				textView = TextStyleHelper.createTextView("e_blue");
				break;
			case 17:
			case 257:
				setBackgroundDrawable(ResourceHelper.getDrawable(context, R.drawable.plainButton));
				textView = TextStyleHelper.createTextView("c_black");
				break;
			case 4:
				setBackgroundDrawable(ResourceHelper.getDrawable(context, R.drawable.plainButton));
				textView = TextStyleHelper.createTextView("e_yellow");
				break;
			case 23:
				setBackgroundDrawable(ResourceHelper.getDrawable(context, R.drawable.accentButton));
				textView = TextStyleHelper.createTextView("c_white");
				break;
			case 7:
				setBackgroundDrawable(ResourceHelper.getDrawable(context, R.drawable.accentButton));
				textView = TextStyleHelper.createTextView("e_white");
				break;
			case 259:
				setBackgroundDrawable(ResourceHelper.getDrawable(context, R.drawable.largeButton));
				textView = TextStyleHelper.createTextView("c_white");
				break;
			case 19:
			case 4097:
			case 4098:
			case 4099:
			case 4100:
			case 4101:
			case 4104:
			case 4106:
			case 4107:
				setBackgroundDrawable(ResourceHelper.getDrawable(context, R.drawable.solidButton));
				textView = TextStyleHelper.createTextView("c_white");
				break;
			case 3:
				setBackgroundDrawable(ResourceHelper.getDrawable(context, R.drawable.solidButton));
				textView = TextStyleHelper.createTextView("e_white");
				break;
			case 1048832:
				setBackgroundDrawable(ResourceHelper
						.getDrawable(context, R.drawable.strokeButton));
				textView = TextStyleHelper.createTextView("a_content_white_stroke");
				break;
			case 5:
				setBackgroundDrawable(ResourceHelper.getDrawable(context, R.drawable.strongButton));
				textView = TextStyleHelper.createTextView("e_white");
				break;
			case 21:
				setBackgroundDrawable(ResourceHelper.getDrawable(context, R.drawable.strongButton));
				textView = TextStyleHelper.createTextView("c_white");
				break;
			// No background is set here, so the previous one remains.
			case 6:
				textView = TextStyleHelper.createTextView("e_white");
				break;
			case 12:
				setBackgroundDrawable(ResourceHelper.getDrawable(context, R.drawable.highlightButton));
				textView = TextStyleHelper.createTextView("e_white");
				break;
			case 13:
				setBackgroundDrawable(ResourceHelper.getDrawable(context, R.drawable.greenTextButton));
				textView = TextStyleHelper.createTextView("e_green");
				setBackgroundDrawable(ResourceHelper.getDrawable(context, R.drawable.brandSmallButton));
				textView = TextStyleHelper.createTextView("x_14_brand");
				break;
			case 14:
				setBackgroundDrawable(ResourceHelper.getDrawable(context, R.drawable.brandLargeButton));
				textView = TextStyleHelper.createTextView("x_16_brand");
				break;
			case 15:
				setBackgroundDrawable(ResourceHelper.getDrawable(context, R.drawable.wideButton));
				if (textView != null) {
					textView = TextStyleHelper.createTextView("c_white");
				}
				break;
			case 20:
				setBackgroundDrawable(ResourceHelper.getDrawable(context, R.drawable.lightButton));
				textView = TextStyleHelper.createTextView("c_black");
				break;
			case 65539:
				setBackgroundDrawable(ResourceHelper.getDrawable(context, R.drawable.lightButton));
				textView = TextStyleHelper.createTextView("e_black");
				break;
			case 65537:
				setBackgroundDrawable(ResourceHelper.getDrawable(context, R.drawable.specialButton));
				textView = TextStyleHelper.createTextView("e_golden");
				break;
			case 65538:
				setBackgroundDrawable(ResourceHelper.getDrawable(context, R.drawable.specialButton));
				textView = TextStyleHelper.createTextView("e_white");
				break;
			case 16777217:
				setBackgroundDrawable(ResourceHelper.getDrawable(context, R.drawable.roundButtonTall));
				textView = TextStyleHelper.createTextView("e_purple");
				if (Build.VERSION.SDK_INT >= 11) {
					this.setAlpha(1.0f);
				}
				break;
			case 16777218:
				setBackgroundDrawable(ResourceHelper.getDrawable(context, R.drawable.roundButton));
				textView = TextStyleHelper.createTextView("e_purple");
				if (Build.VERSION.SDK_INT >= 11) {
					this.setAlpha(1.0f);
				}
				break;
			case 16777219:
				setBackgroundDrawable(ResourceHelper.getDrawable(context, R.drawable.roundButtonAlt));
				textView = TextStyleHelper.createTextView("e_purple");
				if (Build.VERSION.SDK_INT >= 11) {
					this.setAlpha(1.0f);
				}
				break;
			case 16777220:
				setBackgroundDrawable(ResourceHelper.getDrawable(context, R.drawable.roundButtonFilled));
				textView = TextStyleHelper.createTextView("e_white");
				if (Build.VERSION.SDK_INT >= 11) {
					this.setAlpha(1.0f);
				}
				break;
			default:
				// 未知类型按默认类型处理
				buttonType = 1;
				setBackgroundDrawable(ResourceHelper.getDrawable(context, R.drawable.plainButton));
				textView = TextStyleHelper.createTextView("e_gray");
				break;
		}
		updateLayout();
	}

	/**
	 * Sets the minimum width from the CornerAdView singleton, sets minimum height and horizontal
	 * padding by type, drops any icon, and attaches the current textView centered in place of the
	 * previous contentView.
	 */
	protected void updateLayout() {

		//设置按钮的最小宽度
		this.setMinimumWidth(CornerAdView.getInstance().getButtonMinWidth());

		int padding;
		// Example: 4097 is 0x1001 and is not listed here, so it reaches default, where the 0x1000
		// bit gives zero padding and no minimum height. Code 3 lacks that bit and gets a 30dp
		// minimum height with defaultPadding.
		switch (buttonType) {
			case 16777217:
				padding = DensityUtils.dip2px(context, 16.0f);
				this.setPadding(padding, 0, padding, 0);
				break;
			case 16777218:
			case 16777219:
			case 16777220:
				padding = DensityUtils.dip2px(context, 10.0F);
				this.setPadding(padding, 0, padding, 0);
				break;
			case 17:
			case 19:
			case 21:
			case 1048832:
			case 23:
			case 20:
				this.setMinimumHeight(DensityUtils.dip2px(context, 45.0F));
				padding = DensityUtils.dip2px(context, largePadding);
				this.setPadding(padding, 0, padding, 0);
				break;
			case 259:
			case 257:
				this.setMinimumHeight(DensityUtils.dip2px(context, 45.0F));
				padding = DensityUtils.dip2px(context, defaultPadding);
				this.setPadding(padding, 0, padding, 0);
				break;
			default:
				if ((buttonType & 0x1000) == 0x1000) {
					this.setPadding(0, 0, 0, 0);
				} else {
					this.setMinimumHeight(DensityUtils.dip2px(context, 30.0F));
					padding = DensityUtils.dip2px(context, defaultPadding);
					this.setPadding(padding, 0, padding, 0);
				}
				break;
		}

		// 移除icon
		if (iconView != null) {
			this.removeView(iconView);
			iconView = null;
		}
		// 显示text
		if (textView != null) {
			textView.setTypeface(null, Typeface.BOLD);
			textView.setSingleLine(true);
			textView.setText(text);
			// contentView may be the previous styled label or the disabled label; removing it
			// keeps labels from piling up across rebuilds.
			if (contentView != null) {
				this.removeView(contentView);
			}
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			this.addView(textView, lp);
			contentView = textView;
		}
	}

	/**
	 * Forces exact sizes for some codes, overriding the minimum height from updateLayout. 16777217
	 * is 61dp tall; 14 and 15 are 37dp by 280dp; 16777218 to 16777220 are 43dp tall. Width follows
	 * the parent's spec except for 14 and 15.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (buttonType == 16777217) {
			int height = DensityUtils.dip2px(context, 61.0F);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
					MeasureSpec.EXACTLY);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else if (buttonType == 14
				|| buttonType == 15) {
			int height = DensityUtils.dip2px(context, 37.0F);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
					MeasureSpec.EXACTLY);
			int width = DensityUtils.dip2px(context, 280.0F);
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(width,
					MeasureSpec.EXACTLY);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else if (buttonType == 16777218 || buttonType == 16777219
				|| buttonType == 16777220) {
			int height = DensityUtils.dip2px(context, 43.0F);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
					MeasureSpec.EXACTLY);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Re-setting the same type does nothing. setEnabled calls applyType directly because it needs
	 * the rebuild even when the code is unchanged.
	 */
	public void setButtonType(int type) {
		if (this.buttonType == type) {
			return;
		}
		applyType(type);
	}

	/**
	 * Equal non-null text is ignored, while null always passes through. Before any type is
	 * applied, contentView is null and the text is only stored for the next updateLayout. A
	 * SpannableString is set with BufferType.SPANNABLE so the TextView keeps it as a Spannable.
	 */
	public void setText(CharSequence text) {
		if (text != null && text.equals(this.text)) {
			return;
		}
		this.text = text;
		if (this.contentView != null) {

			if (text != null && text instanceof SpannableString) {
				this.contentView.setText(text, TextView.BufferType.SPANNABLE);
			} else {
				this.contentView.setText(text);
			}
		}
	}

	/**
	 * Returns the stored label rather than reading it back from the view.
	 */
	public CharSequence init() {
		return this.text;
	}

	/**
	 * Loads through ResourceHelper. Ids of 0 or below are ignored, so passing 0 leaves the current
	 * background in place.
	 */
	@Override
	public void setBackgroundResource(int resourceId) {
		if (resourceId > 0) {
			super.setBackgroundDrawable(ResourceHelper.getDrawable(context, resourceId));
		}
	}

	/**
	 * Only real changes act. Enabling rebuilds the full enabled look through applyType, because
	 * disabling had replaced the background, label and padding.
	 */
	@Override
	public void setEnabled(boolean enable) {
		if (this.isEnabled() == enable) {
			return;
		}
		super.setEnabled(enable);
		if (enable) {
			this.applyType(this.buttonType);
		} else {
			this.applyDisabledStyle();
		}
	}

	/**
	 * Picks the disabled look by testing bits in order. 0x1000000 (API 11+) keeps the normal look
	 * at alpha 0.2 and adds no view. 0x1000 gives the menu style with zero padding, 0x10000 the
	 * light style, a clear 0x10 bit the small style, and otherwise the large style at 45dp.
	 * Example: 17 is 0x11, so it fails the first three tests and has 0x10 set, which lands it in
	 * the last branch. Below API 11, 16777217 falls through to the small style.
	 */
	protected void applyDisabledStyle() {
		TextView view = null;

		if ((this.buttonType & 0x1000000) == 0x1000000 &&
					Build.VERSION.SDK_INT >= 11) {
			this.applyType(this.buttonType);
			this.setAlpha(0.2f);
		} else if ((this.buttonType & 0x1000) == 0x1000) {
			this.setBackgroundDrawable(ResourceHelper.getDrawable(context, R.drawable.disabledMenuButton));
			view = TextStyleHelper.createDisabledTextView();
			this.setPadding(0, 0, 0, 0);
		} else if ((this.buttonType & 0x10000) == 0x10000) {
			this.setBackgroundDrawable(ResourceHelper.getDrawable(context, R.drawable.disabledLightButton));
			view = TextStyleHelper.createDisabledLightTextView();
			int padding = DensityUtils.dip2px(context, defaultPadding);
			this.setPadding(padding, 0, padding, 0);
		} else if ((this.buttonType & 0x10) == 0) {
			this.setBackgroundDrawable(ResourceHelper.getDrawable(context, R.drawable.disabledButton));
			view = TextStyleHelper.createDisabledSmallTextView();
			int padding = DensityUtils.dip2px(context, defaultPadding);
			this.setPadding(padding, 0, padding, 0);
		} else {
			this.setBackgroundDrawable(ResourceHelper.getDrawable(context, R.drawable.disabledButton));
			view = TextStyleHelper.createDisabledTextView();
			this.setMinimumHeight(DensityUtils.dip2px(context, 45.0F));
			int padding = DensityUtils.dip2px(context, largePadding);
			this.setPadding(padding, 0, padding, 0);
		}
		// view stays null in the alpha branch, where applyType has already attached the normal
		// label.
		if (view != null) {
			view.setSingleLine(true);
			view.setText(text);
			if (contentView != null) {
				this.removeView(contentView);
			}
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			this.addView(view, lp);
			contentView = view;
		}
	}

	/**
	 * super is not called, so pressed state is not passed on to child views. While enabled, codes
	 * with bit 0x1000000 dim to 0.6 alpha when pressed and return to 1 on release, on API 11 and
	 * up.
	 */
	@Override
	protected void dispatchSetPressed(boolean pressed_) {
		if (!this.isEnabled()) {
			return;
		}
		if ((this.buttonType & 0x1000000) == 0x1000000) {
			if (Build.VERSION.SDK_INT >= 11) {
				if (pressed_) {
					this.setAlpha(0.6f);
				} else {
					this.setAlpha(1.0f);
				}
			}
		}
	}

	/**
	 * Acts only on changes, so repeated calls with the same value neither restart nor stop the
	 * spinner.
	 */
	public void setLoading(boolean loading) {
		if (this.loading == loading) {
			return;
		}
		this.loading = loading;
		if (loading) {
			showLoading();
		} else {
			hideLoading();
		}
	}

	/**
	 * Clears every child, including the label, and shows the icon centered. A non-null iconView
	 * then makes showLoading return early until the next updateLayout removes the icon.
	 */
	public void createRippleDrawable(Drawable icon) {
		this.removeAllViews();

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		if (iconView != null) {
			this.removeView(iconView);
		}
		iconView = new ImageView(context);
		iconView.setImageDrawable(icon);
		this.addView(iconView, lp);
	}

	/**
	 * Relies on contentView having been set by an applied type. The spinner is created once and
	 * cached, so its style comes from the type at first show. 65539 (0x10003) is checked first and
	 * gets style 3; other codes with bit 0x10000, such as 65537, get style 4; all the rest get
	 * style 3.
	 */
	public void showLoading() {

		if (iconView != null) {
			return;
		}

		if (loadingView == null) {
			if (buttonType == 65539) {
				loadingView = new QLoadingView(context, 3);
			} else if ((buttonType & 0x10000) == 0x10000) {
				loadingView = new QLoadingView(context, 4);
			} else {
				loadingView = new QLoadingView(context, 3);
			}
		}

		this.removeAllViews();
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The label gets id 999 so the spinner can be placed LEFT_OF it; the 5dp gap is added only
		// when there is text to separate from.
		contentView.setId(999);
		this.addView(contentView, lp);

		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		if (this.text != null && this.text.length() > 0) {
			lp1.rightMargin = DensityUtils.dip2px(context, 5.0F);
		}
		lp1.addRule(RelativeLayout.LEFT_OF, contentView.getId());
		lp1.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.addView(loadingView, lp1);
		loadingView.startAnimation();
		// Clicks stay off while loading; hideLoading turns them back on.
		this.setClickable(false);
	}

	/**
	 * Keeps loadingView for reuse, and does nothing if loading was never shown.
	 */
	public void hideLoading() {
		if (loadingView != null) {
			loadingView.stopAnimation();
			this.removeView(loadingView);
			this.setClickable(true);
		}
	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {
		clickListener = l;
		super.setOnClickListener(l);
	}

}
