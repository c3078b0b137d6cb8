package history;

import com.tencent.belnonor.filescanner.LocalFileInfo;

/**
 * One entry of the file view history: a local file and how many times it was opened. The level of
 * an entry is its view count, so a file opened twice has level 2. Entries are equal when they
 * hold the same file, so the stored entry of a file is found again after its count changed.
 */
public class DetailEntry {

    private LocalFileInfo fileInfo;

    private int count;

    public DetailEntry(LocalFileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }

    public LocalFileInfo getFileInfo() {
        return fileInfo;
    }

    /**
     * Counts one more view of the file.
     */
    public void increment() {
        count++;
    }

    public int getCount() {
        return count;
    }

    public int getLevel() {
        return count;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DetailEntry)) {
            return false;
        }
        DetailEntry other = (DetailEntry) obj;
        return fileInfo == null ? other.fileInfo == null : fileInfo.equals(other.fileInfo);
    }

    @Override
    public int hashCode() {
        return fileInfo == null ? 0 : fileInfo.hashCode();
    }
}
