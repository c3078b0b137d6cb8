/*
 * Mutable record for one display coupon: copy texts, images, button labels, time fields, expiry
 * settings and amounts. Every field has a non-null default of an empty string or zero. toString
 * prints all fields with snake_case labels for logging.
 */
package app.coupon;

public class ShowCoupon {
    public int id = 0;
    public String name = "";
    public int sceneId = 0;
    public int status = 0;
    public String groupId = "";
    public String remark = "";
    public long createTime = 0;
    public long updateTime = 0;
    public long effectTime = 0;
    public long loseEffectTime = 0;
    public int product = 0;
    public int type = 0;
    public int platforms = 0;
    public String doc1 = "";
    public String doc2 = "";
    public String doc3 = "";
    public String pic1 = "";
    public String pic2 = "";
    public String pic3 = "";
    public long expireTime = 0;
    /**
     * discountOn and amount are doubles; this class neither relates them nor checks their range.
     */
    public double discountOn = 0;
    public double amount = 0;
    public int expireType = 0;
    public int expireDay = 0;
    public String doc4 = "";
    /**
     * toString prints these two button labels under their field names, unlike the snake_case
     * labels used for the other fields.
     */
    public String leftBtnDoc = "";
    public String rightBtnDoc = "";

    @Override
    public String toString() {
        return "ShowCoupon{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", scene_id=" + sceneId +
                ", status=" + status +
                ", group_id='" + groupId + '\'' +
                ", remark='" + remark + '\'' +
                ", create_time=" + createTime +
                ", update_time=" + updateTime +
                ", effect_time=" + effectTime +
                ", lose_effect_time=" + loseEffectTime +
                ", product=" + product +
                ", type=" + type +
                ", platforms=" + platforms +
                ", doc_1='" + doc1 + '\'' +
                ", doc_2='" + doc2 + '\'' +
                ", doc_3='" + doc3 + '\'' +
                ", pic_1='" + pic1 + '\'' +
                ", pic_2='" + pic2 + '\'' +
                ", pic_3='" + pic3 + '\'' +
                ", expire_time=" + expireTime +
                ", discount_on=" + discountOn +
                ", amount=" + amount +
                ", expire_type=" + expireType +
                ", expire_day=" + expireDay +
                ", doc_4='" + doc4 + '\'' +
                ", leftBtnDoc='" + leftBtnDoc + '\'' +
                ", rightBtnDoc='" + rightBtnDoc + '\'' +
                '}';
    }
}
