/*
 * Builds a share-target picker dialog: a bold title above one or two rows of icon-and-caption
 * items, chosen by the type passed to the constructor. Each item reports its CLICK_ constant to
 * the ShareListener and then dismisses the dialog. The constructor builds the whole view tree, so
 * mTitle exists before setTitle uses it. mContext and setContentView come from QDialog.
 */
package uilib.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import helper.ResourceHelper;

import com.tencent.belnonor.R;

import uilib.xComponents.xDialog.DensityUtils;

/**
 * 分享类型对话框
 */
@SuppressWarnings("deprecation")
public class QShareDialog extends QDialog {

    /**
     * Receives the CLICK_ value of the tapped item, a number from 1 to 8.
     */
    public interface ShareListener {
        void onShareTargetClick(int shareTarget);
    }

    /**
     * 分享对话框类型：仅分享微信
     */
    public static final int SHARE_DIALOG_WX = 1;
    /**
     * 分享对话框类型：分享到微信和QQ
     */
    public static final int SHARE_DIALOG_WX_QQ = 2;
    /**
     * 分享对话框类型：分享到微信、QQ和QQ空间
     */
    public static final int SHARE_DIALOG_WX_QQ_ZONE = 3;
    
    /**
     * 分享到微信、朋友圈、QQ、QQ空间、微博，复制链接，保存图片，更多
     */
    public static final int SHARE_DIALOG_ALL = 4;
    
    /**
     * Click ids run consecutively from CLICK_WX = 1 to CLICK_MORE = 8 and are what the listener
     * receives; they are separate from the SHARE_DIALOG_ types.
     */
    private static final int CLICK_WX = 1; //微信好友
    private static final int CLICK_WX_MOMENTS = CLICK_WX + 1; //微信朋友圈
    private static final int CLICK_QQ = CLICK_WX + 2;
    private static final int CLICK_QQ_ZONE = CLICK_WX + 3;
    private static final int CLICK_WB = CLICK_WX + 4;
    private static final int CLICK_COPY_URL = CLICK_WX + 5;
    private static final int CLICK_SAVE_IMAGE = CLICK_WX + 6;
    private static final int CLICK_MORE = CLICK_WX + 7;
    private QTextView mTitle;

    public QShareDialog(Context context, int type, final ShareListener listener) {
        super(context);
        initView(type, listener);
        initOtherView();
    }
    
    

    private void initView(int type, final ShareListener listener) {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        addTitle(layout);
        setNegativeButtonStyle(4104);
        // One params object is shared by every item; MATCH_PARENT width with weight 1 splits each
        // row into equal columns, two, three or four wide.
        LinearLayout.LayoutParams lpl = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lpl.gravity = Gravity.CENTER;
        lpl.weight = 1.0f;
        // Types 1 and 2 use 50 dp icons, and the four-per-row layouts of types 3 and 4 use 40 dp
        // icons; any other type leaves only the title.
        if (type == SHARE_DIALOG_WX) {
            RelativeLayout.LayoutParams rl_ly = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            LinearLayout wx_ly = new LinearLayout(mContext);
            wx_ly.addView(createShareItem(50, R.drawable.WX, R.string.WX, CLICK_WX, listener), lpl);
            wx_ly.addView(createShareItem(50, R.drawable.WX_MOMENTS, R.string.WX_MOMENTS, CLICK_WX_MOMENTS, listener), lpl);
            layout.addView(wx_ly, rl_ly);
        } else if (type == SHARE_DIALOG_WX_QQ) {
            RelativeLayout.LayoutParams rl_ly = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            LinearLayout ly = new LinearLayout(mContext);
            ly.addView(createShareItem(50, R.drawable.WX, R.string.WX, CLICK_WX, listener), lpl);
            ly.addView(createShareItem(50, R.drawable.WX_MOMENTS, R.string.WX_MOMENTS, CLICK_WX_MOMENTS, listener), lpl);
            ly.addView(createShareItem(50, R.drawable.QQ, R.string.QQ, CLICK_QQ, listener), lpl);
            layout.addView(ly, rl_ly);
        } else if (type == SHARE_DIALOG_WX_QQ_ZONE) {
            RelativeLayout.LayoutParams rl_ly = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            LinearLayout ly = new LinearLayout(mContext);
            ly.addView(createShareItem(40, R.drawable.WX, R.string.WX, CLICK_WX, listener), lpl);
            ly.addView(createShareItem(40, R.drawable.WX_MOMENTS, R.string.WX_MOMENTS, CLICK_WX_MOMENTS, listener), lpl);
            ly.addView(createShareItem(40, R.drawable.QQ, R.string.QQ, CLICK_QQ, listener), lpl);
            ly.addView(createShareItem(40, R.drawable.QQ_ZONE, R.string.QQ_ZONE, CLICK_QQ_ZONE, listener), lpl);
            layout.addView(ly, rl_ly);
        }else if(type == SHARE_DIALOG_ALL){
        	RelativeLayout.LayoutParams rl_ly = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            LinearLayout ly = new LinearLayout(mContext);
            ly.addView(createShareItem(40, R.drawable.WX, R.string.WX, CLICK_WX, listener), lpl);
            ly.addView(createShareItem(40, R.drawable.WX_MOMENTS, R.string.WX_MOMENTS, CLICK_WX_MOMENTS, listener), lpl);
            ly.addView(createShareItem(40, R.drawable.QQ, R.string.QQ, CLICK_QQ, listener), lpl);
            ly.addView(createShareItem(40, R.drawable.QQ_ZONE, R.string.QQ_ZONE, CLICK_QQ_ZONE, listener), lpl);
            layout.addView(ly, rl_ly);
            
            RelativeLayout.LayoutParams rl_ly2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            LinearLayout ly2 = new LinearLayout(mContext);
            ly2.addView(createShareItem(40, R.drawable.WEIBO, R.string.WEIBO, CLICK_WB, listener), lpl);
            // The copy-link and save-image items share the COPY_OR_SAVE caption but report
            // different ids.
            ly2.addView(createShareItem(40, R.drawable.COPY_URL, R.string.COPY_OR_SAVE, CLICK_COPY_URL, listener), lpl);
            ly2.addView(createShareItem(40, R.drawable.SAVE_IMAGE, R.string.COPY_OR_SAVE, CLICK_SAVE_IMAGE, listener), lpl);
            ly2.addView(createShareItem(40, R.drawable.MORE, R.string.MORE, CLICK_MORE, listener), lpl);
            // The second row of type 4 sits 24 dp below the first.
            rl_ly2.topMargin = DensityUtils.dip2px(mContext, 24);
            layout.addView(ly2, rl_ly2);
        }

        
        
        // Replaces the dialog content with the built layout; this runs inside the constructor,
        // before any title is set.
        this.setContentView(layout);
    }

    private void addTitle(LinearLayout layout) {
        mTitle = new QTextView(mContext);
        mTitle.setTextSize(18.0f);
        mTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mTitle.setTextColor(Color.BLACK);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        // Gap of 20 dp between the title and the first row of items.
        lp.bottomMargin = DensityUtils.dip2px(mContext, 20);
        layout.addView(mTitle, lp);
    }

    /**
     * diWidth is the icon's side length in dp, converted to pixels so the square icon keeps its
     * size across screen densities.
     */
    private View createShareItem(int diWidth, int resId,int captionId,final int id, final ShareListener listener) {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView imgView = new ImageView(mContext);
        imgView.setImageResource(resId);
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(DensityUtils.dip2px(mContext, diWidth), DensityUtils.dip2px(mContext, diWidth));
        imgParams.gravity = Gravity.CENTER_HORIZONTAL;
        layout.addView(imgView, imgParams);
        QTextView txtView = new QTextView(mContext);
        txtView.setText(ResourceHelper.getString(getContext(),captionId));
        txtView.setTextSize(14.0f);
        LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        txtParams.topMargin = DensityUtils.dip2px(mContext, 8);
        txtParams.gravity = Gravity.CENTER_HORIZONTAL;
        layout.addView(txtView, txtParams);
        // With a null listener the items are still shown, but they take no clicks and never
        // dismiss the dialog.
        if(listener != null){
        	layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	// The listener runs before dismiss, so it is called while the dialog is still
                	// showing.
                	listener.onShareTargetClick(id);
                    dismiss();
                }
            });
        }
        
        return layout;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Sets the text of the title view built in initView and does not call the base setTitle.
        mTitle.setText(title);
    }

    private void initOtherView() {
    }
}
