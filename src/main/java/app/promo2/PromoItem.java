/*
 * Holds one promo entry: its display texts, image URLs, position, weight, audience flag and
 * structured jump data, as filled from one config row.
 */
package app.promo2;

import app.jump.DataAction;

public class PromoItem {
    public String iconUrl; // 推荐位用的小icon.
    public String title;
    public String desc;
    public String btnTxt;
    public String picListUrls;
    public boolean isAd = false;

    public int position;
    public int weight;
    public int showCondition = 0; // 人群标识
    public int type;
    public String tag = "";

    public DataAction extra; //结构化推广数据
}
