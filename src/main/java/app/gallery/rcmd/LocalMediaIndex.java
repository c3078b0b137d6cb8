/*
 * Provides the recommendation screen with the device's image count and a list of recent image
 * paths as data items. initMediaStore hands the app context to ImageScanner.init; the two query
 * methods then read through ImageScanner.getInstance().
 */
package app.gallery.rcmd;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.AppContext;
import app.gallery.ImageScanner;
import app.syncdata.LocalDataItem;

public class LocalMediaIndex {
    public static final String TAG = "";
    private static Set<String> mSkipDirs = new HashSet<String>(Arrays.asList("DCIM", ""));
    private static final String[] dataAndDateColumns = new String[]{"","_data","date_modified"};
    private static final String[] dataColumn = new String[]{"","_data"};
    public static int getLocalCount(){
        ImageScanner scanner = ImageScanner.getInstance();
        return scanner.getImageCount();
    }

    public static void initMediaStore(){
        ImageScanner.init(AppContext.context);
    }

    public static List<LocalDataItem> loadLocalItems(long startTime){
        ImageScanner scanner = ImageScanner.getInstance();
        List<String> paths = scanner.getImagePaths();
        return buildDataItems(paths, startTime);
    }

    private static List<LocalDataItem> buildDataItems(List<String> paths,long startTime){
        List<LocalDataItem> items = new ArrayList<LocalDataItem>();
        for (String path:paths){
            // Keeps only files modified at or after startTime, in epoch milliseconds as
            // File.lastModified returns. A file that no longer exists reports 0, so it is dropped
            // whenever startTime is positive.
            if (new File(path).lastModified() < startTime) {
                continue;
            }
            LocalDataItem item = new LocalDataItem();
            // Only the path is filled in; every other LocalDataItem field keeps its default.
            item.value = path;
            items.add(item);
        }
        return items;
    }
}
