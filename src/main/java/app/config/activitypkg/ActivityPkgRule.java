/*
 * Plain holder for one package and class rule, with a target-version cutoff and an integer-coded
 * pull type.
 */
package app.config.activitypkg;

public class ActivityPkgRule
{
	public String clsName;
	public String pkgName;
	public PullType type = PullType.activityusepkgcls;
	
	public int noUseTargetBiggerThan;//目标版本大于该值时不使用

	public enum PullType {
		activityusepkgcls(0),
		;
		private int value = 0;

		private PullType(int value) {
			this.value = value;
		}

		public int toInt() {
			return value;
		}

		/**
		 * Any code other than 0 yields null.
		 */
		public static PullType from(int value) {
			switch (value) {
			case 0:
				return activityusepkgcls;
			}
			return null;
		}
	}
	
}
