/*
 * Drives a software search screen: typed text is sent to ObterelSearchPresenter for suggestions,
 * and a submitted keyword or tapped tip runs a full search. An empty box falls back to the
 * presenter's stored items or to a tips panel. The presenter reports back through one
 * SearchListener, whose callbacks switch between the result grid and the tips view and track each
 * item's download state. Items are matched by uniqueKey, or by package name for install
 * broadcasts. Every state change is written both to the list behind the grid adapter and to the
 * presenter's own item list. A recover-all action downloads or installs eligible items in bulk.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.search.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommend.object.RcmReportItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.GridViewWithHeaderAndFooter;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.ObterelSoftwareDetailActivity;
import com.tencent.belnonor.apps.obterel.install.InstallCenter;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.apps.obterel.reportintentservice.ReportIntentService;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.common.software.MarketLauncher;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.KeyboardUtil;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import network.NetworkChecker;

import account.AccountApiProvider;

import app.AppContext;
import app.device.ConfigFacade;
import app.download.helper.DownloadItemConverter;
import app.report2.ObteRelUsageReporter;
import app.report2.SoftInstallReportHelper;
import app.report2.SoftUseUploadController;
import app.obterel.exception.InsufficientSpaceException;
import app.obterel.exception.StorageUnavailableException;
import app.obterel.search.ObterelSearchPresenter;
import app.ui.util.SettingsLauncher;
import app.util4.FileSizeFormat;
import app.util4.ServiceStarter;

/**
 * 软件搜索
 *
 */
public class ObterelSearchActivity extends PimBaseActivity {

	public static final String RECOVER_LIST = "RECOVER_LIST";

	public static final String PARCEABLE_FILE_NAME = "parceable_file_data";
	public static final String IS_USE_FILE = "IS_USE_FILE";

	/** 搜索框默认显示的文字 */
	public static final String DEFAULT_TEXT = "DEFAULT_TEXT";

	private final static String LOG_TAG = "ObterelSearchActivity";

	/** 表单 */
	private GridViewWithHeaderAndFooter resultGridView;
	/** 表单适配器 */
	private ObterelSearchAdapter resultAdapter;
	/** 填充UI list */
	private List<ObterelSearchItem> searchItems = new ArrayList<ObterelSearchItem>();

	private ObterelSearchTipsGroupView tipsGroupView;
	/** 搜索 */
	private ObterelSearchPresenter searchPresenter;

	/**
	 * Entry scene sent with detail jumps, report intents and download conversions; it is never
	 * reassigned in this class, so it stays RECOVER.
	 */
	private ObterelEntryScene sourceType = ObterelEntryScene.RECOVER;

	private InstallCenter installManager;
	private InstallBroadcastReceiver installReceiver;

	/**
	 * Together with autoDownload, read only in recoverAll after downloadItems returns without an
	 * exception.
	 */
	private boolean downloadStarted = false;
	private boolean autoDownload = true;

	/** 搜索框 */
	private EditText searchEdit;

	/** 列表的header */
	private View headerView;

	/** 当前显示的是否为默认搜索内容 */
	private boolean showingDefaultResults = false;

	/**
	 * Replaced in initData by the DEFAULT_TEXT intent extra, which is shown as the hint only when
	 * it is not blank.
	 */
	private String defaultText = "";

	/**
	 * Drives live suggestions: non-empty text asks the presenter for suggestions and leaves
	 * default mode, while empty text clears the presenter keyword and restores the default view.
	 */
	private TextWatcher searchTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Checked on every edit, so with no network each keystroke shows the network dialog
			// and the presenter is not called.
			if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
				showNetworkErrorDialog();

				return;
			}

			if (null != s && !TextUtils.isEmpty(s.toString())) {
				searchPresenter.suggest(s.toString());

				// Clearing this flag lets onSearchItems repaint the grid with results for the new
				// text.
				showingDefaultResults = false;
			} else {
				searchPresenter.setKeyword("");

				showDefaultResults();
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Strips one trailing newline or carriage return by rewriting the text: for "abc\n"
			// (length 4) the text becomes "abc" and the cursor goes to 3. setText fires this
			// watcher again, including onTextChanged and its suggestion, but the new last
			// character is 'c', so the rewrite happens only once.
			try {
				String text = s.toString();
				int length = text.length();

				if (length > 0) {
					int endPosition = length - 1;
					char lastChar = text.charAt(endPosition);

					if (lastChar == '\n' || lastChar == '\r') {
						searchEdit.setText(text.subSequence(0, endPosition));

						if (length > 0) {
							searchEdit.setSelection(endPosition);
						} else {
							searchEdit.setSelection(0);
						}
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Tapping a tip always fills the box with it, which also fires the text watcher; only a tip of
	 * two or more characters additionally runs a full search, with the cursor placed at the end.
	 */
	private ObterelSearchTipsGroupView.TipClickListener tipsClickListener = new ObterelSearchTipsGroupView.TipClickListener() {
		@Override
		public void onClick(String tip) {
			SoftUseUploadController.reportCount(31553, false);

			searchEdit.setText(tip);

			if (tip.length() > 1) {
				searchEdit.setSelection(tip.length());

				searchPresenter.search(tip);
			}
		}
	};

	/**
	 * Any of the five listed IME actions submits the search; other actions return false so the
	 * editor handles them itself.
	 */
	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_DONE
					|| actionId == EditorInfo.IME_ACTION_NEXT
					|| actionId == EditorInfo.IME_ACTION_GO
					|| actionId == EditorInfo.IME_ACTION_SEARCH
					|| actionId == EditorInfo.IME_ACTION_SEND
					) {
				// 隐藏输入法
				InputMethodManager imm = null;
				// The service lookup is wrapped so that a failure only skips hiding the keyboard
				// and the search still runs.
				try {
					imm = (InputMethodManager) v.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (imm != null && imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
							0);
				}

				if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
					showNetworkErrorDialog();
					return true;
				}

				// This dialog stays up until onSearchItems calls dismissProgressDialog.
				showProgressDialog(getString(R.string.dialog_please_wait));
				searchPresenter.search(searchEdit.getText().toString());
				return true;
			} else
				return false;
		}
	};

	private View.OnClickListener viewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			int id = v.getId();

			// The recover-all id runs the bulk action and the top bar's left button closes the
			// screen; the header view is also registered with this listener.
			if (id == R.id.obterel_search_recover_all) {

				SoftUseUploadController.reportCount(31550, false);

				recoverAll();

			} else if (id == R.id.obterel_search_topbar_left) {

				finish();

			}
		}
	};

	private ObterelSearchAdapter.SearchItemListener itemActionListener = new ObterelSearchAdapter.SearchItemListener() {

		@Override
		public void onItemBound(ObterelSearchItem item, int position) {
			// 报告
			Intent reportIntent = new Intent(ObterelSearchActivity.this,
					ReportIntentService.class);
			// Called by the adapter for each bound row; the report service receives the row
			// position, the entry scene, the item and its download source, so a report is sent on
			// every bind.
			reportIntent.putExtra("position", position);
			reportIntent.putExtra("sourcefrom", sourceType.toInt());
			reportIntent.putExtra("softboxitem", item);
			reportIntent.putExtra("fromwhich", item.downloadSource.toInt());
			ServiceStarter.startServiceSafely(ObterelSearchActivity.this, reportIntent);
		}

		@Override
		public void onClick(int position) {
			ObterelSearchActivity.this.jumpToDetail(position);
		}

		@Override
		public void onDownloadClick(int position) {
			// Guards against a stale position after searchItems has been cleared or refilled.
			if (position >= searchItems.size()) {
				return;
			}
			ObterelSearchItem item = searchItems.get(position);
			if (null == item) {
				return;
			}

			// Rows of type DOWNLOAD_KEY act as keyword entries: their packageName becomes the
			// search text and, if longer than one character, is searched. Any other row opens the
			// detail screen.
			if (item.type == ObterelSearchItem.SearchItemType.DOWNLOAD_KEY) {
				SoftUseUploadController.reportCount(31556, false);

				searchEdit.setText(item.packageName);

				if (item.packageName.length() > 1) {
					searchEdit.setSelection(item.packageName.length());

					searchPresenter.search(item.packageName);
				}
			} else {
				ObterelSoftwareDetailActivity.jumpToMe(
						ObterelSearchActivity.this, item, sourceType,
						0);
			}

		}
	};

	/**
	 * The two list callbacks post to the UI thread themselves; the download callbacks edit item
	 * state on the calling thread and redraw only through refreshItem or runOnUiThread.
	 */
	private ObterelSearchPresenter.SearchListener downloadListener = new ObterelSearchPresenter.SearchListener() {

		@Override
		public void onSuggestionItems(final List<SearchTipItem> items) {

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The tips panel is brought forward only when the presenter holds no items and
					// the box is empty; otherwise the grid stays in front. The count is reported
					// only when the panel has no tips yet.
					if (searchPresenter.getSearchItems().size() == 0
							&& TextUtils.isEmpty(searchEdit.getText()
									.toString())) {
						resultGridView.setVisibility(View.GONE);
						tipsGroupView.setVisibility(View.VISIBLE);

						if (!tipsGroupView.hasTips()) {
							SoftUseUploadController.reportCount(31552, false);
						}
					} else {
						resultGridView.setVisibility(View.VISIBLE);
						tipsGroupView.setVisibility(View.GONE);
					}

					// An empty suggestion list leaves the previous tips on screen.
					if (items.size() > 0) {
						tipsGroupView.showTips(items);
					}
				}
			});
		}

		@Override
		public void onSearchItems(final List<ObterelSearchItem> items) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissProgressDialog();
					FileLog.logError(LOG_TAG, "loadDataFinish");
					// While the default view is showing, results are dropped so that a late reply
					// to an earlier query cannot replace it; onTextChanged clears the flag once
					// non-empty text is typed.
					if (!showingDefaultResults) {
						searchItems.clear();
						searchItems.addAll(items);

						resultAdapter.notifyDataSetChanged();

						// The header is shown only when the presenter reports a local match.
						if (searchPresenter.isLocalMatch()) {
							headerView.setVisibility(View.VISIBLE);
						} else {
							headerView.setVisibility(View.GONE);
						}

						resultGridView.setVisibility(View.VISIBLE);
						tipsGroupView.setVisibility(View.GONE);
					}
				}
			});

		}

		@Override
		public void onProgress(String id, int percent) {
			// Finds the row by uniqueKey, counting its index so refreshItem can locate the
			// on-screen view. forceRefresh is false, so frequent progress ticks only rebind a
			// visible row and never redraw the whole list.
			if (searchItems != null) {
				if (searchItems.size() > 0) {
					ObterelSearchItem item = null;

					int position = 0;
					for (ObterelSearchItem dataItem : searchItems) {
						if (dataItem.uniqueKey.equals(id)) {
							item = dataItem;
							item.downloadMode = DownloadStatus.RUNNING;
							item.downloadCount = percent;
							break;
						}
						position++;
					}

					if (null != item) {
						refreshItem(resultAdapter,
								resultGridView, position, item, false);
					}
				}
			}

			// The same change goes into the presenter's list, which showDefaultResults reloads
			// from, so the state survives a switch back to the default view.
			List<ObterelSearchItem> listItems = searchPresenter.getSearchItems();
			if (listItems != null) {
				if (listItems.size() > 0) {
					for (ObterelSearchItem item : listItems) {
						if (item.uniqueKey.equals(id)) {
							item.downloadMode = DownloadStatus.RUNNING;
							item.downloadCount = percent;
							break;
						}
					}
				}
			}
		}

		@Override
		public void onPaused(String uniqueKey) {
			// Same lookup as onProgress, but downloadCount is kept, so recoverAll's size estimate
			// still subtracts the part already fetched. forceRefresh is true, so a visible row
			// without a holder tag triggers a full refresh.
			if (searchItems != null) {
				if (searchItems.size() > 0) {
					ObterelSearchItem item = null;

					int position = 0;
					for (ObterelSearchItem dataItem : searchItems) {
						if (dataItem.uniqueKey.equals(uniqueKey)) {
							item = dataItem;
							item.downloadMode = DownloadStatus.PAUSE;
							break;
						}
						position++;
					}

					if (null != item) {
						refreshItem(resultAdapter,
								resultGridView, position, item, true);
					}
				}
			}

			List<ObterelSearchItem> listItems = searchPresenter.getSearchItems();
			if (listItems != null) {
				if (listItems.size() > 0) {
					for (ObterelSearchItem item : listItems) {
						if (item.uniqueKey.equals(uniqueKey)) {
							item.downloadMode = DownloadStatus.PAUSE;
							break;
						}
					}
				}
			}
		}

		@Override
		public void onInstalled(String uniqueKey, String versionName) {
			// Marks the item FINISH, which recoverAll treats as ready to install from
			// item.channel; versionName is not used here.
			if (searchItems != null) {
				if (searchItems.size() > 0) {
					ObterelSearchItem item = null;

					int position = 0;
					for (ObterelSearchItem dataItem : searchItems) {
						if (dataItem.uniqueKey.equals(uniqueKey)) {
							item = dataItem;
							item.downloadMode = DownloadStatus.FINISH;
							break;
						}
						position++;
					}

					if (null != item) {
						refreshItem(resultAdapter,
								resultGridView, position, item, true);
					}
				}
			}

			List<ObterelSearchItem> listItems = searchPresenter.getSearchItems();
			if (listItems != null) {
				if (listItems.size() > 0) {
					for (ObterelSearchItem item : listItems) {
						if (item.uniqueKey.equals(uniqueKey)) {
							item.downloadMode = DownloadStatus.FINISH;
							break;
						}
					}
				}
			}
		}

		@Override
		public void onError(String uniqueKey, int code, String message) {
			// A failure resets downloadCount to 0, so recoverAll counts the whole size again, for
			// example 5,000,000 bytes instead of only the remaining part.
			if (searchItems != null) {
				if (searchItems.size() > 0) {
					ObterelSearchItem item = null;

					int position = 0;
					for (ObterelSearchItem dataItem : searchItems) {
						if (dataItem.uniqueKey.equals(uniqueKey)) {
							item = dataItem;
							item.downloadMode = DownloadStatus.FAIL;
							item.downloadCount = 0;
							break;
						}
						position++;
					}

					if (null != item) {
						refreshItem(resultAdapter,
								resultGridView, position, item, true);
					}
				}
			}

			List<ObterelSearchItem> listItems = searchPresenter.getSearchItems();
			if (listItems != null) {
				if (listItems.size() > 0) {
					for (ObterelSearchItem item : listItems) {
						if (item.uniqueKey.equals(uniqueKey)) {
							item.downloadMode = DownloadStatus.FAIL;
							item.downloadCount = 0;
							break;
						}
					}
				}
			}

		}

		@Override
		public void onPackagesChecked(List<String> items) {
			// Each reported key resets its matching item to NORMAL in both lists; the adapter is
			// notified once, on the UI thread, and only if some item in searchItems changed.
			boolean hasChange = false;
			for (String item : items) {
				if (searchItems != null) {
					for (ObterelSearchItem searchItem : searchItems) {
						if (searchItem.uniqueKey.equals(item)) {
							searchItem.downloadMode = DownloadStatus.NORMAL;
							hasChange = true;
							break;
						}
					}
				}
			}

			if (hasChange) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						resultAdapter.notifyDataSetChanged();
					}
				});
			}

			List<ObterelSearchItem> listItems = searchPresenter.getSearchItems();
			for (String item : items) {

				if (listItems != null) {

					for (ObterelSearchItem searchItem : listItems) {
						if (searchItem.uniqueKey.equals(item)) {
							searchItem.downloadMode = DownloadStatus.NORMAL;
							break;
						}
					}
				}
			}
		}

		// Marks the item RUNNING without touching downloadCount; like onProgress, it rebinds a
		// visible row without forcing a full refresh.
		@Override
		public void onDownloadStarted(String uniqueKey) {
			if (searchItems != null) {
				if (searchItems.size() > 0) {

					ObterelSearchItem item = null;
					int position = 0;
					for (ObterelSearchItem dataItem : searchItems) {
						if (dataItem.uniqueKey.equals(uniqueKey)) {
							item = dataItem;
							item.downloadMode = DownloadStatus.RUNNING;
							break;
						}
						position++;
					}

					if (null != item) {
						refreshItem(resultAdapter,
								resultGridView, position, item, false);
					}
				}
			}

			List<ObterelSearchItem> listItems = searchPresenter.getSearchItems();
			if (listItems != null) {
				if (listItems.size() > 0) {
					for (ObterelSearchItem item : listItems) {
						if (item.uniqueKey.equals(uniqueKey)) {
							item.downloadMode = DownloadStatus.RUNNING;
							break;
						}
					}
				}
			}
		}

		@Override
		public void onRecordUpdated(String uniqueKey, String language, String extra) {
			// Only stores language and extra on the matching items and requests no redraw, so the
			// new values appear the next time the row is bound.
			if (searchItems != null) {
				if (searchItems.size() > 0) {
					for (ObterelSearchItem item : searchItems) {
						if (item.uniqueKey.equals(uniqueKey)) {
							item.extraThree = extra;
							item.language = language;
							break;
						}
					}


				}
			}
			
			List<ObterelSearchItem> listItems = searchPresenter.getSearchItems();
			if (listItems != null) {
				if (listItems.size() > 0) {
					for (ObterelSearchItem item : listItems) {
						if (item.uniqueKey.equals(uniqueKey)) {
							item.extraThree = extra;
							item.language = language;
							break;
						}
					}
				}
			}
		}

	};

	@Override
	protected void initData() {
		// The presenter, given the launch intent, is created before any view is wired, because the
		// listeners set up below and onUIInitFinished call into it.
		searchPresenter = new ObterelSearchPresenter(downloadListener, getIntent());

		// Registered here and released in onDestroy.
		registerInstallReceiver();

		installManager = new InstallCenter();

		// requestWindowFeature has to run before setContentView; Android throws if a feature is
		// requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.obterel_search_activity);

		headerView = LayoutInflater.from(this).inflate(R.layout.obterel_search_header, null, false);

		findViewById(R.id.obterel_search_topbar).setBackgroundColor(getResources().getColor(R.color.topbar_custome_not_selected));
		resultGridView = (GridViewWithHeaderAndFooter) findViewById(R.id.obterel_search_listview);
		// A single column makes the grid behave as a list.
		resultGridView.setNumColumns(1);
		resultAdapter = new ObterelSearchAdapter(this, searchItems, itemActionListener);
		// The header starts hidden; showDefaultResults and onSearchItems toggle it.
		resultGridView.addHeaderView(headerView);
		headerView.setVisibility(View.GONE);
		resultGridView.setAdapter(resultAdapter);

		findViewById(R.id.obterel_search_topbar_left).setOnClickListener(viewClickListener);

		tipsGroupView = (ObterelSearchTipsGroupView) findViewById(R.id.obterel_hotkey_layout);
		tipsGroupView.setClickObserver(tipsClickListener);
		searchEdit = (EditText) findViewById(R.id.search_edit);
		searchEdit.setOnEditorActionListener(editorActionListener);
		searchEdit.addTextChangedListener(searchTextWatcher);

		headerView.setOnClickListener(viewClickListener);

		// A non-blank DEFAULT_TEXT sets the hint here, but showDefaultResults, run from
		// onUIInitFinished, sets the hint again afterwards.
		if (getIntent() != null) {
			defaultText = getIntent().getStringExtra(DEFAULT_TEXT);
			if (!StringUtil.isBlank(defaultText)) {
				searchEdit.setHint(defaultText);
			}
		}
	}


	/**
	 * Switches to default mode. If the presenter holds items, they are copied into the grid list
	 * and the hint shows their count; otherwise the grid and header are hidden and the tips panel
	 * is shown. Any search in flight is then cancelled.
	 */
	private void showDefaultResults() {
		showingDefaultResults = true;

		if (searchPresenter.hasSearchItems()) {
			headerView.setVisibility(View.VISIBLE);

			searchItems.clear();
			searchItems.addAll(searchPresenter.getSearchItems());

			// For example, with 7 stored items the number 7 is formatted into the hint string.
			searchEdit.setHint(getString(R.string.obterel_most_use_search_hint, searchItems.size()));

			resultAdapter.notifyDataSetChanged();

			resultGridView.setVisibility(View.VISIBLE);
			tipsGroupView.setVisibility(View.GONE);
		} else {
			if (tipsGroupView.hasTips()) {
				SoftUseUploadController.reportCount(31552, false);
			}

			searchEdit.setHint(R.string.obterel_search_what_you_want);

			headerView.setVisibility(View.GONE);

			resultGridView.setVisibility(View.GONE);
			tipsGroupView.setVisibility(View.VISIBLE);
		}

		searchPresenter.cancelSearch();
	}

	@Override
	protected void onUIInitFinished() {
		showDefaultResults();
		KeyboardUtil.showSoftInput(this, getWindow());
	}

	@Override
	protected void onDestroy() {
		// Dialogs opened for this class are dismissed, and the receiver and presenter listener are
		// dropped, so none of them calls back into a destroyed activity.
		DialogManager.dismissAll(getClass());
		unregisterInstallReceiver();
		searchPresenter.unregisterListener();
		super.onDestroy();
	}

	private void registerInstallReceiver() {
		installReceiver = new ObterelSearchActivity.InstallBroadcastReceiver();

		IntentFilter intentFilter = new IntentFilter();
		// Both added and replaced package broadcasts are delivered; the "package" data scheme is
		// required for these actions to match, since they carry a package URI.
		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		intentFilter.addDataScheme("package");

		registerReceiver(installReceiver, intentFilter);
	}

	private void unregisterInstallReceiver() {
		// Guards onDestroy against running without a prior registration.
		if (installReceiver != null) {
			unregisterReceiver(installReceiver);
		}
	}

	/**
	 * Wraps one package name in a list and passes it to the presenter's monitorPackages.
	 */
	public void pauseTask(String pname) {
		List<String> needPause = new ArrayList<String>();
		needPause.add(pname);

		searchPresenter.monitorPackages(needPause);
	}

	/**
	 * item.channel is the path of the downloaded package file. If that file is gone, the user is
	 * told and the row returns to NORMAL, which recoverAll treats as downloadable again; nothing
	 * is installed.
	 */
	private void installItem(int position, ObterelSearchItem item) {
		if (!new File(item.channel).exists()) {
			Toast.makeText(AppContext.context, getString(R.string.obterel_install_package_has_delete), Toast.LENGTH_SHORT).show();
			item.downloadMode = DownloadStatus.NORMAL;

			refreshItem(resultAdapter, resultGridView, position, item, true);

			return;
		}

		// The install start is reported with the row position before the installer is launched.
		SoftInstallReportHelper.reportInstallBegin(
                item.name,
                item.iconUrl,
                item.installType,
                item.channel,
                DownloadScene.OBTEREL_SOFT_LIST,
                0,
                0,
                position,
                RcmReportItem.DisplayStyle.LIST,
                ObterelEntryScene.RECOVER,
                "",
                item.developer,
                "",
                item.language,
                item.screenshotUrl
        );

		SoftInstallReportHelper.startInstallActivity(item.name, item.channel);
		installManager.install(this, item.channel);

	}

	private void jumpToDetail(int position) {
		if (position >= searchItems.size() ){
			return;
		}
		ObterelSearchItem item = searchItems.get(position);
		if (null == item) {
			return;
		}

		ObterelSoftwareDetailActivity.jumpToMe(
                ObterelSearchActivity.this,
                item,
                sourceType,
                0
        );
	}

	/**
	 * Walks every grid item once. PAUSE, NORMAL, FAIL and PRE_DOWNLOADED items are reported and,
	 * if they have a versionName, queued for download; FINISH and INSTALL_FAIL items are installed
	 * right away; other states are skipped. index tracks the row so installItem can refresh it.
	 */
	private void recoverAll() {
		List<ObterelSearchItem> needDownloadItems = new ArrayList<ObterelSearchItem>();
		long totalSize = 0;
		int index = 0;
		for (ObterelSearchItem item : searchItems) {
			if (item.downloadMode == DownloadStatus.PAUSE || item.downloadMode == DownloadStatus.NORMAL || item.downloadMode == DownloadStatus.FAIL
					|| item.downloadMode == DownloadStatus.PRE_DOWNLOADED) {
				if (item.downloadMode == DownloadStatus.PAUSE) {
					SoftUseUploadController.reportCount(31199, false);
				}

				ObteRelUsageReporter.addObteRelItemLegacy(
						1, 
						1,
                        item.packageName,
                        item.name,
                        item.iconUrl,
                        item.installType,
                        item.description,
                        item.hasUpdate,
                        false,
                        item.sizeBytes,
                        item.versionName,
                        item.developer,
                        item.category,
                        item.language,
                        item.screenshotUrl
                );
				SoftUseUploadController.reportCount(30910, false);

				if (item.downloadMode == DownloadStatus.PRE_DOWNLOADED) {
					SoftUseUploadController.reportCount(30873, false);
				}
				// An item without a versionName is only reported, with the account and item
				// details, and is never queued.
				if (TextUtils.isEmpty(item.versionName)) {
					SoftUseUploadController.reportCountWithParam(30772, "search;"  + AccountApiProvider.getAccount().getAccount() + ";" + item.name + ";" + item.iconUrl + ";" + item.installType, false);
				} else {
					needDownloadItems.add(item);
					// Adds only the part not yet downloaded: for sizeBytes 2,000,000 and
					// downloadCount 40, this is 2,000,000 × 60 / 100 = 1,200,000 bytes.
					totalSize += (item.sizeBytes * (100 - item.downloadCount)) / 100L;
				}
			} else if (item.downloadMode == DownloadStatus.FINISH || item.downloadMode == DownloadStatus.INSTALL_FAIL) {
				installItem(index, item);
			}

			++index;
		}

		// Nothing to download; any installs from the loop have already been launched.
		if (needDownloadItems.size() == 0) {
			return;
		}

		// The network is checked only for the download queue, after the installs above have
		// started.
		if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
			// 点击软件搜索时点击一键安装时，未联网情况数据上报
			SoftUseUploadController.reportIntTriple(31184, 1, needDownloadItems.size());
			showNetworkErrorDialog();

			return;
		}

		// 此模式下跳转到应用市场搜索，不直接下载
		if (ConfigFacade.isGooglePlay()) {
			// In this mode each queued item opens a market search by its name instead of
			// downloading, and its download state is left unchanged.
			for (SoftItem item : needDownloadItems) {

				SoftUseUploadController.reportCount(31185, false);

				MarketLauncher.launchMarketSearch(this, item.name);
			}

			return;
		}

		boolean fromGPRS = false;
		// On any network other than Wi-Fi, the remaining size divided by 1024 is formatted into a
		// toast (1,200,000 bytes gives 1171), and the downloads are flagged with fromGPRS.
		if (NetworkUtil.getNetworkType() != NetworkType.WIFI) {
			String text = getString(R.string.obterel_download_under_gprs_wording, FileSizeFormat.formatSizeMinimal(totalSize / 1024));
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			fromGPRS = true;
		}
		List<DownloadItem> needDownload = new ArrayList<DownloadItem>();

		for (ObterelSearchItem item : needDownloadItems) {
			// Queued rows are set to WAITING before the request; the finally block redraws them.
			item.downloadMode = DownloadStatus.WAITING;
			needDownload.add(DownloadItemConverter.toDownloadItem(item, sourceType, fromGPRS, index));
		}

		try {
			searchPresenter.downloadItems(needDownload);

			if (!downloadStarted && autoDownload && !ConfigFacade.isGooglePlay()) {
				downloadStarted = true;
			}
		} catch (StorageUnavailableException storageEx) {
			// 点击软件搜索时点击一键安装时，未使用SD卡情况数据上报
			SoftUseUploadController.reportIntTriple(31186, 1, needDownloadItems.size());
			// On a storage failure, every queued row goes back to NORMAL, undoing the WAITING
			// state set above.
			showSdcardErrorDialog();
			// 所有设置成NORMAL状态
			for (SoftItem item : needDownloadItems) {
				item.downloadMode = DownloadStatus.NORMAL;
			}
		} catch (InsufficientSpaceException spaceEx) {
			// 点击软件搜索时点击一键安装时，存储空间不足情况数据上报
			SoftUseUploadController.reportIntTriple(31187, 1, needDownloadItems.size());

			String keepSpace = "";
			Toast.makeText(this, getString(R.string.obterel_storage_not_enough, keepSpace), Toast.LENGTH_SHORT).show();
			// 所有设置成NORMAL状态
			for (SoftItem item : needDownloadItems) {
				item.downloadMode = DownloadStatus.NORMAL;
			}
		} finally {
			// Runs after success or either caught failure, so the grid shows the resulting WAITING
			// or NORMAL states.
			resultAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 显示SD卡异常提示
	 */
	protected void showSdcardErrorDialog() {
		DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, this.getClass());
		// A one-button warning whose OK button only dismisses it.
		builder.setSecondaryMessageRes(R.string.obterel_not_sdcard)
				.setMessageRes(R.string.str_warmtip_title)
				.setIconRes(android.R.drawable.ic_dialog_alert)
				.setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface di, int which) {
						di.dismiss();
					}
				});
		builder.create(1).show();
	}

	/**
	 * 显示网络异常提示
	 */
	protected void showNetworkErrorDialog() {
		DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, this.getClass());
		// The button opens the settings screen through SettingsLauncher; the handler does not
		// dismiss the dialog itself.
		builder.setSecondaryMessageRes(R.string.dialog_net_access_err)
				.setMessageRes(R.string.str_warmtip_title)
				.setIconRes(android.R.drawable.ic_dialog_alert)
				.setPositiveButtonRes(R.string.str_view_net_setting, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface di, int which) {
						SettingsLauncher.openSettings(ObterelSearchActivity.this);
					}
				});
		builder.create(1).show();
	}

	private Dialog progressDialog;

	private void showProgressDialog(String text) {
		// Does nothing while finishing, and returns if a dialog is already showing, so repeated
		// submits do not stack dialogs.
		if (!ObterelSearchActivity.this.isFinishing()) {
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					return;
				}
			}

			DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(
					ObterelSearchActivity.this, this.getClass());
			// Not cancelable, so only dismissProgressDialog closes it.
			builder.setSecondaryMessage(text).setCancelable(false);
			progressDialog = builder
					.create(3);
			progressDialog.show();
		}
	}

	private void dismissProgressDialog() {
		// The reference is cleared only when a showing dialog is dismissed; a hidden one is kept
		// and replaced by the next showProgressDialog.
		if (null != progressDialog) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}

	/**
	 * Redraws one row from any thread by posting to the UI thread. position indexes searchItems,
	 * so the header count is added: with one header, item 2 is grid position 3, and if the first
	 * visible position is 2, the view is child 1. Rows off screen are skipped and get rebound when
	 * scrolled in.
	 */
	private void refreshItem(final ObterelSearchAdapter adapter, final GridViewWithHeaderAndFooter gridView, final int position,
								final ObterelSearchItem item, final boolean forceRefresh) {
		if (null == adapter) {
			return;
		}

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int actualPosition = position + gridView.getHeaderViewCount();

				int firstPosition = gridView.getFirstVisiblePosition();
				int lastPosition = gridView.getLastVisiblePosition();

				if (actualPosition >= firstPosition
						&& actualPosition <= lastPosition) {
					View view = gridView.getChildAt(actualPosition - firstPosition);
					// A row holding a DownloadItemHolder is rebound in place; otherwise a full
					// refresh happens only when forceRefresh is set.
					if (view.getTag() != null
							&& view.getTag() instanceof ObterelSearchAdapter.DownloadItemHolder) {
						adapter.bindDownloadItem(
								(ObterelSearchAdapter.DownloadItemHolder) view.getTag(),
								item
						);
					} else if (forceRefresh) {
						FileLog.logError(LOG_TAG, "notifyDataSetChanged");
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	/**
	 * Only ACTION_PACKAGE_ADDED changes any state here; a replaced-package broadcast passes
	 * through without effect.
	 */
	public class InstallBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
				String pkg = intent.getDataString();

				if (TextUtils.isEmpty(pkg)) {
					return;
				}

				// The data string has the form "package:<name>", so dropping the 8 characters of
				// "package:" leaves just the name, such as "com.example.app".
				if (pkg.startsWith("package:")) {
					pkg = pkg.substring(8, pkg.length());
				}

				// A bare "package:" leaves an empty name, which would otherwise match items whose
				// package name is null or empty.
				if (TextUtils.isEmpty(pkg)) {
					return;
				}

				ObterelSearchItem item = null;

				if (null != searchItems) {
					int position = 0;
					for (ObterelSearchItem dataItem : searchItems) {
						// Items are matched on package name, with nullToEmpty so a null package name
						// never matches a non-empty package.
						if (StringUtil.nullToEmpty(dataItem.packageName).equals(pkg)) {
							item = dataItem;
							// Only the first matching row is marked INSTALL_SUCCESS, and it is
							// redrawn with a forced refresh.
							item.downloadMode = DownloadStatus.INSTALL_SUCCESS;

							refreshItem(resultAdapter, resultGridView, position, item, true);

							break;
						}
						position++;
					}
				}

				// The presenter's list gets the same state, without a redraw.
				List<ObterelSearchItem> listItems = searchPresenter.getSearchItems();
				if (listItems != null) {
					for (ObterelSearchItem listItem : listItems) {
						if (StringUtil.nullToEmpty(listItem.packageName).equals(pkg)) {
							listItem.downloadMode = DownloadStatus.INSTALL_SUCCESS;
							break;
						}
					}
				}
			}
		}
	}
}
