/*
 * Describes a change to one entity and derives a CRC-32 checksum over its name and values.
 */
package sms.sync.model;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

public class EntityChange {
	public		ChangeType			type = ChangeType.ADD;
	public		String				key = null;
	public		int					version = 0;
	public		String				name = null;		/*! 名称 */
	public		ArrayList<String>	values = null;		/*! 值列表 */
	public		String				groupKey = null;
	public		String				detail = null;
	
	//! 变化类型
	public enum ChangeType {
		ADD,
		MDF,
		DEL
	}
	
	public long getChecksum() {
		return computeChecksum(name, values);
	}
	
	// 计算一组字符串的校验和
	public static long computeChecksum(String name, List<String> values) {
		CRC32	crc = new CRC32();
		
		StringBuilder sb = new StringBuilder();
		if (name != null) {
			sb.append(name);
		}
		
		if ((values != null) &&	(values.size() != 0)) {
			for (String s : values) {
				sb.append(s);
			}
		}

        byte[] data = null;
        
        try{
        	data	=	sb.toString().getBytes("UTF-8");
		} catch(UnsupportedEncodingException e) {
			e.printStackTrace();
			return 0;
		}
		crc.update(data);

		return crc.getValue();
	}
}
