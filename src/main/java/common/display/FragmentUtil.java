/*
 * Replaces whatever fills the activity's content view with newFragment and records the change on
 * the back stack, so Back restores the previous fragment. Committing with state loss allowed lets
 * it run even after the activity saved its state; current must be attached to an activity.
 */
package common.display;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

/**
 * fragment 工具类
 */
public class FragmentUtil {
    public static final void replaceFragment(Fragment current,Fragment newFragment) {
        FragmentTransaction mFragmentTransaction = current.getActivity().getSupportFragmentManager().beginTransaction();
        mFragmentTransaction.replace(android.R.id.content, newFragment);
        mFragmentTransaction.addToBackStack(null);
        mFragmentTransaction.commitAllowingStateLoss();
    }
}
