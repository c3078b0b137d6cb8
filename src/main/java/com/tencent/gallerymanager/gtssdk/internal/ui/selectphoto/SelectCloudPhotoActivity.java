/*
 * Hosts the cloud photo picker: onCreate makes sure the shared SelectManager selection set exists,
 * registers the activity and attaches each configured listener, then adds a root page, which is a
 * SelectCloudPhotoFragment or, in timeline mode, a SelectTimeLineFragment. Child fragments drive
 * the header through onUpdateFrameTitle, whose action code picks a title refresh, opening a folder
 * on the back stack, or showing or hiding choose-all. The choose-all button is forwarded to
 * whatever fragment fills the container. The back button and the back key each pop one folder
 * level, and clear the selection and finish only once the back stack is empty.
 */
package com.tencent.gallerymanager.gtssdk.internal.ui.selectphoto;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gallerymanager.gtssdk.internal.ui.base.BaseFragment;
import com.tencent.gallerymanager.gtssdk.internal.ui.base.BaseFragmentTintBarActivity;

import com.tencent.belnonor.R;
import com.tencent.gallerymanager.gtssdk.internal.ui.base.ActivityCallback;
import callback.FragmentActionHandler;
import listener.Listener;
import app.report2.SoftUseUploadController;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * 选择照片的入口Activity
 *
 */
public class SelectCloudPhotoActivity extends BaseFragmentTintBarActivity
        implements View.OnClickListener, ActivityCallback {
    /**
     * Action codes for onUpdateFrameTitle; child fragments pass them back to say which header
     * change they want, so the values must stay distinct.
     */
    public static int OPEN_FOLDER = 1;
    public static int REFRESH_TITLE = 0;
    public static int HIDE_CHOOSE_ALL = 2;
    public static int SHOW_CHOOSE_ALL = 3;

    private View rootView;
    private ImageView backButton;
    private TextView titleView;
    private TextView chooseAllView;
    private View fragmentContainer;
    BaseFragment currentFragment;
    private FragmentManager.OnBackStackChangedListener backStackListener;
    public String mFromSource = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_cloud_photo);
        initViews();
        readFromSource();
        // selectedItems is static and shared through SelectManager; it is created only if absent,
        // so an existing selection is kept, and a LinkedHashSet keeps pick order while dropping
        // duplicates.
        if (SelectManager.selectedItems == null) {
            SelectManager.selectedItems = new LinkedHashSet<>();
        }
        setStatusBarDrawable(R.color.status_bar, true);
        notifyListeners();
        SelectManager.getInstance().register(this);
        SoftUseUploadController.reportCount(36669, false);
    }

    private void notifyListeners() {
        // A null or empty listener list attaches nothing; otherwise every listener is attached to
        // this activity on each onCreate.
        ArrayList<Listener> listeners = SelectManager.getInstance().config.listeners;
        if (listeners != null && listeners.size() > 0) {
            for (Listener listener : listeners) {
                listener.attach(this);
            }
        }
    }

    private void readFromSource() {
        try {
            // If the intent has no "key_from" extra, getStringExtra returns null, so mFromSource
            // becomes null instead of keeping its empty default.
            mFromSource = getIntent().getStringExtra("key_from");
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    private void initViews() {
        rootView = findViewById(R.id.root);
        backButton = (ImageView) findViewById(R.id.back);
        titleView = (TextView) findViewById(R.id.title);
        chooseAllView = (TextView) findViewById(R.id.choose_all);
        titleView.setVisibility(SelectManager.getInstance().config.hideTitle ? View.GONE : View.VISIBLE);
        chooseAllView.setVisibility(SelectManager.getInstance().config.hideChooseAll ? View.GONE : View.VISIBLE);
        fragmentContainer = findViewById(R.id.fragment_container);

        backButton.setOnClickListener(this);
        chooseAllView.setOnClickListener(this);
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!SelectManager.getInstance().config.timeLineMode) {
            currentFragment = new SelectCloudPhotoFragment();
        } else {
            currentFragment = new SelectTimeLineFragment();
        }
        // The root page is added without addToBackStack, so the back stack starts empty and a back
        // press at the root finishes the activity.
        transaction.add(R.id.fragment_container, currentFragment).commitAllowingStateLoss();
    }

    @Override
    public void onUpdateFrameTitle(String parameter, int action) {
        if (action == REFRESH_TITLE) {
            if (SelectManager.selectedItems == null) {
                return;
            }
            // With nothing selected, the title falls back to the configured emptyTitle, or to the
            // default string when that is null or empty; otherwise it shows the count, e.g. 3
            // selected items are formatted into selected_count_title as 3.
            if (SelectManager.selectedItems.size() == 0) {
                if (TextUtils.isEmpty(SelectManager.getInstance().config.emptyTitle)) {
                    titleView.setText(getString(R.string.select_photo_title));
                } else {
                    titleView.setText(SelectManager.getInstance().config.emptyTitle);
                }
            } else {
                titleView.setText(String.format(getString(R.string.selected_count_title), SelectManager.selectedItems.size()));
            }
            // For REFRESH_TITLE, parameter carries the choose-all button text rather than a folder
            // key.
            chooseAllView.setText(parameter);
        } else if (action == OPEN_FOLDER) {
            // Removing the previous listener before adding a new one keeps exactly one back-stack
            // listener, however many folders are opened.
            if (backStackListener != null) getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
            getSupportFragmentManager()
                    .addOnBackStackChangedListener(
                            backStackListener = new FragmentManager.OnBackStackChangedListener() {
                                @Override
                                public void onBackStackChanged() {
                                    // Back-stack depth picks the back icon: zero entries means the
                                    // root page is showing, and any other count means a folder is
                                    // open.
                                    if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                                        backButton.setImageResource(R.drawable.back_root);
                                    } else {
                                        backButton.setImageResource(R.drawable.back_folder);
                                    }
                                }
                            });
            BaseFragment fragment = new SelectTimeLineFragment();
            Bundle bundle = new Bundle();
            bundle.putString(SelectTimeLineFragment.EXTRA_FOLDER_DIR_KEY, parameter);
            fragment.setArguments(bundle);
            androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, fragment);
            // addToBackStack lets a later popBackStackImmediate restore the previous page instead
            // of closing the activity.
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
            chooseAllView.setVisibility(SelectManager.getInstance().config.allowSelectUploaded ? View.VISIBLE : View.GONE);
        } else if (action == HIDE_CHOOSE_ALL) {
            chooseAllView.setVisibility(View.GONE);
        } else if (action == SHOW_CHOOSE_ALL) {
            chooseAllView.setVisibility(SelectManager.getInstance().config.allowSelectUploaded ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.choose_all) { // 全部选择
            // The click goes to whichever fragment currently fills the container, root or folder
            // page, provided it implements FragmentActionHandler.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment instanceof FragmentActionHandler) {
                ((FragmentActionHandler) fragment).onViewReady(v);
            }
        } else if (id == R.id.back) { // 返回
            // 如果在相册内部，则返回上一层
            try {
                // popBackStackImmediate returns false when there is nothing to pop, so the
                // selection is cleared and the activity finished only at the root; an exception is
                // printed and the screen stays.
                if (!getSupportFragmentManager().popBackStackImmediate()) {
                    SelectManager.getInstance().clearSelection();
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the activity is finishing, the key goes to the default handling; otherwise it
        // mirrors the back button and is consumed even when popping throws.
        if (keyCode == KeyEvent.KEYCODE_BACK && !isFinishing()) {
            // 如果在相册内部，则返回上一层
            try {
                if (!getSupportFragmentManager().popBackStackImmediate()) {
                    SelectManager.getInstance().clearSelection();
                    finish();
                }
            } catch (Exception e) {
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    /**
     * A null context is ignored; the intent carries no key_from extra, so mFromSource ends up null
     * in the started activity.
     */
    public static void startActivity(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, SelectCloudPhotoActivity.class);
            context.startActivity(intent);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    public void onChildScrolledChanged(int scrolledStatus, int dy, int top) {
    }

    @Override
    public void onChildCallEditorMode(int actionType) {
    }
}
