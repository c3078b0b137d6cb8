/*
 * Shows the user's cloud contacts as a lettered, checkable list and imports the ones they pick.
 * onCreate wires the views and starts loadContacts, whose callback hands the summaries to
 * showContacts. showContacts sorts them, builds items with a header before each new first
 * character, and rebuilds the list through initRecyclerView on the main thread. Checks flow from
 * the adapter into selectedItems, which updateButtons and the select-all toggle read.
 * importSelected sends the chosen contact ids to ContactBatchQuery and shows a result dialog.
 * Leaving opens the main office-contact screen when the screen was opened from the guide, and
 * otherwise returns a result code to the caller.
 */
package com.tencent.qqpim.officecontact.cloudimport;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import protocol.ContactSummary;

import app.AppContext;
import app.contact2.ContactSorter;
import app.data.DataCallback;
import app.report2.SoftUseUploadController;
import app.util4.MainThread2;
import app.util4.ToastHelper;

import common.display.StatusBarUtil2;

import com.tencent.belnonor.officecontact.contactedit.ContactEditActivity;
import com.tencent.belnonor.officecontact.mainpage.ui.OfficeContactMainActivity;
import com.tencent.belnonor.permission.taiji.PermissionAdapter;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.apps.previewcontacts.widgets.ContactsPreviewSideBar;
import com.tencent.belnonor.apps.previewcontacts.widgets.LetterChangedListener;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.LoadingDialog;
import com.tencent.pinyin.PinYinMatch;
import com.tencent.wscl.wslib.platform.FileLog;

import contact.model.ContactItem;
import contact.model.ContactModelBase;
import contact.model.HeaderItem;
import contact.service.ContactBatchQuery;
import contact.service.ContactSyncManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ui.decor.StickyHeaderDecoration;

import com.tencent.belnonor.R;

public class CloudImportActivity extends Activity {
    private static final String TAG = CloudImportActivity.class.getSimpleName();
    /**
     * Intent extra set to true when the empty-state button opens the contact editor in the guide
     * flow.
     */
    public static final String TAG_FROM_CLOUD_IMPORT = "TAG_FROM_CLOUD_IMPORT";
    private AndroidLTopbar topbar;
    private View contentView;
    private View emptyView;
    private View errorView;
    private RecyclerView recyclerView;
    private ContactsPreviewSideBar sideBar;
    private Button addContactButton;
    private Button importButton;
    private TextView selectAllView;
    private TextView guideButton;
    private TextView countView;
    /**
     * Flat list the adapter displays, mixing HeaderItem and ContactItem entries. The adapter holds
     * this same list object, so it is cleared and refilled in place rather than replaced.
     */
    private List<ContactModelBase> items = new ArrayList<>();
    /**
     * Maps each header character to the index of its HeaderItem in items. The side bar looks
     * letters up here to scroll, and the map stays null until contacts are shown.
     */
    private HashMap<Character, Integer> letterPositions;
    /**
     * Contacts currently checked. Its size drives the import button label and the select-all
     * toggle, and setupList empties it each time it rebuilds the list.
     */
    private Set<ContactItem> selectedItems;
    private CloudImportAdapter adapter;
    /**
     * Raw summaries from the sync callback, null until data arrives. The select-all logic compares
     * its size with selectedItems.
     */
    private List<ContactSummary> contacts;
    private LoadingDialog loadingDialog;
    /**
     * Set from the FROM_GUIDE_VIEW extra. It decides whether leaving opens the main office-contact
     * screen or returns a result code to the caller.
     */
    private boolean fromGuide = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_import);
        countView = (TextView) findViewById(R.id.tv_contact_count);
        contentView = findViewById(R.id.layout_content);
        emptyView = findViewById(R.id.layout_empty);
        errorView = findViewById(R.id.layout_error);
        addContactButton = (Button) findViewById(R.id.btn_add_contact);
        importButton = (Button) findViewById(R.id.btn_import);
        selectAllView = findViewById(R.id.tv_select_all);
        guideButton = findViewById(R.id.tv_guide);
        selectedItems = new HashSet<>();
        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoftUseUploadController.reportCount(38045, false);
                importSelected();
            }
        });

        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.status_bar));

        if (getIntent() != null) {
            fromGuide = getIntent().getBooleanExtra("FROM_GUIDE_VIEW", false);
        }

        // Order matters. initRecyclerView builds a first, empty adapter before loadContacts can
        // deliver data. updateButtons then runs with nothing selected, so it does not read
        // contacts while contacts is still null.
        initGuideButton();
        initTopBar();
        initRecyclerView();
        loadContacts();
        updateButtons();
        // The loading dialog is posted last. showContacts, showEmptyState and the onEmpty branch
        // dismiss it once loading ends.
        showLoadingDialog();
    }

    /**
     * The guide shortcut is visible only when fromGuide is set. Tapping it opens the main
     * office-contact screen and closes this one.
     */
    private void initGuideButton() {
        if (fromGuide) {
            guideButton.setVisibility(View.VISIBLE);
            guideButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoftUseUploadController.reportCount(38046, false);
                    Intent intent = new Intent(CloudImportActivity.this, OfficeContactMainActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        } else {
            guideButton.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a non-cancelable loading dialog on the main thread and skips it if the activity is
     * finishing. Each call stores a new dialog in loadingDialog, so dismissLoadingDialog acts only
     * on the most recent one.
     */
    private void showLoadingDialog() {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                final DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(
                        CloudImportActivity.this, CloudImportActivity.class);
                dialogBuilder.setSecondaryMessageRes(R.string.loading)
                        .setCancelable(false)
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
     * Posts the dismissal to the main thread. It does nothing if no dialog exists yet or the
     * dialog is already hidden.
     */
    private void dismissLoadingDialog() {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Collects the sortKey of every checked contact, which showContacts filled from
     * ContactSummary.contactId, and passes the keys to ContactBatchQuery.queryBatch while a
     * loading dialog shows. Either callback closes the dialog: onCounted leads to the success
     * dialog with succeeded and failed counts, and onStatus leads to the plain result dialog. With
     * nothing checked, only a short toast appears.
     */
    private void importSelected() {
        if (selectedItems != null && selectedItems.size() > 0) {
            ArrayList<Integer> sortKeys = new ArrayList<>();
            for (ContactItem item : selectedItems) {
                sortKeys.add(item.sortKey);
            }
            showLoadingDialog();
            ContactBatchQuery.queryBatch(sortKeys, new ContactBatchQuery.BatchQueryListener() {
                @Override
                public void onCounted(int succeed, int failed) {
                    dismissLoadingDialog();
                    showSuccessDialog(succeed, failed);
                }

                @Override
                public void onStatus(boolean succeed, int count) {
                    dismissLoadingDialog();
                    showImportResult(succeed, count);
                }
            });
        } else {
            Toast.makeText(PermissionAdapter.getContext(), "empty ", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Registers a DataCallback with the sync manager. onLoaded stores the summaries and builds the
     * list, while onEmpty switches to the error layout rather than the empty one.
     */
    private void loadContacts() {
        ContactSyncManager.getInstance().registerListener(new DataCallback() {
            @Override
            public void onLoaded(List<ContactSummary> data) {
                contacts = data;
                // The toast appears only when exactly 10000 summaries arrive.
                if (data.size() == 10000) {
                    ToastHelper.showToast("已为你拉取10000个云端联系人");
                }
                showContacts();
            }

            @Override
            public void onEmpty() {
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        dismissLoadingDialog();
                        contentView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    /**
     * Shows the outcome reported by onStatus. On success the message formats count through
     * import_success_count, and on failure it uses the import_failed text; each case reports its
     * own event id. Confirming only dismisses the dialog, and the activity stays open.
     */
    private void showImportResult(final boolean succeed, final int count) {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(
                        CloudImportActivity.this, CloudImportActivity.class);
                dialogBuilder.setMessageRes(R.string.import_result_title)
                        .setMaxHeight(R.dimen.result_dialog_height)
                        .setOutlined(true)
                        .setPositiveButtonRes(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                if (succeed) {
                    SoftUseUploadController.reportCount(38042, false);
                    dialogBuilder.setSecondaryMessage(AppContext.context.getString(R.string.import_success_count, count));
                } else {
                    SoftUseUploadController.reportCount(38049, false);
                    dialogBuilder.setSecondaryMessageRes(R.string.import_failed);
                }
                dialogBuilder.create(8).show();
            }
        });
    }

    /**
     * Shared exit path for the back key and the success dialog. From the guide it opens the main
     * office-contact screen; otherwise it finishes with result code 111, the same code the top-bar
     * back button uses.
     */
    private void finishWithResult() {
        if (fromGuide) {
            startActivity(new Intent(this, OfficeContactMainActivity.class));
            finish();
        } else {
            setResult(111);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so the default finish never runs and the exit always goes through
        // finishWithResult.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the counted import outcome. For example, succeed 8 and failed 2 are both formatted
     * into import_success_message, and the failed count is also reported as a string parameter.
     * The button and cancelling the dialog both leave the screen through finishWithResult.
     */
    public void showSuccessDialog(final int succeed, final int failed) {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                SoftUseUploadController.reportCount(38047, false);
                SoftUseUploadController.reportStringParams(38048, false, new String[]{Integer.toString(failed)});
                DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(
                        CloudImportActivity.this, CloudImportActivity.class);
                dialogBuilder.setMessageRes(R.string.import_success_title)
                        .setSecondaryMessage(
                                AppContext.context.getString(
                                        R.string.import_success_message,
                                        succeed,
                                        failed
                                )
                        )
                        .setMaxHeight(R.dimen.success_dialog_height)
                        .setOutlined(true)
                        .setPositiveButtonRes(R.string.import_success_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finishWithResult();
                                dialog.dismiss();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finishWithResult();
                                dialog.dismiss();
                            }
                        });
                dialogBuilder.create(8).show();
            }
        });
    }

    /**
     * Turns contacts into items. After sorting, each contact's pinyin gives a header character
     * through getHeaderChar. The first time a character is seen, a HeaderItem is appended and its
     * index is recorded in letterPositions before the contact itself. For example, pinyin an, bo,
     * bi in that order yields [a-header, an, b-header, bo, bi] with a at 0 and b at 2. A character
     * that reappears after a different one gets no second header.
     */
    private void showContacts() {
        if (contacts != null && contacts.size() != 0) {
            SoftUseUploadController.reportCount(38039, false);
            ContactSorter.sortSummaryAsc(contacts);
            letterPositions = new HashMap<>();
            // 按字母表归类
            items.clear();
            for (int i = 0; i < contacts.size(); i++) {
                String pinyin = PinYinMatch.getPinyin((contacts.get(i).name == null ? "" : contacts.get(i).name));
                Character headerChar = getHeaderChar(pinyin);
                if (!letterPositions.containsKey(headerChar)) {
                    FileLog.logInfo(TAG, "headerChar : " + headerChar);
                    letterPositions.put(headerChar, items.size());
                    HeaderItem headerItem = new HeaderItem();
                    headerItem.label = headerChar.toString();
                    items.add(headerItem);
                }
                ContactItem item = new ContactItem();
                // The contact id is stored as sortKey, and importSelected later sends these ids to
                // the batch query.
                item.sortKey = contacts.get(i).contactId;
                item.displayName = contacts.get(i).name;
                item.phoneNumber = contacts.get(i).phoneNumbers;
                items.add(item);
            }

            // The view work is posted to the main thread. initRecyclerView rebuilds the adapter
            // over the now-filled items and clears any earlier selection.
            MainThread2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    dismissLoadingDialog();
                    contentView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    errorView.setVisibility(View.GONE);
                    initRecyclerView();
                    countView.setText(AppContext.context.getString(R.string.cloud_contact_count, contacts.size()));
                }
            });
        } else {
            // A null or empty result shows the empty layout, unlike onEmpty, which shows the error
            // layout.
            SoftUseUploadController.reportCount(38040, false);
            showEmptyState();
        }
    }

    /**
     * Switches to the empty layout and wires the add-contact button. From the guide, the button
     * opens ContactEditActivity with TAG_FROM_CLOUD_IMPORT set; otherwise it finishes with result
     * code 113 instead of the 111 used on ordinary exits.
     */
    private void showEmptyState() {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                dismissLoadingDialog();
                contentView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                addContactButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SoftUseUploadController.reportCount(38041, false);
                        if (fromGuide) {
                            Intent intent = new Intent(CloudImportActivity.this, ContactEditActivity.class);
                            intent.putExtra(TAG_FROM_CLOUD_IMPORT, true);
                            startActivity(intent);
                            finish();
                        } else {
                            setResult(113);
                            finish();
                        }
                    }
                });
            }
        });
    }

    /**
     * Takes the first pinyin character in its original case, so "zhang" gives 'z'. An empty
     * string, or a first character that is not a letter such as in "3d", gives '#'.
     * Character.isLetter also accepts non-Latin letters, which are returned unchanged.
     */
    private char getHeaderChar(String pinyin) {
        if (TextUtils.isEmpty(pinyin)) {
            return '#';
        }

        char first = pinyin.charAt(0);
        if (!Character.isLetter(first)) {
            return '#';
        }
        return first;
    }

    /**
     * Creates a fresh adapter over items and clears selectedItems, so it can run both before data
     * arrives and again afterwards. Checks reported by the adapter update selectedItems only for
     * ContactItem positions, then refresh the buttons.
     */
    private void setupList() {
        selectedItems.clear();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(PermissionAdapter.getContext());
        adapter = new CloudImportAdapter(items);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemCheckedListener(new CloudImportAdapter.OnItemCheckedListener() {
            @Override
            public void onItemChecked(int position, boolean checked) {
                if (items.get(position) instanceof ContactItem) {
                    if (checked) {
                        selectedItems.add((ContactItem) items.get(position));
                    } else {
                        selectedItems.remove((ContactItem) items.get(position));
                    }
                    updateButtons();
                }
            }
        });
        recyclerView.setLayoutManager(linearLayoutManager);
        // Walks the decorations from the end, so removals do not shift indexes still to be
        // visited. With the add below, exactly one StickyHeaderDecoration is attached however
        // often setupList runs.
        for (int i = recyclerView.getItemDecorationCount() - 1; i >= 0; i--) {
            if (recyclerView.getItemDecorationAt(i) instanceof StickyHeaderDecoration) {
                recyclerView.removeItemDecorationAt(i);
            }
        }
        recyclerView.addItemDecoration(new StickyHeaderDecoration(adapter));

        if (contacts != null && contacts.size() != 0) {
            selectAllView.setVisibility(View.VISIBLE);
        } else {
            selectAllView.setVisibility(View.INVISIBLE);
        }
        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (contacts == null || contacts.size() <= 0) {
                    return;
                }

                // Fewer selected than loaded means select all; otherwise clear. With 5 contacts
                // and 3 checked, a tap checks all 5, and a second tap clears them.
                if (selectedItems.size() < contacts.size()) {
                    SoftUseUploadController.reportCount(38043, false);
                    selectAll();
                } else {
                    SoftUseUploadController.reportCount(38044, false);
                    deselectAll();
                }
            }
        });
    }

    /**
     * Clears the set and every contact's starred flag, which the adapter binds as the checkbox
     * state, then redraws the list and refreshes the buttons.
     */
    private void deselectAll() {
        selectedItems.clear();
        for (ContactModelBase item : items) {
            if (item instanceof ContactItem) {
                ((ContactItem) item).starred = false;
            }
        }
        if (adapter != null) {
            adapter.notifyDataChanged();
        }
        updateButtons();
    }

    /**
     * Marks every ContactItem starred and adds it to the set, skipping header rows.
     */
    private void selectAll() {
        for (ContactModelBase item : items) {
            if (item instanceof ContactItem) {
                ((ContactItem) item).starred = true;
                selectedItems.add(((ContactItem) item));
            }
        }

        if (adapter != null) {
            adapter.notifyDataChanged();
        }
        updateButtons();
    }

    /**
     * With a selection, the import button is enabled and its label carries the count. The toggle
     * reads deselect_all only when that count equals the number of loaded contacts. With no
     * selection, the button is disabled and the toggle resets to select_all.
     */
    private void updateButtons() {
        if (selectedItems.size() > 0) {
            importButton.setText(AppContext.context.getString(R.string.import_selected, selectedItems.size()));
            importButton.setEnabled(true);
            if (selectedItems.size() == contacts.size()) {
                selectAllView.setText(R.string.deselect_all);
            } else {
                selectAllView.setText(R.string.select_all);
            }
        } else {
            selectAllView.setText(R.string.select_all);
            importButton.setText(AppContext.context.getString(R.string.import_none_selected));
            importButton.setEnabled(false);
        }
    }

    /**
     * Looks up the list view each time and rebuilds the adapter and side bar. showContacts calls
     * it again once items is filled.
     */
    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recycler_view);
        setupList();
        initSideBar();
    }

    /**
     * Offers A to Z plus '#'. A tapped letter scrolls to its header index in letterPositions,
     * matched against the exact character getHeaderChar stored. Letters without contacts, or taps
     * before data arrives, do nothing.
     */
    private void initSideBar() {
        sideBar = findViewById(R.id.side_bar);
        sideBar.setLetters(new char[]{
                'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I',
                'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R',
                'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
                '#',
        });
        sideBar.setOnLetterChangedListener(new LetterChangedListener() {
            @Override
            public void onLetterChanged(char letter) {
                if (letterPositions != null && letterPositions.containsKey(letter)) {
                    int pos = letterPositions.get(letter);
                    FileLog.logInfo(TAG, "onLetterChanged letter|pos " + letter + "|" + pos);
                    recyclerView.scrollToPosition(pos);
                }
            }
        });
    }

    /**
     * Tapping the title scrolls the list to the top. The back arrow repeats the exit choice made
     * in finishWithResult.
     */
    private void initTopBar() {
        topbar = findViewById(R.id.topbar);
        topbar.setStyle(1);
        topbar.setTitleText(R.string.cloud_import_title);
        topbar.setTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recyclerView != null) {
                    recyclerView.scrollToPosition(0);
                }
            }
        });
        topbar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!fromGuide) {
                    setResult(111);
                    finish();
                } else {
                    Intent intent = new Intent(CloudImportActivity.this, OfficeContactMainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }
}
