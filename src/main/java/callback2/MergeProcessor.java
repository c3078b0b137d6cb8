package callback2;

import app.contact.merge.MergeGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the duplicate contacts of the address book and merges them.
 */
public interface MergeProcessor {
    /**
     * The duplicate groups found now, or null when there are none.
     */
    ArrayList<MergeGroup> getMergeResults();

    /**
     * Number of groups that can be merged; when none can, the number of duplicate groups not on
     * the ignore list.
     */
    int getMergeCount();

    /**
     * Merges each of the given groups into one contact and returns the merged contacts as groups.
     */
    List<MergeGroup> buildMergeResults(ArrayList<List<ContactMergeState>> originGroups);

    /**
     * Index in source of the contact that target repeats, or a negative value when none does.
     */
    int findMatchIndex(List<ContactMergeItem> source, ContactMergeItem target, boolean ignoreName);
}
