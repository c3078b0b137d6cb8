/*
 * Connects coupon listeners to VipRequests. Each method builds auth info with AccountAuthHelper,
 * sends one request and converts the returned JCE struct into the model its listener expects.
 * fetchProductList tolerates missing auth by sending an empty VipStatusInfo. submitAction and
 * fetchDetail pass forceTips true and stop when auth is null. Transport errors are reported as
 * -1001. Building auth can block the calling thread for up to 8 seconds while the token is
 * fetched.
 */
package vip;

import android.text.TextUtils;

import app.coupon.CouponBatchInfo;
import app.coupon.CouponCardInfo;
import app.coupon.CouponErrorListener;
import app.coupon.CouponInfo;
import app.coupon.CouponList;
import app.coupon.CouponListListener;
import app.coupon.ShowCoupon;
import app.coupon.ShowCouponListener;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Description: 接口请求
 */

public class WelfareRequests {

    /**
     * 拉取展示券列表
     * @param source 请求标识，为空时不发请求
     * @param type 请求类型
     * @param listener 回调；
     */
    public static void fetchProductList(final String source, final int type, final ShowCouponListener listener) {
        // A null listener means nothing is sent and nothing is reported.
        if (listener == null) {
            return;
        }

        // With forceTips false, a missing account or token never triggers onHide or onClose. The
        // both-entries-with-another-page-type case still calls onShow.
        final VipStatusInfo auth = AccountAuthHelper.buildAuthInfo(false, listener);
        //可能返回null，兜底
        VipStatusInfo header = auth == null ? new VipStatusInfo() : auth;
        // An empty source makes VipRequests return without any callback, so the listener then
        // hears nothing.
        VipRequests.sendKeyedRequest(source, type, header, new VipRequests.Callback() {

            @Override
            public void onResult(int errorCode, PrileLia response) {
                if (errorCode == 0) {
                    PrivilegeListStruct list = (PrivilegeListStruct) response;
                    // A zero errorCode only means the transport succeeded; list.code carries the
                    // server's own result.
                    int retCode = list.code;
                    if (retCode == 0 || retCode == -1004) {
                        //-1004 同样按成功处理
                        List<ShowCoupon> couponList = new ArrayList<>();
                        for (RightDetailInfo each : list.items) {
                            // Field names differ between the two structs and the mapping below is
                            // fixed. For example, each.level becomes sceneId and each.desc becomes
                            // groupId.
                            ShowCoupon showCoupon = new ShowCoupon();
                            showCoupon.id = each.code;
                            showCoupon.name = each.name;
                            showCoupon.sceneId = each.level;
                            showCoupon.status = each.flags;
                            showCoupon.groupId = each.desc;
                            showCoupon.remark = each.icon;
                            // These fields are numeric strings. Null or non-numeric text reads
                            // as 0.
                            showCoupon.createTime = parseLongOrZero(each.iconSmall);
                            showCoupon.updateTime = parseLongOrZero(each.iconLarge);
                            showCoupon.effectTime = parseLongOrZero(each.link);
                            showCoupon.loseEffectTime = parseLongOrZero(each.linkH5);
                            showCoupon.product = each.entry;
                            showCoupon.type = each.sort;
                            showCoupon.platforms = each.state;
                            showCoupon.doc1 = each.packageName;
                            showCoupon.doc2 = each.versionLow;
                            showCoupon.doc3 = each.versionHigh;
                            showCoupon.pic1 = each.comment;
                            showCoupon.pic2 = each.extraA;
                            showCoupon.pic3 = each.extraB;
                            showCoupon.expireTime = parseLongOrZero(each.extraC);
                            // Scaled by one hundredth into doubles: a startTime of 1250 gives a
                            // discountOn of 12.5.
                            showCoupon.discountOn = each.startTime / 100.0d;
                            showCoupon.amount = each.endTime / 100.0d;
                            showCoupon.expireType = each.platform;
                            showCoupon.expireDay = each.product;
                            showCoupon.doc4 = each.shareTitle;
                            showCoupon.leftBtnDoc = each.shareDesc;
                            showCoupon.rightBtnDoc = each.shareIcon;
                            couponList.add(showCoupon);
                        }
                        // Success is always reported as 0, including when the server returned
                        // -1004.
                        listener.onShowCoupons(0, couponList);
                    } else {
                        // Other server codes and transport errors both map to -1001 with a null
                        // list, so the listener cannot tell them apart.
                        listener.onShowCoupons(-1001, null);
                    }
                } else {
                    listener.onShowCoupons(-1001, null);
                }
            }
        });
    }

    /**
     * 提交请求，回调结果码
     *
     * @param source 请求标识，为空时不发请求
     * @param type 请求类型
     * @param listener 回调；
     */
    public static void submitAction (final String source, final int type, final CouponErrorListener listener) {
        if (listener == null) {
            return;
        }

        // With forceTips true, buildAuthInfo has already called onHide or onClose in the cases
        // where it notifies, so returning here adds no callback.
        final VipStatusInfo auth = AccountAuthHelper.buildAuthInfo(true, listener);
        if (auth == null) {
            return;
        }


        // source is not checked here; if it is empty, VipRequests returns without calling back.
        VipRequests.sendSecondaryRequest(source, type, auth, new VipRequests.Callback() {

            @Override
            public void onResult(int errorCode, PrileLia response) {
                //回调
                if (errorCode == 0) {
                    ResultStruct result = (ResultStruct) response;
                    // The server's code is passed through unchanged; only transport errors become
                    // -1001.
                    listener.onCouponError(result.code);
                } else {
                    listener.onCouponError(-1001);
                }
            }
        });
    }

    /**
     * 拉取券详情列表
     * @param type 请求类型
     * @param listener 回调
     */
    public static void fetchDetail(final int type, final CouponListListener listener) {
        if (listener == null) {
            return;
        }

        final VipStatusInfo auth = AccountAuthHelper.buildAuthInfo(true, listener);
        if (auth == null) {
            return;
        }


        VipRequests.sendAuthRequest(auth, type, new VipRequests.Callback() {

            @Override
            public void onResult(int errorCode, PrileLia response) {
                //回调
                if (errorCode == 0) {
                    ItemStruct item = (ItemStruct) response;
                    // retCode is reported even when it is nonzero, together with an empty
                    // CouponList, so any transport success delivers a list object.
                    int retCode = item.code;
                    CouponList couponList = new CouponList();
                    // totalNum is set whenever code is 0 and info and data exist, even if list is
                    // null, in which case couponList.couponList stays unset.
                    if (item.code == 0 && item.info != null && item.info.data != null) {
                        couponList.totalNum = item.info.data.total;
                        if (item.info.data.list != null) {
                            couponList.couponList = new ArrayList<>();
                            for (BonusListStruct bonusList : item.info.data.list) {
                                CouponInfo couponInfo = new CouponInfo();
                                couponInfo.cardId = bonusList.id;
                                couponInfo.title = bonusList.title;
                                couponInfo.logo = bonusList.icon;
                                couponInfo.couponType = bonusList.cover;
                                // link and subtitle hold hundredths as decimal strings, so "1999"
                                // becomes 19.99. Integer.parseInt throws on null or non-numeric
                                // text.
                                couponInfo.leastPrice = Integer.parseInt(bonusList.link) / 100.0;
                                couponInfo.amount = Integer.parseInt(bonusList.subtitle) / 100.0;
                                couponInfo.cardInfos = new ArrayList<>();
                                if (bonusList.sections != null) {
                                    for (SectionStruct sectionStruct : bonusList.sections) {
                                        CouponCardInfo cardInfo = new CouponCardInfo();
                                        cardInfo.batchId = sectionStruct.title;
                                        if (!TextUtils.isEmpty(sectionStruct.description)) {
                                            // Splits on commas without trimming, so "a,b" yields
                                            // [a, b]. Arrays.asList returns a fixed-size list, and
                                            // allowOfferIds stays unset when description is empty.
                                            cardInfo.allowOfferIds = Arrays.asList(sectionStruct.description.split(","));
                                        }
                                        if (sectionStruct.items != null) {
                                            // batchInfos is created only when items exist, whereas
                                            // cardInfos is always a list.
                                            cardInfo.batchInfos = new ArrayList<>();
                                            for (ItemStruct2 itemStruct2 : sectionStruct.items) {
                                                CouponBatchInfo batchInfo = new CouponBatchInfo();
                                                batchInfo.beginTime = itemStruct2.firstNum;
                                                batchInfo.codeId = itemStruct2.firstText;
                                                batchInfo.endTime = itemStruct2.secondNum;
                                                batchInfo.status = itemStruct2.secondText;
                                                cardInfo.batchInfos.add(batchInfo);
                                            }
                                        }
                                        couponInfo.cardInfos.add(cardInfo);
                                    }
                                }
                                couponList.couponList.add(couponInfo);
                            }
                        }
                    }
                    listener.onCouponList(retCode, couponList);
                } else {
                    listener.onCouponList(-1001, null);
                }
            }
        });
    }

    /**
     * Long.parseLong throws NumberFormatException for null as well as bad text, so one catch
     * covers both. Values outside the long range also give 0.
     */
    private static long parseLongOrZero(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
