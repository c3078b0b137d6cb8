/*
 * Shows a centered, full-width, 200dp-tall dialog in which the user accepts membership agreements
 * before opening a product. onCreate inflates the layout, attaches the constructor's open
 * listener, makes the disagree text and close icon each dismiss the dialog and report their own
 * event, and builds the agreement sentence chosen by the auto-renew flag. Each 《…》 title in that
 * sentence becomes a clickable span that passes its text to the plugin's protocol click listener
 * and reports an event for the two known titles.
 */
package com.tencent.ep.vipui.api.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uilib.components.QBaseDialog;

import mvp.EventReporter;
import mvp.VipPlugin;
import com.tencent.belnonor.common.account.vip.ui.DisplayUtil;
import com.tencent.belnonor.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProtocolCheckDialog extends QBaseDialog {

	protected Activity mContext;

	private View.OnClickListener mProductOpenClickListener;

	private TextView mDisagreeTx,mContent;
	private ImageView mCloseIv;

	private RelativeLayout mProductOpenLayout;

	private boolean mIsAutoRenew;

	public ProtocolCheckDialog(Activity context, View.OnClickListener productOpenClickListener, boolean isAutoRenew) {
		super(context);
		mContext = context;
		mProductOpenClickListener = productOpenClickListener;
		mIsAutoRenew = isAutoRenew;
	}

	/**
	 * Wraps every regex match in its own AgreementLinkSpan. With the non-greedy pattern "《(.*?)》",
	 * the auto-renew sentence yields two separate spans, one per title, instead of one span
	 * running from the first 《 to the last 》. Flags 0x00 means no pattern flags.
	 */
	private void setTextHighLightWithClick(TextView textView, String value, String regex) {
        textView.setClickable(true);  
        textView.setHighlightColor(Color.TRANSPARENT);// 设置点击后的颜色为透明，否则会一直出现高亮
		// Without LinkMovementMethod the TextView does not pass taps to ClickableSpans, so the
		// links would not respond.
		textView.setMovementMethod(LinkMovementMethod.getInstance());  
		final SpannableString spStr = new SpannableString(value);      //构造一个SpannableString对象  
        final Pattern pattern = Pattern.compile(regex, 0x00);  
        final Matcher matcher = pattern.matcher(spStr);  
        while (matcher.find()) {  
            final int start = matcher.start();  
            final int end = matcher.end();  
            // matcher.group() is the whole match, so linkText keeps its 《》 brackets, which the
            // equals checks in onClick rely on.
            spStr.setSpan(new AgreementLinkSpan(matcher.group()), start, end,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//设置可单击的文本  
        }

		textView.setText(spStr);  
    }  
    // 每个协议链接单独一个 Span，点击时回调对应的链接文本
    class AgreementLinkSpan extends ClickableSpan {  
		private String linkText;
		private int linkColor = Color.parseColor("#1874FF");
		private boolean underlined = false;
		public AgreementLinkSpan(String linkText) {
			this.linkText = linkText;
		}

		@Override
		public void onClick(View widget) {
			// The listener is read twice; when it is null, only the event report runs.
			if (mvp.VipPlugin.getInstance().viewCallback.getProtocolClickListener() != null) {
				mvp.VipPlugin.getInstance().viewCallback.getProtocolClickListener().onProtocolClick(linkText);
			}
			if (linkText.equals("《会员用户协议》")) {
				EventReporter.report(279360);
			} else if (linkText.equals("《自动续费说明》")){
				EventReporter.report(279361);
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(this.linkColor);
			ds.setUnderlineText(this.underlined);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window window = getWindow();
		window.setGravity(Gravity.CENTER);
		// The height is given in dp and converted to pixels for this activity's display.
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(mContext, 200.0F));
		setCanceledOnTouchOutside(true);
		// Inflation uses the context returned by getPluginContext rather than the activity itself.
		LayoutInflater factory = LayoutInflater.from(VipPlugin.getInstance().getPluginContext(mContext));
		View v = factory.inflate(R.layout.protocol_check_dialog, null);
		mContent = (TextView) v.findViewById(R.id.content);
		mDisagreeTx = (TextView) v.findViewById(R.id.disagree);
		mCloseIv = (ImageView) v.findViewById(R.id.close);
		mProductOpenLayout = (RelativeLayout) v.findViewById(R.id.product_open_layout);
		// With a null listener, the open area gets no click handler.
		if (mProductOpenClickListener != null) {
			mProductOpenLayout.setOnClickListener(mProductOpenClickListener);
		}
		mDisagreeTx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				EventReporter.report(279363);
			}
		});
		mCloseIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				EventReporter.report(279364);
			}
		});
		// Only the auto-renew text has the auto-renew title, so only then does the sentence get
		// two links.
		String contentStr = mIsAutoRenew? "我已阅读并同意《自动续费说明》与《会员用户协议》" : "我已阅读并同意《会员用户协议》";
		setTextHighLightWithClick(mContent, contentStr, "《(.*?)》");
		super.setContentView(v);
	}
}
