/*
 * Reads the "item" rows of a config and turns each row's category code and "open" value into an
 * entry of a CategoryConfig map. A null or empty map, or a missing or empty "item" list, yields
 * null instead of an empty config.
 */
package app.category2;

import app.category2.CategoryItem.Category;
import app.config2.ConfigResult;
import app.configfile.parse.AbsConfigFileParserV2;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;
import java.util.Map;

public class CategoryConfigParser extends AbsConfigFileParserV2 {

	private static final String TAG = "a";

	@Override
	public ConfigResult getConfig(int fileId) {
		FileLog.logInfo(TAG, "parseConfigFile() fileId = " + fileId);
		
		Map<String, List<Map<String, String>>> map = parseConfigFile2(fileId);
		if (map == null || map.size() <= 0 || map.get("item") == null || map.get("item").size() <= 0) {
			return null;
		}
		
		return buildCategoryConfig(map.get("item"));
	}
	
	/**
	 * 根据配置map解析成CategoryConfig对象供外部调用
	 * 
	 * @param listMap
	 */
	private ConfigResult buildCategoryConfig(List<Map<String, String>> listMap) {
		CategoryConfig config = new CategoryConfig();
		
		try {
			for (Map<String, String> item : listMap) {
				
				// A missing or non-numeric "category" throws here, and the catch below then
				// discards every row already parsed. A code outside 1 to 3 maps to null and only
				// that row is skipped.
				Category category = Category.from(Integer.valueOf(item.get("category")));
				if (category == null) {
					continue;
				}
				
				CategoryItem categoryItem = new CategoryItem();
				categoryItem.category = category;
				// Only an "open" of 1 enables; 0 or any other integer disables. A later row for
				// the same category overwrites an earlier one, so rows (2,1) then (2,0) leave
				// NORMAL_ESSENTIAL false.
				categoryItem.enabled = (Integer.valueOf(item.get("open")) == 1);
				
				config.categoryEnabled.put(category, categoryItem.enabled);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return config;
	}
	
}
