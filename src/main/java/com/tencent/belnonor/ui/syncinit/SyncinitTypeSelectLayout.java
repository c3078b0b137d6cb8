/*
 * Compound LinearLayout that inflates the sync option rows with their count labels, icons and
 * per-option progress widgets. The host calls setSyncType to hide the rows that do not apply and
 * setNumbers to fill in the texts. When the user picks an option, the click handler disables the
 * rows, highlights the choice, points progressText and progressBar at that row's widgets and
 * notifies the listener. showProgress and updateProgress then drive whichever widgets were chosen
 * last, and resetState re-enables the rows and restores the icons and alpha.
 */
package com.tencent.belnonor.ui.syncinit;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.belnonor.R;

/**
 * 同步类型选择
 */

public class SyncinitTypeSelectLayout extends LinearLayout {

    /**
     * inflate with attachToRoot true returns the parent, so this is the layout itself and lookups
     * search its children.
     */
    private View rootView;

    private View backupAllLayout;
    private View recoverAllLayout;
    private View mergeLayout;
    private View localCoverNetLayout;
    private View netCoverLocalLayout;
    private View localNetNullLayout;

    private ImageView mergeIcon;
    private ImageView localCoverNetIcon;
    private ImageView netCoverLocalIcon;

    private TextView localNumText;
    private TextView netNumText;
    private TextView backupAllText;
    private TextView recoverAllText;
    private TextView mergeText;
    private TextView onlyLocalText;
    private TextView onlyCloudText;
    /**
     * Chosen by setSyncType or a click. These ids are the same TextViews that setNumbers labels,
     * so progress updates replace the option text.
     */
    private TextView progressText;
    private ProgressBar progressBar;

    /**
     * Percentage prefixes read once in initViews; updateProgress picks one by isContact.
     */
    private String contactTipText;
    private String headphotoTipText;

    private TypeSelectCallback listener;

    /**
     * Every constructor inflates the children at once, so the fields are ready before any setter
     * runs.
     */
    public SyncinitTypeSelectLayout(Context context) {
        super(context);
        initViews();
    }

    public SyncinitTypeSelectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SyncinitTypeSelectLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public void setListener(TypeSelectCallback listener) {
        this.listener = listener;
    }

    /**
     * Codes 0 to 2 hide backup-all, recover-all and the empty-state row. Code 3 keeps only
     * recover-all, code 4 only backup-all, and code 5 hides the counts and every option row except
     * the empty-state row. Any other value changes nothing.
     */
    public void setSyncType(int type) {
        switch (type) {
            case 0:
            case 1:
            case 2: {
                backupAllLayout.setVisibility(View.GONE);
                recoverAllLayout.setVisibility(View.GONE);
                localNetNullLayout.setVisibility(View.GONE);
                break;
            }
            case 3: {
                backupAllLayout.setVisibility(View.GONE);
                mergeLayout.setVisibility(View.GONE);
                localCoverNetLayout.setVisibility(View.GONE);
                netCoverLocalLayout.setVisibility(View.GONE);
                localNetNullLayout.setVisibility(View.GONE);

                // The click handler has no case for the recover-all row beyond disabling, so its
                // progress target must be set here.
                progressText = (TextView) rootView.findViewById(R.id.textview_syncinit_typeselect_recoverall);
                progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar_syncinit_typeselect_recoverall);

                break;
            }
            case 4: {
                recoverAllLayout.setVisibility(View.GONE);
                mergeLayout.setVisibility(View.GONE);
                localCoverNetLayout.setVisibility(View.GONE);
                netCoverLocalLayout.setVisibility(View.GONE);
                localNetNullLayout.setVisibility(View.GONE);

                // Same for backup-all: its click only disables the rows, so the progress target is
                // set here.
                progressText = (TextView) rootView.findViewById(R.id.textview_syncinit_typeselect_backupall);
                progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar_syncinit_typeselect_backupall);

                break;
            }
            case 5: {
                localNumText.setVisibility(View.GONE);
                netNumText.setVisibility(View.GONE);

                backupAllLayout.setVisibility(View.GONE);
                recoverAllLayout.setVisibility(View.GONE);
                mergeLayout.setVisibility(View.GONE);
                localCoverNetLayout.setVisibility(View.GONE);
                netCoverLocalLayout.setVisibility(View.GONE);
            }
        }
    }

    public void setNumbers(int localNum, int netNum) {
        // Each label formats its count into a string resource; the merge label takes no count.
        localNumText.setText(getContext().getString(R.string.str_syncinit_type_select_local_num, localNum));
        netNumText.setText(getContext().getString(R.string.str_syncinit_type_select_net_num, netNum));

        backupAllText.setText(getContext().getString(R.string.str_syncinit_type_select_cloud_no_data, localNum));
        recoverAllText.setText(getContext().getString(R.string.str_syncinit_type_select_local_no_data, netNum));

        // 合并
        mergeText.setText(getContext().getString(R.string.str_syncinit_type_select_merge));

        // 以手机为准
        onlyLocalText.setText(getContext().getString(R.string.str_syncinit_type_select_only_local, localNum));

        // 以云端为准
        onlyCloudText.setText(getContext().getString(R.string.str_syncinit_type_select_only_cloud, netNum));
    }

    /**
     * 展示进度条
     */
    public void showProgress() {
        // Null until setSyncType 3 or 4 or an option click picks a target, so calling this earlier
        // does nothing.
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
    }

    public void updateProgress(boolean isContact, int progress) {

        if (progressText != null) {
            // Builds prefix + value + "%", e.g. isContact with 45 shows the contact prefix
            // followed by "45%"; the bar receives the same value.
            if (isContact)
                progressText.setText(contactTipText + progress + "%");
            else
                progressText.setText(headphotoTipText + progress + "%");
        }

        if (progressBar != null)
            progressBar.setProgress(progress);
    }

    /**
     * Assigned as a field initializer, which runs before each constructor body, so it is non-null
     * when initViews attaches it.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every click, including Next, disables all five option rows until setEnable(true) or
            // resetState.
            setEnable(false);
            switch (v.getId()) {
                case R.id.button_syncinit_typeselect_next:
                    if (listener != null) {
                        listener.onNextClicked();
                    }
                    break;

                case R.id.layout_syncinit_typeselect_merge:
                    mergeIcon.setImageResource(R.drawable.cloud_mobile);
                    localCoverNetIcon.setImageResource(R.drawable.syncinit_mobile_big_disable);
                    netCoverLocalIcon.setImageResource(R.drawable.syncinit_cloud_big_disable);
                    // View.setAlpha exists from API 11; below that only the icons change.
                    if (Build.VERSION.SDK_INT >= 11) {
                        mergeLayout.setAlpha(1);
                        localCoverNetLayout.setAlpha(0.5f);
                        netCoverLocalLayout.setAlpha(0.5f);
                    }

                    // Later progress calls now update the merge row's text, replacing its label.
                    progressText = (TextView) rootView.findViewById(R.id.textview_syncinit_typeselect_merge);
                    progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar_syncinit_typeselect_merge);

                    if (listener != null) {
                        listener.onMergeSelected();
                    }
                    break;

                case R.id.layout_syncinit_typeselect_local_cover_net:
                    mergeIcon.setImageResource(R.drawable.syncinit_cloud_mobile_disable);
                    localCoverNetIcon.setImageResource(R.drawable.mobile_big);
                    netCoverLocalIcon.setImageResource(R.drawable.syncinit_cloud_big_disable);
                    if (Build.VERSION.SDK_INT >= 11) {
                        mergeLayout.setAlpha(0.5f);
                        localCoverNetLayout.setAlpha(1);
                        netCoverLocalLayout.setAlpha(0.5f);
                    }

                    progressText = (TextView) rootView.findViewById(R.id.textview_syncinit_typeselect_local_cover_net);
                    progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar_syncinit_typeselect_local_cover_net);

                    if (listener != null) {
                        listener.onLocalCoverNetSelected();
                    }
                    break;

                case R.id.layout_syncinit_typeselect_net_cover_local:
                    mergeIcon.setImageResource(R.drawable.syncinit_cloud_mobile_disable);
                    localCoverNetIcon.setImageResource(R.drawable.syncinit_mobile_big_disable);
                    netCoverLocalIcon.setImageResource(R.drawable.cloud_big);
                    if (Build.VERSION.SDK_INT >= 11) {
                        mergeLayout.setAlpha(0.5f);
                        localCoverNetLayout.setAlpha(0.5f);
                        netCoverLocalLayout.setAlpha(1);
                    }

                    progressText = (TextView) rootView.findViewById(R.id.textview_syncinit_typeselect_net_cover_local);
                    progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar_syncinit_typeselect_net_cover_local);

                    if (listener != null) {
                        listener.onNetCoverLocalSelected();
                    }
                    break;
            }
        }
    };

    /**
     * The Next button is not in this list, so it stays clickable.
     */
    public void setEnable(boolean enable) {
        backupAllLayout.setEnabled(enable);
        recoverAllLayout.setEnabled(enable);
        mergeLayout.setEnabled(enable);
        localCoverNetLayout.setEnabled(enable);
        netCoverLocalLayout.setEnabled(enable);
    }

    private void initViews() {

        // Any exception is printed and leaves the fields not yet assigned as null.
        try {
            // 添加同步选项布局
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.syncinit_type_select_item, this, true);

            if (rootView != null) {
                backupAllLayout = rootView.findViewById(R.id.layout_syncinit_typeselect_backupall);
                backupAllLayout.setOnClickListener(clickListener);

                recoverAllLayout = rootView.findViewById(R.id.layout_syncinit_typeselect_recoverall);
                recoverAllLayout.setOnClickListener(clickListener);

                mergeLayout = rootView.findViewById(R.id.layout_syncinit_typeselect_merge);
                mergeLayout.setOnClickListener(clickListener);

                localCoverNetLayout = rootView.findViewById(R.id.layout_syncinit_typeselect_local_cover_net);
                localCoverNetLayout.setOnClickListener(clickListener);
                netCoverLocalLayout = rootView.findViewById(R.id.layout_syncinit_typeselect_net_cover_local);
                netCoverLocalLayout.setOnClickListener(clickListener);

                // Has no click listener; it is only shown or hidden.
                localNetNullLayout = rootView.findViewById(R.id.layout_syncinit_typeselect_local_net_null);

                // Not kept in a field; only its listener is needed.
                rootView.findViewById(R.id.button_syncinit_typeselect_next).setOnClickListener(clickListener);

                mergeIcon = (ImageView) rootView.findViewById(R.id.imageView_syncinit_typeselect_merge);
                localCoverNetIcon = (ImageView) rootView.findViewById(R.id.imageView_syncinit_typeselect_local_cover_net);
                netCoverLocalIcon = (ImageView) rootView.findViewById(R.id.imageView_syncinit_typeselect_net_cover_local);

                localNumText = (TextView) rootView.findViewById(R.id.textview_syncinit_typeselect_local_num);
                netNumText = (TextView) rootView.findViewById(R.id.textview_syncinit_typeselect_net_num);
                backupAllText = (TextView) rootView.findViewById(R.id.textview_syncinit_typeselect_backupall);
                recoverAllText = (TextView) rootView.findViewById(R.id.textview_syncinit_typeselect_recoverall);
                mergeText = (TextView) rootView.findViewById(R.id.textview_syncinit_typeselect_merge);
                onlyLocalText = (TextView) rootView.findViewById(R.id.textview_syncinit_typeselect_local_cover_net);
                onlyCloudText = (TextView) rootView.findViewById(R.id.textview_syncinit_typeselect_net_cover_local);
            }

            // Loaded even when rootView is null, since it reads resources and not views.
            contactTipText = getContext().getResources().getString(R.string.str_sync_init_synctips_contact);
            headphotoTipText = getContext().getResources().getString(R.string.str_sync_init_synctips_headphoto);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores enabled state, icons and alpha only; row visibility and the chosen progress target
     * are left unchanged.
     */
    public void resetState() {
        setEnable(true);

        mergeIcon.setImageResource(R.drawable.cloud_mobile);
        localCoverNetIcon.setImageResource(R.drawable.mobile_big);
        netCoverLocalIcon.setImageResource(R.drawable.cloud_big);
        if (Build.VERSION.SDK_INT >= 11) {
            mergeLayout.setAlpha(1);
            localCoverNetLayout.setAlpha(1);
            netCoverLocalLayout.setAlpha(1);
        }
    }

    /**
     * Backup-all and recover-all have no callback here; only the three overwrite and merge choices
     * and Next are reported.
     */
    public interface TypeSelectCallback {
        void onLocalCoverNetSelected();

        void onNetCoverLocalSelected();

        void onMergeSelected();

        void onNextClicked();
    }

}
