/*
 * Swaps the target fragment into the host activity's content area and records the change on the
 * back stack. The current fragment must be attached, and commitAllowingStateLoss lets the commit
 * run after state is saved.
 */
package ui.fragments;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

public class FragmentNavigator {
	
	public static final void replaceFragment(Fragment currentFragment, Fragment targetFragment) {
		FragmentTransaction transaction = currentFragment.getActivity().getSupportFragmentManager().beginTransaction();
		transaction.replace(android.R.id.content, targetFragment);
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
	}

}
