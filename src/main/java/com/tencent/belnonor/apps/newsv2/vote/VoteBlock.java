/*
 * A card that shows one vote: a title, a list of options and a vote button. setVotePrams stores
 * the VoteItem, totals the votes and posts a refresh. OptionAdapter draws each option either as a
 * choosable row with a checkbox or, once voteItem.multipleChoice is true, as a result row with a
 * rounded percentage and a PieChart wedge. Tapping a row sets selectedIndex. The button sends the
 * vote through NewsBroadcastSender and registers a receiver for the ACTION_SEND_VOTE_RESP reply.
 * onVoteResult then either updates the counts and switches to results, or shows a retry toast and
 * re-enables the button. The receiver stays registered until unregisterVoteReceiver is called.
 */
package com.tencent.belnonor.apps.newsv2.vote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.newsv2.NewsBroadcastSender;
import com.tencent.belnonor.common.webview.FeatureBroadcast;
import com.tencent.belnonor.common.webview.VoteItem;
import com.tencent.belnonor.common.webview.VoteOption;
import com.tencent.wscl.wslib.platform.FileLog;

import java.math.BigDecimal;

public class VoteBlock extends CardView {

    public static final String TAG = VoteBlock.class.getSimpleName();

    private TextView titleView;

    private ListView optionList;

    private Button voteButton;

    /**
     * Shared model: the adapter reads it, and onVoteResult changes its options, multipleChoice and
     * voteCount in place.
     */
    private VoteItem voteItem;

    private OptionAdapter optionAdapter;

    /**
     * Created on the first submit together with receiverFilter, then reused.
     */
    private VoteResultReceiver resultReceiver;

    private IntentFilter receiverFilter;

    /**
     * setVotePrams recounts it from every option's votes, and a successful result adds 1.
     */
    int totalVotes = 0;

    /**
     * -1 means nothing is chosen. A row click sets it, and setVotePrams clears it.
     */
    private int selectedIndex = -1;

    /**
     * The index sent with the last vote request, read when its result arrives.
     */
    private int submittedIndex = -1;

    /**
     * Stops repeated submits from registering twice. unregisterVoteReceiver clears it.
     */
    private boolean receiverRegistered = false;

    public VoteBlock(Context context) {
        super(context);
        // The adapter must exist before initViews, because initViews attaches it to the list.
        optionAdapter = new OptionAdapter();
        initViews();
    }

    public VoteBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
        optionAdapter = new OptionAdapter();
        initViews();
    }

    public VoteBlock(Context context, AttributeSet attrs, int
            defStyleAttr) {
        super(context, attrs, defStyleAttr);
        optionAdapter = new OptionAdapter();
        initViews();
    }

    /**
     * A null item is ignored and the previous item stays shown. Example: options with 3, 5 and 2
     * votes give a totalVotes of 10.
     */
    public void setVotePrams(VoteItem voteItem) {
        if (voteItem == null) {
            return;
        }

        this.voteItem = voteItem;
        totalVotes = 0;
        selectedIndex = -1;
        if (this.voteItem.options != null) {
            for (VoteOption option : this.voteItem.options) {
                totalVotes += option.votes;
            }
        }

        updateViews();
    }


    /**
     * Posting defers the refresh to the view's message queue, so it runs after the current call
     * returns.
     */
    private void updateViews() {
        post(
                new Runnable() {
                    @Override
                    public void run() {
                        if (voteItem == null) {
                            FileLog.logError(TAG, "mVoteItem is null!");
                            return;
                        }

                        titleView.setText(voteItem.title);

                        // A true multipleChoice is treated as already voted, so the button is
                        // disabled with the voted label. Otherwise the button is enabled for a new
                        // vote.
                        if (voteItem.multipleChoice) {
                            voteButton.setText("已投票");
                            voteButton.setEnabled(false);
                        } else {
                            voteButton.setText("投票");
                            voteButton.setEnabled(true);
                        }

                        // Rebinds every row, which switches them between choice mode and result
                        // mode because getView reads the same flag.
                        optionAdapter.notifyDataSetChanged();
                        requestLayout();
                    }
                }
        );

    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with attachToRoot true, so the layout's views become children of this card and
        // findViewById on the card finds them.
        View v = inflater.inflate(R.layout.layout_vote_block, this, true);
        titleView = (TextView) v.findViewById(R.id.vote_title);
        optionList = (ListView) findViewById(R.id.vote_option_layout);
        optionList.setAdapter(optionAdapter);

        optionList.setClickable(true);
        // Only logs. The selection that is used comes from each row's click listener, set in
        // getView.
        optionList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                FileLog.logInfo(TAG, "onItemSelected position=" + position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        voteButton = (Button) findViewById(R.id.vote_button);
        voteButton.setOnClickListener(voteClickListener);
        setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    /**
     * A failure, such as the receiver never having been registered, is logged and ignored. The
     * flag is cleared either way, so the next submit registers again.
     */
    public void unregisterVoteReceiver() {
        try {
            getContext().unregisterReceiver(resultReceiver);
        } catch (Exception e) {
            FileLog.logError(TAG , e.toString());
        }
        receiverRegistered = false;
    }

    private OnClickListener voteClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.vote_button) {
                // Sent on every tap of the button, whether or not a vote then goes out.
                FeatureBroadcast.broadcastFeature(33656);

                // The button is disabled only when a request was sent. onVoteResult enables it
                // again on failure.
                if(submitSelectedVote()) {
                    voteButton.setEnabled(false);
                }
            }

        }
    };

    /**
     * Returns true only when a request was sent for an index inside the options list.
     */
    private boolean submitSelectedVote(){
        FileLog.logInfo(TAG, "handleVote");
        int selected = selectedIndex;
        // The bounds check keeps the later options.get(submittedIndex) in onVoteResult within
        // range.
        if (selected == -1) {
            FileLog.logError(TAG, "has not selected anything");
            return false;
        } else if (selected < 0 || selected >= voteItem.options.size()) {
            return false;
        } else {

            // register receiver
            if (resultReceiver == null) {
                // Receiver and filter are created once and reused, and registration runs only
                // while the receiver is not registered.
                resultReceiver = new VoteResultReceiver();
                receiverFilter = new IntentFilter("ACTION_SEND_VOTE_RESP");
            }

            if (!receiverRegistered) {
                try {
                    // On API 33 and later the flag overload is used. RECEIVER_NOT_EXPORTED means
                    // only broadcasts from this app reach the receiver.
                    if (Build.VERSION.SDK_INT >= 33) {
                        getContext().registerReceiver(resultReceiver, receiverFilter, Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        getContext().registerReceiver(resultReceiver, receiverFilter);
                    }
                    // Set only when registration succeeds, so a failed registration is tried again
                    // on the next submit.
                    receiverRegistered = true;
                } catch (Exception e) {
                    FileLog.logError(TAG , e.toString());
                }
            }
            // The reply arrives as the ACTION_SEND_VOTE_RESP broadcast. onVoteResult reads
            // submittedIndex, the value captured here.
            submittedIndex = selected;
            NewsBroadcastSender.sendVoteReq(voteItem.subtitle, selected);

            return true;
        }
    }

    /**
     * Matches a reply to this card by comparing the URL extra with voteItem.subtitle, so cards for
     * other items ignore replies that are not theirs.
     */
    private class VoteResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null || TextUtils.isEmpty(intent.getAction())){
                return;
            }

            if("ACTION_SEND_VOTE_RESP".equals(intent.getAction()) && TextUtils.equals(voteItem.subtitle, intent.getStringExtra("URL"))){
                // A missing VOTE_RET_CODE defaults to 0x1. onVoteResult treats every value except
                // 0 as failure.
                int r = intent.getIntExtra("VOTE_RET_CODE", 0x1);
                onVoteResult(r);
            }
        }
    }

    private void onVoteResult(int result) {
        FileLog.logInfo(TAG, "vote result=" + result);
        if (result == 0) {
            // Example: option 1 had 5 of 10 votes. After success it has 6 and totalVotes is 11, so
            // its percentage shows 55.
            voteItem.options.get(submittedIndex).votes += 1;
            voteItem.multipleChoice = true;
            // voteCount now holds the chosen index. getView compares it with each position to
            // colour that row's chart as selected.
            voteItem.voteCount = submittedIndex;
            totalVotes += 1;
            FileLog.logInfo(TAG, "going to NewsCardBroadcastIntentUtil.clickVote url=" + voteItem.subtitle + " selected=" + submittedIndex);
            NewsBroadcastSender.sendUpdateVoteInfo(voteItem.subtitle, submittedIndex);
            updateViews();
        } else {
            FileLog.logError(TAG, "投票失败");

            // Posted to the button's queue so the toast and the re-enable run on the UI thread.
            // The result mode and the selection are left as they were.
            voteButton.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), "请重试", Toast.LENGTH_SHORT).show();
                            voteButton.setEnabled(true);
                        }
                    }
            );
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        FileLog.logInfo(TAG, "onMeasure");
    }


    /**
     * Reads voteItem.options directly, so changes made to the item show after
     * notifyDataSetChanged.
     */
    private class OptionAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            if (voteItem != null && voteItem.options != null) {
                return voteItem.options.size();
            }else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            // A missing item or an index past the end gives null. getView then leaves the row's
            // content as it was.
            if (voteItem == null || voteItem.options == null || voteItem.options.size() <= position) {
                return null;
            } else {
                return voteItem.options.get(position);

            }
        }

        @Override
        public long getItemId(int position) {
            // Every row has id 0; nothing here looks rows up by id.
            return 0;
        }

        /**
         * The child views of one row, kept as the row's tag so a recycled row skips findViewById.
         */
        class OptionViewHolder {
            TextView titleView;

            ImageView iconView;

            TextView percentageView;

            ViewGroup resultLayout;

            PieChart pieChart;

            CheckBox checkBox;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            long a = System.currentTimeMillis();
            OptionViewHolder holder = null;
            // A recycled row reuses its holder. Otherwise a new row is inflated and its holder is
            // attached as the tag.
            if (convertView != null) {
                holder = (OptionViewHolder) convertView.getTag();
            } else {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout
                        .layout_vote_option_item, parent, false);
                holder = new OptionViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.vote_option_text);

                holder.iconView = (ImageView) convertView.findViewById(R.id.vote_option_icon);
                holder.percentageView = (TextView) convertView.findViewById(R.id
                        .vote_result_percentage);

                holder.resultLayout = (ViewGroup) convertView.findViewById(R.id.vote_result_layout);
                holder.pieChart = (PieChart) convertView.findViewById(R.id.vote_result_chart);

                holder.checkBox = (CheckBox) convertView.findViewById(R.id.vote_right_icon);

                convertView.setTag(holder);
            }

            VoteOption option = (VoteOption) getItem(position);
            if (option != null) {
                holder.titleView.setText(option.description);
                // option.title is loaded by Glide as the image source for the icon, and
                // option.description is the row's text.
                Glide.with(getContext()).load(option.title).into(holder.iconView);

                if (voteItem.multipleChoice) {
                    holder.iconView.setVisibility(GONE);
                    holder.resultLayout.setVisibility(VISIBLE);
                    holder.percentageView.setText("" + getVotePercent(position));
                    // The row whose index equals voteItem.voteCount gets the selected colours.
                    // Every other row gets grey, with the same white centre.
                    if (position == voteItem.voteCount) {
                        holder.pieChart.setColors(PieChart.SELECTED_PRIMARY_COLOR, PieChart.SELECTED_SECONDARY_COLOR, PieChart.SELECTED_CENTER_COLOR);
                    } else {
                        holder.pieChart.setColors(PieChart.UNSELECTED_PRIMARY_COLOR, PieChart.UNSELECTED_SECONDARY_COLOR, PieChart.SELECTED_CENTER_COLOR);
                    }
                    // Guards against dividing by zero. When totalVotes is 0 setAngle is skipped,
                    // so a recycled chart keeps its old angles. Example: 3 of 12 votes give 90
                    // degrees, a wedge from twelve o'clock to three o'clock.
                    if (totalVotes > 0) {
                        holder.pieChart.setAngle(-90, option.votes / (float) totalVotes * 360);
                    }

                    holder.checkBox.setVisibility(GONE);
                } else {
                    holder.iconView.setVisibility(VISIBLE);
                    holder.resultLayout.setVisibility(GONE);

                    holder.checkBox.setVisibility(VISIBLE);
                    // Only the row whose index equals selectedIndex is checked. Every other row is
                    // unchecked, which also clears a recycled row.
                    if (selectedIndex == position) {
                        holder.checkBox.setChecked(true);
                    } else {
                        holder.checkBox.setChecked(false);
                    }

                }
            }
            long b = System.currentTimeMillis();
            FileLog.logInfo(TAG, "getView 耗时 " + (b-a));
            final int pos = position;
            // Set again on every bind, because a recycled row may now show another position. pos
            // holds the current position.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FileLog.logInfo(TAG, "onItemClick");
                    selectedIndex = pos;
                    // Rebinds all rows so the box that was checked before is cleared.
                    optionAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }


        /**
         * 计算投票的百分数，保留0位小数（四舍五入）
         *
         * @param position 投票选项的位置
         * @return 投票的百分数
         */
        private int getVotePercent(int position) {
            // Example: 1 of 3 votes is 33.33 and becomes 33. 1 of 8 is 12.5, which ROUND_HALF_UP
            // makes 13. The rounded values of all options may add up to 99 or 101.
            VoteOption option = (VoteOption) getItem(position);
            if (option != null && totalVotes > 0) {
                BigDecimal a = new BigDecimal(option.votes * 100f / totalVotes);
                return a.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            } else {
                return 0;
            }
        }
    }
}
