/*
 * Holds one enabled flag per category; a category with no row in the parsed config has no key in
 * the map.
 */
package app.category2;

import app.category2.CategoryItem.Category;
import app.config2.ConfigResult;

import java.util.HashMap;

public class CategoryConfig extends ConfigResult {
	public HashMap<Category, Boolean> categoryEnabled = new HashMap<Category, Boolean>();
}
