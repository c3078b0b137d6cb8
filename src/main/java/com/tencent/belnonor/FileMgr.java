package com.tencent.belnonor;

import android.content.Context;

import java.util.List;

public interface FileMgr 
{
	/**
	 * Callback for a single int result; this interface defines no result values.
	 */
	public interface ResultCallback 
	{
		void onResult(int result);
	}

	void initModule(Context context);

	void startModule(Context context);

	void stopModule(Context context);

	void pauseModule(Context context);

	void destroyModule(Context context);

	/**
	 * Scans the given paths for local files; the callback gets the result once the scan ends.
	 */
	void scanFiles(ResultCallback callback, List<CheckableItem> scanItems, List<CheckableItem> limitExtItems, List<String> whiteItems, List<String> blackItems);

	/**
	 * Like scanFiles, but over every file of the given paths.
	 */
	void scanAllFiles(ResultCallback callback, List<CheckableItem> scanItems, List<CheckableItem> limitExtItems, List<String> whiteItems, List<String> blackItems);

	void reset();
}
