/*
 * Drives the manual duplicate-contact merge screen. It loads the duplicate groups, filters out
 * ignored ones and hands the list to MergeContactAdapter, which calls back into dispatchAction
 * with a row position and an action code. A row action either opens the detail screen for a group
 * or moves the group to the ignore list. Results from the detail screen arrive through
 * updateContact, which also records that contacts changed. After each change, refreshMergeButton
 * checks whether every group is single and toggles the merge button. Both the merge button and the
 * top bar's back icon end in onMergeClick, which saves the merge count, updates check state and
 * closes the screen in one of three ways.
 */
package com.tencent.qqpim.apps.mergecontact;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqpim.R;
import com.tencent.qqpim.apps.doctor.DoctorState;
import com.tencent.qqpim.apps.doctor.RunningStateChecker;
import com.tencent.qqpim.apps.doctor.util.DoctorUtil;
import com.tencent.belnonor.apps.mergecontact.adapter.MergeContactAdapter;
import com.tencent.belnonor.apps.mergecontact.image.IgnoreListManager;
import com.tencent.belnonor.apps.mergecontact.image.MergeServiceLocator;
import com.tencent.belnonor.apps.mergecontact.model.MergeController;
import com.tencent.belnonor.apps.mergecontact.vcard.MergeCountCalculator;
import com.tencent.belnonor.apps.mergecontact.vcard.MergeCountUtil;
import com.tencent.belnonor.apps.mergecontact.vcard.RepeatContactGroup;
import com.tencent.qqpim.thread.ThreadPoolManager;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.components.listener.PositionViewListener;
import app.ui.util.MiuiJumpUtil;
import com.tencent.qqpim.ui.util.UITaskManager;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.List;

public class MergeHandController implements PositionViewListener{

	//控件
	private Dialog dialog = null;
	private MergeController mergeContactHelper = null;
	private AndroidLTopbar topBar = null;
	private Button mergeButton = null;
	private TextView noContactTextView;

	/**
	 * Duplicate groups shown in the list; null until loadContacts runs, and refresh uses that to
	 * choose between reloading and only rebuilding the views.
	 */
	private List<RepeatContactGroup> repeatContacts = null;

	/**
	 * Sentinel for updateContact meaning the result has no row to replace.
	 */
	private final int noPosition = -1;
	private ListView contactListView = null;

	private MergeContactAdapter adapter = null;
	private MergeContactHandActivity activity = null;
	
	/**
	 * 标识合并是否修改过联系人
	 */
	private boolean needUpdate = false;
	
	/**
	 * When non-empty, onMergeClick reports RESULT_OK or RESULT_CANCELED to the caller instead of
	 * showing the success dialog.
	 */
	private String source = null;

	/**
	 * 是否从检测界面打开
	 */
	private boolean fromDetectActivity;

	/**
	 * Reads the NEED_UPDATE and JUMP_From_DETECT_ACTIVITY extras, both false when absent, then
	 * binds views; no groups are shown until refresh is called.
	 */
	public MergeHandController(MergeContactHandActivity activity){
		this.activity = activity;
		
		Bundle extras = this.activity.getIntent().getExtras();
		if(extras != null){
		    needUpdate = extras.getBoolean("NEED_UPDATE", false);
		    fromDetectActivity = extras.getBoolean("JUMP_From_DETECT_ACTIVITY", false);
		}
		initViews();
	}

	public void refresh() {
		if (this.repeatContacts != null) {
			// Views are looked up again and a new adapter is built over the kept list, so rows
			// removed or replaced earlier stay that way instead of being reloaded; initViews hides
			// the button and refreshMergeButton then decides it again.
			initViews();
			this.showRepeatContacts(repeatContacts);
			refreshMergeButton();
		} else {
			this.loadContacts();
		}
	}
	
	public void setSource(String source){
	    this.source = source;
	}
	
	private void loadContacts() {
		mergeContactHelper = MergeServiceLocator.getService();
		repeatContacts = MergeCountUtil.getMergeGroups();
		//过滤忽略列表
		IgnoreListManager.removeIgnored(repeatContacts);
		showRepeatContacts(repeatContacts);
	}

	/**
	 * 初始化界面元素
	 */
	private void initViews() {
		contactListView = (ListView) this.activity.findViewById(R.id.merge_contact_hand_list);
		contactListView.setDivider(null);
		mergeButton = (Button) this.activity.findViewById(R.id.btn_merge_hand);
		mergeButton.setOnClickListener(clickListener);
		// Hidden by default; refreshMergeButton is the only place that makes it visible.
		mergeButton.setVisibility(View.GONE);
		noContactTextView = (TextView) this.activity.findViewById(R.id.merge_hand_no_contact_text_view);
		// 设置topBar
		this.initTopBar();
	}

	/**
	 * 初始化头部导航条
	 */
	private final void initTopBar() {

		topBar = (AndroidLTopbar) this.activity.findViewById(R.id.merge_contact_hand_top_bar);
		topBar.setTitleText(ContextHolder.context.getString(R.string.setting_merge));
		topBar.setLeftImageView(true,clickListener, R.drawable.topbar_back_def);
	}

	/**
	 * 创建操作成功对话框，询问用户要不要继续备份联系人
	 */
	private Dialog createSuccessDialog() {
		// 操作成功对话框

	    DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity,activity.getClass());
	    // Used only from onMergeClick when contacts were changed and no source was given; both
	    // buttons clear the running flag and finish this activity, and the positive one first
	    // opens the home activity.
	    builder.setTitleRes(R.string.str_merge_contact_success)
	    .setMessageRes(R.string.str_merge_contact_success_suggest_backup)
		.setPositiveButtonRes(R.string.str_merge_finish_gotobackup, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			    PerfStatsDelegate.recordCount(30365);
			    
			    Logger.i("MergeHandController", "backToMain");
				UITaskManager.setTask(15);
				dialog.dismiss();
				RunningStateChecker.setRunning(false);
				Intent intent = new Intent(activity, MiuiJumpUtil.getHomeActivityClass());
				activity.startActivity(intent);
				activity.finish();
			}
		})
		.setNegativeButtonRes(R.string.str_merge_finish_notbackup, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				RunningStateChecker.setRunning(false);
				activity.finish();
			}
		});
		return builder.create(2);
	}
	/**
     * 刷新手动合并按钮显隐状态<br>
     * 刷新重复列表<br>
     */
	private void refreshMergeButton(){
		Logger.i("MergeHandController", "refleshRepeatContactHand()");
		// Starts true, so a null or empty list also counts as all merged and shows the button.
		// When the list is non-empty, showRepeatContacts must already have created the adapter,
		// because it is notified here.
		boolean allMerged = true;
		// 处理重复联系人列表为空的情况
		if (repeatContacts != null && repeatContacts.size() > 0) {
			// 遍历是否所有联系人都被合并、删除、略过
			for (RepeatContactGroup contact : repeatContacts) {
				// A group whose isSingle is false still needs a decision, and null groups are
				// skipped; for example, groups with isSingle true and false give allMerged false,
				// so the button is hidden.
				if (contact != null && !contact.isSingle) {
					allMerged = false;
				}
			}
			adapter.notifyDataSetChanged();
		} else {
			noContactTextView.setVisibility(View.VISIBLE);
			contactListView.setVisibility(View.GONE);
		}

		if (allMerged) {
			mergeButton.setVisibility(View.VISIBLE);
		} else {
			mergeButton.setVisibility(View.GONE);
		}
	}


	private void showRepeatContacts(List<RepeatContactGroup> repeatContacts) {
		Logger.i("MergeHandController", "doSthWithRepeatContact()");


		// An empty list only hides the list view here; refreshMergeButton is what shows the
		// no-contact text.
		if (repeatContacts != null && repeatContacts.size() > 0) {
			contactListView.setVisibility(View.VISIBLE);
			contactListView.setDivider(null);
			adapter = new MergeContactAdapter(activity, repeatContacts,this);
			contactListView.setAdapter(adapter);
		} else {
			contactListView.setVisibility(View.GONE);
		}
	}
	
    /**
     * 列表每项按钮的操作回调
     */
	@Override
	public void dispatchAction(int position, int action, View view){
		if(repeatContacts == null){
			return;
		}
		// A position at or beyond the list size is ignored.
		if(repeatContacts.size() <= position){
			return;
		}
		RepeatContactGroup contactGroup = repeatContacts.get(position);
		//detail
		if(action == -2){
			/**
			 * 跳转到详情页面
			 */
			PerfStatsDelegate.recordCount(30362);
			
			 // Action -2 opens the detail screen with request code 0, passing the group and its
			 // list position; any throwable from starting it is printed and swallowed.
			 try {
		            Intent intent = new Intent();
		            intent.putExtra("CONTACT_DETAIL", contactGroup);
		            intent.putExtra("CONTACT_POSITION", Integer.valueOf(position));
		            intent.setClass(activity, MergeContacDetailActivity.class);
		            activity.startActivityForResult(intent, 0);

		        } catch (Throwable e) {
		            e.printStackTrace();
		        }

		}
		//not merge
		else if(action == -1){
		    Logger.i("MergeHandController", "not mergeClick start");
            PerfStatsDelegate.recordCount(30363);
            
            // 加入忽略列表
            RepeatContactGroup ignored = this.repeatContacts.remove(position);
            IgnoreListManager.addToIgnoreList(ignored);
            
            refreshMergeButton();
			Logger.i("MergeHandController", "not mergeClick end");
		}
	}

	public void updateContact(int position, RepeatContactGroup result) {
		// Replaces the row with the detail result. noPosition (-1) skips the replacement but still
		// sets needUpdate, so onMergeClick will offer the success dialog.
		if(repeatContacts != null && position != noPosition){
			this.repeatContacts.set(position, result);
			refreshMergeButton();
		}
		needUpdate  = true;
	}
	
	private boolean allContactsMerged(){
	    // Same test as refreshMergeButton without touching any views: true for a null or empty
	    // list, or when every non-null group is single.
	    boolean allMerged = true;
	    if(repeatContacts != null && repeatContacts.size() > 0){
            for(RepeatContactGroup contact : repeatContacts){
                if(contact != null && !contact.isSingle){
                    allMerged = false;
                }
            }
	    }
	    return allMerged;
	}

	
	public void onMergeClick() {
		// 后台保存合并计数
		ThreadPoolManager.getInstance().postNormal(new Runnable() {

			@Override
			public void run() {
				MergeCountCalculator.saveMergeCount(MergeCountCalculator.getMergeContactCount2());
			}
		});
		// With all groups resolved, the recent check is marked not done and updateTaskState(0, 4)
		// is called; otherwise the recent check is marked done.
		if (allContactsMerged()) {
			DoctorUtil.setRecentCheckDone(false);
			DoctorState.updateTaskState(0, 4);
		}
		else {
			DoctorUtil.setRecentCheckDone(true);
		}
		MergeCountUtil.reset();
		//如果从检测界面打开，直接关掉页面
		if(fromDetectActivity){
			this.activity.finish();
		}
		else if(TextUtils.isEmpty(source))
        {
            if(needUpdate){
                this.createSuccessDialog().show();
            }
            else {
                RunningStateChecker.setRunning(false);
                this.activity.finish();
            }
        }
		else{
		    if(this.repeatContacts == null || this.repeatContacts.size() == 0){
		        activity.setResult(Activity.RESULT_OK);
		    }
		    else{
		        activity.setResult(Activity.RESULT_CANCELED);
		    }
			this.activity.finish();
		}
	}

	/**
	 * The top bar's back icon runs the same onMergeClick as the merge button, so leaving the
	 * screen always goes through the save and result logic.
	 */
	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.btn_merge_hand:
				// merge
				onMergeClick();
				break;
			case R.id.left_edge_image_relative:
				onMergeClick();
				break;
			default:
				break;
			}
		}
	};

}
