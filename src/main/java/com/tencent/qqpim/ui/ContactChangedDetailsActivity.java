/*
 * Shows a sectioned list of contacts added and deleted between the device and the cloud, in either
 * a local view or a cloud view chosen by an intent extra. initData reads the extras, starts one of
 * two checks on CloudDataLogic and sets up the list, pinned header and letter side bar. When the
 * check reports back through getCloudDataFinish, c() fills the summary list l and the section
 * headers a, then posts the add and delete counts to the main-thread handler y, which builds the
 * colored summary text for the adapter. Further pages given to onResult are appended to l after a
 * duplicate check. A progress dialog stays up from onResume until loading ends, and cancelling it
 * closes the screen.
 */
package com.tencent.qqpim.ui;

import common.FeedbackHelper;
import app.ui.util.SyncInitUtil;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;

import login.LoginHelper;
import callback.ActivityCallback;
import com.tencent.qqpim.jalterio.model.ContactSummary;

import ui.adapter.ContactChangedAdapter;
import cloud.CloudDataListener;
import app.cloud.CloudDataLogic;
import app.contactlist.NextPageListener;
import app.contactsync.ContactSyncManager;
import app.transfer.BackupItem;
import account.login2.ContactRecordCounter;
import contact.vcard.ContactHelper;

import com.tencent.qqpim.R;
import com.tencent.qqpim.apps.previewcontacts.ContactSummaries;
import com.tencent.qqpim.apps.timemachine.TimemachineAndRecycleFragmentActivity;
import com.tencent.belnonor.dao.contact.SYSContactDao;
import com.tencent.qqpim.ui.accesslayer.FindDelCallback;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.qqpim.ui.components.PinnedHeaderListView;
import com.tencent.belnonor.apps.previewcontacts.widgets.ContactsPreviewSideBar;
import com.tencent.belnonor.apps.previewcontacts.widgets.LetterChangedListener;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.qqpim.ui.object.ItemEntry;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Description : list change information between local and server
 */
public class ContactChangedDetailsActivity extends PimBaseActivity implements FindDelCallback, LetterChangedListener, NextPageListener, CloudDataListener {
	/**
	 * Set by getCloudDataFinish whatever the result code, and cleared by the retry in b().
	 * onResume shows the progress dialog only while this is false.
	 */
	private boolean b = false;// Cloud data processing has been completed

	/**
	 * Created in initData and created again in b() if it is null.
	 */
	private CloudDataLogic c = null;
	private View d = null;// Network exception display interface

	/**
	 * Filled in c() for the cloud view by querying local contacts for the ids CloudDataLogic
	 * reports as locally added. Its size becomes the add count.
	 */
	private List<BackupItem> e = null;// Additional items
	/**
	 * Set by the handler when the text is not blank, otherwise null, and then passed to the
	 * adapter's setStyle.
	 */
	private SpannableStringBuilder f = null;// Summary text of the add/delete counts

	private PinnedHeaderListView g = null;// Support set with category ListView
	private Dialog h = null;// Cloud data processing dialog

	/**
	 * Built lazily inside c() on the UI thread, with the same loading message and class tag as h.
	 */
	private Dialog x;

	private ContactChangedAdapter i;// Adapter data display information
	private ContactsPreviewSideBar j;// Letter side bar, support for pinyin retrieving data

	private View k;// Pinned header view
	/**
	 * Add rows come first and delete rows after them. The start index of each section is stored in
	 * a, and a single type -100 placeholder stands in when the list is empty.
	 */
	private ArrayList<ContactSummary> l = new ArrayList<ContactSummary>();// Summary information = addition + deletion

	/**
	 * Each ItemEntry holds a title and the index in l where its section starts. For example, with
	 * 3 additions the add header holds 0 and the delete header holds 3.
	 */
	ArrayList<ItemEntry> a = new ArrayList<ItemEntry>();// The collection of additional deleted sub-heading label information displayed by ListView

	/**
	 * Request code for the recycle view opened by findDel. A RESULT_OK reply closes this screen
	 * with RESULT_OK.
	 */
	private static final int REQ_CODE_ADD_CONT = 17;

	/**
	 * When a reply with this code carries resultCode 10, the adapter is told that a deletion
	 * succeeded.
	 */
	public static final int REQ_CODE_DEL_CONT = 18;

	/**
	 * Created once, on the first non-empty page in onResult, and stays non-null afterwards.
	 */
	private ItemEntry m = null;

	/**
	 * Taken from the LOCAL_CONTACT_NUM extra, and -1 when that extra is absent.
	 */
	private int p = -1;// Number of local contacts

	/**
	 * Read from ContactRecordCounter in initData rather than from the CLOUD_CONTACT_NUM extra.
	 */
	private int q = -1;// Server-side contact number

	/**
	 * Defaults to true when FROM_LOCAL is missing. It selects the check, the title and the summary
	 * strings.
	 */
	private boolean r = true;// local

	public static final String FROM_LOCAL = "FROM_LOCAL";
	public static final String LOCAL_CONTACT_NUM = "LOCAL_CONTACT_NUM";
	public static final String CLOUD_CONTACT_NUM = "CLOUD_CONTACT_NUM";

	private final int s = REQ_CODE_ADD_CONT;

	/**
	 * Time of the latest onResume, used to log how long loading took.
	 */
	private long t = 0l;

	/**
	 * Reset to true in onResume, so the elapsed time is logged once per resume by whichever load
	 * finishes first.
	 */
	private boolean u = true;// Show time information

	/**
	 * Set when a page is null or shorter than 1000 entries. needLoadNext returns its inverse.
	 */
	private boolean v = false;// No more pages to load

	/**
	 * Jump to comparison interface of contacts in server
	 * @param act
	 * @param localContactNum Local number
	 * @param webContactNum Cloud-side number
	 */
	public static void jumpToMeForServerContact(final Activity act, int localContactNum, int webContactNum) {
		// FROM_LOCAL false opens the cloud view. The cloud count extra is put, but initData reads
		// the server count from ContactRecordCounter instead.
		Intent it = new Intent();
		it.putExtra(FROM_LOCAL, false);
		it.putExtra(LOCAL_CONTACT_NUM, localContactNum);
		it.putExtra(CLOUD_CONTACT_NUM, webContactNum);
		it.setClass(act, ContactChangedDetailsActivity.class);
		act.startActivity(it);
	}

	@Override
	protected void initData() {

		r = getIntent().getBooleanExtra(FROM_LOCAL, true);
		p = getIntent().getIntExtra(LOCAL_CONTACT_NUM, -1);
		// The server count comes from ContactRecordCounter, so the CLOUD_CONTACT_NUM extra is not
		// read here.
		q = ContactRecordCounter.getServerContactNum();
		FileLog.logInfo("ContactLocalChangedDetailsActivity", "mLocalContactNum:" + p);

		i = new ContactChangedAdapter(this, r);

		// Cloud data processing
		c = new CloudDataLogic(this);
		// The local view runs checkCloudData, after which c() reads the web-side additions and
		// deletions. Its adapter load listener logs the elapsed time once, guarded by u.
		if (r) {
			FileLog.logInfo("ContactLocalChangedDetailsActivity", "heinz mLocalContactNum=" + p);
			c.checkCloudData(p, q);
			FileLog.logInfo("ContactLocalChangedDetailsActivity", "mCloudDataLogic checkServerDataChanged ing");
			i.setLoadListener(new ContactChangedAdapter.LoadFinishedListener() {

				@Override
				public void onFinished() {
					if (u) {
						FileLog.logInfo("ContactLocalChangedDetailsActivity", "Local ? = " + Boolean.toString(r) + "  spend time : " + Long.toString(System.currentTimeMillis() - t));
						u = false;

					}

				}
			});

		} else {
			FileLog.logInfo("ContactLocalChangedDetailsActivity", "mCloudDataLogic.checkServerDataChanged()");
			// The cloud view runs checkDelOnLocalExistOnWeb, after which c() reads the locally
			// added ids and the local deletions.
			c.checkDelOnLocalExistOnWeb(p, q);
			FileLog.logInfo("ContactLocalChangedDetailsActivity", "mCloudDataLogic checkDelOnLocalExistOnWeb ing");
		}
		// Registration is undone in finish(), together with clearData2.
		ContactSyncManager.getInstance().addListener(this);

		// View operation
		setContentView(R.layout.layout_contact_changed_details);

		AndroidLTopbar topbar = (AndroidLTopbar) this.findViewById(R.id.layout_contact_changed_details_topbar);
		if (r) {
			topbar.setTitleText(R.string.changed_title_local);
		} else {
			topbar.setTitleText(R.string.changed_title_cloud);
		}
		// The back image and the whole top bar both send clicks to w, which finishes the screen
		// for the left-edge id.
		topbar.setLeftImageView(true, w, R.drawable.pimui_back_def_white);
		topbar.setOnClickListener(w);

		// Error view that MSG_ERR_NET shows in place of the list.
		d = findViewById(R.id.contact_changed_net_err);

		// Click to load data again after a failure
		findViewById(R.id.contact_changed_refresh).setOnClickListener(w);
		// Click on feedback to open the service
		findViewById(R.id.contact_changed_feedback).setOnClickListener(w);

		g = (PinnedHeaderListView) findViewById(R.id.local_change_list);
		g.setAdapter(i);
		g.setDivider(null);
		// The pinned header is updated for the first visible row on every scroll.
		g.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (view instanceof PinnedHeaderListView) {
					((PinnedHeaderListView) view).updatePinnedHeader(firstVisibleItem);
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}
		});

		j = (ContactsPreviewSideBar) findViewById(R.id.letters_side_bar);
		j.setOnLetterChangedListener(this);

		// Inflated with g only for layout parameters and not attached, then handed to the list as
		// its pinned header.
		k = LayoutInflater.from(this).inflate(R.layout.contact_changed_header, g, false);

		g.setPinnedHeaderView(k);

	}

	@Override
	protected void onUIInitFinished() {
	}

	/**
	 * Returns true until a short or null page has arrived.
	 */
	public boolean needLoadNext() {
		return !v;
	}

	@Override
	public void onResult(final List<ContactSummary> data) {
		// Taken before this page is merged, so it reflects only rows that were already shown.
		boolean hasServerData = l != null && l.size() != 0;
		// The overall header starts at the current end of l and is highlighted only if l already
		// had rows.
		if (data != null && data.size() != 0 && m == null) {
			// 添加总的子表头
			m = new ItemEntry("", l.size());
			m.highlighted = hasServerData;
			a.add(m);
		}
		// A null page ends paging. handleMessage is called directly, so the dialog is dismissed on
		// the calling thread rather than posted.
		if (data == null) {
			FileLog.logInfo("ContactLocalChangedDetailsActivity", "heinz null==data");
			v = true;
			Message msg = y.obtainMessage(MSG_DISMISS_PROGRESS_DIALOG);
			y.handleMessage(msg);
			return;
		}
		// A full page of 1000 means more may follow. For example, 1000 entries leave v false, and
		// 999 set it true.
		if (data.size() < 1000) {
			v = true;
		} else {
			v = false;
		}
		FileLog.logInfo("ContactLocalChangedDetailsActivity", "heinz data.size=" + data.size());
		// This local list shadows the field a and gathers the summaries not already in l.
		final List<ContactSummary> a = new ArrayList<ContactSummary>();

		// Only entries before the start of the last section are checked for duplicates. For
		// example, with sections at 0 and 3, the first 3 summaries are compared. With no sections,
		// all of l is compared.
		int ed = l.size();
		// This local c shadows the CloudDataLogic field and holds the last section header, if
		// there is one.
		ItemEntry c = this.a.isEmpty() ? null : this.a.get(this.a.size() - 1);
		if (c != null) {
			ed = c.getValue();
		}

		boolean isNew = false;
		// isNew becomes true when isSameSummary matches any of the first ed rows of l. Only
		// summaries with no match are kept.
		for (ContactSummary src : data) {
			isNew = false;
			for (int idx = 0; idx < ed; idx++) {
				if (ContactSummaries.isSameSummary(src, l.get(idx))) {
					isNew = true;
					break;
				}
			}
			if (!isNew) {
				a.add(src);
			}
		}

		Message msg = y.obtainMessage(MSG_DISMISS_PROGRESS_DIALOG);
		y.handleMessage(msg);
		// l is changed and the adapter is notified on the UI thread, where the list reads its
		// data.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				l.addAll(a);
				// Once more than one row exists and the initial sync is still needed, the leading
				// type -100 placeholder from c() is dropped.
				if (l.size() > 1 && SyncInitUtil.isNeedRunInitSync() && l.get(0).type == -100) {
					l.remove(0);
				}
				i.notifyDataSetChanged();
			}
		});
		if (u) {
			FileLog.logInfo("ContactLocalChangedDetailsActivity", "Local ? = " + Boolean.toString(r) + "  spend time : " + Long.toString(System.currentTimeMillis() - t));
			u = false;

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		t = System.currentTimeMillis();
		u = true;
		// The dialog is shown only while the cloud processing has not finished, so resuming after
		// a load does not bring it back.
		if (!b) {
			showProgressDialog();
		}
	}

	/**
	 * @see com.tencent.qqpim.ui.components.lettersidebar.LetterChangedListener#onLetterChanged(char)
	 */
	@Override
	public void onLetterChanged(char letter) {
		// The adapter maps the letter to a list position, and the list jumps there.
		int selectPos = i.getPositionForLetter(letter);
		FileLog.logInfo("ContactLocalChangedDetailsActivity", "onLetterChanged letter|pos " + letter + "|" + selectPos);
		g.setSelection(selectPos);
	}

	/**
	 * Display progress dialog
	 */
	public void showProgressDialog() {
		// The dialog is built once and reused. Back cancels it and finishes the activity, while a
		// touch outside the dialog does not cancel it.
		if (null == h) {
			DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, ContactChangedDetailsActivity.class);
			builder.setSecondaryMessageRes(R.string.changed_loading).setCancelable(true);
			h = builder.create(3);
			h.setCanceledOnTouchOutside(false);
			h.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					ContactChangedDetailsActivity.this.finish();
				}

			});
		}
		// The dialog is not shown again while it is already showing or while the activity is
		// finishing.
		if (!h.isShowing() && !isFinishing()) {
			h.show();
			FileLog.logInfo("ContactLocalChangedDetailsActivity", "dialog.show() " + h);
		}
	}

	/**
	 * Eliminate progress dialog
	 */
	public void dismissProgressDialog() {
		FileLog.logInfo("ContactLocalChangedDetailsActivity", "heinz dismissProgressDialog");
		if (null != h && h.isShowing() && !isFinishing()) {
			h.dismiss();
			FileLog.logInfo("ContactLocalChangedDetailsActivity", "dialog.dismiss() " + h);
		}
	}

	@Override
	public void finish() {
		// Every exit in this screen, whether back, cancel, relogin or the recycle-view result,
		// passes through here, so the listener is removed and clearData2 runs each time.
		ContactSyncManager.getInstance().removeListener(this);
		ContactSyncManager.getInstance().clearData2();
		super.finish();
	}

	private void b() {
		if (c == null) {
			c = new CloudDataLogic(this);
		}

		// Retrying clears b and hides the error view, so the dialog and list return until the next
		// getCloudDataFinish. It repeats the check that initData made.
		if (r) {
			c.checkCloudData(p, q);
		} else {
			c.checkDelOnLocalExistOnWeb(p, q);
		}
		b = false;
		d.setVisibility(View.GONE);
		g.setVisibility(View.VISIBLE);
		showProgressDialog();
	}

	@Override
	public void getCloudDataFinish(Message msg) {
		// b is set before the finishing check, so a late result still counts as loaded.
		b = true;
		if (isFinishing()) {
			return;
		}
		FileLog.logInfo("ContactLocalChangedDetailsActivity", "heinz getCloudDataFinish():" + msg.arg1);
		// arg1 0 builds the lists, 2 starts relogin and closes the screen, and any other value,
		// 602 included, shows the error view through the handler.
		switch (msg.arg1) {
			case 0 :
				FileLog.logInfo("ContactLocalChangedDetailsActivity", "mCloudDataLogic getCloudDataFinish RESULT_SUCC");
				c();
				break;
			case 2 :
				FileLog.logInfo("ContactLocalChangedDetailsActivity", "mCloudDataLogic _RESULT_LOGINKEY_EXPIRED");
				// The callback keeps only a weak reference. This screen finishes at once, and the
				// callback later opens a new copy of it.
				LoginHelper.getInstance().relogin(this, new LoginRetryCallback(this));
				finish();
				break;
			case 602 :
				FileLog.logInfo("ContactLocalChangedDetailsActivity", "mCloudDataLogic getCloudDataFinish CommonMsgCode.RET_NETWORK_ERR");
				y.sendEmptyMessage(MSG_ERR_NET);
				break;
			default :
				FileLog.logInfo("ContactLocalChangedDetailsActivity", "mCloudDataLogic default");
				y.sendEmptyMessage(MSG_ERR_NET);
				break;
		}

	}

	private void c() {
		if (isFinishing()) {
			return;
		}

		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (null == x) {
					DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(ContactChangedDetailsActivity.this, ContactChangedDetailsActivity.class);
					builder.setSecondaryMessageRes(R.string.changed_loading).setCancelable(true);
					x = builder.create(3);
				}
				if (!isFinishing()) {
					if (!x.isShowing()) {

					}
				}
			}
		});

		// These counts are posted even when they stay 0, for example when the initial sync is
		// still needed.
		int addNum = 0;
		int delNum = 0;

		// Cloud view: additions are local contacts looked up by id, and deletions come from
		// getDataDelOnLocalBeforeSync.
		if (!r) {
			if (!SyncInitUtil.isNeedRunInitSync()) {
				List<String> addIds = c.getLocalAddIds();
				FileLog.logInfo("ContactLocalChangedDetailsActivity", "mCloudDataLogic addIds got");
				// A null id list returns before the counts are posted or the adapter gets any
				// data.
				if (addIds == null) {
					FileLog.logInfo("ContactLocalChangedDetailsActivity", "heinz else");
					return;
				}
				// Each BackupItem becomes a summary made of its first phone number and its display
				// name.
				e = ((SYSContactDao) SYSContactDao.getIDao(this)).queryBatch(addIds,
						BackupItem.FilterType.FILTER_CONTACT_NAME_AND_PHONE_AND_EMAIL);
				if (l == null) {
					l = new ArrayList<ContactSummary>();
				}
				if (e != null && e.size() != 0) {
					addNum = e.size();
					List<ContactSummary> temp = new ArrayList<ContactSummary>();
					// The add header starts at 0 and is added only when additions were found.
					a.add(new ItemEntry(getString(R.string.changed_add), 0));
					for (BackupItem bi : e) {
						// Name + number
						ContactSummary summary = new ContactSummary();
						summary.phone = ContactHelper.getFirstPhone(bi);
						summary.name = ContactHelper.getDisplayName(bi);

						temp.add(summary);
					}
					FileLog.logInfo("ContactLocalChangedDetailsActivity", "heinz sorting add..");
					// The additions are sorted before they are appended, so the add section is in
					// ascending order.
					ContactSummaries.sortSummariesAsc(temp);
					FileLog.logInfo("ContactLocalChangedDetailsActivity", "heinz sorting add..finished");
					l.addAll(temp);
				}
				List<ContactSummary> delDatas = c.getDataDelOnLocalBeforeSync();
				FileLog.logInfo("ContactLocalChangedDetailsActivity", "mCloudDataLogic getDataDelOnLocalBeforeSync got");

				ContactSummaries.sortSummariesAsc(delDatas);

				// A null deletion list is replaced with an empty one, so the size check below
				// works.
				if (delDatas == null) {
					if (e == null) {
						delDatas = new ArrayList<ContactSummary>();
					} else {
						delDatas = new ArrayList<ContactSummary>(e.size());
					}
				}
				if (delDatas.size() > 0) {
					// The delete header starts after the add rows. For example, with 3 additions
					// it holds 3.
					ItemEntry itemEntry = new ItemEntry(getString(R.string.changed_del), l.size());
					itemEntry.highlighted = true;
					a.add(itemEntry);
					delNum = delDatas.size();
					FileLog.logInfo("ContactLocalChangedDetailsActivity", "heinz sorting del...");
					ContactSummaries.sortSummariesAsc(delDatas);
					FileLog.logInfo("ContactLocalChangedDetailsActivity", "heinz sorting del...finished");

					l.addAll(delDatas);
					// This activity becomes the adapter's FindDelCallback only when there are
					// deletions.
					i.setAccessLayer(this);

				}
			}

			Message msg = y.obtainMessage();
			msg.what = MSG_UI_SETTEXT;
			msg.arg1 = addNum;
			msg.arg2 = delNum;
			y.sendMessage(msg);
		} else {
			// Local view: both deletions and additions come from the web-side lists.
			if (!SyncInitUtil.isNeedRunInitSync()) {
				List<ContactSummary> delDatas = c.getDataDelOnWebBeforeSync();
				FileLog.logInfo("ContactLocalChangedDetailsActivity", "mCloudDataLogic getDataDelOnWebBeforeSync got");
				FileLog.logInfo("ContactLocalChangedDetailsActivity", "heinz sorting del...");
				ContactSummaries.sortSummariesAsc(delDatas);
				FileLog.logInfo("ContactLocalChangedDetailsActivity", "heinz sorting del...finished");
				ArrayList<ContactSummary> addDatas = c.getDataAddOnWebBeforeSync();
				FileLog.logInfo("ContactLocalChangedDetailsActivity", "mCloudDataLogic getDataAddOnWebBeforeSync got");
				// l is replaced by the returned add list, and a null result is replaced by a new
				// empty list.
				l = addDatas;
				FileLog.logInfo("ContactLocalChangedDetailsActivity", "heinz sorting add...");
				ContactSummaries.sortSummariesAsc(l);
				FileLog.logInfo("ContactLocalChangedDetailsActivity", "heinz sorting add...finished");
				if (addDatas == null) {
					l = new ArrayList<ContactSummary>();
				}
				if (l.size() > 0) {
					addNum = l.size();

					ItemEntry itemEntry = new ItemEntry(getString(R.string.changed_add), 0);
					a.add(itemEntry);
				}
				if (delDatas == null) {
					delDatas = new ArrayList<ContactSummary>();
				}
				if (delDatas.size() > 0) {
					delNum = delDatas.size();

					// The delete header starts at l.size(), just after the add rows.
					ItemEntry itemEntry = new ItemEntry(getString(R.string.changed_del), l.size());
					itemEntry.highlighted = true;
					a.add(itemEntry);

					l.addAll(delDatas);

				}
			}
			Message msg = y.obtainMessage();
			msg.what = MSG_UI_SETTEXT;
			msg.arg1 = addNum;
			msg.arg2 = delNum;
			y.sendMessage(msg);
		}

		// Placeholder item when there is nothing to show
		if (l == null || l.size() == 0) {
			// Type -100 marks the placeholder, which onResult later drops once real rows arrive.
			ContactSummary detail = new ContactSummary();
			detail.name = null;
			detail.phone = null;
			detail.type = -100;
			l.add(detail);
		}
		// The adapter gets both the rows and the section headers on the UI thread.
		this.runOnUiThread(new Runnable() {
			public void run() {
				i.setDataSource(l, a);
			}
		});

	}

	@Override
	public void findDel() {
		// The recycle view opens under REQ_CODE_ADD_CONT, so a RESULT_OK reply closes this screen.
		Intent it = new Intent();
		it.putExtra("SHOW_RECYCLE_VIEW", true);
		it.setClass(ContactChangedDetailsActivity.this, TimemachineAndRecycleFragmentActivity.class);
		startActivityForResult(it, REQ_CODE_ADD_CONT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		FileLog.logInfo("ContactLocalChangedDetailsActivity", "requestCode=" + requestCode + " resultCode=" + resultCode);
		// -1 is Activity.RESULT_OK.
		if (requestCode == REQ_CODE_ADD_CONT && resultCode == -1) {
			setResult(Activity.RESULT_OK);
			finish();
		} else if (requestCode == REQ_CODE_DEL_CONT && resultCode == 10) {
			FileLog.logInfo("ContactLocalChangedDetailsActivity", "deleted!");
			i.onDeleteSucceeded();

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		FileLog.logInfo("ContactLocalChangedDetailsActivity", "heinz onDestroy");
		super.onDestroy();
		// Dismisses every dialog built with this class tag, which covers both h and x.
		DialogManager.dismissAll(ContactChangedDetailsActivity.class);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void endOfThisPage() {
	}

	/**
	 * One listener serves the back image, the retry button and the feedback button, told apart by
	 * view id.
	 */
	private final View.OnClickListener w = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.left_edge_image_relative :
					finish();
					break;
				case R.id.contact_changed_refresh :
					b();
					break;
				case R.id.contact_changed_feedback :
					FeedbackHelper.openFeedback(ContactChangedDetailsActivity.this);
					break;

				default :
					break;
			}

		}

	};

	// Reopens this screen with the same extras after login
	private static class LoginRetryCallback implements ActivityCallback {

		/**
		 * Held weakly, so the pending login callback does not keep the old screen in memory.
		 */
		WeakReference<ContactChangedDetailsActivity> activityRef;

		LoginRetryCallback(ContactChangedDetailsActivity activity) {
			activityRef = new WeakReference<ContactChangedDetailsActivity>(activity);
		}

		@Override
		public void run(Activity retryActivity) {
			ContactChangedDetailsActivity outerActivity = activityRef.get();
			// Nothing is reopened if the old screen was already collected.
			if (outerActivity == null) {
				return;
			}
			if (retryActivity == null || retryActivity.isFinishing()) {
				FileLog.logInfo("ContactLocalChangedDetailsActivity", "heinz activity is null or finishing");
				outerActivity.finish();
			} else {
				// r, p and q are copied into the new intent, and retryActivity is finished after
				// the new screen starts.
				Intent retryIntent = new Intent(retryActivity, ContactChangedDetailsActivity.class);
				retryIntent.putExtra(FROM_LOCAL, outerActivity.r);
				retryIntent.putExtra(LOCAL_CONTACT_NUM, outerActivity.p);
				retryIntent.putExtra(CLOUD_CONTACT_NUM, outerActivity.q);
				retryActivity.startActivity(retryIntent);
				retryActivity.finish();
			}
		}

	}

	private final static int MSG_ERR_NET = 2;
	private final static int MSG_UI_SETTEXT = 4;
	private final static int MSG_DISMISS_PROGRESS_DIALOG = 3;
	/**
	 * Bound to the main looper, so sent messages run on the UI thread.
	 */
	private final Handler y = new UiHandler(this, Looper.getMainLooper());
	private static class UiHandler extends Handler {

		/**
		 * Per instance, so each handler dispatches only to the activity that created it.
		 */
		private final WeakReference<Activity> activityRef;

		public UiHandler(Activity activity, Looper looper) {
			super(looper);
			activityRef = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages are dropped once the activity is gone or finishing.
			if (activityRef == null || activityRef.get() == null || activityRef.get().isFinishing()) {
				return;
			}
			ContactChangedDetailsActivity outerActivity = (ContactChangedDetailsActivity) activityRef.get();

			String text = "";
			switch (msg.what) {
				case MSG_UI_SETTEXT :
					int add = msg.arg1;
					int del = msg.arg2;
					FileLog.logInfo("ContactLocalChangedDetailsActivity", "fromLocal|addNum|delNum " + outerActivity.r + "|" + add + "|" + del);

					// While the initial sync is still needed, no summary text is built and the
					// adapter style is cleared.
					if (SyncInitUtil.isNeedRunInitSync()) {
						outerActivity.i.setStyle(null);
						return;
					}

					SpannableStringBuilder b;
					// The local view uses the server_to_local strings, and the cloud view uses the
					// local_to_server strings.
					if (outerActivity.r) {
						if (add == 0 && del == 0) {
							text = outerActivity.getString(R.string.no_changes_after_sync);
							b = new SpannableStringBuilder(text);
						} else if (add == 0) {
							text = outerActivity.getString(R.string.changed_server_to_local_del, del);
							b = new SpannableStringBuilder(text);
							// Colors the count's digits starting at character 8. For example, del
							// = 25 gives the span 8 to 10.
							int length = String.valueOf(del).length();
							b.setSpan(
									new ForegroundColorSpan(outerActivity.getResources().getColor(R.color.preview_del_text_color)),
									8, length + 8,
									Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						} else if (del == 0) {
							text = outerActivity.getString(R.string.changed_server_to_local_add, add);
							b = new SpannableStringBuilder(text);
							int length = String.valueOf(add).length();
							b.setSpan(
									new ForegroundColorSpan(outerActivity.getResources().getColor(R.color.preview_add_text_color)),
									8, length + 8,
									Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						} else {
							text = String.format(outerActivity.getString(R.string.changed_server_to_local), add, del);
							int first = String.valueOf(add).length();
							// The delete count's span starts 12 characters past the add count's
							// length. For example, add = 5 and del = 120 color 8 to 9 and 13 to
							// 16.
							int endFirst = 12 + first;
							int second = String.valueOf(del).length();
							b = new SpannableStringBuilder(text);
							ForegroundColorSpan addColor = new ForegroundColorSpan(outerActivity.getResources().getColor(R.color.preview_add_text_color));
							ForegroundColorSpan delColor = new ForegroundColorSpan(outerActivity.getResources().getColor(R.color.preview_del_text_color));

							b.setSpan(
									addColor,
									8,
									first + 8,
									Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
							b.setSpan(
									delColor,
									endFirst,
									endFirst + second,
									Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						}
					} else {
						if (add == 0 && del == 0) {
							text = outerActivity.getString(R.string.no_changes_after_sync);
							b = new SpannableStringBuilder(text);
						} else if (add == 0) {
							text = outerActivity.getString(R.string.changed_local_to_server_del, del);
							b = new SpannableStringBuilder(text);
							int length = String.valueOf(del).length();
							b.setSpan(
									new ForegroundColorSpan(outerActivity.getResources().getColor(R.color.preview_del_text_color)),
									8, length + 8,
									Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						} else if (del == 0) {
							text = outerActivity.getString(R.string.changed_local_to_server_add, add);
							b = new SpannableStringBuilder(text);
							int length = String.valueOf(add).length();
							b.setSpan(
									new ForegroundColorSpan(outerActivity.getResources().getColor(R.color.preview_add_text_color)),
									8, length + 8,
									Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						} else {
							text = String.format(outerActivity.getString(R.string.changed_local_to_server), add, del);

							int first = String.valueOf(add).length();
							int endFirst = 12 + first;
							int second = String.valueOf(del).length();
							b = new SpannableStringBuilder(text);
							ForegroundColorSpan addColor = new ForegroundColorSpan(outerActivity.getResources().getColor(R.color.preview_add_text_color));
							ForegroundColorSpan delColor = new ForegroundColorSpan(outerActivity.getResources().getColor(R.color.preview_del_text_color));

							b.setSpan(
									addColor,
									8,
									first + 8,
									Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
							b.setSpan(
									delColor,
									endFirst,
									endFirst + second,
									Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						}
					}
					// A blank text leaves the adapter with a null style.
					if (!StringUtil.isBlank(text)) {
						outerActivity.f = b;
					} else {
						outerActivity.f = null;
					}
					outerActivity.i.setStyle(outerActivity.f);
					break;
				case MSG_DISMISS_PROGRESS_DIALOG :
					outerActivity.dismissProgressDialog();
					break;
				case MSG_ERR_NET :
					FileLog.logInfo("ContactLocalChangedDetailsActivity", "heinz NET_ERR");
					// The list is hidden and the error view with retry and feedback is shown in
					// its place.
					outerActivity.g.setVisibility(View.GONE);
					outerActivity.d.setVisibility(View.VISIBLE);
					outerActivity.dismissProgressDialog();
					break;
				case MSG_UI_REFRESH :
					// Redraws the list from the adapter's current data.
					outerActivity.i.notifyDataSetChanged();
					break;
				default :
					break;
			}

		}
	}
	private final static int MSG_UI_REFRESH = 1;
}
