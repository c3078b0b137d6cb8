/*
 * Holds the display and jump data for one result card as public fields with no logic beyond
 * defaults and a cache key. A new card starts enabled but not visible, unranked (rank -1) and with
 * no clicks. Its more-link text is read from the app's string resources when the card is
 * constructed, so AppContext.context must already be set by then.
 */
package app.sync2;

import android.text.SpannableString;

import androidx.annotation.DrawableRes;

import app.AppContext;
import app.jump.DataAction;
import com.tencent.qqpim.R;

import java.util.Locale;
import java.util.Map;

/**
 * 结果卡片数据
 */
public final class ResultCard {
    public String moreText = AppContext.context.getString(R.string.transfer_more_recommend_open);
    public String text;
    public String subText;
    public SpannableString styledText;
    @DrawableRes
    public int iconRes; // 图标，资源id
    public String imageUrl;
    public String decorationUrl;

    public int type;
    public String info = null;
    public ShareInfo listener = null;

    public Map<String, String> params;
    public boolean selected;
    public int jumpType;
    public String packageName = null;
    public int order;

    public AppData cardAction = null;
    public TimedJumpInfo cardHandler = null;
    public boolean visible = false;

    public String actionUrl;

    public int rank = -1;
    public int clickCount = 0;
    public String tag;
    public String title = null;
    public String summary = "";

    public boolean enabled = true;
    public AdItem adItem;
    public DataAction extra;

    public ResultCard() {

    }

    /**
     * Builds the key from type, jump type and the styled text's string form; for example type 2,
     * jumpType 1 and text "Hi" give "2;1;Hi;", and a null styledText prints as "null".
     */
    public String toCacheKey() {
        return String.format(Locale.getDefault(), "%d;%d;%s;", type, jumpType, styledText);
    }
}
