/*
 * Actions the friend map web page can trigger: share to a friend, share to the timeline, or
 * finish.
 */
package com.tencent.belnonor.ui.friendmap;

public interface FriendMapActionListener {

	public void sendToFriend(String title, String content, String link, String png);

	public void sendToTimeline(String title, String content, String link, String png);

	public void onDone();
	
}
