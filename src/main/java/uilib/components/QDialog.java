/*
 * Builds a dialog from one inflated layout holding a title, a message or custom content, up to two
 * buttons, and optional close and header images. Setters only record state or fill child views.
 * onShow then reads that state to set visibility, padding, backgrounds, header size and window
 * gravity for one of three layout types and two positions, so configuration has to come before it.
 * onCreate attaches the layout to the window and picks the soft-input mode, so setSoftInputModePan
 * must be called before the dialog is created. Cancel flags are mirrored locally so the root touch
 * listener and the close image can cancel the dialog.
 */
package uilib.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import helper.ResourceHelper;

import com.tencent.belnonor.R;
import common.display.ScreenUtil;

public class QDialog extends QBaseDialog
{
  /**
   * Levels pick the colour and text styles, and onShow applies them only in the default layout;
   * the icon and image layouts ignore mCurLevel.
   */
  public static final int LEVEL_DANGER = 1;
  public static final int LEVEL_NORMAL = 0;
  public static final int LEVEL_WARNING = 2;
  /**
   * LAYOUT_TYPE_ICON and LAYOUT_TYPE_IMAGE take effect only when a header drawable is set; without
   * one, onShow applies neither their styling nor the default styling.
   */
  public static final int LAYOUT_TYPE_DEFAULT = 0;
  public static final int LAYOUT_TYPE_ICON = 1;
  public static final int LAYOUT_TYPE_IMAGE = 2;
  /**
   * Any value other than POSITION_CENTER is treated as bottom placement.
   */
  public static final int POSITION_BOTTOM = 0;
  public static final int POSITION_CENTER = 1;
  /**
   * Set by onShow from the title text and the button count; later steps of onShow read them to
   * choose paddings and corner shapes.
   */
  private boolean mIsShowButtons;
  private boolean mIsShowTitle;
  protected Context mContext;
  /**
   * mCanCancel and mCancelOnTouchOutside mirror the Dialog settings because the root touch
   * listener decides cancellation itself.
   */
  private boolean mCanCancel = true;
  private QRelativeLayout mDialogLayout;
  private QRelativeLayout mContentRootLayout;
  protected QRelativeLayout mRealContentLayout;
  private QLinearLayout mContainerViewLayout;
  private QLinearLayout mContentViewLayout;
  private QView mTempView;
  private QImageView mCloseView;
  private QImageView mHeaderImageView;
  private QTextView mTitleText;
  private QTextView mMessageView;
  private QButton mButtonOne;
  private QButton mButtonTwo;
  private QView mButtonGap;
  private QLinearLayout mButtonLayout;
  private QView mDivider;
  /**
   * Held until onShow: a null close drawable hides the close image, and a null header drawable
   * hides the header image.
   */
  private Drawable mCloseViewDrawable;
  private Drawable mHeaderViewDrawable;
  /**
   * Read only in onCreate, so changing it after the dialog is created has no effect.
   */
  private boolean mUseSoftInputModePan = false;
  private boolean mCancelOnTouchOutside = true;

  private int mLayoutType = LAYOUT_TYPE_DEFAULT; //显示类别
  private int mShowPosition = POSITION_BOTTOM; //显示位置
  private int mCurLevel = LEVEL_NORMAL; //默认显示


  public QDialog(Context paramContext)
  {
    super(paramContext);
    this.mContext = paramContext;
    mLayoutType = LAYOUT_TYPE_DEFAULT;
    // Inflated in the constructor so that every setter and findViewById work before the dialog is
    // created or shown.
    this.mDialogLayout = ((QRelativeLayout)ResourceHelper.inflate(R.layout.dialog, null));
    // Receives touches that reach the root without being consumed by a child; the event is
    // consumed only when the dialog actually cancels.
    this.mDialogLayout.setOnTouchListener(new View.OnTouchListener()
    {
      public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
      {
        if(QDialog.this.mCanCancel && QDialog.this.mCancelOnTouchOutside)
        {
          QDialog.this.cancel();
          return true;
        }
        return false;
      }
    });
    // Children are looked up once here, and all later code uses these cached references.
    this.mTempView = (QView)this.mDialogLayout.findViewById(R.id.tempView);
    this.mContentRootLayout = (QRelativeLayout)this.mDialogLayout.findViewById(R.id.contentRootLayout);
    this.mRealContentLayout = (QRelativeLayout)this.mDialogLayout.findViewById(R.id.realContentLayout);
    this.mContainerViewLayout = ((QLinearLayout)this.mDialogLayout.findViewById(R.id.containerViewLayout));
    this.mTitleText = ((QTextView)this.mDialogLayout.findViewById(R.id.titleText));
    this.mContentViewLayout = ((QLinearLayout)this.mDialogLayout.findViewById(R.id.contentViewLayout));
    this.mCloseView = ((QImageView)this.mDialogLayout.findViewById(R.id.closeView));
    this.mHeaderImageView = ((QImageView)this.mDialogLayout.findViewById(R.id.headerImageView));
    this.mButtonOne = ((QButton)this.mDialogLayout.findViewById(R.id.buttonOne));
    this.mButtonTwo = ((QButton)this.mDialogLayout.findViewById(R.id.buttonTwo));
    this.mButtonLayout = ((QLinearLayout)this.mDialogLayout.findViewById(R.id.buttonLayout));
    this.mButtonGap = ((QView)this.mDialogLayout.findViewById(R.id.buttonGap));
    this.mDivider = ((QView)this.mDialogLayout.findViewById(R.id.divider));
  }

  protected void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    // PAN shifts the window to keep the focused field visible, while RESIZE, the default here,
    // resizes the window instead.
    if(mUseSoftInputModePan)
    {
      this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }
    else
    {
      this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    // Calls the superclass directly because this class overloads setContentView to fill the inner
    // content slot, not the window.
    super.setContentView(this.mDialogLayout, localLayoutParams);
    WindowManager.LayoutParams localLayoutParams1 = this.getWindow().getAttributes();
    // Makes the window as wide as the screen; any side inset comes from the margins onShow adds
    // for the centred position.
    localLayoutParams1.width = WindowManager.LayoutParams.FILL_PARENT;
    this.getWindow().setAttributes(localLayoutParams1);
  }

  public void setSoftInputModePan()
  {
    this.mUseSoftInputModePan = true;
  }

  public void setLayoutType(int type) //设置布局类别
  {
    mLayoutType = type;
  }

  public void setShowPosition(int position) //设置显示位置：底部居中或者屏幕居中
  {
    mShowPosition = position;
  }

  /**
   * A non-positive id hides the header view but keeps any drawable stored earlier, and onShow
   * recomputes visibility from the stored drawable.
   */
  public void setHeaderViewResource(int resId) //设置头部图片
  {
    if (resId <= 0)
      mHeaderImageView.setVisibility(View.GONE);
    else
      mHeaderViewDrawable = ResourceHelper.getDrawable(mContext, resId);
  }

  public void setHeaderViewDrawable(Drawable d) //设置头部图片
  {
    mHeaderViewDrawable = d;
  }

  public ImageView getHeaderView() {
    return mHeaderImageView;
  }

  /**
   * Same pattern as the header: a non-positive id hides the view but leaves mCloseViewDrawable as
   * it was.
   */
  public void setCloseViewResource(int resId) //设置关闭图片
  {
    if (resId <= 0)
      mCloseView.setVisibility(View.GONE);
    else
      mCloseViewDrawable = ResourceHelper.getDrawable(mContext, resId);
  }

  public void setCloseViewDrawable(Drawable d) //设置关闭图片
  {
    mCloseViewDrawable = d;
  }


  @Deprecated
  public void setIcon(int paramInt)
  {
    // Nothing
  }

  @Deprecated
  public void setIcon(Drawable paramDrawable)
  {
    // Nothing
  }

  public void setTitle(CharSequence paramCharSequence)
  {
    this.mTitleText.setText(paramCharSequence);
  }

  public void setTitle(int paramInt)
  {
    this.mTitleText.setText(ResourceHelper.getString(this.mContext, paramInt));
  }

  /**
   * For Gravity.CENTER and Gravity.CENTER_HORIZONTAL, horizontal padding is
   * dropped so the text centres on the full width, while top and bottom padding stay. In the icon
   * and image layouts onShow overwrites this padding when a title is shown.
   */
  public void setTitlePosition(int gravity)
  {
    this.mTitleText.setGravity(gravity);
    if ((gravity == Gravity.CENTER) || (gravity == Gravity.CENTER_HORIZONTAL)) {
      this.mTitleText.setPadding(0, this.mTitleText.getPaddingTop(), 0, this.mTitleText.getPaddingBottom());
    }
  }

  public TextView getTitleView() {
    return mTitleText;
  }

  public void setMessage(int resId)
  {
    setMessage(ResourceHelper.getString(this.mContext, resId));
  }

  /**
   * Creates the message view on the first call and puts it into the shared content slot; later
   * calls only change its text. setContentView replaces the slot's children, so whichever of the
   * first setMessage and setContentView runs last decides what the slot shows.
   */
  public void setMessage(CharSequence message)
  {
    if (mMessageView == null) {
      mMessageView = new QTextView(mContext, "x_14_gray");

      // LinkMovementMethod makes links inside the message text clickable.
      mMessageView.setMovementMethod(LinkMovementMethod.getInstance());
      ResourceHelper.setTextStyle(mContext, mMessageView, R.style.messageTextStyle);

      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      layoutParams.gravity = Gravity.CENTER;
      // Adds 3 px of extra space between lines, with a line-height multiplier of 1.
      mMessageView.setLineSpacing(3, 1);

      setContentView(mMessageView, layoutParams);
    }
    mMessageView.setText(message);
  }

  public TextView getMessageView()
  {
    return mMessageView;
  }

  public void setPositiveButton(int resId, View.OnClickListener listener)
  {
    setPositiveButton(ResourceHelper.getString(mContext, resId), listener);
  }

  /**
   * mButtonOne is the positive button; in onShow its text decides whether it is shown.
   */
  public void setPositiveButton(String text, View.OnClickListener listener)
  {
    mButtonOne.setText(text);
    mButtonOne.setOnClickListener(listener);
  }

  public void setNegativeButton(int resId, View.OnClickListener listener)
  {
    setNegativeButton(ResourceHelper.getString(mContext, resId), listener);
  }

  public void setNegativeButton(String text, View.OnClickListener listener)
  {
    mButtonTwo.setText(text);
    mButtonTwo.setOnClickListener(listener);
  }

  public void setNeutralButton(int resId, View.OnClickListener listener)
  {
    setNeutralButton(ResourceHelper.getString(mContext, resId), listener);
  }

  /**
   * Neutral text and listener go to the second button, so this and setNegativeButton overwrite
   * each other and the last call wins.
   */
  public void setNeutralButton(String text, View.OnClickListener listener)
  {
    setNegativeButton(text, listener);
  }

  public void setContentView(View v)
  {
    setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
  }

  public void setContentView(View v, LinearLayout.LayoutParams params)
  {
    setContentView(v, params, false);
  }

  /**
   * bHasIcon clears the slot's padding before adding the view; removeAllViews keeps the slot to a
   * single child.
   */
  public void setContentView(View v, LinearLayout.LayoutParams params, boolean bHasIcon)
  {
    if (bHasIcon) { mContentViewLayout.setPadding(0, 0, 0, 0); }
    mContentViewLayout.removeAllViews();
    mContentViewLayout.addView(v, params);
  }

  /**
   * Passing true changes nothing, so this can only remove the default background and padding,
   * never restore them.
   */
  public void setNeedDefaultContentBg(boolean needDefaultBg)
  {
    if (!needDefaultBg) //去掉容器的背景和padding
    {
      mContentViewLayout.setBackgroundDrawable(null);
      mContentViewLayout.setPadding(0, 0, 0, 0);
    }
  }

  /**
   * Works in a fixed order: title and button visibility come first because the layout-type and
   * level steps below read mIsShowTitle and mIsShowButtons. Setters called after this have no
   * effect on layout until it runs again.
   */
  public void onShow()
  {
    //测试是显示还是隐藏Title
    if (this.mTitleText.getText() == null || this.mTitleText.getText().equals("")) {
      this.mTitleText.setVisibility(View.GONE);
      mIsShowTitle = false;
    } else {
      this.mTitleText.setVisibility(View.VISIBLE);
      mIsShowTitle = true;
    }

    //默认显示底部按钮
    int i =0;
    if (this.mButtonOne.init() == null || this.mButtonOne.init().equals("")) {
      this.mButtonOne.setVisibility(View.GONE);
    }else{
      i++;
    }

    if (this.mButtonTwo.init() == null || this.mButtonTwo.init().equals("")) {
      this.mButtonTwo.setVisibility(View.GONE);
    }else{
      i++;
    }

    // One button hides the gap view and two show it. Example: only the positive text is set, so i
    // = 1 and the row shows with no gap.
    if (i == 0) {//无按钮
      this.mButtonLayout.setVisibility(View.GONE);
      mIsShowButtons = false;
    } else if (i == 1) {
      mIsShowButtons = true;
      this.mButtonLayout.setVisibility(View.VISIBLE);
      this.mButtonGap.setVisibility(View.GONE);
    } else if (i == 2) {
      mIsShowButtons = true;
      this.mButtonLayout.setVisibility(View.VISIBLE);
      this.mButtonGap.setVisibility(View.VISIBLE);
    }

    //是否显示分隔条
    showDividerView(mIsShowButtons);

    //显示关闭按钮，默认去掉！！
    if (mCloseViewDrawable != null) {
      this.mCloseView.setVisibility(View.VISIBLE);
      this.mCloseView.setImageDrawable(mCloseViewDrawable);
      this.mCloseView.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v)
        {
          QDialog.this.cancel();
        }
      });
    } else {
      this.mCloseView.setVisibility(View.GONE);
      this.mCloseView.setImageDrawable(null);
      this.mCloseView.setOnClickListener(null);
    }

    // The default layout never shows the header image, even when a drawable is set.
    if (mHeaderViewDrawable != null  && mLayoutType != LAYOUT_TYPE_DEFAULT) { //测试是否是图片类型
      mHeaderImageView.setVisibility(View.VISIBLE);
      mHeaderImageView.setImageDrawable(mHeaderViewDrawable);
    } else {
      mHeaderImageView.setVisibility(View.GONE);
    }

    // Icon layout: the icon gets a fixed size from dimensions, the container is pushed down by
    // containerTopMargin, and the title and message are centred.
    if (mLayoutType == LAYOUT_TYPE_ICON  && mHeaderViewDrawable != null) { //图标类型
      //背景色
      mContainerViewLayout.setBackgroundDrawable(ResourceHelper.getDrawable(mContext, R.drawable.dialogBackground));
      Resources resources = ResourceHelper.getResources(mContext);
      //设置Icon尺寸
      RelativeLayout.LayoutParams layoutParamsIcon = (RelativeLayout.LayoutParams)mHeaderImageView.getLayoutParams();
      layoutParamsIcon.width = (int)resources.getDimension(R.dimen.iconWidth);
      layoutParamsIcon.height = (int)resources.getDimension(R.dimen.iconHeight);
      //设置关闭按钮位置
      if(mCloseViewDrawable != null){
        RelativeLayout.LayoutParams layoutParamsClose = (RelativeLayout.LayoutParams)mCloseView.getLayoutParams();
        layoutParamsClose.topMargin =(int)resources.getDimension(R.dimen.closeTopMargin);
      }
      //设置containerViewLayout top距离
      RelativeLayout.LayoutParams layoutParamsContainerView = (RelativeLayout.LayoutParams)mContainerViewLayout.getLayoutParams();
      layoutParamsContainerView.topMargin =(int)resources.getDimension(R.dimen.containerTopMargin);

      //设置title位置,设置gravity为居中
      int paddingTop = (int)resources.getDimension(R.dimen.titleTopPadding);
      if(mIsShowTitle == true){
        int paddingBottom = (int)resources.getDimension(R.dimen.titleBottomPadding);
        mTitleText.setPadding(0, paddingTop, 0, paddingBottom);
        mTitleText.setGravity(Gravity.CENTER);
      }

      //设置content view位置
      int paddingBottom = (int)resources.getDimension(R.dimen.contentBottomPadding);
      int paddingLeft = (int)resources.getDimension(R.dimen.contentLeftPadding);
      int paddingRight = (int)resources.getDimension(R.dimen.contentRightPadding);
      // With a title the slot keeps its current top padding; without one it takes the title's top
      // padding instead.
      int paddingTopContain = mContentViewLayout.getPaddingTop();
      if(mIsShowTitle == false){//没有title时，采用标题位移相同距离
        paddingTopContain = paddingTop;
      }
      mContentViewLayout.setPadding(paddingLeft, paddingTopContain, paddingRight, paddingBottom);

      if(mMessageView != null){
        mMessageView.setGravity(Gravity.CENTER);
      }
    } else if (mLayoutType == LAYOUT_TYPE_IMAGE && mHeaderViewDrawable != null) { //图片类型
      Resources resources = ResourceHelper.getResources(mContext);
      // The image layout puts the background on the outer content layout, so the header image sits
      // inside the background.
      mRealContentLayout.setBackgroundDrawable(ResourceHelper.getDrawable(mContext, R.drawable.dialogBackground));

      //设置关闭按钮位置
      if(mCloseViewDrawable != null){
        RelativeLayout.LayoutParams layoutParamsClose = (RelativeLayout.LayoutParams)mCloseView.getLayoutParams();
        int closeMargin = (int)resources.getDimension(R.dimen.closeMargin);
        layoutParamsClose.topMargin = layoutParamsClose.rightMargin = closeMargin;
      }

      //设置headerImage
      RelativeLayout.LayoutParams layoutParamsIcon = (RelativeLayout.LayoutParams)mHeaderImageView.getLayoutParams();
      // Header width fills the available width: screen width minus the content padding, and when
      // centred also minus sideMargin on each side, matching the root margins set below. Example:
      // screen 1080, padding 0 and sideMargin 40 give 1000 when centred or 1080 at the bottom.
      if(mShowPosition == POSITION_CENTER){
        //居中显示，Image宽度设置为屏幕宽度-两边边距
        int layW = ScreenUtil.getScreenWidth();
        int padding = (int)ResourceHelper.getResources(mContext).getDimension(R.dimen.sideMargin);
        layoutParamsIcon.width = layW - mRealContentLayout.getPaddingLeft() - mRealContentLayout.getPaddingRight() - padding*2;
      }else{
        //底部显示，Image充满屏幕
        layoutParamsIcon.width = ScreenUtil.getScreenWidth()- mRealContentLayout.getPaddingLeft() - mRealContentLayout.getPaddingRight();
      }

      // Height keeps the drawable's aspect ratio: a 600x300 drawable at width 1000 gives a ratio
      // of 0.5 and a height of 500.
      float imageratio =  (float)mHeaderViewDrawable.getIntrinsicHeight()/(float)mHeaderViewDrawable.getIntrinsicWidth();//宽和高比例必须定义为float,否则都是0或1了
      layoutParamsIcon.height = (int) (imageratio * layoutParamsIcon.width);

      //设置containerViewLayout
      RelativeLayout.LayoutParams layoutParamsContainerView = (RelativeLayout.LayoutParams)mContainerViewLayout.getLayoutParams();
      layoutParamsContainerView.width = ViewGroup.LayoutParams.MATCH_PARENT;
      // Places the container below the header image instead of letting them overlap.
      layoutParamsContainerView.addRule(RelativeLayout.BELOW, R.id.headerImageView);

      //设置title位置
      if(mIsShowTitle == true){
        int paddingTop = (int)resources.getDimension(R.dimen.titleTopPaddingImage);
        int paddingBottom = (int)resources.getDimension(R.dimen.titleBottomPaddingImage);
        mTitleText.setPadding(0, paddingTop, 0, paddingBottom);
      }

      //设置content view位置
      int paddingLeft = (int)resources.getDimension(R.dimen.contentHorizontalPadding);
      int paddingRight = (int)resources.getDimension(R.dimen.contentHorizontalPadding);
      // Bottom padding is a fixed 4 px, not a dimension resource.
      int paddingBottom = 4;
      int paddingTopContain = mContentViewLayout.getPaddingTop();
      if(mIsShowTitle == false){
        paddingTopContain = (int)resources.getDimension(R.dimen.contentTopPadding);
      }
      mContentViewLayout.setPadding(paddingLeft, paddingTopContain, paddingRight, paddingBottom);
    }

    // Default layout: colours depend on mCurLevel. The icon and image branches above never run for
    // this type.
    if (mLayoutType == LAYOUT_TYPE_DEFAULT)//默认类型,显示背景，不显示Icon
    {
      //使用背景
      mContainerViewLayout.setBackgroundDrawable(ResourceHelper.getDrawable(mContext, R.drawable.dialogBackground));
      //使用色彩
      int colorId;
      String contentTextStyle;
      String titleTextStyle;
      // colorId holds a resolved colour value, not a resource id. Danger and warning share one
      // pair of text styles, while normal and any unknown level use another.
      switch(mCurLevel){
        case LEVEL_DANGER:
          colorId = ResourceHelper.getColor(mContext, R.color.dangerColor);
          titleTextStyle = "c_white";
          contentTextStyle = "e_white";
          break;
        case LEVEL_WARNING:
          colorId = ResourceHelper.getColor(mContext, R.color.warningColor);
          titleTextStyle = "c_white";
          contentTextStyle = "e_white";
          break;
        case LEVEL_NORMAL:
        default:
          colorId = ResourceHelper.getColor(mContext, R.color.normalColor);
          titleTextStyle = "x_18_black";
          contentTextStyle = "e_black";
          break;
      }

      Resources resources = ResourceHelper.getResources(mContext);
      // getDimensionPixelSize rounds the dimension to whole pixels for the corner radius.
      int cornerRadius = resources.getDimensionPixelSize(R.dimen.cornerRadius);

      if(mIsShowTitle){//有title时，定制样式
        mTitleText.applyStyle(titleTextStyle);
        mTitleText.setTypeface(null, Typeface.BOLD);

        //设置title背景圆角及颜色
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(colorId);
        // setCornerRadii takes x and y radii for the top-left, top-right, bottom-right and
        // bottom-left corners in that order, so only the title's top corners are rounded.
        float[] radius = new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                                  0, 0, 0, 0 };
        drawable.setCornerRadii(radius);
        mTitleText.setBackgroundDrawable(drawable);

        //设置contentview背景颜色
        mContentViewLayout.setBackgroundColor(colorId);

        //设置contentview背景圆角，对buttons置空
        if(mIsShowButtons == false)
        {
          int corner = cornerRadius;
          GradientDrawable drawable2 = new GradientDrawable();
          drawable2.setShape(GradientDrawable.RECTANGLE);
          drawable2.setColor(colorId);
          float[] radius2 = new float[] { 0, 0, 0, 0,
                                  corner, corner, corner, corner };
          drawable2.setCornerRadii(radius2);
          mContentViewLayout.setBackgroundDrawable(drawable2);
        }
      }
      else//没有title时
      {
        //设置content view上边距离
        int paddingTop = (int)resources.getDimension(R.dimen.contentTopPadding);
        // Only the top padding changes; the other sides keep their current values.
        mContentViewLayout.setPadding(mContentViewLayout.getPaddingLeft(), paddingTop, mContentViewLayout.getPaddingRight(),mContentViewLayout.getPaddingBottom());

        //contentview背景圆角
        if(mIsShowButtons)
        {
          GradientDrawable drawable = new GradientDrawable();
          drawable.setShape(GradientDrawable.RECTANGLE);
          drawable.setColor(colorId);
          float[] radius = new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                                    0, 0, 0, 0 };
          drawable.setCornerRadii(radius);
          mContentViewLayout.setBackgroundDrawable(drawable);
        }
        else{
          GradientDrawable drawable = new GradientDrawable();
          drawable.setShape(GradientDrawable.RECTANGLE);
          drawable.setColor(colorId);
          drawable.setCornerRadius(cornerRadius);
          mContentViewLayout.setBackgroundDrawable(drawable);
        }
      }

      if(mMessageView != null){
        mMessageView.applyStyle(contentTextStyle);
      }
    }

    // Bottom placement anchors the window to the bottom of the screen. The centred branch removes
    // the bottom-alignment rules, centres the root vertically and gives it side margins.
    if (mShowPosition != POSITION_CENTER) //底部显示
    {
      mTempView.setVisibility(View.VISIBLE);
      WindowManager.LayoutParams localLayoutParams = this.getWindow().getAttributes();
      localLayoutParams.gravity = Gravity.BOTTOM;
      this.getWindow().setAttributes(localLayoutParams);
      this.getWindow().setWindowAnimations(R.style.bottomDialogAnim);
    }else{//屏幕居中显示
      mTempView.setVisibility(View.GONE);
      Resources resources = ResourceHelper.getResources(mContext);
      int sideMargin = (int)resources.getDimension(R.dimen.sideMargin);
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mRealContentLayout.getLayoutParams();
      // addRule with an anchor of 0 clears this rule from the layout params.
      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
      layoutParams = (RelativeLayout.LayoutParams)mContentRootLayout.getLayoutParams();
      layoutParams.leftMargin = sideMargin;
      layoutParams.rightMargin = sideMargin;
      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
      layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

      WindowManager.LayoutParams localLayoutParams = this.getWindow().getAttributes();
      localLayoutParams.gravity = Gravity.CENTER;
      this.getWindow().setAttributes(localLayoutParams);
      this.getWindow().setWindowAnimations(R.style.centerDialogAnim);
    }
  }

  protected void showDividerView(boolean show){
    mDivider.setVisibility(show ? View.VISIBLE : View.GONE);
  }


  public void setPositiveButtonStyle(int postType) {
    this.mButtonOne.setButtonType(postType);
  }

  public void setNegativeButtonStyle(int negType) {
    this.mButtonTwo.setButtonType(negType);
  }

  public QButton getNegativeButton() {
    return mButtonTwo;
  }

  /**
   * Keeps the local flag in step with Dialog so the root touch listener honours it; a touch
   * cancels only when both this flag and the outside-touch flag are set.
   */
  @Override
  public void setCancelable(boolean b)
  {
    super.setCancelable(b);
    this.mCanCancel = b;
  }

  @Override
  public void setCanceledOnTouchOutside(boolean cancel) {
    super.setCanceledOnTouchOutside(cancel);
    this.mCancelOnTouchOutside = cancel;
  }

  /**
   * Searches the inflated layout directly, so lookups work before the window has content.
   */
  public View findViewById(int id) {
    return this.mDialogLayout.findViewById(id);
  }


  /**
   * The value is only stored: it applies at the next onShow and only in the default layout. The
   * equality check just skips a redundant assignment.
   */
  public void setCurrentLevel(int currentLevel)
  {
    if(mCurLevel == currentLevel){
      return;
    }

    mCurLevel = currentLevel;
  }
}
