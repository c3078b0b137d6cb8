/*
 * Shows the first sync-init step, where the user picks merge, local overrides cloud, or cloud
 * overrides local. setCounts must run before onCreateView, because the counts read there decide
 * which cover options can be clicked and what the ball layout shows; a count of zero greys out the
 * matching option. Each option click updates the check icons and the ball animation, sets the
 * inherited isFirstLaunch flag, writes a mode value into SyncinitState.getInstance().currentIndex
 * and enables the next button. The next button reports a count on reflow and then calls the
 * inherited listener's toNextStep.
 */
package com.tencent.belnonor.ui.syncinit;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import app.report2.SoftUseUploadController;
import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.syncinit.anims.SyncInitBallLayout;

public class SyncinitTypeSelectFragment extends SyncinitBaseFragment{

	private ImageView mergeCheckIcon, localCoverIcon, netCoverIcon;
	private TextView cloudNumText, localNumText;
	
	private Button nextButton;
	
	/**
	 * Both counts start at 0, so if setCounts is never called, both cover options are disabled.
	 */
	private int localCount = 0, cloudCount = 0;
	
	private SyncInitBallLayout ballLayout;

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework attaches the returned view to the
		// container itself.
		View mainView = inflater.inflate(R.layout.layout_syncinit_select,container,false);
		
		//初始化合并选项
		mainView.findViewById(R.id.layout_syncinit_typeselect_merge).setOnClickListener(optionClickListener);
		
		//初始化以本地为准选项
		if (localCount == 0) {
			//本地无联系人
			isFirstLaunch = true;
			//如“以本地为准”不能互动
			mainView.findViewById(R.id.layout_syncinit_typeselect_local_cover_net).setClickable(false);
			// When there are no local contacts, the title is greyed, the explanatory text is shown
			// and the detail is hidden.
			TextView txtTag = (TextView) mainView.findViewById(R.id.third2title);
			txtTag.setTextColor(getResources().getColor(R.color.syncinit_cannot_select));
			mainView.findViewById(R.id.third2des).setVisibility(View.VISIBLE);
			mainView.findViewById(R.id.third2_detail).setVisibility(View.GONE);
			Drawable mDrawable = getResources().getDrawable(R.drawable.syncinit_uncheck);
			// mutate() gives this Drawable its own state, so setting alpha 76 of 255 (about 30%)
			// does not dim other uses of syncinit_uncheck.
			mDrawable.mutate().setAlpha(76);
			ImageView imgTag = (ImageView) mainView.findViewById(R.id.imageView_syncinit_typeselect_local_cover_net);
			imgTag.setImageDrawable(mDrawable);
		}else{
			// When local contacts exist, isFirstLaunch starts false and the option gets the shared
			// listener.
			isFirstLaunch = false;
			mainView.findViewById(R.id.layout_syncinit_typeselect_local_cover_net).setOnClickListener(optionClickListener);
		}
		
		//初始化以云端为准选项
		if (cloudCount == 0) {
			//云端无联系人
			//如“以云端为准”不能互动
			mainView.findViewById(R.id.layout_syncinit_typeselect_net_cover_local).setClickable(false);
			// This mirrors the local branch for an empty cloud: grey title, explanation shown,
			// detail hidden, dimmed icon.
			TextView txtTag = (TextView) mainView.findViewById(R.id.third3title);
			txtTag.setTextColor(getResources().getColor(R.color.syncinit_cannot_select));
			mainView.findViewById(R.id.third3des).setVisibility(View.VISIBLE);
			mainView.findViewById(R.id.third3_detail).setVisibility(View.GONE);
			Drawable mDrawable = getResources().getDrawable(R.drawable.syncinit_uncheck);
			mDrawable.mutate().setAlpha(76);
			ImageView imgTag = (ImageView) mainView.findViewById(R.id.imageView_syncinit_typeselect_net_cover_local);
			imgTag.setImageDrawable(mDrawable);
		}else{
			mainView.findViewById(R.id.layout_syncinit_typeselect_net_cover_local).setOnClickListener(optionClickListener);
		}
		
		TextView textView = (TextView) mainView.findViewById(R.id.title);
		textView.setText(Html.fromHtml(getString(R.string.syncinit_first_step)));
		
		mergeCheckIcon = (ImageView) mainView.findViewById(R.id.imageView_syncinit_typeselect_merge);
		localCoverIcon = (ImageView) mainView.findViewById(R.id.imageView_syncinit_typeselect_local_cover_net);
		netCoverIcon = (ImageView) mainView.findViewById(R.id.imageView_syncinit_typeselect_net_cover_local);
		
		ballLayout = (SyncInitBallLayout) mainView.findViewById(R.id.sync_init_select_layout);
		// The count labels are looked up inside the ball layout rather than the whole fragment
		// view.
		cloudNumText = (TextView) ballLayout.findViewById(R.id.sync_init_select_cloud_num);
		localNumText = (TextView) ballLayout.findViewById(R.id.sync_init_select_local_num);
		
		updateCountLabels();
		
		//初始化开始同步按钮
		nextButton = (Button) mainView.findViewById(R.id.button_syncinit_typeselect_next);
		// The button's initial enabled state comes from the layout; every option click below
		// enables it.
		nextButton.setOnClickListener(optionClickListener);

		// Count 35474 is reported on creation only when the host SyncinitActivity reports a
		// reflow.
		if (getActivity() != null && getActivity() instanceof SyncinitActivity) {
			if (((SyncinitActivity) getActivity()).isReflow()) {
				SoftUseUploadController.reportCount(35474, false);
			}
		}

		return mainView;
	}
	
	@SuppressLint({ "InlinedApi", "NewApi" })
	View.OnClickListener optionClickListener = new View.OnClickListener() {
		@RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_syncinit_typeselect_merge:
				// isFirstLaunch is forced true only for 5 or fewer local contacts. For example,
				// with 3 local contacts it becomes true; with 10 it keeps its previous value,
				// false after onCreateView or the local option, true after the cloud option.
				if (localCount <= 5) {
					isFirstLaunch = true;
				}
				ballLayout.selectFirst();
				mergeCheckIcon.setImageResource(R.drawable.syncinit_check);
				localCoverIcon.setImageResource(R.drawable.syncinit_uncheck);
				netCoverIcon.setImageResource(R.drawable.syncinit_uncheck);
				// Each option writes its own constant into the SyncinitState singleton, and a
				// later choice overwrites the earlier one.
				SyncinitState.getInstance().currentIndex = 201;
				nextButton.setEnabled(true);
				break;
			case R.id.layout_syncinit_typeselect_local_cover_net:
				isFirstLaunch = false;
				ballLayout.restoreFromFirst();
				mergeCheckIcon.setImageResource(R.drawable.syncinit_uncheck);
				localCoverIcon.setImageResource(R.drawable.syncinit_check);
				netCoverIcon.setImageResource(R.drawable.syncinit_uncheck);
				SyncinitState.getInstance().currentIndex = 215;
				nextButton.setEnabled(true);
				break;
			case R.id.layout_syncinit_typeselect_net_cover_local:
				isFirstLaunch = true;
				ballLayout.restoreFromSecond();
				mergeCheckIcon.setImageResource(R.drawable.syncinit_uncheck);
				localCoverIcon.setImageResource(R.drawable.syncinit_uncheck);
				netCoverIcon.setImageResource(R.drawable.syncinit_check);
				SyncinitState.getInstance().currentIndex = -213;
				nextButton.setEnabled(true);
				break;
			case R.id.button_syncinit_typeselect_next:
				proceedToNext();
				break;
			default:
				//do nothing
			}
		}
	};
	
	private void updateCountLabels() {
		if (localCount > 999) {
			// Counts of four or more digits (1000 and up) shrink the text to 26 scaled pixels; 999
			// keeps the layout's size.
			localNumText.setTextSize(26);
		}
		localNumText.setText(String.valueOf(localCount));
		if (cloudCount > 999) {
			cloudNumText.setTextSize(26);
		}
		cloudNumText.setText(String.valueOf(cloudCount));
	}
	
	/**
	 * Only the fields are stored; the labels and option states are not refreshed, so a call after
	 * onCreateView has no visible effect.
	 */
	public void setCounts(int localcc, int remotecc) {
		this.localCount = localcc;
		this.cloudCount = remotecc;
	}
	
	private void proceedToNext() {
		if (getActivity() != null && getActivity() instanceof SyncinitActivity) {
			// Count 35475 is reported only on reflow, and the step then advances through the
			// listener inherited from the base fragment.
			if (((SyncinitActivity) getActivity()).isReflow()) {
				SoftUseUploadController.reportCount(35475, false);
			}
		}
		listener.toNextStep();	
	}
	
}
