/*
 * Data holder extending SoftItem for a reservable game entry: reserve count, time window, reserved
 * flag and account info. Only description2 and tag start non-null, as empty strings.
 */
package com.tencent.belnonor.apps.gamereservate.ui.object;

import com.tencent.belnonor.apps.gamereservate.serve.object.GameReservationAccountInfo;
import com.tencent.belnonor.apps.obterel.object.SoftItem;

public class GameReservateItem extends SoftItem {
	public long reserveCount;
	public String packageName2;
	public String iconUrl3;
	public String name2;
	public String summary3;
	public String description2 = "";
	public String reserveId;
	public boolean reserved;
	public String tag = "";
	public long startTime;
	public long endTime;
	public String releaseDate;
	public GameReservationAccountInfo accountInfo;
	// 预约时提交的游戏名称
	public String gameName;
	// 推荐语：优先运营文案，其次副标题
	public String displayText;
	public int md5Value;
}
