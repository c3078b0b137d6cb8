/*
 * Shows the office contact list for one label at a time, with a letter sidebar, pull-to-refresh,
 * an optional batch-selection mode for deleting or tagging contacts, and several one-time tips and
 * guides. Contacts come from ContactCache into the contacts list. filterContacts narrows that list
 * by currentLabel, and refreshList then sorts it and builds adapter rows with letter headers,
 * recording header positions for the sidebar. View changes are posted through MainThread2 because
 * load, delete and filter callbacks may arrive off the main thread. The host activity is told
 * about state changes through numbered messages on mainHandler, which must be set before any load
 * runs. SharedPrefsSettings flags decide whether the red dot, tips, hint and guide appear, and
 * they persist across launches.
 */
package com.tencent.qqpim.officecontact.mainpage.ui.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qqpim.officecontact.cloudimport.CloudImportActivity;
import com.tencent.belnonor.officecontact.contactdetail.ui.ContactDetailActivity;
import com.tencent.belnonor.officecontact.contactdetail.ui.ContactDetailGuideActivity;
import com.tencent.belnonor.officecontact.contactedit.ContactEditActivity;
import com.tencent.belnonor.officecontact.mainpage.ui.OfficeContactMainActivity;
import com.tencent.belnonor.officecontact.mainpage.ui.componet.GuideJoinTestDialog;
import com.tencent.belnonor.officecontact.mainpage.ui.componet.LabelView;
import com.tencent.belnonor.officecontact.mainpage.ui.componet.RefreshableView;
import com.tencent.belnonor.officecontact.tagedit.ui.TagEditActivity;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;
import com.tencent.belnonor.apps.previewcontacts.widgets.ContactsPreviewSideBar;
import com.tencent.belnonor.apps.previewcontacts.widgets.LetterChangedListener;
import com.tencent.belnonor.ui.dialog.BottomDialog;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.LoadingDialog;
import com.tencent.pinyin.PinYinMatch;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import app.AppContext;
import app.contact2.ContactPrefs;
import app.contact2.ContactSorter;
import app.contact2.ShortcutHelper;
import contacts2.Contact;
import contacts2.ContactCache;
import ui.decor.StickyHeaderDecoration;
import common.display.ScreenUtil;
import executor.BackgroundExecutor;
import prefs.SharedPrefsSettings;
import app.report2.SoftUseUploadController;
import com.tencent.belnonor.R;
import tagitem.ContactTagItem;
import tagitem.LabelItem;
import tagitem.ManagerItem;
import tagitem.TagItem;
import tagui.TagListAdapter;
import app.util4.MainThread2;
import app.util4.ShortcutInstaller;

/**
 * Holds the shared list state (contacts, items, selectedNumbers, selectionMode) that the load
 * callbacks, label filters, adapter listener and host-activity calls all read and write.
 */
public class OfficeContactMainFragment extends Fragment {
    private static final String TAG = "OfficeContactMainFragment";

    /**
     * 0 means normal mode and 1 means selection mode; isNormalMode tests for 0, and the same value
     * is passed to adapter.setMode so rows draw checkboxes only in mode 1.
     */
    int selectionMode = 0;

    /**
     * Adapter rows rebuilt by refreshList: an optional ManagerItem first, then, for each first
     * letter, one LabelItem header followed by that letter's ContactTagItems. The same list object
     * is handed to the adapter, and selectAll, deselectAll and exitSelectionMode flip checked
     * flags on it in place. CopyOnWriteArrayList lets it be iterated while another thread rebuilds
     * it without ConcurrentModificationException.
     */
    private List<TagItem> items = new CopyOnWriteArrayList<>();
    //记录联系人总数
    private int totalCount = 0;
    //当前标签的数据源
    private List<Contact> contacts = new CopyOnWriteArrayList<>();

    /**
     * Shared by the contact detail, detail-guide and contact-edit screens, so onActivityResult
     * treats results 111, 112 and 113 the same way whichever of them returned.
     */
    private static final int REQUEST_CODE_GO_TO_OFFICE_CONTACT = 2;
    /**
     * Used only for CloudImportActivity; onActivityResult reloads with the loading dialog on
     * result 111 and opens the contact editor on 113.
     */
    private static final int REQUEST_CODE_GO_TO_CLOUD_IMPORT = 1;

    private Button addButton;

    private View addHint;
    private View labelToggle;
    private View tipArrow;
    private TextView titleText;
    private ContactsPreviewSideBar sideBar;
    private RecyclerView recyclerView;
    private LabelView labelView;

    private RelativeLayout guideOverlay;
    private View guideCard;
    private View guideView;

    private View hintView;
    private View exampleView;
    private View errorView;

    private View selectBar;
    private View batchActionButton;
    private View tagButton;
    TagListAdapter adapter;
    /**
     * First-letter to adapter-position map for the LabelItem headers, replaced on every non-empty
     * refreshList build; it stays null until the first build, which the sidebar listener checks
     * before using it.
     */
    private HashMap<Character, Integer> letterPositions;

    /**
     * Holds the dialog from the most recent showLoading call; hideLoading dismisses it only if it
     * is still showing.
     */
    private LoadingDialog loadingDialog;
    /**
     * Host-activity handler that receives the numeric what codes sent throughout this class.
     * refreshList returns early and updateListState and showLoadFailed skip the send when it is
     * null; the other senders call it directly.
     */
    private OfficeContactMainActivity.MessageHandler mainHandler;

    /**
     * Ids of the checked rows, passed to deleteContacts and TagEditActivity. As a set, re-adding
     * an id leaves the size unchanged, and onTagChecked relies on that size when it compares
     * against totalCount.
     */
    private Set<String> selectedNumbers = new HashSet<>();

    /**
     * 是否不显示进入官方联系人红点
     */
    private boolean importDotDisabled = false;

    /**
     * 是否显示提示文案
     */
    private boolean hintShown = false;

    private TextView tipButton;
    private View tipView;
    private View tipMask;
    private View listView;
    /**
     * Latest value from setUserVisibleHint. The delayed guide animation reads it when it fires,
     * not when it is scheduled, and skips the overlay if it is false at that moment.
     */
    boolean userVisible = false;

    //安装及打开Office相关
    private View cloudTip;
    private View joinTip;
    private View secondaryView;
    private View cloudSelectMark;
    private View joinSelectMark;

    private ImageView cloudTipClose;
    private ImageView joinTipClose;
    private View importRedDot;
    private View refreshView;
    private ImageView labelIcon;

    /**
     * Name of the active label, used both as the title prefix and as the filter key.
     * filterContacts matches it against the four fixed Chinese tag names and treats any other
     * value as a contact group name.
     */
    private String currentLabel;
    /**
     * Non-null once the receiver has been registered, which is what keeps registerInstallReceiver
     * from registering a second instance.
     */
    private InstallBroadcastReceiver installReceiver;

    /**
     * The framework re-creates fragments through this empty constructor, so any state passed in
     * elsewhere, such as the handler, is not restored by it.
     */
    public OfficeContactMainFragment() {
    }

    /**
     * The handler goes into a field through setHandler, not into the arguments bundle. A fragment
     * re-created by the framework therefore has a null mainHandler until setHandler is called
     * again.
     */
    public static OfficeContactMainFragment newInstance(OfficeContactMainActivity.MessageHandler messageHandler) {
        OfficeContactMainFragment fragment = new OfficeContactMainFragment();
        fragment.setHandler(messageHandler);
        return fragment;
    }

    /**
     * Acts only when the O_C_E_R_D_S flag is set. The dot is then shown until O_C_A_B_R_D_S
     * becomes true, which initImportButton sets on the first add-button tap. If the first flag is
     * false, visibility is left unchanged.
     */
    public void updateImportDot() {
        if (SharedPrefsSettings.getInstance().getBoolean("O_C_E_R_D_S", false)) {
            if (!SharedPrefsSettings.getInstance().getBoolean("O_C_A_B_R_D_S", false)) {
                importRedDot.setVisibility(View.VISIBLE);
            } else {
                importRedDot.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the dot unconditionally and leaves the preference flags alone, so a later refreshList
     * or updateImportDot can show it again.
     */
    public void hideImportDot() {
        importRedDot.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //绑定layout
        View view = inflater.inflate(R.layout.fragment_office_contact_main, container, false);
        //绑定view，绑定listener

        sideBar = view.findViewById(R.id.side_bar);

        hintView = view.findViewById(R.id.hint_view);
        exampleView = view.findViewById(R.id.example_view);
        listView = view.findViewById(R.id.list_view);
        errorView = view.findViewById(R.id.error_view);
        cloudTip = view.findViewById(R.id.cloud_tip);
        joinTip = view.findViewById(R.id.join_tip);
        cloudTipClose = view.findViewById(R.id.cloud_tip_close);
        joinTipClose = view.findViewById(R.id.join_tip_close);
        cloudSelectMark = view.findViewById(R.id.cloud_select_mark);
        joinSelectMark = view.findViewById(R.id.join_select_mark);
        addButton = view.findViewById(R.id.add_button);
        addHint = view.findViewById(R.id.add_hint);
        selectBar = view.findViewById(R.id.select_bar);
        batchActionButton = view.findViewById(R.id.batch_action_button);
        tagButton = view.findViewById(R.id.tag_button);
        recyclerView = view.findViewById(R.id.recycler_view);
        labelView = view.findViewById(R.id.label_view);
        labelToggle = view.findViewById(R.id.label_toggle);
        titleText = view.findViewById(R.id.title_text);

        guideView = view.findViewById(R.id.guide_view);

        guideOverlay = view.findViewById(R.id.guide_overlay);
        tipArrow = view.findViewById(R.id.tip_arrow);
        secondaryView = view.findViewById(R.id.secondary_view);
        tipMask = view.findViewById(R.id.tip_mask);

        tipButton = view.findViewById(R.id.tip_button);
        tipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissTip();
            }
        });

        guideCard = view.findViewById(R.id.guide_card);

        tipView = view.findViewById(R.id.tip_view);

        importRedDot = view.findViewById(R.id.import_red_dot);

        // importDotDisabled is the inverse of O_C_E_R_D_S read once at view creation; refreshList
        // and loadContacts consult this cached value rather than reading the preference again.
        if (!SharedPrefsSettings.getInstance().getBoolean("O_C_E_R_D_S", false)) {
            importDotDisabled = true;
        } else {
            importDotDisabled = false;
        }

        // The tag tip stays hidden once O_C_A_L_R_D_S is true; the tag button sets that flag on
        // its first tap.
        if (SharedPrefsSettings.getInstance().getBoolean("O_C_A_L_R_D_S", false)) {
            tipView.setVisibility(View.GONE);
        } else {
            tipView.setVisibility(View.VISIBLE);
        }

        labelIcon = view.findViewById(R.id.label_icon);

        refreshView = view.findViewById(R.id.refresh_view);

        //初始化
        initAdapter();

        // Each init call wires listeners onto the views looked up above, so these calls must stay
        // after every findViewById. initAdapter, just before this, must run before any load so
        // that refreshList has an adapter to fill.
        initRefresh();

        initLetterSidebar();

        initImportButton();

        initButtons();

        initLabelView();

        // After initLabelView: the load's answer, on a network thread, filters by currentLabel.
        loadDataFirstTime(true);

        // getActivity is normally non-null while onCreateView runs, so the receiver is registered
        // here and removed in onDestroy.
        registerInstallReceiver();
        return view;
    }

    /**
     * Pull-to-refresh goes through loadContacts, which shows no loading dialog and calls
     * refreshList with keepTips true, so the cloud and join tips stay as they are. The finish
     * animation is started as soon as loadContacts returns, not from its callback.
     */
    private void initRefresh() {
        ((RefreshableView) refreshView).setOnRefreshListener(new RefreshableView.RefreshListener() {
            @Override
            public void onRefresh() {
                loadContacts();
                ((RefreshableView) refreshView).playLoadingFinishAnimation();
            }
        }, 0);
    }

    /**
     * Shows the tip arrow, and the mask when a cloud or join tip is on screen, then sends 9 to the
     * host. Tapping the arrow or the mask runs dismissTip, which sends the matching 10.
     */
    private void showGuide() {
        SoftUseUploadController.reportCount(38141, false);
        tipArrow.setVisibility(View.VISIBLE);
        tipArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissTip();
            }
        });

        // The mask is used only when one of the two tips takes up space at the top; otherwise the
        // arrow alone is shown.
        if (cloudTip.getVisibility() == View.VISIBLE || joinTip.getVisibility() == View.VISIBLE) {
            tipMask.setVisibility(View.VISIBLE);
            tipMask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissTip();
                }
            });
        }

        mainHandler.sendEmptyMessage(9);
    }
    /**
     * O_C_S_L_G_S is set right after showGuide runs, so the guide appears at most once per install
     * however many tag edits return result 111.
     */
    private void showGuideOnce() {
        if (!SharedPrefsSettings.getInstance().getBoolean("O_C_S_L_G_S", false)) {
            showGuide();
            SharedPrefsSettings.getInstance().putBoolean("O_C_S_L_G_S", true);
        }
    }


    /**
     * Reverses showGuide: hides the arrow, hides the mask under the same tip-visibility condition,
     * and sends 10 to the host.
     */
    public void dismissTip() {
        tipArrow.setVisibility(View.GONE);
        if (cloudTip.getVisibility() == View.VISIBLE || joinTip.getVisibility() == View.VISIBLE) {
            tipMask.setVisibility(View.GONE);
        }
        mainHandler.sendEmptyMessage(10);
    }




    /**
     * The early return on a non-null receiver prevents double registration. If getActivity is
     * null, the field is still set but nothing is registered.
     */
    private void registerInstallReceiver() {
        if (installReceiver != null) {
            return;
        }
        installReceiver = new InstallBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: URI as their data, and an IntentFilter with actions
        // but no data scheme would not match them.
        filter.addDataScheme("package");
        if (getActivity() != null) {
            getActivity().registerReceiver(installReceiver, filter);
        }
    }

    /**
     * Unregisters only when a receiver exists and the activity can still be reached.
     */
    private void unregisterInstallReceiver() {
        if (installReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(installReceiver);
        }
    }

    @Override
    public void onDestroy() {
        unregisterInstallReceiver();
        super.onDestroy();
    }

    /**
     * Watches package installs. When the package named by ShortcutHelper.OFFICE_PACKAGE_NAME is
     * added, it reports and schedules the installed dialog.
     */
    public class InstallBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only ACTION_PACKAGE_ADDED is acted on; a REPLACED broadcast passes the filter but
            // falls through with no effect.
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                String packageName = intent.getDataString();
                if (TextUtils.isEmpty(packageName)) {
                    return;
                }
                // getDataString gives the URI form, so the scheme is stripped:
                // "package:com.example.app" becomes "com.example.app". A string that is only
                // "package:" becomes empty and is rejected by the next check.
                if (packageName.startsWith("package:")) {
                    packageName = packageName.substring("package:".length(), packageName.length());
                }
                if (TextUtils.isEmpty(packageName)) {
                    return;
                }
                if (packageName.equals(ShortcutHelper.OFFICE_PACKAGE_NAME)) {
                    // 统计上报
                    SoftUseUploadController.reportCount(38057, false);
                    showAddedDialog();
                }
            }
        }
    }

    /**
     * 转场引导
     */
    private void showGuideAnimation() {
        // Waits 2000 ms before starting so the list has time to render. Together with the inner
        // delay, the overlay disappears about 4000 ms after this call.
        guideView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips everything, including clearing the first-time flag, when the fragment is
                // not visible at that moment, so the next load with the flag still true schedules
                // the animation again.
                if (!userVisible) {
                    return;
                }
                if (labelView.isShowing()) {
                    labelView.hide();
                }
                // Closes the label panel and scrolls to the first row so the list is at its start
                // beneath the overlay.
                recyclerView.scrollToPosition(0);
                guideOverlay.setVisibility(View.VISIBLE);
                // Tapping the highlighted card opens the detail guide under request code 2 and
                // removes the overlay at once, sending the same 10 that the timed path sends.
                guideView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), ContactDetailGuideActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_GO_TO_OFFICE_CONTACT);
                        SoftUseUploadController.reportCount(38021, false);
                        guideOverlay.setVisibility(View.GONE);
                        mainHandler.sendEmptyMessage(10);
                    }
                });

                // The no-op listener makes the overlay clickable, so taps on it are consumed
                // instead of reaching the list beneath.
                guideOverlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // do nothing
                    }
                });

                // A disabled view that is clickable still consumes touch events without
                // responding, so the overlay keeps blocking the list while ignoring taps itself.
                guideOverlay.setEnabled(false);


                ViewGroup.LayoutParams params = guideCard.getLayoutParams();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) params;

                // The card is 151 dp tall when either tip is visible and 60 dp otherwise,
                // converted to pixels for the current screen density.
                int padding = ScreenUtil.dpToPx(cloudTip.getVisibility() == View.VISIBLE
                        || joinTip.getVisibility() == View.VISIBLE ? 151.0F : 60.0F);

                layoutParams.height = padding;
                guideCard.setLayoutParams(layoutParams);
                // Cleared here so that neither loadContacts nor loadDataFirstTime schedules the
                // animation again.
                SharedPrefsSettings.getInstance().putBoolean("IS_FIRST_TIME_GO2_OFFICE_CONTACT", false);

                mainHandler.sendEmptyMessage(9);

                // Sends what 12 with obj false while the overlay is up; the delayed runnable below
                // sends 12 with obj true when it is removed.
                Message message = new Message();
                message.obj = false;
                message.what = 12;
                mainHandler.sendMessage(message);

                // Removes the overlay after a further 2000 ms whether or not guideView was tapped;
                // unlike the outer runnable, this one does not check userVisible.
                guideOverlay.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        guideOverlay.setVisibility(View.GONE);
                        mainHandler.sendEmptyMessage(10);
                        Message message = new Message();
                        message.obj = true;
                        message.what = 12;
                        mainHandler.sendMessage(message);
                    }
                }, 2000L);
            }
        }, 2000L);
    }

    /**
     * Waits 1000 ms on the main thread after the install broadcast, then shows the dialog only if
     * the activity is still alive.
     */
    private void showAddedDialog() {
        MainThread2.runOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || getActivity().isFinishing()) return;

                DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(getActivity(),
                        getActivity().getClass());
                dialogBuilder.setTitleRes(R.string.office_installed_title).setMessageRes(R.string.office_installed_message)
                        .setIconRes(R.drawable.office_installed_image).setOutlined(true)
                        .setPositiveButtonRes(R.string.got_it, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });

                dialogBuilder.create(8).show();
                // The cloud tip is hidden once the dialog is shown; updateCloudTips also hides it
                // whenever the package is installed.
                cloudTip.setVisibility(View.GONE);
            }
        }, 1000L);
    }

    @Override
    public void onResume() {
        // Counted on every resume, including returns from the detail, edit and import screens.
        SoftUseUploadController.reportCount(38024, false);
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
    }

    /**
     * Sets hintShown for the rest of this fragment's life, so every later refreshList keeps the
     * import dot hidden. The hint view itself goes away after 5000 ms.
     */
    private void showHintTemporarily() {
        hintShown = true;
        importRedDot.setVisibility(View.GONE);
        hintView.setVisibility(View.VISIBLE);
        hintView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed hide is skipped when the activity is gone or finishing, because the
                // view may no longer be attached.
                if (getActivity() == null || getActivity().isFinishing()) return;
                hintView.setVisibility(View.GONE);
            }
        }, 5000L);
    }


    /**
     * Wires the two select-bar buttons. Both toast and do nothing when no contact is selected.
     */
    private void initButtons() {
        batchActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoftUseUploadController.reportCount(38030, false);
                if (selectedNumbers.size() <= 0) {
                    Toast.makeText(getContext(), R.string.no_contact_selected, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Deletion runs only from the positive button; the negative button and cancel
                // leave the selection unchanged.
                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getActivity(), getClass());
                builder.setTitleRes(R.string.delete_dialog_title)
                        .setMessageRes(R.string.delete_dialog_message).setPositiveButtonRes(R.string.delete_dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 统计上报
                        SoftUseUploadController.reportCount(38032, false);
                        deleteSelectedContacts();
                    }
                }).setNegativeButtonRes(R.string.delete_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                });

                // 38031 is reported each time the dialog is opened, before the user chooses either
                // button.
                builder.create(18).show();

                SoftUseUploadController.reportCount(38031, false);

            }
        });

        tagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoftUseUploadController.reportCount(38130, false);
                // The tag tip is retired on the first tap even when nothing is selected, because
                // this runs before the empty-selection check.
                if (!SharedPrefsSettings.getInstance().getBoolean("O_C_A_L_R_D_S", false)) {
                    SharedPrefsSettings.getInstance().putBoolean("O_C_A_L_R_D_S", true);
                    tipView.setVisibility(View.GONE);
                }

                if (selectedNumbers.size() <= 0) {
                    Toast.makeText(getContext(), R.string.no_contact_selected, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Copies the selected ids into an array; TagEditActivity returns through request
                // code 114, which onActivityResult handles.
                String[] selected = new String[selectedNumbers.size()];
                selected = selectedNumbers.toArray(selected);
                TagEditActivity.startForResultWithDataList(OfficeContactMainFragment.this,
                        selected, 114);
            }
        });
    }



    /**
     * 初始化UI数据
     */
    private void loadContacts() {
        // Reload used by pull-to-refresh: no loading dialog, and on a non-empty result it calls
        // refreshList(true) so the tips are left alone.
        ContactCache.getInstance().loadContacts(new ContactCache.LoadCallback() {
            @Override
            public void onLoaded(List<Contact> loaded) {
                // The label panel gets the raw loaded list, null or empty included, before any
                // branch is taken.
                labelView.setTagData(loaded);
                // Defaults to true until showGuideAnimation clears it, so a fresh install takes
                // the else branch below.
                boolean isFirstTime = SharedPrefsSettings.getInstance().getBoolean("IS_FIRST_TIME_GO2_OFFICE_CONTACT", true);

                if (loaded == null || loaded.size() == 0) {
                    // After the guide has run, an empty result shows the temporary hint; before
                    // it, the red dot is shown only when the dot is enabled and the add button has
                    // never been tapped.
                    if (!isFirstTime) {
                        MainThread2.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() == null || getActivity().isFinishing()) return;
                                showHintTemporarily();
                            }
                        });
                    } else {
                        MainThread2.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!importDotDisabled && !SharedPrefsSettings.getInstance().getBoolean("O_C_A_B_R_D_S", false)) {
                                    importRedDot.setVisibility(View.VISIBLE);
                                } else {
                                    importRedDot.setVisibility(View.GONE);
                                }
                            }
                        });
                    }

                    updateListState();
                } else {
                    // H_C_N_E is set true whenever a load returns contacts and set false by
                    // updateListState; updateCloudTips reads it.
                    SharedPrefsSettings.getInstance().putBoolean("H_C_N_E", true);
                    // Replaces the whole list, then refreshList filters it again by currentLabel.
                    contacts.clear();
                    contacts.addAll(loaded);
                    refreshList(true);
                }
            }

            @Override
            public void onFailure() {
                showLoadFailed();
            }
        });
    }

    /**
     * loadFirstTime is true only from onCreateView. Reloads after cloud import or tag edit pass
     * false, which suppresses the empty-list hint.
     */
    private void loadDataFirstTime(boolean loadFirstTime) {
        // The dialog is dismissed later by refreshList's main-thread step, by updateListState, or
        // by showLoadFailed.
        showLoading();
        ContactCache.getInstance().loadContacts(new ContactCache.LoadCallback() {
            @Override
            public void onLoaded(List<Contact> loaded) {
                labelView.setTagData(loaded);
                boolean isFirstTime = SharedPrefsSettings.getInstance().getBoolean("IS_FIRST_TIME_GO2_OFFICE_CONTACT", true);

                if (loaded == null || loaded.size() == 0) {
                    // This differs from loadContacts: the hint needs both a first load and a
                    // completed guide, and there is no red-dot branch.
                    if (loadFirstTime && !isFirstTime) {
                        MainThread2.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() == null || getActivity().isFinishing()) return;
                                showHintTemporarily();
                            }
                        });
                    }

                    updateListState();
                    // The guide is scheduled after both empty and non-empty results while the
                    // first-time flag is still true.
                    if (isFirstTime) {
                        showGuideAnimation();
                    }
                } else {
                    SharedPrefsSettings.getInstance().putBoolean("H_C_N_E", true);
                    contacts.clear();
                    contacts.addAll(loaded);
                    // keepTips false, so the cloud and join tips are recomputed after this load.
                    refreshList(false);
                    if (isFirstTime) {
                        showGuideAnimation();
                    }
                }
            }

            @Override
            public void onFailure() {
                showLoadFailed();
            }
        });
    }

    /**
     * 批量删除
     */
    private void deleteSelectedContacts() {
        // Checked again here because the confirm dialog can stay open while the selection changes.
        if (selectedNumbers.size() <= 0) {
            Toast.makeText(getContext(), R.string.no_contact_selected, Toast.LENGTH_SHORT).show();
            return;
        }
        showLoading();
        // Copied so the request carries a fixed list even if selectedNumbers changes before the
        // callback.
        ArrayList<String> selected = new ArrayList<>(selectedNumbers);
        ContactCache.getInstance().deleteContacts(selected, new ContactCache.DeleteCallback() {
            @Override
            public void onSuccess(List<String> deleted) {
                // Sends 2 to the host on success, before the list is rebuilt.
                mainHandler.sendEmptyMessage(2);
                if (deleted != null && deleted.size() > 0) {
                    Set<String> deletedSet = new HashSet<>(deleted);
                    // Iterating a CopyOnWriteArrayList walks a snapshot, so removing from it
                    // inside the loop does not throw. Only contacts whose contactId is in the
                    // returned list are removed.
                    synchronized (contacts) {
                        for (Contact contact : contacts) {
                            if (deletedSet.contains(contact.contactId)) {
                                contacts.remove(contact);
                            }
                        }
                    }
                }
                // Runs even when nothing was reported deleted, and this is what dismisses the
                // loading dialog, through refreshList's main-thread step or updateListState.
                refreshList(false);
            }

            @Override
            public void onFailure() {
                // The failure path posts to the main thread for the toast and the dialog
                // dismissal.
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), "fail", Toast.LENGTH_SHORT).show();
                        hideLoading();
                    }
                });
            }
        });
    }

    public void setHandler(OfficeContactMainActivity.MessageHandler messageHandler) {
        this.mainHandler = messageHandler;
    }


    /**
     * 初始化recyclerView的adapter
     */
    private void initAdapter() {
        // Every listener action except onTagChecked is gated on normal mode, so taps in selection
        // mode only toggle checkboxes.
        adapter = new TagListAdapter();
        adapter.setListener(new TagListAdapter.TagActionListener() {
            @Override
            public void onClick(String phoneNumber) {
                if (isNormalMode()){
                    ContactDetailActivity.startForResult(OfficeContactMainFragment.this, phoneNumber,
                            REQUEST_CODE_GO_TO_OFFICE_CONTACT);
                }
            }

            @Override
            public void onItemLongClick() {
                if (isNormalMode()) {
                    SoftUseUploadController.reportCount(38027, false);
                    // Sends 1 to the host, then switches this fragment and the adapter into
                    // selection mode.
                    mainHandler.sendEmptyMessage(1);
                    enterSelectionMode();
                }
            }

            @Override
            public void onTagChecked(String phoneNumber, boolean checked) {
                // Messages fire only on crossing the all-selected boundary. With totalCount 5,
                // checking the fifth row sends 4; unchecking one from 5 to 4 sends 3; going from 4
                // to 3 sends nothing. Re-checking an id already in the set leaves the size
                // unchanged.
                if (checked) {
                    selectedNumbers.add(phoneNumber);
                    if (selectedNumbers.size() == totalCount) {
                        mainHandler.sendEmptyMessage(4);
                    }
                } else {
                    selectedNumbers.remove(phoneNumber);
                    if (selectedNumbers.size() == totalCount - 1) {
                        mainHandler.sendEmptyMessage(3);
                    }
                }
                notifySelectionChanged();
            }

            @Override
            public void onTagClick(String phoneNumber) {
                if (isNormalMode()) {
                    SoftUseUploadController.reportCount(38033, false);
                    // Looks the contact up again in ContactCache by the value the row passes;
                    // dialContact returns quietly if it is not found.
                    dialContact(ContactCache.getInstance().getContact(phoneNumber));
                }
            }

            @Override
            public void onManagerClick() {
                if (isNormalMode()){
                    Intent intent = new Intent(getActivity(), ContactDetailGuideActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_GO_TO_OFFICE_CONTACT);
                    SoftUseUploadController.reportCount(38021, false);
                }
            }

            @Override
            public void onAddClick() {
                if (isNormalMode()) {
                    SoftUseUploadController.reportCount(38022, false);
                    // Clearing this preference makes refreshList and updateListState stop adding
                    // the ManagerItem row, so the example card disappears for good.
                    SharedPrefsSettings.getInstance().putBoolean("BOOLEAN_OFFICE_CONTACT_EXAMPLE_NEED_SHOW", false);
                    refreshList(false);
                }
            }
        });

        // StickyHeaderDecoration receives the adapter so it can find the LabelItem headers to pin
        // while scrolling.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new StickyHeaderDecoration(adapter));
    }

    /**
     * 打电话
     * */
    private void dialContact(Contact contact) {
        // A null contact or one with no phones does nothing, and its contact flag is left
        // unchanged.
        if (contact == null) return;

        if (contact.phones == null || contact.phones.size() == 0) {
            return;
        }

        // A single number is called directly; two or more open a chooser, in list order with blank
        // entries skipped.
        if (contact.phones.size() == 1) {
            callNumber(contact.phones.get(0));
        } else {
            showPhoneChooser(contact.phones);
        }

        // The flag is set as soon as the call or the chooser starts, even if the chooser is then
        // cancelled, and filterContacts counts a flagged contact as contacted.
        ContactPrefs.getInstance().setContactFlag(contact, true);
    }

    /**
     * 显示电话号码选择菜单
     */
    private void showPhoneChooser(List<String> numbers) {
        // Each item's callback captures its own number, since the enhanced-for variable is fresh
        // on every iteration.
        SoftUseUploadController.reportCount(38058, false);
        DialogManager.DialogBuilder chooser = new DialogManager.DialogBuilder(getContext(), getClass());
        for (String number : numbers) {
            if (!StringUtil.isBlank(number)) {
                chooser.addItem(number, new BottomDialog.ButtonCallback() {
                    @Override
                    public void onClick(BottomDialog dialog) {
                        callNumber(number);
                        dialog.dismiss();
                    }
                });
            }
        }
        chooser.setTitleRes(R.string.choose_phone_number).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        }).create(20).show();
    }

    /**
     * 拨打电话
     *
     * @param phoneNumber 待拨打的电话号码
     */
    private void callNumber(@NonNull final String phoneNumber) {
        // Whether permission was already held is recorded before the request, so 38059 and 38061
        // count only the cases where a prompt was needed.
        final boolean hasCallPermission = PermissionChecker.checkPermission(Manifest.permission.CALL_PHONE);
        if (!hasCallPermission) {
            SoftUseUploadController.reportCount(38059, false);
        }
        // dialNumber runs only from onAllowed; a denial only reports and places no call.
        new PermissionRequest.PermissionRequestBuilder().with(getActivity())
                .permissions(Manifest.permission.CALL_PHONE)
                .rationaleTips(R.string.call_phone_rationale).callback(new PermissionRequest.IPermissionRequestCallback() {
                    @Override
                    public void onAllowed() {
                        if (!hasCallPermission) {
                            SoftUseUploadController.reportCount(38061, false);
                        }
                        dialNumber(phoneNumber);
                    }

                    @Override
                    public void onDenied(List<String> blockedPermissions) {
                        SoftUseUploadController.reportCount(38060, false);
                    }
                }).build().request();
    }

    /**
     * ACTION_CALL places the call without opening the dialer first, which is why CALL_PHONE is
     * requested before this.
     */
    private void dialNumber(@NonNull final String phoneNumber) {
        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber)));
    }

    /**
     * Sends what 11 with arg1 set to the current number of selected ids, for example 3 after three
     * rows are checked.
     */
    private void notifySelectionChanged() {
        Message message = new Message();
        message.what = 11;
        message.arg1 = selectedNumbers.size();
        mainHandler.sendMessage(message);
    }

    /**
     * Chooses between the cloud tip and the join tip. Once O_H_S_S_G_A_C_C is set (by closing the
     * cloud tip), only the join path runs and the cloud tip is left untouched.
     */
    private void updateCloudTips() {
        boolean hasShowCloudContactCard = SharedPrefsSettings.getInstance().getBoolean("O_H_S_S_G_A_C_C", false);
        if (hasShowCloudContactCard) {
            showJoinTip();
            return;
        }

        // With the package installed the cloud tip never shows, and the join tip is offered
        // instead.
        boolean isOfficeContactInstalled = ShortcutHelper.isPackageInstalled(AppContext.context, ShortcutHelper.OFFICE_PACKAGE_NAME);
        if (isOfficeContactInstalled) {
            cloudTip.setVisibility(View.GONE);
            showJoinTip();
        } else {
            // O_G_T alternates between calls. With H_C_N_E true and the copy flag false, the first
            // call shows the cloud tip and stores false, the next shows the join tip and stores
            // true, and the third shows the cloud tip again. An empty list stores H_C_N_E false,
            // so the join path is taken.
            boolean shouldShowCloudTip = SharedPrefsSettings.getInstance().getBoolean("O_G_T", true);
            boolean hasContacts = SharedPrefsSettings.getInstance().getBoolean("H_C_N_E", true);

            // Once the join tip's copy flag is set, the cloud tip is shown on every call;
            // showJoinTip returns early in that state anyway.
            if ((shouldShowCloudTip && hasContacts) || SharedPrefsSettings.getInstance().getBoolean("O_H_S_S_G_G_O_C_C", false)) {
                SharedPrefsSettings.getInstance().putBoolean("O_G_T", false);
                joinTip.setVisibility(View.GONE);
                cloudTip.setVisibility(View.VISIBLE);
            } else {
                SharedPrefsSettings.getInstance().putBoolean("O_G_T", true);
                cloudTip.setVisibility(View.GONE);
                showJoinTip();
            }

            // Reported on every call that reaches the not-installed branch, whichever tip was
            // chosen.
            SoftUseUploadController.reportCount(38054, false);

            // The listeners are set again on each call; they only take effect while the cloud tip
            // is visible.
            cloudTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoftUseUploadController.reportCount(38055, false);

                    ShortcutInstaller.installOfficeContactShortcut(getActivity());

                }
            });

            cloudTipClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoftUseUploadController.reportCount(38056, false);

                    // Closing the tip sets the flag that makes future calls skip straight to
                    // showJoinTip.
                    SharedPrefsSettings.getInstance().putBoolean("O_H_S_S_G_A_C_C", true);
                    cloudTip.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * 显示加入测试群
     */
    private void showJoinTip() {
        // Once the copy flag is set, by copying or by closing, the join tip is never shown again
        // and no listeners are attached.
        boolean hasCopied = SharedPrefsSettings.getInstance().getBoolean("O_H_S_S_G_G_O_C_C", false);
        if (hasCopied) return;
        joinTip.setVisibility(View.VISIBLE);
        SoftUseUploadController.reportCount(38127, false);
        joinTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoftUseUploadController.reportCount(38128, false);
                GuideJoinTestDialog dialog = new GuideJoinTestDialog(getContext(), new GuideJoinTestDialog.CopyListener() {
                    @Override
                    public void onCopied() {
                        // After a copy, the flag is stored and updateCloudTips runs again, which
                        // shows the cloud tip if the office package is not installed and the cloud
                        // tip was never closed.
                        SharedPrefsSettings.getInstance().putBoolean("O_H_S_S_G_G_O_C_C", true);
                        joinTip.setVisibility(View.GONE);
                        updateCloudTips();
                    }
                });

                dialog.show();
            }
        });
        joinTipClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoftUseUploadController.reportCount(38129, false);
                joinTip.setVisibility(View.GONE);
                SharedPrefsSettings.getInstance().putBoolean("O_H_S_S_G_G_O_C_C", true);
            }
        });
    }

    /**
     * 初始化label选择框
     */
    private void initLabelView() {
        // Starts on the first default tag, whose string resource filterContacts must match against
        // one of its fixed names.
        currentLabel = getString(LabelView.DEFAULT_TAG_IDS[0]);
        labelView.setListener(new LabelView.LabelListener() {
            @Override
            public void onFixedTagClicked(final String tag) {
                // Fixed tags are ignored in selection mode; the getAllContacts result on the next
                // line is discarded.
                if (!isNormalMode()) return;
                ContactCache.getInstance().getAllContacts();
                if ("全部".equals(tag)) {
                    applyLabel(tag);
                } else if ("未联系".equals(tag)) {
                    // Both call-log labels need READ_CALL_LOG. Whether it was already held is
                    // recorded so 38063 counts only grants that came from a prompt.
                    final boolean hasReadCallLogPermission = PermissionChecker.checkPermission(Manifest.permission.READ_CALL_LOG);
                    if (!hasReadCallLogPermission) {
                        // 统计上报
                        SoftUseUploadController.reportCount(38062, false);
                    }
                    new PermissionRequest.PermissionRequestBuilder().with(getActivity()).permissions(Manifest.permission.READ_CALL_LOG)
                            .callback(new PermissionRequest.IPermissionRequestCallback() {
                                @Override
                                public void onAllowed() {
                                    if (!hasReadCallLogPermission) {
                                        // 统计上报
                                        SoftUseUploadController.reportCount(38063, false);
                                    }
                                    // The dialog is shown before the background step and hidden in
                                    // the filter callback. The ids passed there are not used here,
                                    // since filterContacts asks for them again when applyLabel
                                    // refreshes.
                                    showLoading();
                                    BackgroundExecutor.getInstance().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            ContactCache.getInstance().collectMatchingIds(new ContactCache.FilterCallback() {
                                                @Override
                                                public void onFiltered(List<String> matchIds) {
                                                    hideLoading();
                                                    applyLabel(tag);
                                                }
                                            });
                                        }
                                    });
                                }

                                // On denial currentLabel is unchanged, so the panel's pressed
                                // state is restored to it.
                                @Override
                                public void onDenied(List<String> blockedPermissions) {
                                    MainThread2.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            labelView.setTagPressedState(currentLabel);
                                        }
                                    });
                                }
                            }).rationaleTips(getString(R.string.read_call_log_rationale)).build().request();
                    // Reported right after the request is issued, whatever the user then chooses;
                    // the same holds for 38066 below.
                    SoftUseUploadController.reportCount(38065, false);
                } else if ("已联系".equals(tag)) {
                    final boolean hasReadCallLogPermission = PermissionChecker.checkPermission(Manifest.permission.READ_CALL_LOG);
                    if (!hasReadCallLogPermission) {
                        // 统计上报
                        SoftUseUploadController.reportCount(38062, false);
                    }
                    new PermissionRequest.PermissionRequestBuilder().with(getActivity()).permissions(Manifest.permission.READ_CALL_LOG)
                            .callback(new PermissionRequest.IPermissionRequestCallback() {
                                @Override
                                public void onAllowed() {
                                    if (!hasReadCallLogPermission) {
                                        // 统计上报
                                        SoftUseUploadController.reportCount(38063, false);
                                    }
                                    showLoading();
                                    BackgroundExecutor.getInstance().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            ContactCache.getInstance().collectMatchingIds(new ContactCache.FilterCallback() {
                                                @Override
                                                public void onFiltered(List<String> matchIds) {
                                                    hideLoading();
                                                    applyLabel(tag);
                                                }
                                            });
                                        }
                                    });
                                }

                                @Override
                                public void onDenied(List<String> blockedPermissions) {
                                    MainThread2.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            labelView.setTagPressedState(currentLabel);
                                        }
                                    });
                                }
                            }).rationaleTips(getString(R.string.read_call_log_rationale)).build().request();
                    SoftUseUploadController.reportCount(38066, false);
                } else if ("未命名".equals(tag)) {
                    // "未命名" needs no permission and applies directly.
                    applyLabel(tag);
                    SoftUseUploadController.reportCount(38067, false);
                }
            }

            @Override
            public void onCustomTagClicked(String tag) {
                // Custom tags apply without the normal-mode check used for fixed tags.
                applyLabel(tag);
                SoftUseUploadController.reportCount(38068, false);
            }

            @Override
            public void onVisibilityChanged(boolean isShowing) {
                // Sends 7 when the panel opens and 8 when it closes, and swaps the toggle icon to
                // match.
                if (isShowing) {
                    mainHandler.sendEmptyMessage(7);
                    labelIcon.setImageResource(R.drawable.ic_label_expanded);
                    // 统计上报
                    SoftUseUploadController.reportCount(38064, false);
                } else {
                    mainHandler.sendEmptyMessage(8);
                    labelIcon.setImageResource(R.drawable.ic_label_collapsed);
                }
            }
        });

        labelToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing is allowed in any mode, but opening is refused in selection mode.
                if (labelView.isShowing()) {
                    labelView.hide();
                } else {
                    if (!isNormalMode()) {
                        return;
                    } else{
                        labelView.show();
                    }
                }
            }
        });
    }

    /**
     * Replaces contacts with the subset of ContactCache.getAllContacts matching currentLabel,
     * removing non-matching entries from that list through its iterator. For the two call-log
     * labels, a missing permission returns early and leaves contacts as they were.
     */
    private void filterContacts() {
        List<Contact> all = ContactCache.getInstance().getAllContacts();
        if ("全部".equals(currentLabel)) {
            this.contacts.clear();
            this.contacts.addAll(all);
        } else if ("未联系".equals(currentLabel)) {
            final boolean hasReadCallLogPermission = PermissionChecker.checkPermission(Manifest.permission.READ_CALL_LOG);
            if (!hasReadCallLogPermission) {
                return;
            }
            ContactCache.getInstance().collectMatchingIds(new ContactCache.FilterCallback() {
                @Override
                public void onFiltered(List<String> matchIds) {
                    // Any null id list is treated as empty, so the filter then relies on the
                    // contact flag alone.
                    Iterator<Contact> iterator = all.iterator();
                    while (iterator.hasNext()) {
                        Contact contact = iterator.next();
                        if (matchIds == null) matchIds = new ArrayList<>();
                        // Keeps a contact only when it is neither flagged nor in matchIds. A
                        // contact dialed from this list is flagged, so it drops out of this label
                        // on the next refresh.
                        if (!ContactPrefs.getInstance().getContactFlag(contact) && !matchIds.contains(contact.contactId)) {
                            continue;
                        }
                        iterator.remove();
                    }
                    contacts.clear();
                    contacts.addAll(all);
                }
            });
        } else if ("已联系".equals(currentLabel)) {
            final boolean hasReadCallLogPermission = PermissionChecker.checkPermission(Manifest.permission.READ_CALL_LOG);
            if (!hasReadCallLogPermission) {
                return;
            }
            ContactCache.getInstance().collectMatchingIds(new ContactCache.FilterCallback() {
                @Override
                public void onFiltered(List<String> matchIds) {
                    Iterator<Contact> iterator = all.iterator();
                    while (iterator.hasNext()) {
                        Contact contact = iterator.next();
                        if (matchIds == null) matchIds = new ArrayList<>();
                        // The inverse of the previous filter: keeps contacts that are flagged or
                        // whose contactId is in matchIds, and removes the rest.
                        if (ContactPrefs.getInstance().getContactFlag(contact) || matchIds.contains(contact.contactId)) {
                            continue;
                        }
                        iterator.remove();
                    }
                    contacts.clear();
                    contacts.addAll(all);
                }
            });
        } else if ("未命名".equals(currentLabel)) {
            // Keeps only contacts whose name is blank, as judged by StringUtil.isBlank.
            Iterator<Contact> iterator = all.iterator();
            while (iterator.hasNext()) {
                Contact contact = iterator.next();
                if (!StringUtil.isBlank(contact.name)) {
                    iterator.remove();
                }
            }
            contacts.clear();
            contacts.addAll(all);
        } else {
            // Any other label is treated as a group name, and a contact stays only if its groups
            // contain it exactly.
            Iterator<Contact> iterator = all.iterator();
            while (iterator.hasNext()) {
                Contact contact = iterator.next();
                if (!contact.groups.contains(currentLabel)) {
                    iterator.remove();
                }
            }
            contacts.clear();
            contacts.addAll(all);
        }
    }

    /**
     * Posts to the main thread because it is also called from the background filter callback.
     * currentLabel is set before refreshList because filterContacts reads it.
     */
    private void applyLabel(final String tag) {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                currentLabel = tag;
                refreshList(false);
                if (labelView.isShowing()) labelView.hide();
            }
        });
    }

    /**
     * 进入批量删除模式
     */
    public void enterSelectionMode() {
        // Shows the selection mark on the visible tip, preferring the cloud tip when both are
        // visible.
        if (cloudTip.getVisibility() == View.VISIBLE) {
            cloudSelectMark.setVisibility(View.VISIBLE);
        } else if (joinTip.getVisibility() == View.VISIBLE) {
            joinSelectMark.setVisibility(View.VISIBLE);
        }
        // INVISIBLE rather than GONE keeps the add button's space in the layout while the select
        // bar is up.
        addButton.setVisibility(View.INVISIBLE);
        addHint.setVisibility(View.INVISIBLE);
        selectBar.setVisibility(View.VISIBLE);
        // 38131 counts entries into selection mode while the tag tip is still on screen.
        if (tipView.getVisibility() == View.VISIBLE) {
            SoftUseUploadController.reportCount(38131, false);
        }
        selectionMode = 1;
        adapter.setMode(1);
    }

    /**
     * 退出批量操作模式
     */
    public void exitSelectionMode() {
        // Reverses enterSelectionMode, then clears every selection both from the set and from the
        // rows' checked flags so the adapter redraws unchecked.
        if (cloudTip.getVisibility() == View.VISIBLE) {
            cloudSelectMark.setVisibility(View.GONE);
        } else if (joinTip.getVisibility() == View.VISIBLE) {
            joinSelectMark.setVisibility(View.GONE);
        }
        addButton.setVisibility(View.VISIBLE);
        addHint.setVisibility(View.VISIBLE);
        // The import dot is set INVISIBLE on every exit, whatever the preference flags say.
        importRedDot.setVisibility(View.INVISIBLE);
        selectBar.setVisibility(View.GONE);
        adapter.setMode(0);
        selectionMode = 0;
        selectedNumbers.clear();
        for (TagItem item : items) {
            if (item instanceof ContactTagItem) {
                ((ContactTagItem) item).checked = false;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 是否是普通模式
     */
    public boolean isNormalMode() {
        return selectionMode == 0;
    }

    /**
     * Checks every contact row and adds its contactId; ids already in the set are not added twice,
     * then the host is told the new count.
     */
    public void selectAll() {
        for (TagItem item : items) {
            if (item instanceof ContactTagItem) {
                ContactTagItem contactTagItem = (ContactTagItem) item;
                contactTagItem.checked = true;
                selectedNumbers.add(contactTagItem.contact.contactId);
            }
        }
        adapter.notifyDataSetChanged();
        notifySelectionChanged();
    }

    /**
     * Empties the set and unchecks each row in place, then redraws and sends the new count of 0.
     */
    public void deselectAll() {
        selectedNumbers.clear();
        for (TagItem item : items) {
            if (item instanceof ContactTagItem) {
                ((ContactTagItem) item).checked = false;
            }
        }
        adapter.notifyDataSetChanged();
        notifySelectionChanged();
    }

    private void initImportButton() {
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 统计上报
                SoftUseUploadController.reportCount(38026, false);
                // The first tap sets O_C_A_B_R_D_S, which keeps the red dot hidden in
                // updateImportDot, loadContacts and refreshList from then on.
                if (!SharedPrefsSettings.getInstance().getBoolean("O_C_A_B_R_D_S", false)) {
                    SharedPrefsSettings.getInstance().putBoolean("O_C_A_B_R_D_S", true);
                    importRedDot.setVisibility(View.GONE);
                }
                showAddDialog();
            }
        });
    }

    /**
     * Bottom sheet with two entries: manual add through ContactEditActivity, or cloud import under
     * request code 1. Cancel does nothing.
     */
    private void showAddDialog() {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getContext(), getClass());
        builder.setTitleRes(R.string.add_contact_title)
                .addItemRes(R.string.add_contact_manually, R.drawable.ic_add_manually, new BottomDialog.ButtonCallback() {
                    @Override
                    public void onClick(BottomDialog dialog) {
                        // 统计上报
                        SoftUseUploadController.reportCount(38038, false);
                        startAddContact();
                        dialog.dismiss();
                    }
                })
                .addItemRes(R.string.import_from_cloud, R.drawable.ic_import_cloud, new BottomDialog.ButtonCallback() {
                    @Override
                    public void onClick(BottomDialog dialog) {
                        // 统计上报
                        SoftUseUploadController.reportCount(38037, false);
                        if (getActivity() != null) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), CloudImportActivity.class);
                            startActivityForResult(intent, REQUEST_CODE_GO_TO_CLOUD_IMPORT);
                        }
                        dialog.dismiss();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
        builder.create(20).show();
    }

    private void startAddContact() {
        // The editor opens under request code 2, so its results take the same path in
        // onActivityResult as the detail screens.
        ContactEditActivity.startForResult(this, null, REQUEST_CODE_GO_TO_OFFICE_CONTACT);
    }

    private void initLetterSidebar() {
        // 27 entries: A to Z, then '#' for names whose pinyin does not start with a letter.
        sideBar.setLetters(new char[]{
                'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
                'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '#'
        });
        sideBar.setOnLetterChangedListener(new LetterChangedListener() {
            @Override
            public void onLetterChanged(char letter) {
                // Letters with no header in the current list are ignored; otherwise the list jumps
                // to that header's row.
                if (letterPositions != null && letterPositions.containsKey(letter)) {
                    int position = letterPositions.get(letter);
                    FileLog.logInfo(TAG, "onLetterChanged letter|pos " + letter + "|" + position);
                    if (position >= 0) {
                        recyclerView.scrollToPosition(position);
                    }
                }
            }
        });
    }



    /**
     * 按当前标签过滤并刷新列表
     */
    private void refreshList(boolean keepTips) {
        // Returns before any work when the activity is gone or no handler is set, so the list and
        // title keep their previous content.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (mainHandler == null) return;
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Hides the dot once hintShown is set; otherwise it follows importDotDisabled and
                // the O_C_A_B_R_D_S flag.
                if (!importDotDisabled && !hintShown) {
                    if (!SharedPrefsSettings.getInstance().getBoolean("O_C_A_B_R_D_S", false)) {
                        importRedDot.setVisibility(View.VISIBLE);
                    } else {
                        importRedDot.setVisibility(View.GONE);
                    }
                } else {
                    importRedDot.setVisibility(View.GONE);
                }
            }
        });

        // Must run before the empty check, since it replaces contacts with the subset for
        // currentLabel.
        filterContacts();

        if (contacts == null || contacts.size() == 0) {
            // An empty result hands off to updateListState, which also dismisses the loading
            // dialog and sends 6.
            updateListState();
            return;
        }

        // Sends 5, then rebuilds items under the contacts lock; totalCount becomes the filtered
        // size that onTagChecked compares against.
        synchronized (contacts) {
            mainHandler.sendEmptyMessage(5);
            totalCount = contacts.size();
            items.clear();
            // Sorting first keeps same-letter contacts next to each other, so each letter gets a
            // single header placed before its run.
            ContactSorter.sortContacts(contacts);
            letterPositions = new HashMap<>();
            // The ManagerItem occupies index 0 whenever the example preference is still true,
            // shifting every header position by one.
            boolean isExampleNeedShow = SharedPrefsSettings.getInstance().getBoolean("BOOLEAN_OFFICE_CONTACT_EXAMPLE_NEED_SHOW", true);
            if (isExampleNeedShow) {
                items.add(new ManagerItem());
                SoftUseUploadController.reportCount(38020, false);
            }

            //遍历所有Contacts
            for (Contact contact : contacts) {
                //获取姓名拼音的首字母
                String pinyin = PinYinMatch.getPinyin(contact.name == null ? "" : contact.name);
                // Derives the group letter from the name's pinyin; a null name is read as an empty
                // string and files under '#'.
                Character first = firstLetter(pinyin);

                //如果还没有该字母的位置, 说明是第一次遍历到这个字母
                if (!letterPositions.containsKey(first)) {
                    // The header's position is the row count before it is added. With a
                    // ManagerItem at 0, 'A' maps to 1 and its first contact sits at 2; after two A
                    // contacts the next letter maps to 4.
                    letterPositions.put(first, items.size());
                    LabelItem item = new LabelItem();
                    item.label = first.toString();
                    items.add(item);
                }
                ContactTagItem tagItem = new ContactTagItem();
                tagItem.contact = contact;
                items.add(tagItem);
            }
        }

        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();

                exampleView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);

                // The title uses full-width brackets; for example, a label with 12 contacts after
                // filtering reads as the label name followed by （12）.
                titleText.setText(currentLabel + "（" + contacts.size() + "）");
                adapter.setItems(items);
                // Pull-to-refresh passes true and stops here, so the tips keep their current
                // state.
                if (keepTips) return;
                updateCloudTips();
            }
        });
    }

    /**
     * 处理数字或者#为#
     * */
    private char firstLetter(String input) {
        // An empty or null string gives '#'.
        if (TextUtils.isEmpty(input)) {
            return '#';
        }
        // Character.isLetter accepts any Unicode letter, so a non-Latin first character is
        // returned as it is, and only digits, symbols and the like become '#'. For example, "8abc"
        // gives '#'.
        if (!Character.isLetter(input.charAt(0))) {
            return '#';
        }
        return input.charAt(0);
    }

    /**
     * Empty-list state: the adapter gets only the optional ManagerItem, and either the example
     * view or the list view is shown. It also stores H_C_N_E false, recomputes the tips, hides the
     * loading dialog and sends 6.
     */
    private void updateListState() {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                titleText.setText(currentLabel + "（" + contacts.size() + "）");
                boolean isExampleNeedShow = SharedPrefsSettings.getInstance().getBoolean("BOOLEAN_OFFICE_CONTACT_EXAMPLE_NEED_SHOW", true);
                // A local list shadows the items field, so the adapter gets a fresh list while the
                // field keeps its previous rows.
                List<TagItem> items = new ArrayList<>();
                if (isExampleNeedShow) {
                    //保持原来的引导案例
                    items.add(new ManagerItem());
                    exampleView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    errorView.setVisibility(View.GONE);
                    SoftUseUploadController.reportCount(38020, false);

                } else {
                    exampleView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    errorView.setVisibility(View.GONE);

                }
                adapter.setItems(items);
                // Stored false so the next updateCloudTips takes the join-tip path.
                SharedPrefsSettings.getInstance().putBoolean("H_C_N_E", false);
                updateCloudTips();
                hideLoading();
                if (mainHandler != null) {
                    mainHandler.sendEmptyMessage(6);
                }
            }
        });
    }

    /**
     * Shows the error view with a zero count from the formatted title resource, and skips all of
     * it when the activity is finishing or destroyed.
     */
    private void showLoadFailed() {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                    return;
                }
                titleText.setText(AppContext.context.getString(R.string.contact_count_title, 0));
                exampleView.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                hideLoading();
                if (mainHandler != null) {
                    mainHandler.sendEmptyMessage(6);
                }
            }
        });
    }


    /**
     * Posts to the main thread so load and delete paths can call it from any thread. The dialog
     * cannot be cancelled by the user, so only hideLoading closes it.
     */
    private void showLoading() {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || getActivity().isFinishing()) return;

                DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(getActivity(),
                        OfficeContactMainFragment.class);
                dialogBuilder.setMessageRes(R.string.loading).setCancelable(false)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        });
                loadingDialog = (LoadingDialog) dialogBuilder.create(3);
                loadingDialog.show();
            }
        });

    }

    /**
     * Posted to the main thread; it does nothing when no dialog exists, the dialog is already
     * closed, or the activity is finishing.
     */
    private void hideLoading() {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || getActivity().isFinishing()) return;
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are dispatched by request code first and result code second; any pair not listed
        // here changes nothing.
        switch (requestCode) {
            case REQUEST_CODE_GO_TO_CLOUD_IMPORT:
                if (resultCode == 111) {
                    // After a cloud import, reloads with the loading dialog; passing false
                    // suppresses the empty-list hint.
                    loadDataFirstTime(false);
                } else if (resultCode == 113) {
                    startAddContact();
                }
                break;
            case REQUEST_CODE_GO_TO_OFFICE_CONTACT:
                if (resultCode == 111) {
                    // Refills contacts from the cache without a new load, refreshes the list and
                    // then the label panel tags from the same cache.
                    contacts.clear();
                    contacts.addAll(ContactCache.getInstance().getAllContacts());
                    refreshList(false);
                    labelView.setTagData(ContactCache.getInstance().getAllContacts());
                } else if (resultCode == 112) {
                    showAddDialog();
                } else if (resultCode == 113) {
                    startAddContact();
                }
                break;
            case 114:
                // Sends 2 for every result from the tag editor before looking at the result code.
                mainHandler.sendEmptyMessage(2);
                if (resultCode == 111) {
                    loadDataFirstTime(false);
                    // A tag edit that returns 111 reloads and triggers the one-time tip arrow
                    // guide.
                    showGuideOnce();
                } else if (resultCode == 115) {
                    contacts.clear();
                    contacts.addAll(ContactCache.getInstance().getAllContacts());
                    refreshList(false);
                    labelView.setTagData(ContactCache.getInstance().getAllContacts());
                }
                break;
            default:
                break;
        }
        // Forwarded after handling so the base Fragment can process the result as well.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
