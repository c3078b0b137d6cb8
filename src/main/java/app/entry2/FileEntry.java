package app.entry2;

import archive.ArchiveEntry;
import archive.ArchiveReader;

import java.io.IOException;

/**
 * 用于描述压缩文件的一个条目
 */
public class FileEntry {
	private String name = null;
	private ArchiveReader source;
	private int index;
	private int count;
	private int size;
	private ArchiveEntry entry;

	/**
	 * The size is taken from the reader's current entry when this object is built. Sizes above
	 * Integer.MAX_VALUE are truncated by the cast.
	 */
	FileEntry(ArchiveReader source, int index) {
		this.source = source;
		this.index = index;
		this.count = source.getEntryCount();
		ArchiveEntry e = this.source.getCurrentEntry();
		this.entry = e;
		if (e != null)
			this.size = (int) e.getSize();
		else
			this.size = 0;
	}

	public String getName() throws IOException {
		// The name is read lazily from the entry the reader was on when this object was built, then
		// cached. A null name is cached as "".
		if (name == null) {
			ArchiveEntry e = entry;
			if (e != null)
				name = e.getName();
			if (name == null)
				name = "";
		}
		return name;
	}

	public int getSize() {
		return size;
	}

	public int getIndex() {
		return index;
	}

	public int getCount() {
		return count;
	}
}
