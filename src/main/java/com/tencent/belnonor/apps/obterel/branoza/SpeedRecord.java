/*
 * Holds one task's progress span, its begin and end percent, its total size and its key.
 */
package com.tencent.belnonor.apps.obterel.branoza;

public class SpeedRecord {

	public int begin;
	public int end;
	public long size;
	public String key;
	
}
