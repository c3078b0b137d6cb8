/*
 * Shows either the time machine view (currentTab 0) or the recycle bin view (currentTab 1) in one
 * activity, and each view is driven by its own controller. Switching tabs sets currentTab and
 * reruns initUI2. initUI2 swaps the whole content view, reuses or lazily creates the matching
 * controller, and rebuilds the top bar with the selected tab highlighted. Results from launched
 * screens and the resume/stop lifecycle are passed only to the controller of the tab currently
 * shown.
 */
package com.tencent.qqpim.UI;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.tencent.qqpim.R;
import com.tencent.qqpim.UI.controller.RecycleController;
import com.tencent.qqpim.UI.controller.TimeMachineController;
import com.tencent.transfer.ui.component.TopBar;
import com.tencent.wscl.wslib.platform.Logger;

/**
 * 时光机和回收站Activity
 */
public class TimeMachineAndRecycleActivity extends PimBaseActivity {
    
    /**
     * initUI2 reads this to pick the layout, and the result and lifecycle handlers read it to pick
     * a controller, so it has to be set before initUI2 runs.
     */
    int currentTab = 0;//0:时光机  1：回收站
    
    private TimeMachineController timeMachineController = null;
    private RecycleController recycleController = null;
    
    private TopBar topBar = null;
    
    /**
     * One listener serves the back, info and both tab buttons of the top bar.
     */
    private View.OnClickListener tabClickListener = new TimeMachineTabClickListener(this);

	@Override
	protected void initData2() {
		
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		super.onActivityResult(requestCode, resultCode, data);		
		
        // Request codes 1 and 3 reload the recycle bin and code 2 refreshes the time machine. A
        // result for the tab not on screen is dropped: for example, code 2 while currentTab is 1
        // does nothing.
        if (requestCode == 1 || requestCode == 3) {
			if (resultCode == Activity.RESULT_OK && currentTab == 1) {
				//重新获取数据
				recycleController.reload();
			}
		} else if (requestCode == 2) {
			if (resultCode == Activity.RESULT_OK && currentTab == 0) {
				//重新获取数据
				timeMachineController.refresh(true);
			}
		}

	}
	
	@Override
	protected void initUI2() {
		Logger.i("TimeMachineAndRecycleActivity", "initUI");
		// Each call replaces the content view, but an existing controller is kept, so its state
		// survives switching away and back.
		if (currentTab == 0) {
			setContentView(R.layout.layout_timemachine_and_recycle_tm);
			if (timeMachineController == null) {
				Logger.i("TimeMachineAndRecycleActivity", "initUI,timeMachineController is null");
				timeMachineController = new TimeMachineController(this);
			}
			timeMachineController.initUI();
			timeMachineController.refresh(false);
			
		} else {
			setContentView(R.layout.layout_timemachine_and_recycle_recycle);
			if (recycleController == null) {
				recycleController = new RecycleController(this, this); 
			}
			recycleController.initUI();
			
		}

		// Looked up again after every setContentView, because the previous top bar belonged to the
		// replaced layout.
		topBar = (TopBar)this.findViewById(R.id.timemachine_and_recycle_top_bar);
		topBar.setTitleTextVisibility(false);
		topBar.setCenterButtonsVisibility(true);
		topBar.setLeftButton(true, tabClickListener, R.drawable.bg_btn_back);
		topBar.setRightButton(true, tabClickListener, R.drawable.time_machine_recycle_icon_info);
		
		// The selected tab gets the "on" drawable and the other tab gets the "off" one.
		if (currentTab == 0) {
			topBar.setCenterButtonLeft(tabClickListener, R.drawable.tab_on_left, R.string.str_timemachine);
			topBar.setCenterButtonRight(tabClickListener, R.drawable.tab_off_right, R.string.str_recycle_bin);
		} else {
			topBar.setCenterButtonLeft(tabClickListener, R.drawable.tab_off_left, R.string.str_timemachine);
			topBar.setCenterButtonRight(tabClickListener, R.drawable.tab_on_right, R.string.str_recycle_bin);
		}
		
		topBar.setLeftButtonText(R.string.str_back);
	}

	@Override
	protected void onUIInitFinished2() {
		
	}
	
	public void showTimeMachineView() {
		Logger.i("TimeMachineAndRecycleActivity", "showTimeMachineView");
		currentTab = 0;
		initUI2();
	}

	public void showRecycleView() {
		Logger.i("TimeMachineAndRecycleActivity", "showRecycleView");
		currentTab = 1;
		initUI2();
		// Data is loaded the first time the tab is shown, and again whenever isDataLoaded reports
		// false.
		if (!recycleController.isDataLoaded()) {
			recycleController.loadData();
		}
	}
	
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
    	switch (id) {
		// Only id 1 builds a dialog; any other id returns null.
		case 1:
			dialog = createInfoDialog();		
			break;
		default:
			break;
		}
    	return dialog;
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
		//如果当前显示回收站Tab
		if (currentTab == 1) {
			//设置标志为false
			recycleController.setStopped(false);
			// The stopped flag is cleared before checkForChanges runs and set again in onStop, so
			// the controller sees the tab as active only between resume and stop.
			recycleController.checkForChanges();
		}
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
		//如果当前显示回收站Tab
		if (currentTab == 1) {
			//设置标志为true
			recycleController.setStopped(true);
		}    	
    }
    
    public Dialog createInfoDialog() {
    	Dialog dialog = new Dialog(this, R.style.dialog);
        final LayoutInflater inflater = LayoutInflater.from(this);
        final View v = inflater.inflate(R.layout.time_machine_recycle_info_dialog, null);
        Button btn = (Button)v.findViewById(R.id.time_recycle_tip_btn);
        // The click listener is given the dialog itself, so it can act on that dialog when the tip
        // button is pressed.
        btn.setOnClickListener(new RecycleInfoTipClickListener(this, dialog));        
        dialog.setContentView(v);
        return dialog;
    }
	
}
