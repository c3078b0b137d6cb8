/*
 * Mutable holder with public fields describing one group of scanned local files. It carries
 * display text, a folder path, a count, flags, the group's files and the selected subset of those
 * files.
 */
package com.tencent.belnonor.file.ui.search.init;

import com.tencent.belnonor.filescanner.LocalFileInfo;

import java.util.ArrayList;
import java.util.List;

public class FileGroupInfo {
    public String displayName;
    public String subtitle;
    public String folderPath;
    public int count;
    public boolean selectable = false;
    public boolean hidden = false;
    public List<LocalFileInfo> items = new ArrayList<>();
    public List<LocalFileInfo> selectedItems = new ArrayList<>();

    public boolean checked;
    /**
     * Starts at -1, which no list index equals, so it reads as "nothing chosen" until it is
     * assigned.
     */
    public int selectedIndex = -1;
    public boolean expanded;
}
