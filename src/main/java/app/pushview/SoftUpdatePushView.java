/*
 * Builds the floating soft-update push panel from the push content. loadPushInfo copies the title,
 * subtitle and first tag into fields. getView then inflates the layout, fits and colors the app
 * name inside the title, fills the subtitle and description, and measures the root. The measured
 * height is kept in contentHeight and read by getPanelHeight, so getView must run before the panel
 * height reflects this layout. A tap reports the click and dismisses the panel.
 */
package app.pushview;

import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;
import com.tencent.qqpimsecure.pushcore.ui.NotificationPushView;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.AppContext;
import app.util4.CollectionUtils;
import common.display.ScreenUtil;

public class SoftUpdatePushView extends NotificationPushView {

    /**
     * 根view测量出的高度，用于返回面板高度
     */
    public int contentHeight = 0;

    /**
     * contentHeight stays 0 until getView has measured the root, and until then the superclass
     * height is returned. After that the result is the measured height plus designWidthToPx(10).
     */
    @Override
    protected int getPanelHeight() {
        Log.e("TAG", "onParamGetgetHeight: " + super.getPanelHeight());
        Log.e("TAG", "onParamGetgetHeight: " + contentHeight);
        if (contentHeight == 0) {
            return super.getPanelHeight();
        }
        return contentHeight + ScreenUtil.designWidthToPx(10.0F);
    }

    @Override
    protected boolean shouldWrapWithBackground() {
        return false;
    }

    @Override
    protected View getView() {
        FileLog.logInfo(toString(), "getView");
        loadPushInfo();
        setAutoDismissMillis(5000L);
        rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_software_update_single_push, null, false);
        iconView = (ImageView) rootView.findViewById(androidx.media.R.id.icon);
        // The icon is loaded through Glide only when loadPushInfo found a non-blank first tag.
        if (!StringUtil.isBlank(iconName)) {
            Glide.with(context).load(iconName).into(iconView);
        }
        titleView = (TextView) rootView.findViewById(androidx.media.R.id.title);

        // Both extras must be present, because appname and versionname are dereferenced below. The
        // title must also contain the app name, since its indexOf result is passed straight to
        // setSpan as the span start.
        String app = this.pushInfo.getContentInfo().contentInfo.extras.get("appname");
        String appVersionName = this.pushInfo.getContentInfo().contentInfo.extras.get("versionname");
        // The title gets the screen width minus 180 dp, and maxTCount is how many 15 sp '字'-sized
        // glyphs fit in it, e.g. 900 px at 45 px each gives 20. The version counts as half a slot
        // per character, rounded up, so '2.1.0' takes 3. With maxTCount 12 and 5 other title
        // characters, appCount is 12 - 5 - 3 = 4.
        int maxTWidth = ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(180.0F);
        // 最多能有多少字，最右边有个...
        int maxTCount = (int) measureCharRatio("字", ScreenUtil.spToPx(15.0F), maxTWidth);
        // 版本号所占位数
        int versionPlaceLen = appVersionName.length() / 2 + (appVersionName.length() % 2 == 0 ? 0 : 1);
        // 留给app名的位数
        int appCount = maxTCount - title.replace(appVersionName, "").replace(app, "").length() - versionPlaceLen;
        // 判断app名是否要被省略
        if (appCount >= app.length()) {
            // The name fits, so only its first occurrence in the unchanged title is colored with
            // push_soft_title_appname.
            SpannableString spannable = new SpannableString(title);
            int whiteColor = AppContext.context.getResources().getColor(R.color.push_soft_title_appname);
            int st = title.indexOf(app);
            spannable.setSpan(new ForegroundColorSpan(whiteColor), st, app.length() + st, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleView.setText(spannable);
        } else {
            // ellipsize counts ASCII letters and digits as half a slot. So appCount 3 turns
            // '记事本助手' into '记事本...', and an appCount of 0 or below still keeps one character plus
            // '...'.
            String ellipAppName = ellipsize(app, appCount);
            // replace changes every occurrence of the app name, and title is a field, so the
            // shortened text stays in it after getView returns.
            title = title.replace(app, ellipAppName);
            SpannableString spannable = new SpannableString(title);
            int whiteColor = AppContext.context.getResources().getColor(R.color.push_soft_title_appname);
            int st = title.indexOf(ellipAppName);
            spannable.setSpan(new ForegroundColorSpan(whiteColor), st, ellipAppName.length() + st, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleView.setText(spannable);
        }
        // subtitle
        int per = (int) (Math.random() * 6 + 90);
        // per is a random integer from 90 to 95: Math.random()*6 lies in [0,6), and the int cast
        // truncates after 90 is added.
        subtitleView = (TextView) rootView.findViewById(R.id.subtitle);
        subtitleView.setText(String.valueOf(per) + "%的用户选择了升级");
        // desc
        String desc = this.pushInfo.getContentInfo().contentInfo.extras.get("desc");
        final TextView descView = (TextView) rootView.findViewById(R.id.desc);
        // The listener is on the whole root, so a tap anywhere on the panel goes to onViewClicked.
        rootView.setOnClickListener(view -> onViewClicked(view));
        // A blank description is hidden with GONE, so it adds no height to the measurement below.
        if (!StringUtil.isBlank(desc)) {
            descView.setVisibility(View.VISIBLE);
            descView.setText(desc);
        } else {
            descView.setVisibility(View.GONE);
        }
        // AT_MOST with the screen size lets the root wrap its content, and getPanelHeight later
        // uses the resulting height.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(ScreenUtil.getScreenWidth(), View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(ScreenUtil.getScreenHeight(), View.MeasureSpec.AT_MOST);
        rootView.measure(widthSpec, heightSpec);
        contentHeight = rootView.getMeasuredHeight();
        return rootView;
    }

    /**
     * notifyClick runs before dismiss(true), so the click is reported first.
     */
    private void onViewClicked(View view) {
        notifyClick();
        dismiss(true);
    }

    /**
     * 按单个字符的平均宽度估算给定宽度内能容纳的字符数
     */
    private float measureCharRatio(String content, float textSize, float width) {
        // Null or empty content returns 0 before the division by its length. Otherwise the result
        // is width over the average glyph width of content.
        if (content == null || "".equals(content)) {
            return 0.0f;
        }
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        float textWidth = paint.measureText(content);
        float avg = textWidth / content.length();
        return width / avg;
    }

    /**
     * 数字和字母按一位计，其他字符按两位计，超出时截断并补"..."
     */
    private String ellipsize(String text, int maxCharacters) {
        // Null becomes empty and comes back unchanged, since a count of 0 is not below a length of
        // 0.
        if (TextUtils.isEmpty(text)) {
            text = "";
        }
        final int length = text.length();
        int count = 0;
        int position = 0;
        // count is the number of characters kept, and position is the running half-slot total. The
        // check runs after each character, so the one that reaches maxCharacters*2 is still kept:
        // with max 3, 'ab记事' gives positions 1, 2, 4, 6 and keeps all four.
        for (int i = 0; i < length; ++i) {
            final char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                ++count;
                ++position;
            } else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                ++count;
                ++position;
            } else {
                count++;
                position += 2;
            }
            if (position >= (maxCharacters * 2)) {
                break;
            }
        }
        // Only a cut string gets '...' appended.
        if (count < length) {
            return text.substring(0, count) + "...";
        } else {
            return text;
        }
    }

    /**
     * Copies title, the subtitle into body, and the first tag into iconName when tags is
     * non-empty. If tags is empty, iconName keeps whatever value it had before.
     */
    @Override
    protected void loadPushInfo() {
        title = this.pushInfo.getContentInfo().contentInfo.title;
        body = this.pushInfo.getContentInfo().contentInfo.subtitle;
        if (!CollectionUtils.isCollectionEmpty(this.pushInfo.getContentInfo().contentInfo.tags)) {
            iconName = this.pushInfo.getContentInfo().contentInfo.tags.get(0);
        }
        FileLog.logInfo(toString(), "configData title=" + title + " subtitle=" + body + " url=" + (iconName != null ? iconName : "numm imgurl"));
    }
}
