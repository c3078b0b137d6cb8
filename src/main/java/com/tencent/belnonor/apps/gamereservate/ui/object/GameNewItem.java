/*
 * Plain data holder extending SoftItem with extra display fields for a new-game entry; it has no
 * logic of its own.
 */
package com.tencent.belnonor.apps.gamereservate.ui.object;

import com.tencent.belnonor.apps.obterel.object.SoftItem;

public class GameNewItem extends SoftItem {
	public String title;
	public String summary2;
	public String iconUrl2;
	public String releaseDate;
	// 是否为新游戏（新游列表生成的条目都为 true）
	public boolean isNewGame;
	public int gameType;
	public int md5Value;
}
