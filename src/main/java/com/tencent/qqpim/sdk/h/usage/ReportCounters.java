/*
 * Plain mutable holder of report counters and labels, with one getter and one setter per field and
 * no other logic. Numbers start at 0 and strings at the empty string, while values stays null
 * until it is set.
 */
package com.tencent.qqpim.sdk.h.usage;

public class ReportCounters {

	private int state = 0;
	
	private String label = "";
	
	private int count = 0;
	
	private int limit = 0;
	
	private int flags = 0;
	
	private int offset = 0;
	
	private long timestamp = 0;
	
	private int code = 0;
	
	private long duration = 0;
	
	private String tag = "";
	
	/**
	 * Not defaulted, so getValues returns null until setValues is called.
	 */
	private int[] values; 
	
	public void setState(int state){
		this.state = state;
	}
	
	public int getState(){
		return this.state;
	}
	
	public void setLabel(String label){
		this.label = label;
	}
	
	public String getLabel(){
		return this.label;
	}
	
	public void setCount(int count){
		this.count = count;
	}
	
	public int getCount(){
		return this.count;
	}
	
	public void setLimit(int limit){
		this.limit = limit;
	}
	
	public int getLimit(){
		return this.limit;
	}
	
	public void setFlags(int flags){
		this.flags = flags;
	}
	
	public int getFlags(){
		return this.flags;
	}
	
	public void setOffset(int offset){
		this.offset = offset;
	}
	
	public int getOffset(){
		return this.offset;
	}
	
	public void setTimestamp(long timestamp){
		this.timestamp = timestamp;
	}
	
	public long getTimestamp(){
		return this.timestamp;
	}
	
	public void setCode(int code){
		this.code = code;
	}
	
	public int getCode(){
		return this.code;
	}
	
	public void setDuration(long duration){
		this.duration = duration;
	}
	
	public long getDuration(){
		return this.duration;
	}
	
	public void setTag(String tag){
		this.tag = tag;
	}
	
	public String getTag(){
		return this.tag;
	}

	public int[] getValues() {
		return values;
	}

	/**
	 * Stores the caller's array reference itself, so later changes to that array show through
	 * getValues.
	 */
	public void setValues(int[] values) {
		this.values = values;
	}
}
