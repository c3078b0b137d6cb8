/*
 * Provides the file management tab as a home page fragment and delegates its content to a
 * FileHomeView, which it inflates and attaches to the host activity's fragment manager. The page
 * callbacks from the base class are forwarded to that view: onPageStart pauses it, onPageResult
 * resumes it and replays any jump request, and onPageDestroy unregisters its bus. While a search
 * or selection fragment is present, a back press pops the back stack; otherwise it falls through
 * to the base behaviour.
 */
package com.tencent.belnonor.ui.home.filetab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.AppContext;

import com.tencent.belnonor.R;
import com.tencent.belnonor.file.ui.cloud.SelectedCloudFileFragment;
import com.tencent.belnonor.file.ui.cloud.SelectedLocalFileFragment;
import com.tencent.belnonor.file.ui.main.FileHomeView;
import com.tencent.belnonor.file.ui.search.ui.SearchSelectedFragment;
import com.tencent.belnonor.ui.home.filetab.jump.FileHomeJumpTask;
import com.tencent.belnonor.ui.home.fragment.BelnoNorHomePageBaseFragment;

import app.report2.SoftUseUploadController;

import java.util.List;

import app.home.tab2.HomeTab;

public class FileMainFragment extends BelnoNorHomePageBaseFragment {


    private FileHomeView fileHomeView;

    @Override
    public String getPageName() {
        return AppContext.context.getString(R.string.file_management);
    }

    @Override
    public View createPageView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, Activity activity) {
        View view = inflater.inflate(R.layout.fragment_main_file_tab, container, false);
        fileHomeView = view.findViewById(R.id.file_home_view);
        // fileHomeView is set only here, and the later page callbacks use it without a null check,
        // so this must run first.
        fileHomeView.attach(getActivity(), getActivity().getSupportFragmentManager());
        return view;
    }

    @Override
    public void onPageDestroy(Activity activity) {
        fileHomeView.unregisterBus();
        super.onPageDestroy(activity);
    }

    @Override
    public void onPageStart(Activity activity) {
        fileHomeView.onPause();
        super.onPageStart(activity);
    }

    @Override
    public void handleBackPress() {
        FragmentActivity activity = getActivity();
        // With no attached activity, the back press is dropped and does not reach the base class.
        if (activity != null) {
            if (hasSearchOrSelectPage()) {
                activity.getSupportFragmentManager().popBackStack();
            } else {
                super.handleBackPress();
            }
        }
    }

    public boolean hasSearchOrSelectPage() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Every fragment added to the activity's manager is checked, not just the top one, so
            // one such fragment anywhere counts.
            List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment instanceof SearchSelectedFragment ||
                        fragment instanceof SelectedCloudFileFragment ||
                        fragment instanceof SelectedLocalFileFragment) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onPageResult(Activity activity, HomeTab tab) {
        fileHomeView.onResume();
        // Reports a count under event id 38116 each time this tab's result callback runs.
        SoftUseUploadController.reportCount(38116, false);

        // A FileHomeJumpTask's jump type and extra go into an intent under "extra_tab" and
        // "extra_value", and the view handles it like an incoming intent.
        if (tab instanceof FileHomeJumpTask) {
            FileHomeJumpTask fileHomeJumpTask = (FileHomeJumpTask) tab;
            int jumpType = fileHomeJumpTask.getJumpType();
            int jumpExtra = fileHomeJumpTask.getJumpExtra();
            Intent intent = new Intent();
            intent.putExtra("extra_tab", jumpType);
            intent.putExtra("extra_value", jumpExtra);
            fileHomeView.handleIntent(intent);
        }
        super.onPageResult(activity, tab);
    }
}
