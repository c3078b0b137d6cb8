/*
 * Shows a header of four tool shortcuts above a swipeable pager of problem cards, each summarising
 * one FileGroup from ProblemCollector, with a row of dots marking the current card. Every
 * constructor inflates the layout in initView and then calls reloadData(false), while refreshData
 * calls reloadData(true) to collect all problems. reloadData decides visibility and hands the list
 * to showCards, which resizes the dot row, feeds the ProblemCardAdapter and restores the pager
 * position. The hidden flag is shared state: once a card's delete button sets it, every later
 * reload keeps the cards and count hidden.
 */
package com.tencent.belnonor.file.ui.local;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tencent.belnonor.file.R;
import com.tencent.belnonor.file.checker.FileGroup;
import com.tencent.belnonor.file.checker.FileGroupType;
import com.tencent.belnonor.file.checker.ProblemCollector;
import com.tencent.belnonor.file.ui.arrangement.ArrangementActivity;
import com.tencent.qqpim.file.ui.fileconversion.FileToolType;
import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;

import app.util4.CollectionUtils;
import common.display.ScreenUtil;
import filecache.FileListCache;

import java.util.ArrayList;
import java.util.List;

import app.report2.SoftUseUploadController;

public class LocalHeaderV2 extends FrameLayout implements View.OnClickListener {
    private static final String TAG = "LocalHeaderV2";

    private LinearLayout headerContainer;
    private RelativeLayout typeOneEntry;
    private RelativeLayout wechatEntry;
    private RelativeLayout typeEntry;
    private RelativeLayout typeFourEntry;
    private TextView countText;
    private TextView descriptionText;
    private ImageView iconView;
    private TextView actionText;
    private ProblemCardViewPager cardPager;
    private LinearLayout dotsContainer;
    private ProblemCardAdapter pagerAdapter;
    /**
     * Fixed when the view is constructed; the same value picks the middle entry's title and icon
     * in initView and the tool opened by a tap on type_entry.
     */
    private int conversionType = FileToolType.getRecentToolType();

    private RelativeLayout contentContainer;

    /**
     * Set only by the card delete callback and never cleared in this class, so it overrides any
     * non-empty result in later reloadData calls.
     */
    private boolean hidden = false;

    /**
     * Reuses the interface from LocalHeader; null until set, and checked before each WeChat tool
     * tap.
     */
    LocalHeader.WechatAppEntryListener wechatAppEntryListener;

    public void setWechatAppEntryListener(LocalHeader.WechatAppEntryListener listener) {
        this.wechatAppEntryListener = listener;
    }

    public LocalHeaderV2(@NonNull Context context) {
        super(context);
        initView();
        reloadData(false);
    }

    public LocalHeaderV2(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
        reloadData(false);
    }

    public LocalHeaderV2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        reloadData(false);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LocalHeaderV2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
        reloadData(false);
    }

    public void initView() {
        setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT));
        setBackgroundColor(Color.WHITE);

        View v = LayoutInflater.from(getContext()).inflate(R.layout.local_header_v2, this, true);
        headerContainer = v.findViewById(R.id.header_container);
        typeOneEntry = v.findViewById(R.id.type_one_entry);
        wechatEntry = v.findViewById(R.id.wechat_tool_entry);
        typeEntry = v.findViewById(R.id.type_entry);
        typeFourEntry = v.findViewById(R.id.type_four_entry);

        countText = v.findViewById(R.id.problem_count);
        descriptionText = v.findViewById(R.id.type_description);
        iconView = v.findViewById(R.id.type_icon);
        actionText = v.findViewById(R.id.type_four_text);

        cardPager = v.findViewById(R.id.card_pager);
        dotsContainer = v.findViewById(R.id.dots_container);
        contentContainer = v.findViewById(R.id.card_container);

        typeOneEntry.setOnClickListener(this);
        wechatEntry.setOnClickListener(this);
        typeEntry.setOnClickListener(this);
        typeFourEntry.setOnClickListener(this);

        // cardListener is a field initialiser, and Java runs those before the constructor body
        // that calls initView, so the adapter receives a non-null listener here.
        pagerAdapter = new ProblemCardAdapter(cardListener);
        descriptionText.setText(FileToolType.getToolTitle(conversionType, getContext()));
        iconView.setImageResource(FileToolType.getToolIconResId(conversionType));
        // The fourth entry always names and opens tool type 4, unlike the middle entry, which
        // follows conversionType.
        actionText.setText(FileToolType.getToolTitle(4, getContext()));
        cardPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Highlights the dot for the new page and reports a shown-count for its group;
            // position indexes the adapter's data list, whose size is what getCount returns.
            @Override
            public void onPageSelected(int position) {
                updateDots(position);
                reportShown(pagerAdapter.getData().get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void refreshData() {
        reloadData(true);
    }

    /**
     * reset chooses between all problems and only the non-WeChat ones; without read-storage
     * permission, with an empty file cache, with no problems, or after a card was deleted, the
     * count and card area are hidden and showCards is not called.
     */
    public void reloadData(boolean reset) {
        if (PermissionChecker.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            List<FileGroup> cards;
            if (reset) {
                cards = ProblemCollector.collectAllProblems();
            } else {
                cards = ProblemCollector.collectNonWechatProblems();
            }
            // An empty file list from the cache discards the collected problems, so no card is
            // shown even if ProblemCollector returned some.
            if (FileListCache.reloadAllFiles().isEmpty()) {
                cards = new ArrayList<>();
            }
            Log.e(TAG, "refreshData: " + cards);
            if (hidden || CollectionUtils.isCollectionEmpty(cards)) {
                countText.setVisibility(View.GONE);
                contentContainer.setVisibility(View.GONE);
            } else {
                SoftUseUploadController.reportCount(38191, false);
                countText.setVisibility(View.VISIBLE);
                contentContainer.setVisibility(View.VISIBLE);
                // The count shows the number of groups, so three groups display "3".
                countText.setText("" + cards.size());
                showCards(cards);
            }
        } else {
            countText.setVisibility(View.GONE);
            contentContainer.setVisibility(View.GONE);
        }
    }

    private void showCards(List<FileGroup> data) {
        // Read before setAdapter so the previous page can be restored afterwards when it still
        // fits the new list.
        int currentItem = cardPager.getCurrentItem();
        // With zero or one card there is nothing to page to, so swiping is turned off and the dot
        // row hidden.
        if (data.size() <= 1) {
            dotsContainer.setVisibility(View.GONE);
            cardPager.setNoScroll(true);
        } else {
            cardPager.setNoScroll(false);
            dotsContainer.setVisibility(View.VISIBLE);
        }

        // The dot row is kept one dot per card so updateDots can index dots by page; for example 2
        // existing dots and 4 cards add dots at indexes 2 and 3, each 4.5 dp square with a 6 dp
        // left margin.
        if (data.size() > dotsContainer.getChildCount()) {
            for (int i = dotsContainer.getChildCount(); i < data.size(); i++) {
                View dot = new View(getContext());
                LinearLayout.LayoutParams paras = new LinearLayout.LayoutParams(ScreenUtil.dpToPx(4.5f), ScreenUtil.dpToPx(4.5f));
                paras.leftMargin = ScreenUtil.dpToPx(6f);
                dot.setLayoutParams(paras);
                dot.setBackgroundResource(R.color.dot_normal);
                dotsContainer.addView(dot);
            }
        } else if (data.size() < dotsContainer.getChildCount()) {
            // remove from the end so no dot is skipped while the child count shrinks
            for (int i = dotsContainer.getChildCount() - 1; i >= data.size(); i--) {
                dotsContainer.removeViewAt(i);
            }
        }

        // Data is bound before setAdapter so the pager builds its pages from the new list and
        // count.
        pagerAdapter.setData(data);
        cardPager.setAdapter(pagerAdapter);
        // Example: on page 3 with a new list of 2 cards the index no longer exists, so the pager
        // falls back to page 0; on page 1 it stays on page 1.
        if (currentItem < data.size()) {
            cardPager.setCurrentItem(currentItem, true);
            updateDots(currentItem);
        } else {
            cardPager.setCurrentItem(0, true);
            updateDots(0);
        }
    }

    /**
     * Marks exactly one dot as selected and resets the rest; negative positions are ignored, and a
     * position past the last dot leaves every dot in the normal colour.
     */
    private void updateDots(int position) {
        if (position < 0) {
            return;
        }
        for (int i = 0; i < dotsContainer.getChildCount(); i++) {
            if (i == position) {
                dotsContainer.getChildAt(i).setBackgroundResource(R.color.dot_selected);
            } else {
                dotsContainer.getChildAt(i).setBackgroundResource(R.color.dot_normal);
            }
        }
    }

    /**
     * Advances one card and wraps at the end, e.g. with 3 cards page 2 goes to page 0; does
     * nothing while the card area is hidden or holds at most one card.
     */
    public void scrollToNext() {
        if (contentContainer.getVisibility() == View.VISIBLE) {
            int size = pagerAdapter.getData().size();
            if (size <= 1) {
                return;
            }
            if (cardPager.getCurrentItem() < size - 1) {
                cardPager.setCurrentItem(cardPager.getCurrentItem() + 1);
            } else {
                cardPager.setCurrentItem(0);
            }
        }
    }

    /**
     * Each tap opens a tool through FileToolType and reports one or two usage counts; the WeChat
     * entry instead delegates to the host listener if one is set.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.type_one_entry) {
            FileToolType.jumpToTool(1, getContext());
            SoftUseUploadController.reportCount(38174, false);
            SoftUseUploadController.reportCount(36594, false);
        } else if (v.getId() == R.id.wechat_tool_entry) {
            if (wechatAppEntryListener != null) {
                wechatAppEntryListener.onEntryClick();
            }
            SoftUseUploadController.reportCount(38175, false);
            SoftUseUploadController.reportCount(38118, false);
        } else if (v.getId() == R.id.type_entry) {
            FileToolType.jumpToTool(conversionType, getContext());
            SoftUseUploadController.reportCount(38177, false);
            // The extra count is sent only when the remembered tool type equals 5.
            if (conversionType == 5) {
                SoftUseUploadController.reportCount(38176, false);
            }
        } else if (v.getId() == R.id.type_four_entry) {
            FileToolType.jumpToTool(4, getContext());
            SoftUseUploadController.reportCount(38178, false);

        }
    }

    /**
     * Keeps a cache of inflated card pages that only grows, reusing page i for data item i;
     * getCount follows the data list, so cached pages beyond it stay unused until a longer list
     * arrives.
     */
    public class ProblemCardAdapter extends PagerAdapter {
        private ProblemCardListener listener = null;
        private ArrayList<View> pageViews = new ArrayList<>();
        private List<FileGroup> data = new ArrayList<>();

        public ProblemCardAdapter(ProblemCardListener listener) {
            this.listener = listener;
        }

        public void setData(List<FileGroup> data) {
            // The items are copied into the adapter's own list, so later changes to the caller's
            // list do not alter what the pager shows.
            this.data.clear();
            this.data.addAll(data);

            if (data.size() > pageViews.size()) {
                for (int i = pageViews.size(); i < data.size(); i++) {
                    View page = LayoutInflater.from(getContext()).inflate(R.layout.problem_card_item, null);
                    pageViews.add(page);
                }
            }
            // Every page for the current data is rebound, click handlers included, because a
            // reused page may still hold the previous group.
            for (int i = 0; i < data.size() && i < pageViews.size(); i++) {
                View page = pageViews.get(i);
                FileGroup group = data.get(i);
                TextView descriptionText = page.findViewById(R.id.card_description);
                descriptionText.setText(group.getHighlightedSummary(getContext()));

                // A group without files clears the name so a reused page does not keep the old
                // file name.
                if (!group.files.isEmpty()) {
                    TextView fileNameText = page.findViewById(R.id.card_file_name);
                    fileNameText.setText(group.files.get(0).name);
                } else {
                    TextView fileNameText = page.findViewById(R.id.card_file_name);
                    fileNameText.setText("");
                }
                // Each handler captures its own group, so a tap reports the group bound to that
                // page at the last setData.
                page.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(group);
                        }
                    }
                });
                View deleteButton = page.findViewById(R.id.card_delete);
                deleteButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemDelete(group);
                        }
                    }
                });
            }
            // Tells the pager that the count and pages changed; setData must run before the pager
            // reads getCount.
            notifyDataSetChanged();
        }

        public List<FileGroup> getData() {
            return data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            if (position < 0 && position >= pageViews.size()) {
                return;
            }
            container.removeView(pageViews.get(position));
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = pageViews.get(position);
            // A cached view may still be attached to the container; removing it first avoids the
            // exception ViewGroup.addView throws for a child that already has a parent.
            container.removeView(view);
            container.addView(view);
            return view;
        }
    }

    public interface ProblemCardListener {
        void onItemClick(FileGroup group);

        void onItemDelete(FileGroup group);
    }

    /**
     * Opening a card reports counts and launches ArrangementActivity with the group's action text,
     * whether it is a WeChat import group, and its type as an int; deleting hides the whole card
     * area rather than removing one card.
     */
    private ProblemCardListener cardListener = new ProblemCardListener() {
        @Override
        public void onItemClick(FileGroup group) {
            // A null group is ignored before any count is reported.
            if (group == null) {
                return;
            }
            SoftUseUploadController.reportCount(38193, false);
            reportRemoved(group);
            ArrangementActivity.start(getContext(), group.getActionText(getContext()), group.type == FileGroupType.WECHAT_IMPORT_FILE, group.type.toInt());
        }

        @Override
        public void onItemDelete(FileGroup group) {
            // Setting hidden makes reloadData keep the area hidden on every later call.
            hidden = true;
            countText.setVisibility(View.GONE);
            contentContainer.setVisibility(View.GONE);
        }
    };

    /**
     * Reports a shown-count keyed by group type; a null group or a type not listed sends nothing.
     */
    private void reportShown(FileGroup group) {
        if (group != null) {
            if (group.type == FileGroupType.WXEXPIRE_FILE) {
                SoftUseUploadController.reportCount(38194, false);
            } else if (group.type == FileGroupType.WECHAT_IMPORT_FILE) {
                SoftUseUploadController.reportCount(38197, false);
            } else if (group.type == FileGroupType.APK_FILE) {
                SoftUseUploadController.reportCount(38200, false);
            } else if (group.type == FileGroupType.EXPIRE_FILE) {
                SoftUseUploadController.reportCount(38203, false);
            } else if (group.type == FileGroupType.BIG_FILE) {
                SoftUseUploadController.reportCount(38206, false);
            } else if (group.type == FileGroupType.RUBBISH_FILE) {
                SoftUseUploadController.reportCount(38209, false);
            }
        }
    }

    /**
     * Mirrors reportShown with a separate count per type, sent when a card is opened.
     */
    private void reportRemoved(FileGroup group) {
        if (group != null) {
            if (group.type == FileGroupType.WXEXPIRE_FILE) {
                SoftUseUploadController.reportCount(38195, false);
            } else if (group.type == FileGroupType.WECHAT_IMPORT_FILE) {
                SoftUseUploadController.reportCount(38198, false);
            } else if (group.type == FileGroupType.APK_FILE) {
                SoftUseUploadController.reportCount(38201, false);
            } else if (group.type == FileGroupType.EXPIRE_FILE) {
                SoftUseUploadController.reportCount(38204, false);
            } else if (group.type == FileGroupType.BIG_FILE) {
                SoftUseUploadController.reportCount(38207, false);
            } else if (group.type == FileGroupType.RUBBISH_FILE) {
                SoftUseUploadController.reportCount(38210, false);
            }
        }
    }


    public void release() {
    }
}
