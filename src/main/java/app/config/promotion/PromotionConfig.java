/*
 * Parsed promotion: active window in milliseconds, three image URLs and a jump action.
 */
package app.config.promotion;

import app.config2.ConfigResult;
import app.jump.DataAction;

public class PromotionConfig extends ConfigResult
{
	public long startTime;
	public long endTime;
	
	public String iconUrl;
	public String dialogBgUrl;
	public String dialogBtnUrl;
	
	public DataAction extra;
}
