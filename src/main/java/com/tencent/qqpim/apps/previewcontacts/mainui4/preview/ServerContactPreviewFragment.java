/*
 * Shows the contacts held in the cloud as a sectioned, letter-indexed list, loaded page by page
 * and merged with the cloud's pending additions and deletions. refreshData starts three
 * independent loads: the server contact count and the change lists on background threads, and the
 * first contact page through the sync manager's page listener. Each load sets its own
 * AtomicBoolean when it completes. tryRefreshView runs after each load and lets refreshView build
 * the list only once all three flags are set; with no contacts and no changes it shows an empty
 * view instead. Scrolling to the last row requests further pages, and results from the detail and
 * delete screens can trigger a full reload.
 */
package com.tencent.qqpim.apps.previewcontacts.mainui4.preview;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.tencent.qqpim.jalterio.model.ContactSummary;

import com.tencent.qqpim.R;
import com.tencent.belnonor.apps.previewcontacts.PreviewContactDetailActivity;
import com.tencent.qqpim.apps.previewcontacts.mainui4.preview.deletecontact.CloudContactDeleteActivity;
import com.tencent.qqpim.apps.previewcontacts.mainui4.preview.deletecontact.DeleteContactCache;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.ui.components.PinnedHeaderListView;
import com.tencent.belnonor.apps.previewcontacts.mainui4.preview.MainUI4ContactPreviewActivity;
import com.tencent.belnonor.apps.previewcontacts.widgets.ContactsPreviewSideBar;
import com.tencent.belnonor.apps.previewcontacts.widgets.LetterChangedListener;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.AppContext;
import app.contactlist.NextPageListener;
import app.contactsync.ContactSyncManager;
import app.report2.SoftUseUploadController;
import app.util4.MainThread2;
import executor.BackgroundExecutor;
import contactchange.model.ContactChangeItem;

/**
 * All loading state lives in fields: the three completion flags, the cached contact and change
 * lists, the count and the paging flags. Background callbacks and the UI thread both read and
 * write them.
 */
public
class ServerContactPreviewFragment extends Fragment {
    /**
     * Used as the tag for every log line here; the permission denial log appends a suffix to it.
     */
    public static final String logTag = "ServerContactPreviewFragment";
    private PinnedHeaderListView contactListView;
    private ContactListAdapter adapter;
    private TextView titleLabel;
    private View serverTitleBlock;
    private View loadingView;
    private View loadingContainer;
    private TextView deleteButton;
    private View emptyBlock;
    private TextView emptyTips;
    private ImageView emptyImage;
    private ContactsPreviewSideBar sideBar;
    /**
     * Cloud contacts gathered so far across pages. refreshData empties it, and onResult either
     * fills it or replaces it.
     */
    private List<ContactSummary> serverContacts;
    /**
     * Cloud-side additions fetched through the activity's change check; refreshView treats null
     * the same as an empty list.
     */
    private List<ContactSummary> addedContacts;
    /**
     * Cloud-side deletions from the same change check; null counts as empty in refreshView.
     */
    private List<ContactSummary> deletedContacts;
    /**
     * Completion flags for the server count, the contact page and the change lists. refreshData
     * resets all three to false and each load sets its own, so refreshView waits for the last of
     * them to finish.
     */
    private AtomicBoolean serverNumDone, listDone, changeDone;
    /**
     * Written on a background thread by refreshData and read on the UI thread for the title and
     * the adapter.
     */
    private int serverContactNum;
    /**
     * 是否已经拉取到最后一页了
     */
    private boolean reachedEnd = false;
    /**
     * 点击了进入详情的联系人
     */
    private int clickedPosition = -1;
    /**
     * 正在加载更多
     */
    private boolean isLoadingMore = false;
    /**
     * Receives contact pages from the sync manager. It is registered in registerListeners and
     * onResume and removed in onDestroy.
     */
    private NextPageListener pageListener = new NextPageListener() {
        @Override
        public
        void endOfThisPage() {
            FileLog.logInfo(logTag, "endOfThisPage");
        }

        @Override
        public
        void onResult(List<protocol.ContactSummary> list) {
            if (list != null) {
                // Appends only while a next-page load is pending and earlier pages exist. After
                // refreshData empties the list, the next page replaces it instead. In that case
                // this field holds the page converted from the listener's list, and the next
                // refreshData clears it.
                List<ContactSummary> page = toContactSummaries(list);
                if (isLoadingMore && null != serverContacts && !serverContacts.isEmpty()) {
                    FileLog.logInfo(logTag, "add source data  : " + list.size());
                    serverContacts.addAll(page);
                } else {
                    FileLog.logInfo(logTag, "refresh source data  : " + list.size());
                    serverContacts = page;
                }
                // Pages are taken as 1000 contacts. A full page of 1000 leaves reachedEnd false,
                // so the last-row callback may ask for more; 999 or fewer marks the end. A null
                // list also ends paging.
                reachedEnd = list.size() < 1000;
            } else {
                reachedEnd = true;
            }
            // Clearing the flag lets loadNextPage ask for another page. On a later page the other
            // two flags are still set from the last refresh, so tryRefreshView rebuilds the list
            // with the appended contacts at once.
            isLoadingMore = false;
            listDone.set(true);
            FileLog.logInfo(logTag, "get Server detail finish");
            FileLog.logInfo(logTag, "list : " + (list == null ? "null " : list.size()));
            tryRefreshView();
        }
    };
    private Dialog loadingDialog = null;

    /**
     * The server page carries the cloud contact's name, its phone numbers as one text and its
     * contact id; the list shows them as name, phone and id.
     */
    private static List<ContactSummary> toContactSummaries(List<protocol.ContactSummary> list) {
        List<ContactSummary> summaries = new ArrayList<ContactSummary>(list.size());
        // Copies each entry field by field into a fresh ContactSummary, keeping the page's order;
        // an empty page yields an empty list.
        for (protocol.ContactSummary contact : list) {
            ContactSummary summary = new ContactSummary();
            summary.name = contact.name;
            summary.phone = contact.phoneNumbers;
            summary.id = contact.contactId;
            summaries.add(summary);
        }
        return summaries;
    }

    @Override
    public
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.layout_prev_cont, container, false);
        contactListView = (PinnedHeaderListView) view.findViewById(R.id.cont_list);
        titleLabel = (TextView) view.findViewById(R.id.title_label);
        serverTitleBlock = view.findViewById(R.id.server_title_block);
        deleteButton = (TextView) view.findViewById(R.id.delete_btn);
        // Stays hidden until refreshData finds a non-zero server count.
        deleteButton.setVisibility(View.GONE);
        emptyBlock = view.findViewById(R.id.empty_block);
        emptyTips = (TextView) view.findViewById(R.id.empty_tips);
        emptyImage = (ImageView) view.findViewById(R.id.empty_img);
        contactListView.setDivider(null);

        sideBar = (ContactsPreviewSideBar) view.findViewById(R.id.prev_cont_letters_side_bar);
        loadingView = view.findViewById(R.id.prev_cont_loading);
        loadingContainer = view.findViewById(R.id.prev_cont_loading_container);
        return view;
    }

    @Override
    public
    void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The sidebar listener reads adapter only when a letter changes, so it can be set up
        // before the adapter is created on the next line.
        setupLetterSidebar();
        adapter = new ContactListAdapter(1, null, getActivity());
        adapter.setSyncEnabled(true);
        adapter.setLocalMode(false);
        contactListView.setAdapter(adapter);
        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public
            void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows of type 2 or 4 open the detail screen; a tap on any other row type is
                // ignored.
                ContactChangeItem item = (ContactChangeItem) adapter.getItem(position);
                if (item.type != 2 && item.type != 4) {
                    return;
                }
                SoftUseUploadController.reportCount(38163, false);
                ContactSummary summary = new ContactSummary();
                summary.name = item.name;
                summary.phone = item.phone;
                // The row's position field is what gets passed as the contact id to the detail
                // screen.
                summary.id = item.position;
                Intent intent = new Intent(getActivity(), PreviewContactDetailActivity.class);
                intent.putExtra("key_cont_summary", summary);
                intent.putExtra("from", 3);
                intent.putExtra("key_show_del_icon", true);
                // A type-4 row whose label equals the cloud-delete label opens without the delete
                // icon. A blank or different label keeps the icon.
                if (item.type == 4) {
                    if (!StringUtil.isBlank(item.label) && AppContext.context.getString(R.string.cloud_delete_cont_label).equals(item.label)) {
                        intent.putExtra("key_show_del_icon", false);
                    }
                }
                try {
                    startActivityForResult(intent, 1);
                    // clickedPosition is recorded only after the activity starts, so a failed
                    // start leaves it unchanged and no reload follows for that tap.
                    clickedPosition = position;
                } catch (Exception e) {
                    FileLog.logError(logTag, e.getMessage());
                }
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public
            void onClick(View v) {
                SoftUseUploadController.reportCount(38162, false);
                // The shared selection is cleared first so it then holds exactly the adapter's
                // current contacts; onDestroy clears it again.
                DeleteContactCache.getInstance()
                                  .clearSelected();
                DeleteContactCache.getInstance()
                                  .addSelected(adapter.getContacts());
                Intent intent = new Intent(getActivity(), CloudContactDeleteActivity.class);
                // Request code 2 makes onActivityResult reload whatever result code the delete
                // screen returns.
                startActivityForResult(intent, 2);
                SoftUseUploadController.reportCount(35027, false);
            }
        });
        // The flags must exist before registerListeners and the permission request, because both
        // can lead to onResult or refreshData touching them.
        serverNumDone = new AtomicBoolean();
        listDone = new AtomicBoolean();
        changeDone = new AtomicBoolean();

        registerListeners();
        requestContactPermission();
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        FileLog.logInfo(logTag, "onActivityResult");
        // Code 1 is the detail screen. Only result code 10, and only after a contact was opened
        // from the list, causes a reload.
        if (requestCode == 1) {
            FileLog.logInfo(logTag, "reqCode deleteContact");
            if (resultCode == 10 && clickedPosition != -1) {
                FileLog.logInfo(logTag, "delete success");
                refreshData();
                // Sets the title from the count held at this moment; refreshView sets it again
                // once the reload finishes.
                titleLabel.setText(getResources().getString(R.string.cloud_cont_num, serverContactNum));
            }
        } else if (requestCode == 2) {
            FileLog.logInfo(logTag, "requestCode REQ_CODE_SELECT_TO_DELETE ");
            refreshData();
        } else if (requestCode == 102) {
            FileLog.logInfo(logTag, "requestCode REQUEST_CODE_FOR_RECYCLE ");
            refreshData();
        }
    }

    @Override
    public
    void onResume() {
        super.onResume();
        // Clears a loading flag that may have stayed set, so loadNextPage is not blocked when the
        // fragment comes back.
        isLoadingMore = false;
        // Adds the page listener on each resume; onDestroy is the only place it is removed.
        ContactSyncManager.getInstance()
                          .addListener(pageListener);
        FileLog.logInfo(logTag, "onResume");
    }

    @Override
    public
    void onDestroy() {
        super.onDestroy();
        FileLog.logInfo(logTag, "onDestroy -- unRegisterNextPageListener");
        ContactSyncManager.getInstance()
                          .removeListener(pageListener);
        // Drops any leftover delete selection so it does not carry over past this fragment.
        DeleteContactCache.getInstance()
                          .clearSelected();
    }

    private
    void showEmptyView() {
        // Routed through the main thread so the views are changed on the UI thread whatever thread
        // calls this.
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public
            void run() {
                contactListView.setVisibility(View.GONE);
                sideBar.setVisibility(View.GONE);
                emptyBlock.setVisibility(View.VISIBLE);
                emptyTips.setText(R.string.cloud_empty);
                emptyImage.setImageResource(R.drawable.cloud_empty);
            }
        });
    }

    private
    void setupLetterSidebar() {
        // The 26 letters come first, with '#' as the last index entry.
        final char[] letters = new char[] {
                'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U',
                'V', 'W', 'X', 'Y', 'Z', '#' };
        sideBar.setLetters(letters);
        sideBar.setOnLetterChangedListener(new LetterChangedListener() {
            @Override
            public
            void onLetterChanged(char letter) {
                int pos = adapter.getPositionForLetter(letter);
                FileLog.logInfo(logTag, "onLetterChanged letter|pos " + letter + "|" + pos);
                // -1 means the adapter has no section for that letter, so the list is not moved.
                if (pos != -1) {
                    contactListView.setSelection(pos);
                }
            }
        });
    }

    private
    void registerListeners() {
        ContactSyncManager.getInstance()
                          .addListener(pageListener);
        // Reaching the last row pulls the next page; the guards in loadNextPage stop repeated
        // requests.
        adapter.setLastItemListener(new ContactListAdapter.LastItemListener() {
            @Override
            public
            void onLastItemShown() {
                loadNextPage();
            }
        });
    }

    private
    void requestContactPermission() {
        // Both outcomes reload on the main thread, so the cloud data is shown whether or not the
        // contacts permission is granted.
        new PermissionRequest.PermissionRequestBuilder().with(getActivity())
                                                        .permissions("android.permission.READ_CONTACTS")
                                                        .callback(new PermissionRequest.IPermissionRequestCallback() {
                                                            @Override
                                                            public
                                                            void onAllowed() {
                                                                MainThread2.runOnMainThread(new Runnable() {
                                                                    @Override
                                                                    public
                                                                    void run() {
                                                                        refreshData();
                                                                    }
                                                                });

                                                            }

                                                            @Override
                                                            public
                                                            void onDenied(List<String> permissionsDenied) {
                                                                FileLog.logInfo(
                                                                        logTag + "    PERMISSION", "onDenied : " + permissionsDenied);
                                                                MainThread2.runOnMainThread(new Runnable() {
                                                                    @Override
                                                                    public
                                                                    void run() {
                                                                        refreshData();
                                                                    }
                                                                });
                                                            }
                                                        })
                                                        .rationaleTips(
                                                                R.string.str_time_cloud_contact_preview_permission_rationale)
                                                        .build()
                                                        .request();
    }

    private
    void refreshData() {
        FileLog.logInfo(logTag, "refreshData");
        // Resetting all three flags first keeps tryRefreshView from rebuilding on stale results
        // while the new loads run.
        changeDone.set(false);
        serverNumDone.set(false);
        listDone.set(false);
        showLoading();
        BackgroundExecutor.getInstance()
                          .execute(new Runnable() {
                              @Override
                              public
                              void run() {
                                  // If the activity is gone, this task ends without setting
                                  // serverNumDone, so refreshView is not reached in this round.
                                  if (getActivity() == null || getActivity().isFinishing()) {
                                      return;
                                  }
                                  serverContactNum = ((MainUI4ContactPreviewActivity) getActivity()).getServerNum(true);
                                  FileLog.logInfo(logTag, "mServerContactNum : " + serverContactNum);

                                  // A zero count leaves the delete button hidden. The activity is
                                  // checked again because the count call above ran in between.
                                  if (serverContactNum != 0 && getActivity() != null && !getActivity().isFinishing()) {
                                      getActivity().runOnUiThread(new Runnable() {
                                          @Override
                                          public
                                          void run() {
                                              deleteButton.setVisibility(View.VISIBLE);
                                          }
                                      });
                                  }

                                  FileLog.logInfo(logTag, "get Server num finish");
                                  serverNumDone.set(true);
                                  tryRefreshView();
                              }
                          });
        BackgroundExecutor.getInstance()
                          .execute(new Runnable() {
                              @Override
                              public
                              void run() {
                                  if (getActivity() == null || getActivity().isFinishing()) {
                                      return;
                                  }
                                  FileLog.logInfo(logTag, "checkCloudData ");
                                  ((MainUI4ContactPreviewActivity) getActivity()).checkCloudChangeData(
                                          new MainUI4ContactPreviewActivity.DataChangedListener() {
                                              @Override
                                              public
                                              void onDataChanged() {
                                                  if (getActivity() == null || getActivity().isFinishing()) {
                                                      return;
                                                  }
                                                  addedContacts = ((MainUI4ContactPreviewActivity) getActivity()).getServerAdd(
                                                          true);
                                                  deletedContacts = ((MainUI4ContactPreviewActivity) getActivity()).getServerDelete(
                                                          true);
                                                  FileLog.logInfo(
                                                          logTag,
                                                          "addConts : " + (addedContacts == null ? "null " : addedContacts.size()));
                                                  FileLog.logInfo(
                                                          logTag,
                                                          "delConts : " + (deletedContacts == null ? "null " : deletedContacts.size()));

                                                  FileLog.logInfo(logTag, "get Server change finish");
                                                  changeDone.set(true);
                                                  tryRefreshView();
                                              }
                                          });
                              }
                          });

        // Clears the cached pages and the sync manager's data before asking for the first page
        // again.
        if (null != serverContacts) {
            serverContacts.clear();
        }
        ContactSyncManager.getInstance()
                          .clearData2();
        ContactSyncManager.getInstance()
                          .requestNextPage();
    }

    private
    void tryRefreshView() {
        // Called after each load. Only a call that finds all three flags set reports the usage
        // count and builds the view.
        if (changeDone.get() && serverNumDone.get() && listDone.get()) {
            SoftUseUploadController.reportCount(35024, false);
            refreshView();
        }
    }

    private
    void refreshView() {
        FileLog.logInfo(logTag, "refreshView");
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // 云端无联系人且无新增、删除变更时，不显示ListView，使用空view
        if ((null == serverContacts || 0 == serverContacts.size()) && (null == addedContacts || 0 == addedContacts.size()) && (null == deletedContacts || 0 == deletedContacts.size())) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                @SuppressLint("StringFormatInvalid")
                public
                void run() {
                    dismissLoadingDialog();
                    // hideLoading makes the list and sidebar visible, so showEmptyView has to come
                    // after it to hide them again.
                    hideLoading();
                    showEmptyView();
                    titleLabel.setText(getResources().getString(R.string.cloud_cont_num, serverContactNum));
                }
            });
            return;
        }
        adapter.setServerNum(serverContactNum);
        // setData receives the three lists and calls back through DataReadyListener. All view
        // updates for the filled list happen in that callback, posted to the UI thread.
        adapter.setData(serverContacts, addedContacts, deletedContacts, true, new ContactListAdapter.DataReadyListener() {
            @Override
            public
            void onDataReady() {
                FileLog.logInfo(logTag, "onDataProcessFinishAndRefreshView");
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @SuppressLint("StringFormatInvalid")
                    @Override
                    public
                    void run() {
                        FileLog.logInfo(logTag, "runOnUiThread");
                        adapter.notifyDataSetChanged();
                        hideLoading();
                        dismissLoadingDialog();
                        titleLabel.setText(getResources().getString(R.string.cloud_cont_num, serverContactNum));
                        // Hides an empty view left over from an earlier refresh that had nothing
                        // to show.
                        emptyBlock.setVisibility(View.GONE);
                        contactListView.setVisibility(View.VISIBLE);
                        sideBar.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    private
    void loadNextPage() {
        // A request is made only when no page is pending, the sync manager does not report all
        // contacts downloaded, and the last page was full.
        if (!isLoadingMore && !ContactSyncManager.getInstance()
                                                 .isContactsAllDownloaded() && !reachedEnd) {
            // Set before the request so repeated last-row callbacks cannot queue a second page;
            // onResult clears it.
            isLoadingMore = true;
            // The blocking dialog stays up until refreshView dismisses it after the new page is
            // merged.
            showLoadingDialog();
            ContactSyncManager.getInstance()
                              .requestNextPage();
        }
    }

    private
    void showLoading() {
        FileLog.logInfo(logTag, "showLoading");
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public
            void run() {
                loadingView.setVisibility(View.VISIBLE);
                loadingContainer.setVisibility(View.VISIBLE);
                // The animation is loaded fresh on every call and started on the spinner.
                Animation loadingAnimation = AnimationUtils.loadAnimation(AppContext.context, R.anim.news_loading_animation);
                loadingView.startAnimation(loadingAnimation);
                // INVISIBLE rather than GONE keeps the title, list and sidebar in their layout
                // space while loading.
                serverTitleBlock.setVisibility(View.INVISIBLE);
                contactListView.setVisibility(View.INVISIBLE);
                sideBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    private
    void hideLoading() {
        // Changes views directly, so it must run on the UI thread, as both calls in refreshView
        // do.
        loadingView.clearAnimation();
        loadingContainer.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        serverTitleBlock.setVisibility(View.VISIBLE);
        contactListView.setVisibility(View.VISIBLE);
        sideBar.setVisibility(View.VISIBLE);
    }

    private
    void showLoadingDialog() {
        // Returns early so repeated page loads never stack a second dialog.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getActivity(), MainUI4ContactPreviewActivity.class);
        builder.setSecondaryMessageRes(R.string.uninstall_applist_loading)
               .setCancelable(false);
        loadingDialog = builder.create(3);
        // Cancellation is turned off on both the builder and the created dialog, so neither the
        // back key nor a touch outside closes it.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    private
    void dismissLoadingDialog() {
        // Does nothing when no dialog was created yet or it is already closed.
        if (loadingDialog == null || false == loadingDialog.isShowing()) {
            return;
        }
        loadingDialog.dismiss();
    }
}
