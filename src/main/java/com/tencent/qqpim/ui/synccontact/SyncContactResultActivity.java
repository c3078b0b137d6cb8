/*
 * Shows the outcome of a contact sync. On success it shows a header and, depending on flags, one
 * rotating recommendation entry or a soft-recommend card. On failure it shows resync, feedback and
 * error-detail actions. Result codes 0, 99999 and 99998 count as success throughout this class.
 * Callers go through startResultActivity, which either launches the page at once or first runs a
 * bind-info request on a background thread and then launches from the UI thread. initViews uses
 * the adapter that initData creates, so initData must run first.
 */
package com.tencent.qqpim.ui.synccontact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqpim.R;
import com.tencent.qqpim.a.d.e.activity.ActivityConfig;
import com.tencent.qqpim.a.d.e.activity.ActivityEntry;
import com.tencent.qqpim.config.registry.ConfigRegistry;
import com.tencent.qqpim.config.registry.SyncRecommendStrategy;
import com.tencent.qqpim.thread.ThreadPoolManager;
import com.tencent.qqpim.apps.doctor.util.DoctorUtil;
import com.tencent.qqpim.apps.mergecontact.MergeContactAutoActivity;
import com.tencent.belnonor.apps.recommamd.AppRecommendActivity;
import com.tencent.qqpim.apps.softbox.functionmodule.historyandrecommend.ui.ObteRelHistoryAndRecommendActivity;
import com.tencent.qqpim.sdk.apps.security.BindInfoRequester;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.qqpim.ui.FeedbackActivity;
import com.tencent.qqpim.ui.adapter.SyncContactResultAdapter;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.components.obterel.PatchedTextView;
import com.tencent.qqpim.ui.controller.MainUiState;
import com.tencent.qqpim.ui.util.UITaskManager;
import app.ui.util.MiuiJumpUtil;
import com.tencent.qqpim.ui.wapview.BelnoNorWebViewActivity;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 同步结果页 
 * 
 */
public class SyncContactResultActivity extends PimBaseActivity implements View.OnClickListener {
	
	private static final String TAG = SyncContactResultActivity.class.getSimpleName();
	
	private AndroidLTopbar topbar;
	
	private View headerLayout;
	private ImageView headerImage;
	private TextView headerText;
	private PatchedTextView subheaderText;
	
	private View succLayout;
	private ListView listView;
	private SyncContactResultAdapter adapter;
	
	private Button finishButton;
	
	private View failLayout;
	private Button failResyncButton;
	private Button failContactUsButton;
	
	/**
	 * 失败错误码 
	 */
	private int errorCode;
	/**
	 * 同步结果码  
	 */
	private int resultCode;
	
	/**
	 * 推荐软件个数
	 */
	private int softNum;
	   
	/**
	 * Holds at most one entry, the one initData picks, and serves as the adapter's data.
	 */
	private final List<ActivityEntry> entries = new ArrayList<ActivityEntry>();
	
	/**
	 * When the current task is 22 or the network-ready flag is set, records 513 for success or 514
	 * for failure as the task result code and launches only after the bind check finishes;
	 * otherwise launches right away.
	 */
	public static void startResultActivity(final Activity activity,final int resultCode,final int errorCode, final int softNum) {
		    
    	Logger.i(TAG, "resultCode / errorCode = " + resultCode+ " / " + errorCode);
    	
    	// 22：从体检页发起的登录并同步任务
    	if(UITaskManager.getTask() == 22 
    			||  MainUiState.isNetworkReady() == true) {
    		Logger.i(TAG, "UITaskManager.REQUESTCODE_DOCTOR_DETECT_LOGIN_AND_SYNC");
    		// 0、99999、99998 均视为同步成功
    		if(resultCode == 0 || resultCode == 99999 || resultCode == 99998) {
    			UITaskManager.setResultCode(513);
    		} else {
    			UITaskManager.setResultCode(514);
    		}
    		
    		detectAccountBind2(activity, resultCode, errorCode, softNum);
    		
    	} else {
    		// Same extras and the same for-result rule as the deferred path, but without the bind
    		// check.
    		launchResultActivity(activity, resultCode, errorCode, softNum);
    	}
	}

	/**
	 * Reads the extras and picks at most one recommendation entry, then builds the adapter; any
	 * exception while picking is caught, so the page still opens.
	 */
	@Override
    protected void initData() {
		
		Intent intent = getIntent();
        // Each extra defaults to 0, so a missing resultcode is treated as success.
        resultCode = intent.getIntExtra("resultcode", 0);
        errorCode = intent.getIntExtra("resulterrorcode", 0);
        softNum = intent.getIntExtra("resultsoftnum", 0);
        
		// entry
		try {
			
			SyncRecommendStrategy strategy = ConfigRegistry.getSyncRecommendStrategy();
			ActivityConfig config = strategy.getSyncRecommendConfig();
			
			{
				// When the recommend flag is set, it is cleared once, the rotation restarts at
				// index 0 with its count zeroed, and the config is fetched again.
				if(null != strategy && strategy.getSyncRecommendFlag()) {
					strategy.setSyncRecommendFlag(false);
					ResultEntryController.getInstance().setIndex2(0, false);
					config = strategy.getSyncRecommendConfig();
				}
			}
			
			if(null != config) {
				List<ActivityEntry> clist = config.entries;
				if(MiuiJumpUtil.isMiuiVersion()) {
					if(null != clist) {
						List<ActivityEntry> finals = new ArrayList<ActivityEntry>();
						for(ActivityEntry moth : clist) {
							// On MIUI, entries whose host names MergeContactAutoActivity, ignoring
							// case, are removed from the config's own list before one is picked.
							if(MergeContactAutoActivity.class.getName().equalsIgnoreCase(moth.host)) {
								finals.add(moth);
							}
						}
						clist.removeAll(finals);
					}
				}
				
				if(null != clist && clist.size() > 0) {
					// Example: with 3 entries and nextIndex returning 5, the index becomes 5 % 3 =
					// 2 and 2 is stored back with its count kept, so the next call returns 3,
					// which wraps to 0.
					int index = ResultEntryController.getInstance().nextIndex();
					if(index >= clist.size()) {
						index = index % clist.size();
						ResultEntryController.getInstance().setIndex2(index, true);
					}
					ActivityEntry e = clist.get(index);
					entries.add(e);
					
					// Only the history-and-recommend entry gets a count-bearing label, and only
					// when softNum is positive.
					if(e.host.equalsIgnoreCase(SyncRecommendStrategy.OBTEREL_ACTIVITY)) {
						if(softNum > 0) {
							e.entryName = getString(R.string.obterel_sync_get_love_soft, softNum);
						}
					}
					
					// The upload hook and the stats count run only when an entry was actually
					// picked.
					SyncContactUseUploadController.useUploadOnShow(e.host, e.activityParams);
					PerfStatsDelegate.recordCount(30632);
					
				}
			}
		} catch (Throwable e) {
			// A failure anywhere in the selection leaves entries empty, and the list is then
			// hidden.
			e.printStackTrace();
		}
		// Built even when entries is empty; initViews checks getCount to decide whether the list
		// is visible.
		adapter = new SyncContactResultAdapter(this, entries);
	}
	
	@Override
	protected void initViews() {
		setContentView(R.layout.layout_synccontact_result);
		
		topbar = (AndroidLTopbar) findViewById(R.id.result_topbar);
		topbar.setBackgroundTransparent(true);
		topbar.setTitleVisible(false);
		topbar.setMainUITitleVisible(true);
		topbar.setLeftImageViewVisible(false);
		
		headerLayout = findViewById(R.id.result_header_layout);
		headerImage = (ImageView) findViewById(R.id.result_header_image);
		headerText = (TextView) findViewById(R.id.result_header_text);
		subheaderText = (PatchedTextView) findViewById(R.id.result_subheader_text);
		
		succLayout = findViewById(R.id.result_succ_layout);
		listView = (ListView) findViewById(R.id.listview_result_entry);
		listView.setAdapter(this.adapter);
		
		finishButton = (Button) findViewById(R.id.result_finish_button);
		finishButton.setOnClickListener(this);
		
		failLayout = findViewById(R.id.result_fail_layout);
		failResyncButton = (Button) findViewById(R.id.result_fail_resync);
		failContactUsButton = (Button) findViewById(R.id.result_fail_contactus);
		
		failResyncButton.setOnClickListener(this);
		failContactUsButton.setOnClickListener(this);
		
		//setHeader
		if (resultCode == 0 || resultCode == 99999 || resultCode == 99998) {
			
			// Success branch for codes 0, 99999 and 99998.
			topbar.setMainUiTitle(getString(R.string.synccontact_result_succ));
			
			succLayout.setVisibility(View.VISIBLE);
			failLayout.setVisibility(View.GONE);
			 
			// The entry list is visible only when the adapter has an item and the network-ready
			// flag is off.
			if(adapter.getCount() > 0) {
				if(MainUiState.isNetworkReady() == true) {
					listView.setVisibility(View.GONE);
				} else {
					listView.setVisibility(View.VISIBLE);
				}
			} else {
				listView.setVisibility(View.GONE);
			}
			
			headerLayout.setBackgroundResource(R.drawable.synccontact_success);
			headerImage.setImageResource(R.drawable.syncinit_finished);
			// On MIUI the subheader is hidden but keeps its space, and the header text set in the
			// layout is left unchanged.
			if(MiuiJumpUtil.isMiuiVersion()) {
				subheaderText.setVisibility(View.INVISIBLE);
			} else {
				// The N_B_S flag, true by default, selects the contact-and-soft wording; code
				// 99999 also replaces the list with the owner card.
				if(PreferenceStore.getInstance().getBoolean("N_B_S", true)) {
					headerText.setText(R.string.synccontact_result_contact_and_soft);
					subheaderText.setText(R.string.syncsoftbox_result_success);
					
					if(resultCode == 99999) {
						PerfStatsDelegate.recordCount(30706);
						// Hides the list whatever visibility was chosen above; clicks on the owner
						// card are handled in onClick.
						findViewById(R.id.listview_result_entry).setVisibility(View.GONE);
						final View ownerView = findViewById(R.id.owner_view);
						ownerView.setVisibility(View.VISIBLE);
						
						TextView tx = (TextView)ownerView.findViewById(R.id.owner_view_title);
						tx.setText(getString(R.string.obterel_sync_get_love_soft, softNum));
						
						ownerView.setOnClickListener(this);
					}
					
				} else {
					headerText.setText(R.string.synccontact_result_succ);
					subheaderText.setText(R.string.synccontact_result_succ_toast);
				}
			}
			
		} else {
			
			String title = getString(R.string.synccontact_result_fail);
			// Code 99997 gets its own title and text, and any other failure makes the subheader
			// clickable to open the error page.
			if(resultCode == 99997) {
				title = getString(R.string.syncsoftbox_result_fail_title);
			} else {
				//非软件宝结果显示失败原因
				subheaderText.setOnClickListener(this);
			}
			topbar.setMainUiTitle(title);
			
			succLayout.setVisibility(View.GONE);
			failLayout.setVisibility(View.VISIBLE);
			
			headerLayout.setBackgroundResource(R.drawable.synccontact_fail);
			headerImage.setImageResource(R.drawable.syncinit_fail);
			headerText.setText(title);
			if(MiuiJumpUtil.isMiuiVersion()) {
				subheaderText.setVisibility(View.INVISIBLE);
			} else {
				if(resultCode == 99997) {
					subheaderText.setText(getString(R.string.syncsoftbox_result_fail));
				} else {
					String content = getResources().getString(R.string.synccontact_result_fail_reason); 
					String errorCodeStr = String.valueOf(errorCode);
					// Underline and blue color cover only the appended error code digits. Example:
					// with errorCode 12, both spans cover the last 2 characters.
					SpannableString temp = new SpannableString(content + errorCodeStr);
					UnderlineSpan uls = new UnderlineSpan();
					ForegroundColorSpan blueSpan = new ForegroundColorSpan(0xff0000ff);
					temp.setSpan(uls, content.length(), temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					temp.setSpan(blueSpan, content.length(), temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					subheaderText.setText(temp);
				}
			}
			
		}
		
		// Repeats the 513 or 514 mapping from startResultActivity, with the two conditions in the
		// other order, so the task result code is set again when the page opens.
		if(MainUiState.isNetworkReady() == true || UITaskManager.getTask() == 22 ) {
			Logger.i(TAG, "isJumpFromDoctorDetect");
			if(resultCode == 0 || resultCode == 99999 || resultCode == 99998) {
				Logger.i(TAG, "mResultCode == ISyncDef.SYNC_ERR_TYPE_SUCCEED");
				UITaskManager.setResultCode(513);
			} else {
				Logger.i(TAG, "mResultCode != ISyncDef.SYNC_ERR_TYPE_SUCCEED");
				UITaskManager.setResultCode(514);
			}
		} else {
			Logger.i(TAG, "! isJumpFromDoctorDetect");
		}
		
	}

	@Override
	protected void onUIInitFinished() {
		
	}

	@Override
	public void onClick(View v) {
		// Every click, including ids not listed below, ends with finish() after the switch.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.result_fail_resync:
			// Sets task 21 before returning home; FLAG_ACTIVITY_CLEAR_TOP brings an existing home
			// instance forward and clears the activities above it.
			UITaskManager.setTask(21);
			intent.setClass(this, MiuiJumpUtil.getHomeActivityClass());
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;

		case R.id.result_fail_contactus:
			intent.setClass(this, FeedbackActivity.class);
			startActivity(intent);
			break;
		case R.id.result_subheader_text:
			// Without a network only a toast is shown, but the break still leads to finish(), so
			// the page closes anyway.
			if(!NetworkUtil.isNetworkAvailable(getApplicationContext())){
				Toast.makeText(getApplicationContext(), R.string.synccontact_network_tips, Toast.LENGTH_SHORT).show();
				break;
			}
			Bundle data = new Bundle();
			data.putString("title",getString(R.string.synccontact_error_tips));
			data.putBoolean("jsenabled", true);
			// The error page address is the stored error URL for this code with device model and
			// manufacturer query parameters appended.
			data.putString("url",
					PreferenceStore.getErrorUrl(errorCode) + "&Model="
							+ PlatformInfo.getModel()
							+ "&Manufaturer=" + PlatformInfo.getManufacturer());
			data.putBoolean("show_more", false);
			BelnoNorWebViewActivity.start(this, data);
			break;
		case R.id.owner_view:
			PerfStatsDelegate.recordCount(30707);
			ObteRelHistoryAndRecommendActivity.launch(this, AppRecommendActivity.Origin.SYNC_RESULT);
			break;
		default:
			
			break;
		}
		finish();
	}
	
	/**
	 * Runs the bind-info request on a pooled thread and records the result through DoctorUtil. It
	 * then posts the launch back to the UI thread with runOnUiThread, holding the passed activity
	 * until the request completes.
	 */
	private static void detectAccountBind2(final Activity activity, final int resultCode, final int errorCode, final int softNum) {
		Logger.i(TAG, "detectAccountBind()");
        ThreadPoolManager.getInstance().postNormal(new Runnable() {

            @Override
            public void run() {
                
                BindInfoRequester bindINfoRequester = new BindInfoRequester();
                // The request runs on the pool thread here and not on the UI thread.
                boolean bindResule = bindINfoRequester.requestBindInfo();
                DoctorUtil.setBackupAlertShown(bindResule);
                Logger.i(TAG, "detectAccountBind bindResule = " + bindResule);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    	Intent intent = new Intent(activity, SyncContactResultActivity.class);
            			intent.putExtra("resultcode", resultCode);
            			intent.putExtra("resulterrorcode", errorCode);
            			intent.putExtra("resultsoftnum", softNum);
            			
            			// Starts the page for result with request code 512 only when the
            			// network-ready flag is set, otherwise with a plain start.
            			if(MainUiState.isNetworkReady() == true) {
            				activity.startActivityForResult(intent, 512);
            			} else {
            				activity.startActivity(intent);
            			}
                    }
                });
                
            }

        });
	}
	
	/**
	 * Puts the same three extras that initData reads: resultcode, resulterrorcode and
	 * resultsoftnum.
	 */
	private static void launchResultActivity(Activity activity, int resultCode, int errorCode, int softNum) {
		
		Intent intent = new Intent(activity, SyncContactResultActivity.class);
		intent.putExtra("resultcode", resultCode);
		intent.putExtra("resulterrorcode", errorCode);
		intent.putExtra("resultsoftnum", softNum);
		
		if(MainUiState.isNetworkReady() == true) {
			activity.startActivityForResult(intent, 512);
		} else {
			activity.startActivity(intent);
		}
	}

}
