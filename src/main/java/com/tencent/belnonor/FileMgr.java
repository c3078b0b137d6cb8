package com.tencent.belnonor;

public interface FileMgr 
{
	/**
	 * Callback for a single int result; this interface defines no result values.
	 */
	public interface ResultCallback 
	{
		void onResult(int result);
	}
}
