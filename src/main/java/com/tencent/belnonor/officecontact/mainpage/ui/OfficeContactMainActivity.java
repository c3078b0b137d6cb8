/*
 * Main office contact screen: a two-tab ViewPager with contacts at index 0 and the call log at
 * index 1, under a top bar that switches between a normal mode and a selection mode. The contact
 * fragment gets a MessageHandler, and that handler's MSG_* codes drive top-bar state, paging and
 * the import overlay. The "O_C_E_R_D_S" preference decides whether the red dot tipView may appear;
 * once it is set to true the dot stays hidden. onCreate must create the handler before
 * initViewPager, because initPages passes it into the contact fragment.
 */
package com.tencent.belnonor.officecontact.mainpage.ui;

import common.display.ScreenUtil;
import common.display.StatusBarUtil2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import app.AppContext;
import com.tencent.belnonor.R;
import contacts2.ContactCache;
import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;

import com.tencent.belnonor.officecontact.mainpage.ui.fragment.CallogMainFragment;
import com.tencent.qqpim.officecontact.mainpage.ui.fragment.OfficeContactMainFragment;
import com.tencent.belnonor.ui.components.AlignLeftNavView;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.components.viewpager.PageInfo;
import com.tencent.belnonor.ui.components.viewpager.ScrollControlViewPager;
import com.tencent.belnonor.ui.components.viewpager.ViewPagerFragmentAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class OfficeContactMainActivity extends FragmentActivity {

    /**
     * Codes 1 to 12 read by MessageHandler.handleMessage, each mapped to one activity method;
     * msg.arg1 carries the count for MSG_CONTACT_SELECT_NUM and msg.obj a Boolean for
     * MSG_VIEWPAGER_SCROLL_STATE.
     */
    public static final int MSG_CONTACT_SELECT_MODE = 1;
    public static final int MSG_CONTACT_UNSELECT_MODE = 2;
    public static final int MSG_CONTACT_SELECT_ALL = 3;
    public static final int MSG_CONTACT_SELECT_NONE = 4;
    public static final int MSG_CONTACT_SELECT_ENABLE = 5;
    public static final int MSG_CONTACT_SELECT_DISABLE = 6;
    public static final int MSG_CONTACT_LABELVIEW_SHOW = 7;
    public static final int MSG_CONTACT_LABELVIEW_DISMISS = 8;
    public static final int MSG_CONTACT_MANTLE_SHOW = 9;
    public static final int MSG_CONTACT_MANTLE_DISMISS = 10;
    public static final int MSG_CONTACT_SELECT_NUM = 11;
    public static final int MSG_VIEWPAGER_SCROLL_STATE = 12;

    /**
     * Page indices; they match the order of pageList in initPages and the tab titles in
     * initViewPager, and currentPage is compared against them.
     */
    public static final int PAGE_CONTACT = 0;
    public static final int PAGE_CALLOG = 1;

    private ImageView selectIcon;
    private AlignLeftNavView navView;

    protected ArrayList<PageInfo> pageList;
    protected int currentPage = PAGE_CONTACT;
    private ScrollControlViewPager viewPager;
    private ViewPagerFragmentAdapter pagerAdapter;
    private AndroidLTopbar topBar;
    private TextView selectAllView;
    private View moreButton;
    private View selectBar;
    private View importView;
    private View tipView;

    /**
     * Set by enterSelectMode and cleared by exitSelectMode; onBackPressed uses it to leave
     * selection mode instead of closing the screen.
     */
    private boolean inSelectMode = false;


    private OfficeContactMainFragment contactFragment;
    private CallogMainFragment callLogFragment;

    private OfficeContactMainActivity.MessageHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_office_contact_main);
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.title_bar_background));
        handler = new MessageHandler(this);
        moreButton = findViewById(R.id.more_button);
        selectAllView = findViewById(R.id.select_all_text);
        selectIcon = findViewById(R.id.select_icon);
        topBar = (AndroidLTopbar) findViewById(R.id.topbar);
        selectBar = findViewById(R.id.select_bar);

        importView = findViewById(R.id.import_mantle);
        tipView = findViewById(R.id.excel_red_dot);

        // The dot shows only while the flag is unset (default false); enterSelectMode and the
        // select icon's click set it to true.
        if (!SharedPrefsSettings.getInstance().getBoolean("O_C_E_R_D_S", false)) {
            tipView.setVisibility(View.VISIBLE);
        } else {
            tipView.setVisibility(View.GONE);
        }

        initTopBar();

        initViewPager();

        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SoftUseUploadController.reportCount(38034, false);
                new MorePopupWindow(OfficeContactMainActivity.this).showAsDropDown(moreButton);
            }
        });
    }

    /**
     * Sets up the top-bar listeners and starts in normal mode; it touches selectAllView,
     * selectIcon and moreButton, so those must be found in onCreate first.
     */
    private void initTopBar() {
        topBar.setStyle(1);
        // The tag holds the select-all state as a Boolean; toggleSelectAll unboxes it, so it must
        // be set before the first click or unboxing a null tag would throw.
        selectAllView.setTag(true);
        selectAllView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleSelectAll();
            }
        });
        topBar.setBackClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back arrow asks the fragment for its mode, while the system back key goes
                // through inSelectMode; both lead to exitSelectMode.
                if (contactFragment != null && !contactFragment.isNormalMode()) {
                    exitSelectMode();
                } else {
                    finish();
                }
            }
        });

        selectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the call-log tab the icon is only dimmed by updateSelectIcon, not disabled,
                // so this check is what stops selection mode there.
                if (currentPage != PAGE_CONTACT) {
                    return;
                }
                if (!SharedPrefsSettings.getInstance().getBoolean("O_C_E_R_D_S", false)) {
                    SharedPrefsSettings.getInstance().putBoolean("O_C_E_R_D_S", true);
                    tipView.setVisibility(View.GONE);
                    contactFragment.updateImportDot();
                }
                SoftUseUploadController.reportCount(38025, false);
                enterSelectMode();
                if (contactFragment != null) {
                    contactFragment.enterSelectionMode();
                }
            }
        });

        updateSelectMode(false);
    }

    /**
     * Swaps between normal and selection mode controls. INVISIBLE rather than GONE keeps each
     * view's space, so the top-bar layout does not shift when modes switch.
     */
    private void updateSelectMode(boolean selectMode) {
        topBar.setTitleText(selectMode ? R.string.select_mode_title : R.string.office_contact_title);
        moreButton.setVisibility(selectMode ? View.INVISIBLE : View.VISIBLE);
        selectIcon.setVisibility(selectMode ? View.INVISIBLE : View.VISIBLE);
        selectAllView.setVisibility(selectMode ? View.VISIBLE : View.INVISIBLE);
        topBar.setLeftImageView(selectMode ? R.drawable.ic_close : R.drawable.ic_back);
    }

    private void exitSelectMode() {
        if (contactFragment != null) {
            contactFragment.exitSelectionMode();
        }
        // Resetting the label to "select all" through setSelectAllState(true) means the next
        // selection session starts with a select-all action.
        inSelectMode = false;
        selectBar.setVisibility(View.GONE);
        updateSelectMode(false);
        viewPager.setScrollable(true);
        setSelectAllState(true);
    }

    /**
     * The tag gives the action this click performs, and the label is flipped first. With tag true,
     * the label becomes select_none and the fragment selects all. With tag false, the label
     * becomes select_all and everything is deselected.
     */
    private void toggleSelectAll() {
        boolean selectAll = (boolean) selectAllView.getTag();
        setSelectAllState(!selectAll);
        if (contactFragment != null) {
            if (selectAll) {
                SoftUseUploadController.reportCount(38028, false);
                contactFragment.selectAll();
            } else {
                SoftUseUploadController.reportCount(38029, false);
                contactFragment.deselectAll();
            }
        }
    }

    private void setSelectAllState(boolean selectAll) {
        selectAllView.setText(selectAll ? R.string.select_all : R.string.select_none);
        selectAllView.setTag(selectAll);
    }

    private void updateSelectIconState(boolean show) {
        setSelectIconEnabled(show);
    }


    /**
     * Disables or enables both the more button and the select icon together, using alpha 0.2 as
     * the disabled look.
     */
    private void setMoreEnabled(boolean enable) {
        if (enable) {
            setSelectIconEnabled(true);
            moreButton.setAlpha(1.0f);
            moreButton.setEnabled(true);
        } else {
            setSelectIconEnabled(false);
            moreButton.setAlpha(0.2f);
            moreButton.setEnabled(false);
        }
    }

    /**
     * While the flag is unset, enabling shows the top-bar dot and calls the fragment's
     * hideImportDot. Disabling always hides the top-bar dot and calls the fragment's
     * updateImportDot.
     */
    private void setSelectIconEnabled(boolean enabled) {
        if (enabled) {
            selectIcon.setAlpha(1.0f);
            selectIcon.setEnabled(true);
            if (!SharedPrefsSettings.getInstance().getBoolean("O_C_E_R_D_S", false)) {
                tipView.setVisibility(View.VISIBLE);
                contactFragment.hideImportDot();
            }
        } else {
            selectIcon.setAlpha(0.2f);
            selectIcon.setEnabled(false);
            tipView.setVisibility(View.GONE);
            contactFragment.updateImportDot();
        }
    }

    private void initViewPager() {
        viewPager = (ScrollControlViewPager) findViewById(R.id.view_pager);
        initPages();
        pagerAdapter = new ViewPagerFragmentAdapter(this, getSupportFragmentManager(), pageList);
        viewPager.setAdapter(pagerAdapter);
        navView = (AlignLeftNavView) findViewById(R.id.nav_view);
        ArrayList<String> titles = new ArrayList<>();
        titles.add(getString(R.string.tab_contact));
        titles.add(getString(R.string.tab_calllog));
        // Tab selection moves the pager with animation and updates currentPage, then refreshes the
        // icon. ScreenUtil.designWidthToPx converts the 90-unit design width to pixels.
        navView.setTitles(titles)
                .setTabWidth(ScreenUtil.designWidthToPx(90f))
                .setOnTabSelectListener(new AlignLeftNavView.OnTabSelectListener() {
                    @Override
                    public void onTabSelected(int position) {
                        if (viewPager != null) {
                            viewPager.setCurrentItem(position, true);
                            currentPage = position;
                            updateSelectIcon();
                        }
                    }
                })
                .buildTabs();
        // Starts on the contacts tab, matching currentPage's initial PAGE_CONTACT.
        navView.clickTab(PAGE_CONTACT);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe updates the tab strip so it stays in step with the pager, and the same
                // icon refresh runs as for a tab tap.
                if (navView != null) {
                    navView.clickTab(position);
                    currentPage = position;
                }
                updateSelectIcon();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Refreshes only the look of the select icon and does not change its enabled state. On the
     * contacts tab, alpha 1 comes back only if the icon is enabled, so an icon disabled by a
     * message stays at 0.2. On the call-log tab it is dimmed to 0.2 and the dot is hidden.
     */
    private void updateSelectIcon() {
        if (currentPage != PAGE_CONTACT) {
            selectIcon.setAlpha(0.2f);
            tipView.setVisibility(View.GONE);
        } else {
            if (selectIcon.isEnabled()) {
                selectIcon.setAlpha(1.0f);
                if (!SharedPrefsSettings.getInstance().getBoolean("O_C_E_R_D_S", false)) {
                    tipView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void initPages() {
        pageList = new ArrayList<>();
        // The handler passed here must already exist; onCreate creates it before initViewPager
        // runs.
        contactFragment = OfficeContactMainFragment.newInstance(handler);
        callLogFragment = CallogMainFragment.newInstance();
        // Adding order sets the page index, so each PageInfo id equals its position.
        pageList.add(new PageInfo(PAGE_CONTACT, getString(R.string.tab_contact), contactFragment));
        pageList.add(new PageInfo(PAGE_CALLOG, getString(R.string.tab_calllog), callLogFragment));
    }

    private void setTitleCount(int count) {
        // Uses the selected_count format with the given count, replacing the selection-mode title
        // until the mode next changes.
        topBar.setTitleText(AppContext.context.getString(R.string.selected_count, count));
    }

    /**
     * 进入编辑模式
     */
    private void enterSelectMode() {
        // Also reached through MSG_CONTACT_SELECT_MODE without the icon click, so it sets the
        // first-use flag and hides the dot itself.
        inSelectMode = true;
        selectBar.setVisibility(View.VISIBLE);
        updateSelectMode(true);
        // Paging is locked while selecting so the view stays on the contacts tab; exitSelectMode
        // unlocks it.
        viewPager.setScrollable(false);

        if (!SharedPrefsSettings.getInstance().getBoolean("O_C_E_R_D_S", false)) {
            tipView.setVisibility(View.GONE);
            SharedPrefsSettings.getInstance().putBoolean("O_C_E_R_D_S", true);
            contactFragment.updateImportDot();
        }
    }

    private void showImportView() {
        importView.setVisibility(View.VISIBLE);
        // A tap on the overlay goes to the fragment's dismissTip; the overlay itself stays visible
        // until hideImportView runs on MSG_CONTACT_MANTLE_DISMISS.
        importView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                contactFragment.dismissTip();
            }
        });
    }

    private void hideImportView() {
        importView.setVisibility(View.GONE);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the shared contact cache singleton when this screen is destroyed.
        ContactCache.getInstance().clear();
    }

    @Override
    public void onBackPressed() {
        if (inSelectMode) {
            exitSelectMode();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Static with a weak reference, so queued messages do not keep a destroyed activity alive.
     * Built in onCreate with the no-argument Handler constructor, it is bound to that thread's
     * looper. Messages that arrive once the activity is gone or finishing are dropped.
     */
    public static final class MessageHandler extends Handler {

        private WeakReference<OfficeContactMainActivity> activityRef;

        MessageHandler(OfficeContactMainActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            OfficeContactMainActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing())
                return;
            switch (msg.what) {
                case MSG_CONTACT_SELECT_MODE:
                    activity.enterSelectMode();
                    break;
                case MSG_CONTACT_UNSELECT_MODE:
                    activity.exitSelectMode();
                    break;
                case MSG_CONTACT_SELECT_ALL:
                    activity.setSelectAllState(true);
                    break;
                case MSG_CONTACT_SELECT_NONE:
                    activity.setSelectAllState(false);
                    break;
                case MSG_CONTACT_SELECT_ENABLE:
                    activity.updateSelectIconState(true);
                    break;
                case MSG_CONTACT_SELECT_DISABLE:
                    activity.updateSelectIconState(false);
                    break;
                case MSG_CONTACT_LABELVIEW_SHOW:
                    activity.setMoreEnabled(false);
                    break;
                case MSG_CONTACT_LABELVIEW_DISMISS:
                    activity.setMoreEnabled(true);
                    break;
                case MSG_CONTACT_MANTLE_SHOW:
                    activity.showImportView();
                    break;
                case MSG_CONTACT_MANTLE_DISMISS:
                    activity.hideImportView();
                    break;
                case MSG_CONTACT_SELECT_NUM:
                    activity.setTitleCount(msg.arg1);
                    break;
                case MSG_VIEWPAGER_SCROLL_STATE:
                    // msg.obj must be a non-null Boolean; any other value fails the cast or
                    // unboxing.
                    boolean enable = (Boolean) msg.obj;
                    activity.viewPager.setScrollable(enable);
                    break;
                default:
                    break;
            }
        }
    }
}
