/*
 * Formats sizes in 1024-based units: it shifts right by 30, 20 or 10 bits and uses the first unit
 * whose whole part is non-zero.
 */
package app.util4;

public class FileSizeFormat {
	final public static String formatSize(long size)
	{
		if (Math.round(size >> 30) > 0) {
			// Integer division drops the tenth, so 1536 bytes give 15360 >> 10 = 15, then 15 / 10
			// = 1, which formats as "1KB".
			return String.valueOf(Math.round((size * 10) >> 30) / 10) + "GB";
		}
		if (Math.round(size >> 20) > 0) {
			return String.valueOf(Math.round((size * 10) >> 20) / 10) + "MB";
		}
		if (Math.round(size >> 10) > 0) {
			return String.valueOf(Math.round((size * 10) >> 10) / 10) + "KB";
		}
		return String.valueOf(size) + "B";
	}
	
	final public static String formatSizeDecimal(long size)
	{
		if (Math.round(size >> 30) > 0) {
			// Dividing by 10f keeps one decimal, so 1536 gives "1.5KB".
			return String.valueOf(Math.round((size * 10) >> 30) / 10f) + "GB";
		}
		if (Math.round(size >> 20) > 0) {
			return String.valueOf(Math.round((size * 10) >> 20) / 10f) + "MB";
		}
		if (Math.round(size >> 10) > 0) {
			return String.valueOf(Math.round((size * 10) >> 10) / 10f) + "KB";
		}
		return String.valueOf(size) + "B";
	}

	/**
	 * @brief 获取文件大小，最小单位KB
	 */
	final public static String formatSizeMinimal(long size)
	{
		// Here the input is counted in KB, so each shift lands one unit higher, and 1536 gives
		// "1.5MB".
		if (Math.round(size >> 20) > 0) {
			return String.valueOf(Math.round((size * 10) >> 20) / 10f) + "GB";
		}
		if (Math.round(size >> 10) > 0) {
			return String.valueOf(Math.round((size * 10) >> 10) / 10f) + "MB";
		}		
		return String.valueOf(size)+"KB";
	}
}
