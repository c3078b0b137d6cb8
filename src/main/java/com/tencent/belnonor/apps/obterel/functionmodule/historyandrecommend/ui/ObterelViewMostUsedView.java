/*
 * Shows a titled three-column grid of recommended apps, a most-used button, a download button and
 * a backup-count banner. initView inflates the layout, keeps its parts, hides the banner and
 * routes three clicks through one listener. That listener passes the two button clicks to
 * MostUsedListener and handles the banner's close itself. setData fills the grid from the caller's
 * adapter and shared view pool, and updateBackupNum picks the banner text.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.tencent.belnonor.R;
import prefs.SharedPrefsSettings;

import app.valrorex.HistoryRecommendAdapter;

public class ObterelViewMostUsedView extends FrameLayout {

    private TextView          title;
    private RecyclerView      recyclerView;
    private View              mostUseButton;
    private View              downloadButton;
    private View              mostUseLayout;
    private View              backupLayout;
    private TextView          backupText;
    private View              downloadLayout;
    /**
     * May be null, in which case taps on the two action buttons are ignored.
     */
    private MostUsedListener  listener;


    public interface MostUsedListener {
        void onMostUseClick();

        void onDownloadClick();
    }

    public void setListener(MostUsedListener listener) {
        this.listener = listener;
    }

    public ObterelViewMostUsedView(Context context) {


        super(context);
        initView(context);
    }

    public ObterelViewMostUsedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ObterelViewMostUsedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.layout_obterel_most_use_soft_recommend, this);
        title = (TextView) findViewById(R.id.obterel_most_use_title);
        downloadLayout = findViewById(R.id.download_layout);
        recyclerView = (RecyclerView) findViewById(R.id.obterel_most_use_gridview);
        mostUseButton = findViewById(R.id.obterel_most_use_btn);
        downloadButton = findViewById(R.id.obterel_most_use_download);
        mostUseLayout = findViewById(R.id.obterel_most_use_layout);
        downloadButton.setOnClickListener(clickListener);
        mostUseButton.setOnClickListener(clickListener);

        backupLayout = findViewById(R.id.obterel_backup_num_layout);
        backupText = findViewById(R.id.obterel_backup_tx);
        findViewById(R.id.obterel_back_close).setOnClickListener(clickListener);

        // The banner stays hidden until updateBackupNum gets a positive count.
        backupLayout.setVisibility(GONE);

    }


    /**
     * Picks the banner text from the two counts. num 0 or less hides the banner. num equal to
     * maxNum shows the all-restored text. maxNum 0 shows the not-restored text with num filled in.
     * Anything else shows the guide text with maxNum, so num 2 and maxNum 5 fill in 5. Past the
     * first test num is positive, so num 3 with maxNum 0 reaches the second case, not the first.
     */
    public void updateBackupNum(int num, int maxNum) {

        if (num <= 0) {
            backupLayout.setVisibility(GONE);
        } else {
            backupLayout.setVisibility(VISIBLE);

            if (num == maxNum) {
                backupText.setText(getContext().getString(R.string.obterel_backup_all_restore));
            } else if (maxNum == 0) {
                backupText.setText(getContext().getString(R.string.obterel_backup_not_restore, num));
            } else {
                backupText.setText(getContext().getString(R.string.obterel_backup_num_guide, maxNum));
            }
        }

    }

    public void setTitle(String titleTx) {
        title.setText(titleTx);
    }

    /**
     * This only makes the button visible; its click was already wired in initView.
     */
    public void showMostUseButton() {
        mostUseButton.setVisibility(VISIBLE);
    }

    public View getMostUseLayout() {
        return mostUseLayout;
    }

    public View getDownloadLayout() {
        return downloadLayout;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setData(String titleTx, HistoryRecommendAdapter adapter,RecyclerView.RecycledViewPool pool) {

        // A null or empty title hides the title view.
        if(TextUtils.isEmpty(titleTx)){
            title.setVisibility(View.GONE);
        }else {
            title.setText(titleTx);
        }



        // Each call installs a new three-span grid manager. The passed pool lets several grids
        // reuse the same item views.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        gridLayoutManager.setItemPrefetchEnabled(true);
        gridLayoutManager.setSmoothScrollbarEnabled(false);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setRecycledViewPool(pool);

        // The cast relies on the default animator, which is a SimpleItemAnimator. Turning off
        // change animations stops rows from cross-fading when an item is updated.
        SimpleItemAnimator defaultItemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        defaultItemAnimator.setSupportsChangeAnimations(false);
        adapter.notifyDataSetChanged();
    }

    private View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()){
                case R.id.obterel_most_use_btn:
                    if (listener != null) {
                        listener.onMostUseClick();
                    }
                    break;
                case R.id.obterel_most_use_download:
                    if (listener != null) {
                        listener.onDownloadClick();
                    }
                    break;
                case R.id.obterel_back_close:
                    // Close hides the banner now and stores true under that preference key.
                    backupLayout.setVisibility(GONE);
                    SharedPrefsSettings.getInstance().putBoolean("H_A_E_S_O_W_S_O_X_B_P_N_M", true);
                    break;
                default:
            }

        }
    };

}
