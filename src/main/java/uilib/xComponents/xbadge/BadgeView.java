/*
 * Displays a small rounded label as a badge. When built with a target view, it splices a new
 * RelativeLayout into the target's parent at the target's old index, moves the target into that
 * container and adds itself there, hidden. When built without a target, as the XML constructors
 * do, it shows itself at once. show creates and applies the rounded background on first use,
 * rebuilds the layout params from the position code and sets the visible flag that isShown
 * reports.
 */
package uilib.xComponents.xbadge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

	private static final int defaultColor=Color.parseColor("#F24014");

	/** 目标对象 */
	private View target;

	private ShapeDrawable background;

	private int anchor;
	/** 上下文 */
	private Context context;

	/** 显示位置 */
	private int position;
	/** 要显示的数字 */
	private int badgeCount;
	/** 背景色 */
	private int backgroundColor;
	/** 是否显示 */
	private boolean visible;
	
	/**
	 * Static, so every construction replaces both animations and all badges share the most
	 * recently created pair.
	 */
	private static Animation showAnimation;
	
	private static Animation hideAnimation;
	
	
	/**
	 * 像素单位px/dp
	 */
	private int offsetX;
	/**
	 * Starts equal to offsetX at 5dp; cases 1 to 4 of updateLayoutParams use the sign of offsetX
	 * to choose which margin sides receive these values.
	 */
	private int offsetY;

	public BadgeView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public BadgeView(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, null, 0);
	}

	/**
	 * target and anchor may be null and 0, which is exactly what the other two constructors pass.
	 */
	public BadgeView(Context context, AttributeSet attrs, int defStyle, View target, int anchor) {
		super(context, attrs, defStyle);
		initView(context, target, anchor);
	}

	/**
	 * 初始化数据及View
	 */
	private void initView(Context context, View target, int anchor) {
		
		this.context = context;
		this.target = target;
		this.anchor = anchor;
		// Position 6 places the badge just to the right of the target, overlapping it; none of the
		// code shown changes this value afterwards.
		this.position = 6;
		// At density 2.0, dipToPx(5) gives 10 px for both offsets.
		this.offsetX = offsetY = dipToPx(5);
		this.backgroundColor = defaultColor;
		
		
		setTypeface(Typeface.DEFAULT_BOLD);
		int padding = dipToPx(4);
		setPadding(padding, 0, padding, dipToPx(2));
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setTextSize(12);
		
		showAnimation = new AlphaAnimation(0, 1);
		showAnimation.setInterpolator(new DecelerateInterpolator());
		showAnimation.setDuration(200);
		hideAnimation = new AlphaAnimation(1, 0);
		hideAnimation.setInterpolator(new AccelerateInterpolator());
		hideAnimation.setDuration(200);
		
		this.badgeCount = 0;
		this.visible = false;
		// With a target the badge is only attached and stays GONE until show is called; without
		// one it is shown straight away.
		if (this.target != null) {
			attachTo(this.target);
		} else {
			show();
		}
	}

	/**
	 * 依附到对应view中
	 * 
	 * @param target  目标对象
	 * 
	 */
	private void attachTo(View target) {
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		ViewParent parent = target.getParent();
		RelativeLayout container = new RelativeLayout(context);

		// The parent must be a ViewGroup; keeping the old index puts the container in the target's
		// slot, so sibling order does not change.
		ViewGroup group = ((ViewGroup) parent);
		int index = group.indexOfChild(target);

		group.removeView(target);
		group.addView(container, index, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

		// The target keeps its original layout params inside the new container, while the
		// container itself fills the parent.
		container.addView(target, lp);

		this.setVisibility(View.GONE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// An 18dp minimum width and height, together with the 9dp corner radius, make a one-digit
		// badge a circle and wider text a pill.
		setMinWidth(dipToPx(18));
		setHeight(dipToPx(18));
		// Added after the target so the badge draws above it.
		container.addView(this,params);
		
		group.invalidate();
	}

	/**
	 * 显示
	 */
	public void show() {
		show(false, null);
	}
	/**
	 * 显示
	 * 
	 * @param animate 是否显示动画
	 */
	private void show(boolean animate, Animation anim) {
		// The background is created once and reused on later calls.
		if (getBackground() == null) {
			if (background == null) {
				background = createBackground();
			}
			setBackgroundDrawable(background);
		}
		setBackgroundDrawable(background);
		// The layout params are rebuilt from position on every show, replacing the ones set in
		// attachTo.
		updateLayoutParams();
		if (animate) {
			this.startAnimation(anim);
		}
		this.setVisibility(View.VISIBLE);
		
		visible = true;
	}
	
	/**
	 * 创建背景颜色
	 */
	private ShapeDrawable createBackground() {

		// Eight equal values give all four corners the same 9dp radius, and with no inner
		// rectangle the shape is filled.
		int radius = dipToPx(9);
		
		float[] radiuses = new float[] { radius, radius, radius, radius,
				radius, radius, radius, radius };
		RoundRectShape r = new RoundRectShape(radiuses, null, null);
		
		ShapeDrawable drawable = new ShapeDrawable(r);
		drawable.getPaint().setColor(backgroundColor);
		return drawable;
	}

	/**
	 * 更新布局参数
	 */
	private void updateLayoutParams() {
		
		RelativeLayout.LayoutParams badgeParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Each case builds fresh params from position and the target's id; cases 1 to 4 pair a
		// side rule with a top or bottom rule and offset margins, and case 5 centres the badge.
		switch (position) {
		case 1: // top left
			badgeParams.addRule(RelativeLayout.LEFT_OF, target.getId());
			badgeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, target.getId());
			// A negative offsetX moves the value to the other horizontal margin; for example,
			// offsetX -10 here gives a right margin of -10 instead of a left margin of 10.
			if(offsetX < 0) {
				badgeParams.setMargins(0, offsetY, offsetX, 0);
			}else {
				badgeParams.setMargins(offsetX, offsetY, 0, 0);
			}
			break;
		case 2: // top right
			badgeParams.addRule(RelativeLayout.RIGHT_OF, target.getId());
			badgeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, target.getId());
			if(offsetX < 0) {
				badgeParams.setMargins(offsetX, offsetY, 0, 0);
			}else {
				badgeParams.setMargins(0, offsetY, offsetX, 0);
			}
			break;
		case 3: // bottom left
			badgeParams.addRule(RelativeLayout.LEFT_OF, target.getId());
			badgeParams.addRule(RelativeLayout.ALIGN_BOTTOM, target.getId());
			if(offsetX < 0) {
				badgeParams.setMargins(0, offsetY, offsetX, 0);
			}else {
				badgeParams.setMargins(offsetX, 0, 0, offsetY);
			}
			break;
		case 4: // bottom right
			badgeParams.addRule(RelativeLayout.RIGHT_OF, target.getId());
			badgeParams.addRule(RelativeLayout.ALIGN_BOTTOM, target.getId());
			if(offsetX < 0) {
				badgeParams.setMargins(offsetX, 0, 0, offsetY);
			}else {
				badgeParams.setMargins(0, 0, offsetX, offsetY);
			}
			break;
			
		case 5: // center
			badgeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			badgeParams.setMargins(0, 0, 0, 0);
			break;
		case 6: // right of the target
			if (target != null) {
				badgeParams.addRule(RelativeLayout.RIGHT_OF, target.getId());
			}
			// The negative left margin pulls the badge 14dp back over the target's right edge,
			// which is -28 px at density 2.0.
			badgeParams.setMargins(dipToPx(-14), 0, 0, 0);
			setLayoutParams(badgeParams);
			return;
		default:
			break;
		}
		
		setLayoutParams(badgeParams);
	}
	
	/**
	 * Reports the flag set by show instead of View's check of visibility and ancestors.
	 */
	@Override
	public boolean isShown() {
		return visible;
	}
	/**
	 * applyDimension returns a float that the cast truncates; at density 1.5, 5dp is 7.5 and
	 * becomes 7 px.
	 */
	private int dipToPx(int dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				getResources().getDisplayMetrics());
	}

}
