/*
 * Key-to-string-list storage that DocAuthorizer uses to hold recorded union ids.
 */
package docs;

import java.util.List;

public interface ListStore {
    public void putList(String key, List<String> value);

    public List<String> getList(String key);
}
