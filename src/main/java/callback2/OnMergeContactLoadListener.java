package callback2;

/**
 * Told when the duplicate-contact scan has finished and whether it found contacts to merge.
 */
public interface OnMergeContactLoadListener {
    void onLoadMergeContactFinish();

    void hasMergeContact(boolean hasMergeContact);
}
