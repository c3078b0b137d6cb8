/*
 * Builds or recycles a list row for a result card and styles it by its place among the
 * neighbouring rows. getView reuses a tagged holder or inflates a new one, attaches click handlers
 * and position tags, then calls adjustItemView and bind in that order. adjustItemView asks the
 * holder's adapter for the entries before and after the position. From whether each neighbour has
 * type 1 or 4, it picks a background, the divider visibility and the child layout rules. bind
 * loads the icon, sets the title (with an optional coloured leading number), the description and
 * the button text, reports when asked, and toggles the close button and ad label.
 */
package syncresult.view;

import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.components.ListImageViewImpl;
import com.tencent.belnonor.ui.components.PatchedTextView;
import com.tencent.belnonor.ui.newsync.syncresult.SyncResultEntryAdapter;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.AppContext;
import app.config.strategy.SyncRecommendConfigStrategy2;
import app.result.jump.ResultReporter;
import app.sync2.ResultCard;
import app.gamecard.model.SyncResultEntry;
import common.display.ScreenUtil;

public class SyncResultLineHolder {
    private static final String TAG = "i";

    public LinearLayout midTextLayout;          // 标题和描述布局
    public ImageView closeButton;// 关闭按钮
    public TextView adLabel;         // 广告标识
    public ListImageViewImpl icon;          // 图标
    public PatchedTextView title;       // 标题
    public TextView desc;           // 子标题
    public TextView actionButton;       // 点击跳转按钮
    public View bottomLine;         // 底部分割线
    public RelativeLayout rootLayout;

    /**
     * Source of the neighbouring entries for the grouping checks. It is fixed at construction, so
     * a recycled holder keeps the adapter it was created with.
     */
    SyncResultEntryAdapter adapter;

    public SyncResultLineHolder(SyncResultEntryAdapter adapter) {
        this.adapter = adapter;
    }


    /**
     * Chooses among four cases from the two neighbour checks. If both neighbours have type 1 or 4,
     * the row gets the no-corner background and a visible divider. If only the previous one does,
     * it gets the down background, the down margins and a hidden divider. If only the next one
     * does, it gets the up background, the up margins and a visible divider. If neither does, it
     * resets to the default background and the single-line layout. Example: for types [2, 1, 3],
     * position 1 has no matching neighbour, so it resets. The first case changes only the
     * background and divider, leaving the child layout params as the last binding set them.
     */
    public void adjustItemView(int position) {
        FileLog.logInfo(TAG, "_adjustItemView");
        if (isSoloItem(position)) {
            FileLog.logInfo(TAG, "needHideAllEdge = " + position);
            rootLayout.setBackgroundResource(R.drawable.sync_result_fragment_listview_selector_no_cornor);
            showBottomLine();
        } else if (isLastInGroup(position)) {
            FileLog.logInfo(TAG, "onlyNeedHideTopEdge = " + position);
            rootLayout.setBackgroundResource(R.drawable.sync_result_fragment_listview_selector_down);
            applyDownSelectorMargins();
            hideBottomLine();
        } else if (isFirstInGroup(position)) {
            FileLog.logInfo(TAG, "onlyNeedHideBottomEdge = " + position);
            rootLayout.setBackgroundResource(R.drawable.sync_result_fragment_listview_selector_up);
            applyUpSelectorMargins();
            showBottomLine();

        } else {
            rootLayout.setBackgroundResource(R.drawable.sync_result_listview_selector);
            resetToSingleLineLayout();
        }
    }

    /**
     * Anchors the icon, text block and button to the top with offsets of 6.3, 4.2 and 14 design
     * units, scaled by ScreenUtil.designWidthToPx. removeRule exists only from API 17, so on older
     * devices CENTER_VERTICAL stays set and only the top margin changes. Each setLayoutParams call
     * writes the edited params back so the change takes effect.
     */
    private void applyUpSelectorMargins() {
        // 图标的位置信息
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) icon.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            lp.removeRule(RelativeLayout.CENTER_VERTICAL);
        }
        lp.topMargin = ScreenUtil.designWidthToPx(6.3f);
        icon.setLayoutParams(lp);
        // 标题和描述
        lp = (RelativeLayout.LayoutParams) midTextLayout.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            lp.removeRule(RelativeLayout.CENTER_VERTICAL);
        }
        lp.topMargin = ScreenUtil.designWidthToPx(4.2f);
        midTextLayout.setLayoutParams(lp);
        // 操作按钮
        lp = (RelativeLayout.LayoutParams) actionButton.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            lp.removeRule(RelativeLayout.CENTER_VERTICAL);
        }
        lp.topMargin = ScreenUtil.designWidthToPx(14f);
        actionButton.setLayoutParams(lp);
    }

    /**
     * Same steps as applyUpSelectorMargins, but with larger top offsets: 14, 12 and 20 design
     * units for the icon, text block and button.
     */
    private void applyDownSelectorMargins() {
        // 图标的位置信息
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) icon.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            lp.removeRule(RelativeLayout.CENTER_VERTICAL);
        }
        lp.topMargin = ScreenUtil.designWidthToPx(14f);
        icon.setLayoutParams(lp);
        // 标题和描述
        lp = (RelativeLayout.LayoutParams) midTextLayout.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            lp.removeRule(RelativeLayout.CENTER_VERTICAL);
        }
        lp.topMargin = ScreenUtil.designWidthToPx(12f);
        midTextLayout.setLayoutParams(lp);
        // 操作按钮
        lp = (RelativeLayout.LayoutParams) actionButton.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            lp.removeRule(RelativeLayout.CENTER_VERTICAL);
        }
        lp.topMargin = ScreenUtil.designWidthToPx(20f);
        actionButton.setLayoutParams(lp);
    }

    /**
     * Undoes either margin style. It fixes the row height at 80 design units, zeroes each child's
     * top margin and centres each child vertically again. addRule is available on all API levels,
     * so unlike the margin methods this needs no version check.
     */
    private void resetToSingleLineLayout() {
        // 改变父控件的高度
        int desiredHeight = ScreenUtil.designWidthToPx(80f);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
        lp.height = desiredHeight;
        rootLayout.setLayoutParams(lp);
        // 图标的位置信息
        lp = (RelativeLayout.LayoutParams) icon.getLayoutParams();
        lp.topMargin = 0;
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        icon.setLayoutParams(lp);
        // 标题和描述
        lp = (RelativeLayout.LayoutParams) midTextLayout.getLayoutParams();
        lp.topMargin = 0;
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        midTextLayout.setLayoutParams(lp);
        // 操作按钮
        lp = (RelativeLayout.LayoutParams) actionButton.getLayoutParams();
        lp.topMargin = 0;
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        actionButton.setLayoutParams(lp);
    }

    /**
     * 显示标签分割线
     */
    private void showBottomLine() {
        bottomLine.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏标签分割线
     */
    private void hideBottomLine() {
        // INVISIBLE rather than GONE keeps the divider's space, so the row height does not change.
        bottomLine.setVisibility(View.INVISIBLE);
    }

    /**
     * 前后元素都和当前元素属于同一组
     */
    private boolean isSoloItem(int position) {
        // Neither position 0 nor the last position can satisfy this, because each neighbour check
        // returns false at its edge.
        return isPrevSameGroup(position) && isNextSameGroup(position);
    }

    /**
     * 最后一个元素
     *
     * @param position 当前位置
     * @return 如果当前元素属于继续上一个元素的分组，并且，下一个不属于同一个分组，则为最后一个元素
     */
    private boolean isLastInGroup(int position) {
        return isPrevSameGroup(position) && !isNextSameGroup(position);
    }

    /**
     * 是不是组内第一个元素？
     *
     * @param position 当前位置
     * @return 如果前一个不属于同一组元素，但是后一个属于同一个组元素，则为第一个元素
     */
    private boolean isFirstInGroup(int position) {
        return !isPrevSameGroup(position) && isNextSameGroup(position);
    }

    /**
     * 和前面的元素是不是同一组内的？
     *
     * @param position 当前位置
     * @return 如果前一个元素不属于有效类别，则为false 如果position为0 则为false 如果前一个元素和当前元素属于同一组，则为true
     */
    private boolean isPrevSameGroup(int position) {
        // Only the previous entry's type is tested against 1 and 4; the current entry's type is
        // not looked at. Example: at position 0, prevPosition is -1, so the result is false
        // without touching the adapter. At position 3, with item 2 of type 4, the result is true.
        int prevPosition = position - 1;
        if (prevPosition < 0) {
            return false;
        }
        int prevActionType = ((SyncResultEntry) adapter.getItem(prevPosition)).type;
        return (prevActionType == 1
                || prevActionType == 4);

    }

    /**
     * 和后面的元素是不是同一组内的？
     *
     * @param position 当前位置
     * @return 如果后一个元素不属于有效类别，则为false 如果position是最后一个位置 则为false 如果后一个元素和当前元素属于同一组，则为true
     */
    private boolean isNextSameGroup(int position) {
        // Mirror of isPrevSameGroup for the following entry; at position getCount() - 1 or beyond
        // it returns false. Items are cast to SyncResultEntry, so the adapter must hold only that
        // type.
        int nextPosition = position + 1;
        if (nextPosition >= adapter.getCount()) {
            return false;
        }
        int prevActionType = ((SyncResultEntry) adapter.getItem(nextPosition)).type;
        return (prevActionType == 1
                || prevActionType == 4);
    }

    //获取字符串中的数字字符串
    private String extractDigits(String src) {
        // Because \d* can match zero characters, find() succeeds at index 0 on any non-empty
        // string. The result is therefore the run of digits at the very start of src: "35
        // contacts" gives "35", and "contacts 35" gives "". Null or empty input also gives "".
        if(TextUtils.isEmpty(src)) return "";

        Pattern p = Pattern.compile("\\d*");
        Matcher m = p.matcher(src);
        if(m.find())
            return m.group();
        else
            return "";
    }

    /**
     * Returns without changing any view when card is null, which leaves whatever a recycled row
     * showed before. The default icon is set first so it shows until Glide finishes. card.selected
     * then picks between loading the string card.text and loading the card.iconRes drawable id.
     */
    public void bind(
            ResultCard card,
            int position,
            boolean shouldReport, View.OnClickListener onClickListener) {
        FileLog.logInfo(TAG, "bind");
        if (card == null) {
            return;
        }

        FileLog.logInfo(TAG, "    title : " + card.styledText + "    icon : " + card.text + "    resId: " + card.iconRes + "   isCloudfile : " + Boolean.toString(card.selected));
        icon.setPosition(position);
        icon.setBackgroundResource(android.R.color.transparent);
        icon.setImageResource(R.drawable.syncinit_icon_default);
        if (card.selected) {
            Glide.with(AppContext.context).load(card.text).into(icon);
        } else {
            Glide.with(AppContext.context).load(Integer.valueOf(card.iconRes)).into(icon);
        }
        // 标题
        if (!StringUtil.isBlank(card.imageUrl)) {

            // The title gets a coloured leading number only in two cases: a selected card whose
            // imageUrl matches one of three fixed keys, or an unselected card whose imageUrl
            // matches SyncRecommendConfigStrategy2.softwareBoxActivityName. Every other case sets
            // card.styledText unchanged.
            if (card.selected) {
                if ("soft_recover".equalsIgnoreCase(card.imageUrl) ||
                        "multiple_contact".equalsIgnoreCase(card.imageUrl) ||
                        "merge_contact".equalsIgnoreCase(card.imageUrl)) {

                    // extractDigits returns a prefix, so indexOf gives 0 and the span runs from 0
                    // to the digit count. Example: "12 duplicates" colours "12" with
                    // R.color.topbar_bg.
                    String digits = extractDigits(card.styledText.toString());
                    if (TextUtils.isEmpty(digits)) {
                        this.title.setText(card.styledText);
                    } else {
                        SpannableString styledText = new SpannableString(card.styledText);
                        int start = card.styledText.toString().indexOf(digits);
                        styledText.setSpan(new ForegroundColorSpan(AppContext.context.getResources().getColor(R.color.topbar_bg)), start, digits.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        this.title.setText(styledText);
                    }
                } else {
                    title.setText(card.styledText);
                }

            } else {
                if (SyncRecommendConfigStrategy2.softwareBoxActivityName.equalsIgnoreCase(card.imageUrl)) {
                    String digits = extractDigits(card.styledText.toString());
                    if (TextUtils.isEmpty(digits)) {
                        this.title.setText(card.styledText);
                    } else {
                        SpannableString styledText = new SpannableString(card.styledText);
                        int start = card.styledText.toString().indexOf(digits);
                        styledText.setSpan(new ForegroundColorSpan(AppContext.context.getResources().getColor(R.color.topbar_bg)), start, digits.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        this.title.setText(styledText);
                    }
                } else {
                    title.setText(card.styledText);
                }
            }
        } else {
            title.setText(card.styledText);
        }
        // 描述信息
        desc.setText(card.subText);
        actionButton.setText(card.moreText);
        // Reporting happens on every bind with shouldReport true, including rebinds of a recycled
        // row.
        if (shouldReport) {
            ResultReporter.reportJump(position, card);

            // Reads the title back from the view, so this must stay after the title is set; when a
            // span was applied, the report gets the plain text without the colour.
            ResultReporter.reportShow(position, title.getText().toString());
        }

        // 关闭按钮
        if (card.enabled) {
            // The close listener is set only while the button is visible. When the card is
            // disabled the button is hidden, but a listener from an earlier binding stays
            // attached.
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(onClickListener);
            adLabel.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
            adLabel.setVisibility(View.GONE);
        }
    }

    /**
     * The tag type check means a recycled view whose tag is missing or belongs to another holder
     * is inflated afresh instead of being cast. On reuse the adapter argument is ignored, because
     * the holder keeps the adapter it was built with.
     */
    public static View getView(
            final int position, View convertView, @Nullable ViewGroup parent,
            @NonNull final SyncResultEntry entry, LayoutInflater layoutInflater,
            final SyncResultEntryAdapter.OnItemActionListener actionListener,
            SyncResultEntryAdapter adapter,
            boolean shouldReport, View.OnClickListener onClickListener) {
        SyncResultLineHolder holder;

        if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof SyncResultLineHolder)) {
            holder = new SyncResultLineHolder(adapter);
            convertView = layoutInflater.inflate(R.layout.sync_result_fragment_line, parent, false);
            // 关键控件引用，便于直接调用
            holder.rootLayout = convertView.findViewById(R.id.sync_result_fragment_listview_line_rLayout);
            holder.midTextLayout = convertView.findViewById(R.id.sync_result_fragment_mid_text_llayout);
            holder.icon = convertView.findViewById(R.id.sync_result_fragemtn_entry_icon);
            holder.title = convertView.findViewById(R.id.sync_result_fragment_entry_title);
            holder.desc = convertView.findViewById(R.id.sync_result_fragment_entry_desc);
            holder.bottomLine = convertView.findViewById(R.id.sync_result_fragment_bottom_line);
            //增加一个关闭按钮
            holder.closeButton = convertView.findViewById(R.id.close);
            //广告标签
            holder.adLabel = convertView.findViewById(R.id.ad_label);

            // 按钮
            holder.actionButton = convertView.findViewById(R.id.sync_result_fragment_action_button);

            convertView.setTag(holder);
        } else {
            holder = (SyncResultLineHolder) convertView.getTag();
        }

        // These listeners and the position tags are attached on every binding, so they carry the
        // position and entry of the current binding.
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    // 点击上报
                    ResultReporter.reportClick(position, entry.card.styledText.toString());
                    actionListener.onItemClick(position);
                }
            }
        });
        // 设置Holder指向
        holder.actionButton.setTag(holder);
        // 传递位置信息
        holder.actionButton.setTag(R.id.synccontactresultpage_position_action_button, position);
        // 整行点击
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    // 点击上报
                    ResultReporter.reportClick(position, entry.card.styledText.toString());
                    actionListener.onItemClick(position);
                }
            }
        });
        // 设置Holder指向
        holder.rootLayout.setTag(holder);
        // 传递位置信息
        holder.rootLayout.setTag(R.id.synccontactresultpage_position, position);

        // 根据不同的位置调整item的样式
        holder.adjustItemView(position);
        // bind runs after adjustItemView, which reads the neighbouring adapter items, so position
        // must index this adapter's current data.
        holder.bind(entry.card, position, shouldReport, onClickListener);

        return convertView;
    }
}
