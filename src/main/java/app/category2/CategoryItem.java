/*
 * Carries one category with its enabled flag; the enum maps codes 1, 2 and 3 to constants through
 * from and back through toInt, and from returns null for any other code.
 */
package app.category2;

public class CategoryItem {
	public boolean enabled;
	public Category category = Category.CATEGORY_ESSENTIAL;
	
	public enum Category {
		CATEGORY_ESSENTIAL(1),
		NORMAL_ESSENTIAL(2),//普通类
		RECOVER(3);//恢复类
		
		private int value = 0;
		
		private Category(int v) {
			this.value = v;
		}
		
		public int toInt() {
			return value;
		}
		
		public static Category from(int v) {
			switch (v) {
			case 1:
				return Category.CATEGORY_ESSENTIAL;
			case 2:
				return Category.NORMAL_ESSENTIAL;
			case 3:
				return Category.RECOVER;
			default:
				return null;
			}
		}
	}
}
