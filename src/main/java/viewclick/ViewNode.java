/*
 * Describes one scanned view: its view, a class-and-index path from the scan root, a page id and
 * an activity name. toKey turns these into the click key, and equality depends on the path alone.
 */
package viewclick;

import android.text.TextUtils;
import android.view.View;

import com.tencent.wscl.wslib.platform.FileLog;

import java.io.Serializable;

final class ViewNode implements Serializable {

    View view;
    String path;
    String pageId;
    String activityName;

    ViewNode() {
        this.path = "";
    }

    /**
     * A node counts only with a non-empty activity name, a non-empty path and a view.
     */
    boolean isValid() {
        return !TextUtils.isEmpty(activityName)
                && !TextUtils.isEmpty(path)
                && view != null;
    }

    String toKey() {
        String name = activityName == null ? "" : activityName;
        String id = pageId == null ? "" : pageId;
        // Example: activity "MainActivity", page "HomeFragment", path "LinearLayout[0]@Button[2]"
        // and id name "submit" give "MainActivity:HomeFragment:LinearLayout[0]@Button[2]#submit".
        String pathStr = path == null ? "" : (path + "#" + getViewIdName());
        return name + ":" + id + ":" + pathStr;
    }

    /**
     * Returns the entry part of the id's resource name, e.g. "pkg:id/submit" gives "submit". A
     * view with no resource id yields "".
     */
    private String getViewIdName() {
        if (view == null){
            return "";
        }
        int id = view.getId();
        String resourceName = "";
        try {
            resourceName = view.getResources().getResourceName(id);
            String[] nameInfo = resourceName.split("/");
            FileLog.logInfo("ViewNode","getViewIdStringName.resourceName = " + nameInfo[1]);
            resourceName = nameInfo[1];
        } catch (Exception e) {

        }
        return resourceName;
    }

    /**
     * Empty paths fall back to identity hashing, which matches equals, since such nodes never
     * compare equal.
     */
    @Override
    public int hashCode() {
        if (TextUtils.isEmpty(path)) {
            return super.hashCode();
        }
        return path.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || TextUtils.isEmpty(this.path) || !ViewNode.class.isInstance(o)) {
            return false;
        }
        ViewNode target = (ViewNode) o;
        if (TextUtils.isEmpty(target.path)) {
            return false;
        }
        return this.path.equals(target.path);
    }
}
