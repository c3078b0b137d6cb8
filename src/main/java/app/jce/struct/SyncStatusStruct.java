/*
 * A JCE struct of display flags, a title, a time window and a jump URL at tags 0 to 7. Every tag
 * is read as optional.
 */
package app.jce.struct;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class SyncStatusStruct extends PrileLia {
	public boolean enabled = false;
	public String title = "";
	public boolean showOnTop = false;
	public long startTime = 0;
	public boolean closable = false;
	public long endTime = 0;
	public String jumpUrl = "";
	public boolean visible = true;

	@Override
	public PrileLia newInit() {
		return new SyncStatusStruct();
	}

	@Override
	public void readFrom(final JceInputStream _is) {
		this.enabled = _is.read(this.enabled, (byte) 0, false);
		this.title = _is.readString((byte) 1, false);
		this.showOnTop = _is.read(this.showOnTop, (byte) 2, false);
		this.startTime = _is.read(this.startTime, (byte) 3, false);
		this.closable = _is.read(this.closable, (byte) 4, false);
		this.endTime = _is.read(this.endTime, (byte) 5, false);
		this.jumpUrl = _is.readString((byte) 6, false);
		this.visible = _is.read(this.visible, (byte) 7, false);
	}

	@Override
	public void writeTo(final JceOutputStream _os) {
		// The four booleans are always written. Strings are written only when non-null, and longs
		// only when non-zero, so a reader sees an absent time tag and keeps its own default of 0.
		_os.write(this.enabled, (byte) 0);
		if (this.title != null) {
			_os.write(this.title, (byte) 1);
		}
		_os.write(this.showOnTop, (byte) 2);
		if (this.startTime != 0) // primitive 基本类型不需要做非空检查
		{
			_os.write(this.startTime, (byte) 3);
		}
		_os.write(this.closable, (byte) 4);
		if (this.endTime != 0) // primitive 基本类型不需要做非空检查
		{
			_os.write(this.endTime, (byte) 5);
		}
		if (this.jumpUrl != null) {
			_os.write(this.jumpUrl, (byte) 6);
		}
		// visible defaults to true, so writing it unconditionally keeps a false value from being
		// lost.
		_os.write(this.visible, (byte) 7);
	}
}
