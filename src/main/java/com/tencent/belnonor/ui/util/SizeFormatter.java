/*
 * Formats a size as text with one decimal in the largest binary unit whose count is at least one,
 * truncating to the tenth rather than rounding.
 */
package com.tencent.belnonor.ui.util;

public class SizeFormatter {
	public static final String formatBytes(long _bytes) {
		
		// Example: 1500 bytes shift to 1 KB, and 15000 >> 10 is 14, giving "1.4KB".
		if(Math.round(_bytes >> 30) > 0) 
			 return String.valueOf(Math.round((_bytes * 10) >> 30) / 10f) + "GB";
		else if(Math.round(_bytes >> 20) > 0) 
			 return String.valueOf(Math.round((_bytes * 10) >> 20) / 10f) + "MB";
		else if(Math.round(_bytes >> 10) > 0) 
			 return String.valueOf(Math.round((_bytes * 10) >> 10) / 10f) + "KB";
		else
			 return String.valueOf(_bytes) + "B";
		
	}
	/**
	 * Same scheme for input already in kilobytes, one unit step higher.
	 */
	public static final String formatKilobytes(long _bytes) {
		
		if(Math.round(_bytes >> 20) > 0) 
			 return String.valueOf(Math.round((_bytes * 10) >> 20) / 10f) + "GB";
		else if(Math.round(_bytes >> 10) > 0) 
			 return String.valueOf(Math.round((_bytes * 10) >> 10) / 10f) + "MB";
		else
			 return String.valueOf(_bytes) + "KB";
		
	}
}
