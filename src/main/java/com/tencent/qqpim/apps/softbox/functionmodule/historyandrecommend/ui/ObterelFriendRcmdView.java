/*
 * Shows a friend-recommendation banner made of a background image, a title built from friend
 * names, and a row of avatar slots that come from the inflated layout. Each constructor inflates
 * the layout and sets a bundled default background. setData then fills the title, avatars and
 * background from a FlatTopicInfo, attaches a click listener built around this view, and reports a
 * stat event. The avatar slots are fixed children of friendsLayout, so the layout decides how many
 * avatars can show.
 */
package com.tencent.qqpim.apps.softbox.functionmodule.historyandrecommend.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqpim.R;
import com.tencent.qqpim.apps.recommend.object.FlatTopicInfo;
import com.tencent.qqpim.apps.recommend.object.FriendInfo;
import com.tencent.qqpim.apps.recommend.view.RoundedImageView;
import app.AppContext;
import com.tencent.qqpim.sdk.softuseinfoupload.stat.SoftUseStatReporter;
import app.ui.util.ImageLoader;
import com.tencent.belnonor.common.account.vip.ui.DisplayUtil;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友推荐占位view
 */
public class ObterelFriendRcmdView extends FrameLayout {
	
	/**
	 * 背景图
	 */
	private ImageView backgroundView;
	
	/**
	 * 标题
	 */
	private TextView titleView;
	
	/**
	 * 好友头像列表
	 */
	private LinearLayout friendsLayout;
	
	/**
	 * 头像图片
	 */
	private List<String> avatarUrls = new ArrayList<String>();
	
	/**
	 * 专题相关信息
	 */
	FlatTopicInfo topicInfo;
	
	public ObterelFriendRcmdView(Context context) {
		super(context);
		initView(context);
	}

	public ObterelFriendRcmdView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public ObterelFriendRcmdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	/**
	 * 初始化view
	 * @param context
	 */
	private void initView(Context context) {
		inflate(context, R.layout.obterel_history_girdview_friendrcmdheader, this);
		backgroundView = (ImageView) findViewById(R.id.obterel_history_friend_rcmd_background);
		titleView = (TextView) findViewById(R.id.obterel_history_friend_rcmd_title);
		friendsLayout = (LinearLayout) findViewById(R.id.obterel_history_friend_rcmd_friends);
		backgroundView.setImageResource(R.drawable.friend_rcmd_banner_background);
		
	}

	/**
	 * 设置数据
	 * @param topicInfo  专题信息
	 */
	public void setData(FlatTopicInfo topicInfo) {
		this.topicInfo = topicInfo;
		// 设置标题：最多两个好友名字，每个最多5个字符
		StringBuffer buffer = new StringBuffer();
		// If friends is null or empty, the buffer stays empty and the title is set to an empty
		// string.
		if (this.topicInfo.friends != null && this.topicInfo.friends.size() > 0) {
			int nameCount = 0;
			for (FriendInfo info : this.topicInfo.friends) {
				String name = info.name;
				// Empty names are skipped and do not count toward the two-name limit.
				if (StringUtil.isEmpty(name)) {
					continue;
				}
				String shortName = name.trim();
				if (shortName.length() > 5) {
					shortName = shortName.substring(0, 5);
				}
				// Each name is followed by one separator character, so the last separator can be
				// dropped after the loop with a single deleteCharAt.
				buffer.append(shortName).append("\u3001");
				nameCount++;
				if (nameCount >= 2) {
					break;
				}
			}
			// Example: friends "Alexander" and "Bo" give "Alexa", separator, "Bo", separator; the
			// trailing separator is removed and the default suffix text appended. If every name is
			// empty, the title becomes the friend count followed by the none text, so three
			// friends give "3" and then that text.
			if (buffer.length() > 0) {
				buffer.deleteCharAt(buffer.length() - 1);
				buffer.append(AppContext.context.getResources()
						.getString(R.string.friend_rcmd_topic_default_text));
			} else {
				String noneText = AppContext.context.getResources()
						.getString(R.string.friend_rcmd_topic_none_text);
				buffer.append(this.topicInfo.friends.size()).append(noneText);
			}
		}
		titleView.setText(buffer.toString());
		// 设置头像
		avatarUrls = this.topicInfo.getAvatarUrls();
		if (avatarUrls != null && avatarUrls.size() > 0) {
			int count = avatarUrls.size();
			// URLs beyond the child count are ignored. The first count children are cast to
			// RoundedImageView, so those slots must be of that type.
			int maxDisplay = friendsLayout.getChildCount();
			if (count > maxDisplay) {
				count = maxDisplay;
			}
			int avatarSize = DisplayUtil.dpToPx(42.0F);
			// Slots at or past count keep their earlier visibility, including GONE from a previous
			// call that had no avatars.
			for (int i = 0; i < count; i++) {
				RoundedImageView imageView = (RoundedImageView) friendsLayout.getChildAt(i);
				imageView.setVisibility(View.VISIBLE);
				if (Build.VERSION.SDK_INT > 14) {
					imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}
				// The placeholder drawable is set before the loader is asked to display the URL at
				// 42dp by 42dp.
				imageView.setImageResource(R.drawable.friend_rcmd_avatar);
				ImageLoader.getInstance(AppContext.context).display((View) imageView, avatarUrls.get(i), avatarSize, avatarSize);
			}
			
		} else {
			// With no avatar URLs, every slot is hidden.
			int maxDisplay = friendsLayout.getChildCount();
			for (int i = 0; i < maxDisplay; i++) {
				View view = friendsLayout.getChildAt(i);
				view.setVisibility(View.GONE);
			}
		}
		
		// 设置背景
		backgroundView.setImageResource(R.drawable.friend_rcmd_banner_background);
		ImageLoader.getInstance(AppContext.context).display((View) backgroundView, this.topicInfo.backgroundUrl, 0, 0);
		
		// 设置点击事件
		setOnClickListener(new FriendRcmdClickListener(this));
		SoftUseStatReporter.report(31053, false);
	}
}
