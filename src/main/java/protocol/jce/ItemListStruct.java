/*
 * A JCE struct with a count at tag 0, a required list of string-map structs at tag 1, and an
 * optional integer-to-string map at tag 2. The static defaults each hold one sample entry and are
 * passed to read as type templates for the list and the map.
 */
package protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class ItemListStruct extends PrileLia {
	public int count = 0;
	public ArrayList<StringMapStruct> items = null;
	public Map<Integer,String> extras = null;

	static ArrayList<StringMapStruct> itemsDefault = new ArrayList<StringMapStruct>();
	static Map<Integer,String> extrasDefault = new HashMap<Integer,String>();
	static{
		StringMapStruct struct = new StringMapStruct();
		itemsDefault.add(struct);
		extrasDefault.put(0, "");
	}
		
	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(this.count, 0);
		_os.write(this.items, 1);
		// extras is written only when set, matching its optional read; items has no such guard.
		if (this.extras != null)
			_os.write(this.extras, 2);
	}
		
	@Override
	public void readFrom(JceInputStream _is) {
		this.count = _is.read(this.count, 0, true);
		// Tags 0 and 1 are required, so the reader rejects a stream that lacks them; tag 2 may be
		// absent.
		this.items = (ArrayList<StringMapStruct>) _is.read(itemsDefault, 1, true);
		this.extras = (Map<Integer,String>) _is.read(extrasDefault, 2, false);
	}
}
