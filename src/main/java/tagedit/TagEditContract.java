/*
 * Presenter operations the tag editor calls, shared by the one-contact and many-contact editors.
 */
package tagedit;

import android.content.Context;

import java.util.ArrayList;

public interface TagEditContract {
    void loadHistoryTags(Context context);
    void addTag(String content);
    void replaceTag(String newTag, ArrayList<String> oldTags);
    void save(boolean jump);
    boolean isSaved();
    void removeTag(String content);
    boolean hasChanges();
}
