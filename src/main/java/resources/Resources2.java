/*
 * Holds fixed int constants in two nested holders, one for layouts and one for views. As
 * compile-time constants, their values are inlined wherever they are used.
 */
package resources;

public final class Resources2 {
	
	public static final class LayoutIds {
		public static final int layoutA = 2131493021;

		public static final int layoutB = 2131493022;

		public static final int layoutC = 2131493023;

		public static final int layoutD = 2131493024;
	}
	
	
	public static final class ViewIds {
		public static final int viewA = 2131296525;

		public static final int viewB = 2131296729;

		public static final int viewC = 2131296842;

		public static final int viewD = 2131296870;

		public static final int viewE = 2131298795;

		public static final int viewF = 2131299788;
	}
}
