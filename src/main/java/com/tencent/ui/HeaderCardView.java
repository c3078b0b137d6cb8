/*
 * Header card view that shows an avatar, VIP badge, title, storage info and expiry status, and
 * updates them from config, text and bitmap callbacks. onConfig either draws a fixed default state
 * whose click runs finishHost, or asks StorageManager2 for fresh storage info and then, on the
 * main thread, draws a VIP or non-VIP state from it. onBitmap also refreshes storage info and
 * shows the bitmap only for levels other than NORMAL. UI work inside the asynchronous callbacks is
 * skipped when the context is not an Activity or the Activity is finishing.
 */
package com.tencent.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tencent.ep.vipui.api.view.DialogConfig;
import com.tencent.ep.vipui.api.view.ViewCallback;
import com.tencent.belnonor.apps.comment.view.CircleImageView;
import com.tencent.vipcenter.R;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.AppContext;
import app.util4.FileSizeFormat;
import app.util4.MainThread2;
import app.vip.VipManager;

import login.LoginHelper;
import callback.ActivityCallback;

import java.text.SimpleDateFormat;
import java.util.Date;

import storage.StorageInfo;
import storage.StorageManager2;

public class HeaderCardView extends FrameLayout implements ViewCallback {

    /**
     * The constructor's context; the storage callbacks touch the views only when it is an
     * Activity, and finishHost casts it to Activity.
     */
    private Context context;
    private CircleImageView avatarView;

    private TextView titleView;
    private TextView subtitleView;
    private TextView priceView;
    private TextView statusView;
    private ImageView badgeView;
    /**
     * Upper bound, in days, of the window in which the expiry date is drawn in the warning color.
     */
    private static int warnDays = 7;
    /**
     * Tag for FileLog calls, taken from the simple class name.
     */
    private static final String logTag = HeaderCardView.class.getSimpleName();

    public HeaderCardView(@NonNull Context context) {
        this(context, null);
    }

    public HeaderCardView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        // Inflates from VipManager's app context rather than this view's context, with no parent,
        // and then adds the inflated root as a child.
        addView(LayoutInflater.from(VipManager.getInstance().getAppContext())
                       .inflate(R.layout.vip_header_card, null));
        // findViewById searches the subtree that was just added, so these lookups must run after
        // addView.
        this.avatarView = (CircleImageView) findViewById(R.id.header_avatar);
        this.badgeView = (ImageView) findViewById(R.id.header_vip_badge);
        this.titleView = (TextView) findViewById(R.id.header_title);
        this.subtitleView = (TextView) findViewById(R.id.header_subtitle);
        this.priceView = (TextView) findViewById(R.id.header_info);
        this.statusView = (TextView) findViewById(R.id.header_status);
    }

    @Override
    public void onConfig(DialogConfig config) {
        FileLog.logInfo(logTag, "updateView");
        // A null config changes nothing, not even the status view.
        if (config == null) return;
        // Status text is reset to translucent white and hidden before either branch; the VIP
        // branch may show it again later.
        this.statusView.setTextColor(0x88ffffff);
        this.statusView.setVisibility(View.INVISIBLE);
        // When autoDismiss is false, the default state is drawn at once, with no storage lookup,
        // and a click runs finishHost.
        if (!config.autoDismiss) {
            this.avatarView.setBackgroundResource(R.drawable.default_avatar);
            this.badgeView.setVisibility(View.INVISIBLE);
            this.titleView.setTextColor(getResources().getColor(R.color.header_title_normal));
            this.titleView.setText(R.string.header_default_title);
            this.subtitleView.setVisibility(View.INVISIBLE);
            this.priceView.setText(R.string.header_default_info);
            this.statusView.setVisibility(View.INVISIBLE);
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    HeaderCardView.this.finishHost();
                }
            });
        } else {
            // View changes based on the result are posted through MainThread2.runOnMainThread
            // instead of being made inside the callback.
            StorageManager2.getInstance().refreshStorageInfo(new StorageManager2.StorageCallback() {
                @Override
                public void result(StorageInfo info) {
                    // isFinishing is checked before posting and again inside the posted runnable,
                    // since the Activity can start finishing in between.
                    if (context instanceof Activity) {
                        if (!((Activity) context).isFinishing()) {
                            MainThread2.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (context instanceof Activity) {
                                        if (!((Activity) context).isFinishing() && info != null) {
                                            // Any level other than NORMAL counts as VIP: badge,
                                            // subtitle and status become visible, and the info
                                            // line shows the VIP storage size.
                                            if (info.vipLevel != StorageInfo.VipLevel.NORMAL) {
                                                HeaderCardView.this.badgeView.setVisibility(View.VISIBLE);
                                                titleView.setTextColor(-11654);
                                                subtitleView.setVisibility(View.VISIBLE);
                                                priceView.setText(AppContext.context.getString(R.string.header_storage, FileSizeFormat.formatSize(StorageManager2.getInstance().getVipStorage())));
                                                statusView.setVisibility(View.VISIBLE);
                                                // expireDate is read from the manager's stored info,
                                                // not from the callback's info argument.
                                                long expireTime = StorageManager2.getInstance().getStorageInfo().expireDate;
                                                // An expiry of 0 goes back to the same default state
                                                // as the autoDismiss-false branch, including the
                                                // finishHost click, even for a VIP level.
                                                if (expireTime == 0) {
                                                    avatarView.setBackgroundResource(R.drawable.default_avatar);
                                                    badgeView.setVisibility(View.INVISIBLE);
                                                    titleView.setTextColor(getResources().getColor(R.color.header_title_normal));
                                                    titleView.setText(R.string.header_default_title);
                                                    subtitleView.setVisibility(View.INVISIBLE);
                                                    priceView.setText(R.string.header_default_info);
                                                    statusView.setVisibility(View.INVISIBLE);
                                                    setOnClickListener(new OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            finishHost();
                                                        }
                                                    });
                                                } else {
                                                    FileLog.logInfo(logTag, "expireTime : " + expireTime);
                                                    // SimpleDateFormat uses the device's default locale
                                                    // and time zone.
                                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
                                                    // expireDate is in seconds, so it is multiplied by
                                                    // 1000 to get the milliseconds Date expects;
                                                    // 1700000000 becomes 1700000000000.
                                                    String dateStr = simpleDateFormat.format(new Date(expireTime *
                                                            1000));
                                                    statusView.setText(AppContext.context.getString(R.string.header_expire_date, dateStr));
                                                    // Seconds left until expiry, computed in double so
                                                    // fractions survive; the value is negative once the
                                                    // expiry time has passed.
                                                    double diff =
                                                            (double) expireTime - (
                                                                    double) System.currentTimeMillis() / 1000;
                                                    // expireInterval is 86400 seconds per day, so 302400
                                                    // seconds left gives 3.5 days.
                                                    double day = diff / (double) expireInterval;
                                                    FileLog.logInfo(logTag, "days diff : " + day);
                                                    // Both ends are inclusive, so exactly 0 or exactly 7
                                                    // days left still gets the warning color; a negative
                                                    // value, meaning already expired, does not.
                                                    if (day >= 0.0D && day <= (double) warnDays) {
                                                        statusView.setTextColor(-40108);
                                                    } else {
                                                        statusView.setTextColor(0x88ffffff);
                                                    }
                                                }
                                            } else {
                                                // NORMAL level: a positive expireDate shows the
                                                // expired-VIP text in the warning color, and zero or
                                                // negative shows the not-VIP text in translucent
                                                // white.
                                                long expireTime = StorageManager2.getInstance().getStorageInfo().expireDate;
                                                statusView.setVisibility(View.VISIBLE);
                                                if (expireTime > 0L) {
                                                    statusView.setText(R.string.header_vip_expired);
                                                    statusView.setTextColor(-40108);
                                                } else {
                                                    statusView.setText(R.string.header_not_vip);
                                                    statusView.setTextColor(0x88ffffff);
                                                }

                                                // Unlike the VIP branch, this leaves the avatar
                                                // background and the click listener as they were.
                                                badgeView.setVisibility(View.INVISIBLE);
                                                titleView.setTextColor(getResources().getColor(R.color.header_title_normal));
                                                subtitleView.setVisibility(View.INVISIBLE);
                                                // The info line shows the normal storage size from
                                                // the manager, formatted by FileSizeFormat.
                                                priceView.setText(AppContext.context.getString(R.string.header_storage, FileSizeFormat.formatSize(StorageManager2.getInstance().getNormalStorage())));
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            });
            // Runs right away, before the storage callback arrives, clearing any earlier click
            // listener; a later expireDate of 0 can set one again.
            this.setOnClickListener(null);
        }
    }

    @Override
    public void onText(String text) {
        this.titleView.setText(StringUtil.nullToEmpty(text));
    }

    @Override
    public void onBitmap(final Bitmap bitmap) {
        // The bitmap is applied only after a fresh storage lookup; a null info drops it with no
        // change to the views.
        StorageManager2.getInstance().refreshStorageInfo(new StorageManager2.StorageCallback() {
            @Override
            public void result(final StorageInfo info) {
                if (info != null) {
                    MainThread2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (context instanceof Activity) {
                                if (!((Activity) context).isFinishing()) {
                                    // NORMAL users get the default avatar background and the
                                    // bitmap is not used; other levels get the bitmap as the
                                    // image.
                                    if (info.vipLevel == StorageInfo.VipLevel.NORMAL) {
                                        avatarView.setBackgroundResource(R.drawable.default_avatar);
                                    } else {
                                        avatarView.setImageBitmap(bitmap);
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Casts the stored context to Activity and starts the login helper; its callback finishes the
     * Activity it receives unless that Activity is already finishing.
     */
    private void finishHost() {
        LoginHelper.getInstance().login((Activity) this.context, new ActivityCallback() {
            @Override
            public void run(Activity activity) {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        });
    }

    /**
     * Seconds in one day, used to turn remaining seconds into days.
     */
    private static long expireInterval = 86400L;
}
