/*
 * Loads a Properties object from a file path, returning null for an empty path or a missing file.
 */
package app.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

/**
 * 用于读取配置文件
 */
public class PropertiesLoader {

	public static Properties loadProperties(String filePath) {

		if (TextUtils.isEmpty(filePath))
			return null;

		File file = new File(filePath);
		if (!file.exists())
			return null;

		FileInputStream fin = null;
		Properties prop = null;
		try {

			fin = new FileInputStream(file);
			prop = new Properties();
			prop.load(fin);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Null if the file could not be opened. If load threw partway, this returns the partly
		// filled object.
		return prop;
	}
}
