/*
 * Static helpers that announce news events to other components by sending broadcasts through the
 * application context. Each method builds a fresh Intent with a fixed action and its own extras.
 * Null strings are sent as empty strings and a null approve list as an empty list, so receivers
 * get non-null extras.
 */
package app.news;

import android.content.Intent;

import app.AppContext;
import com.tencent.belnonor.apps.news.protocol.IUpdateNewsApproveProtocol;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;

public class NewsBroadcaster {

	public static void sendReadBroadcast(String strNewsTitle, int newNum) {
		Intent intent = new Intent();
		intent.setAction("com.tencent.belnonor.news.read.action");
		intent.putExtra("NEWS_TITLE", StringUtil.nullToEmpty(strNewsTitle));
		intent.putExtra("ADD_NUM", newNum);
		// No target component is set, so the broadcast reaches any receiver registered for this
		// action.
		AppContext.context.sendBroadcast(intent);
	}

	/**
	 * @param newsApproveList
	 */
	public static void sendUpdateApproveBroadcast(ArrayList<IUpdateNewsApproveProtocol.NewsApproveItem> newsApproveList) {
		Intent intent = new Intent();
		intent.setAction("com.tencent.belnonor.news.update_approve");
		// Sent as a parcelable list extra, so the item type must be Parcelable.
		intent.putParcelableArrayListExtra(
				"UPDATE_LIST",
				newsApproveList == null ? (new ArrayList<IUpdateNewsApproveProtocol.NewsApproveItem>()) : newsApproveList);

		AppContext.context.sendBroadcast(intent);
	}

	public static void sendLoadDataBroadcast(String pageFlag, int positionId) {
		Intent intent = new Intent();
		intent.setAction("com.tencent.belnonor.news.load.data");
		intent.putExtra("LAST_REQUEST", StringUtil.nullToEmpty(pageFlag));
		intent.putExtra("POSITION_ID", positionId);
		AppContext.context.sendBroadcast(intent);
	}

	public static void sendShowGuideBroadcast() {
		Intent intent = new Intent();
		intent.setAction("com.tencent.belnonor.news.show_guide");
		AppContext.context.sendBroadcast(intent);
	}

	public static void sendShowAndClickBroadcast(int positionId, String strNewsTitle, int clickCount, String reportContext, int sourceType, boolean isPullUp) {
		Intent intent = new Intent();
		intent.setAction("com.tencent.belnonor.news.showandclick");
		intent.putExtra("POSITION_ID", positionId);
		intent.putExtra("NEWS_TITLE", StringUtil.nullToEmpty(strNewsTitle));
		// clickCount goes under the POSITION key, while positionId goes under POSITION_ID.
		intent.putExtra("POSITION", clickCount);
		intent.putExtra("REPORT_CONTEXT", StringUtil.nullToEmpty(reportContext));
		intent.putExtra("SOURCE_TYPE", sourceType);
		intent.putExtra("IS_PULL_UP", isPullUp);

		AppContext.context.sendBroadcast(intent);
	}

}
