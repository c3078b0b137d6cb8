/*
 * A row that DataManagementAdapter always shows with the file-backup layout, whatever its type,
 * adding a file list and an optional problem notice.
 */
package com.tencent.belnonor.ui.syncinit.datamanagement;

import app.jump.DataAction;

import java.util.List;

public class FileBackupItem extends DataManagementItem {

    public boolean hasProblem;
    public String problemDesc;
    public List<FileEntry> files;

    public FileBackupItem(String iconUrl, String title, String desc, String buttonText, int type, DataAction action) {
        super(iconUrl, title, desc, buttonText, type, action);
    }

    /**
     * fileType picks a fixed icon only when hasTypeIcon is set; otherwise the icon comes from the
     * name.
     */
    public static class FileEntry {
        public String name;
        public int fileType;
        public boolean hasTypeIcon;
        public boolean finished;
    }
}
