/*
 * A JCE struct holding one required integer-to-string map at tag 0; the static map with its single
 * empty-string entry gives the reader the key and value types.
 */
package protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.HashMap;
import java.util.Map;

public final class StringMapStruct extends PrileLia {
	static Map<Integer,String> valuesDefault = new HashMap<Integer,String>();
	static {
		valuesDefault.put(0, "");
	}
	
	public Map<Integer,String> values = null;
	
	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(this.values, 0);
	}
	
	@Override
	public void readFrom(JceInputStream _is) {
		// Replaces any existing values with the map read from tag 0.
		this.values = (Map<Integer,String>) _is.read(valuesDefault, 0, true);
	}

}
