/*
 * Wraps the two common fragment transactions on a container view id.
 */
package fragments;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Objects;

public class FragmentUtils {
    public static void addFragment(@NonNull FragmentManager supportFragmentManager, @NonNull Fragment fragment,
                                   int id) {
        // Null arguments fail here with NullPointerException, before any transaction begins.
        Objects.requireNonNull(supportFragmentManager);
        Objects.requireNonNull(fragment);
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        fragmentTransaction.add(id, fragment);
        // No back-stack entry is added, so Back does not undo this add; commit only schedules the
        // transaction.
        fragmentTransaction.commit();
    }

    public static void replaceFragment(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment, int id) {
        Objects.requireNonNull(fragmentManager);
        Objects.requireNonNull(fragment);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(id, fragment);
        // Recorded on the back stack with no name, so Back restores the fragment that was
        // replaced.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
}
