/*
 * Shows the stored active birthdays as a list with important ones (star 1) first, each group
 * ordered by days remaining. onCreate builds the top bar, the divider and the adapter. When logged
 * in it reloads through reloadBirthdays, schedules the next alarm and sets the empty view;
 * otherwise it runs the login flow and does the same after success. onRestart repeats the reload,
 * or finishes when logged out. reloadBirthdays reads from BirthdayDao, computeAndSort fills
 * remainDays and merge-sorts with mergeForDisplay, and firstUpcomingIndex marks the first star-0
 * row so the adapter can place section headers. onDestroy dismisses this screen's dialogs and
 * starts SyncBirthdayIntentService.
 */
package com.tencent.belnonor.apps.birthdayremind;

import common.display.StatusBarUtil2;

import login.LoginHelper;
import callback.ActivityCallback;

import account.AccountInfo2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.birthday.reminder.BirthdayReminder;
import app.store.BirthdayDao;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.ToastUtil;

import app.report2.SoftUseUploadController;

import app.birthday.model.BirthdayData;

import app.birthday.util.BirthdayDateFormatter;
import app.birthday.util.RemindDateBuilder;

import avatar.AvatarDrawableFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import com.tencent.qqpim.apps.birthdayremind.BirthdayAddActivity;
import com.tencent.qqpim.apps.birthdayremind.BirthdaySettingActivity;

/**
 * 生日提醒 列表显示 Activity
 */
public class BirthdayDisplayActivity extends Activity {

    /**
     * Null until reloadBirthdays runs, and left null when the DAO returns null; the adapter checks
     * for that.
     */
    ArrayList<BirthdayData> birthdays;

    DisplayAdapter adapter;

    /**
     * -1 means no star-0 row. It is assigned only when reloadBirthdays finds a record with star 0.
     */
    int firstUpcomingIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.pimui_white));
        setContentView(R.layout.activity_birthday_display);
        SoftUseUploadController.reportCount(32779, false);

        //头部
        AndroidLTopbar topbar = findViewById(R.id.activity_birthday_display_topbar);
        topbar.setTitleText("生日提醒");
        topbar.setStyle(1);
        topbar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The add icon opens BirthdayAddActivity without finishing this screen, so returning
        // triggers onRestart and a reload.
        topbar.setRightEdgeImageView(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftUseUploadController.reportCount(32780, false);
                //启动添加Activity
                startActivity(new Intent(BirthdayDisplayActivity.this, BirthdayAddActivity.class));
            }
        }, R.drawable.birthday_add);

        //列表
        RecyclerView reView = (RecyclerView) findViewById(R.id.activity_birthday_display_recycler);
        reView.setLayoutManager(new LinearLayoutManager(this));
        //列表分隔线
        reView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // An opaque light gray one-pixel line is drawn under each row.
            ColorDrawable divider = new ColorDrawable(0xffeeeeee);
            int leftInset = 0;
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                // leftInset is 0, so lines start at the list's left padding.
                int left = leftInset + parent.getPaddingLeft();
                int right = parent.getWidth() - parent.getPaddingRight();
                int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = parent.getChildAt(i);
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                    // The line sits in the one-pixel gap that getItemOffsets reserves below the
                    // child.
                    int top = child.getBottom() + params.bottomMargin;
                    int bottom = top + 1;
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(c);
                }
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                // Every row except the last gets one pixel of bottom offset.
                if (position != state.getItemCount() - 1) {
                    outRect.set(0, 0, 0, 1);
                }
            }
        });

        // The adapter must exist before any reload, because reloadBirthdays calls
        // adapter.notifyDataSetChanged.
        adapter = new DisplayAdapter();
        reView.setAdapter(adapter);
        //加载生日列表
        if (AccountInfo2.getInstance().isLogined()) {
            if (reloadBirthdays()) {
                syncBirthdayData();
                updateEmptyView(false);
            } else {
                updateEmptyView(true);
            }
        } else {
            // On success the callback finishes the login activity it receives, then reloads on
            // this activity's UI thread because views are touched.
            LoginHelper.getInstance().login(this, new ActivityCallback() {
                @Override
                public void run(final Activity activity) {
                    ToastUtil.showToast("重新登陆成功", Toast.LENGTH_LONG);
                    activity.finish();
                    BirthdayDisplayActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (reloadBirthdays()) {
                                syncBirthdayData();
                                updateEmptyView(false);
                            } else {
                                updateEmptyView(true);
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //上报打开次数
        SoftUseUploadController.reportCount(33688, false);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs when the user comes back from the add or settings screens, so the list is
        // read and sorted again from the DAO.
        if (AccountInfo2.getInstance().isLogined()) {
            if (reloadBirthdays()) {
                syncBirthdayData();
                updateEmptyView(false);
            } else {
                updateEmptyView(true);
            }
        } else {
            // The screen closes if the account logged out while it was hidden.
            finish();
        }
    }

    /**
     * Each state reports its own counter, then shows or hides the empty placeholder.
     */
    private void updateEmptyView(boolean isEmpty) {
        if (isEmpty) {
            SoftUseUploadController.reportCount(32805, false);
        } else {
            SoftUseUploadController.reportCount(32806, false);
        }
        findViewById(R.id.activity_birthday_display_empty).setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    //重新加载记录并排序
    boolean reloadBirthdays() {
        BirthdayDao dao = new BirthdayDao(this.getApplicationContext());
        birthdays = dao.findActive();
        // Notifying with a null list makes getItemCount report 0, which clears the rows.
        if (birthdays == null) {
            adapter.notifyDataSetChanged();
            return false;
        }
        // computeAndSort returns a new list, so birthdays is replaced rather than sorted in place.
        birthdays = computeAndSort(birthdays);
        if (birthdays == null || birthdays.isEmpty()) {
            adapter.notifyDataSetChanged();
            return false;
        }
        int size = birthdays.size();
        // Important records sort first, so the first record with star 0 starts the second
        // group.
        for (int i = 0; i < size; i++) {
            BirthdayData record = birthdays.get(i);
            // Because important records sort first, the first star-0 index is where the
            // more-birthdays header goes.
            if (record != null && record.star == 0) {
                firstUpcomingIndex = i;
                break;
            }
        }
        adapter.notifyDataSetChanged();
        return true;
    }

    //计算排序
    private ArrayList<BirthdayData> computeAndSort(ArrayList<BirthdayData> records) {
        // Every record must be non-null, because remainDays is written on each one below.
        if (records == null) {
            return null;
        }
        RemindDateBuilder helper = new RemindDateBuilder();
        Iterator<BirthdayData> iter = records.iterator();
        while (iter.hasNext()) {
            BirthdayData record = iter.next();
            // Fills remainDays for each record, which both merge steps compare on. calendar 1 is
            // passed as the flag.
            record.remainDays = helper.getDaysToBirthday(record.calendar == 1, record.isLeapMonth == 1, record.month, record.day);
        }
        // An empty list gives r = -1, so l < r fails and the array comes back unchanged.
        BirthdayData[] ret = sortForDisplay(records.toArray(new BirthdayData[records.size()]), 0, records.size() - 1);
        // The sorted array is copied into a new list, so the list passed in keeps its original
        // order.
        ArrayList<BirthdayData> list = new ArrayList<BirthdayData>(ret.length);
        Collections.addAll(list, ret);
        return list;
    }

    //归并排序（用于提醒列表显示，重要日子排在前面）
    public static BirthdayData[] sortForDisplay(BirthdayData[] days, int l, int r) {
        // Top-down merge sort in place: each half is sorted, then mergeForDisplay joins them. A
        // single element (l == r) needs no work. The same array is returned.
        int mid = (l + r) / 2;
        if (l < r) {
            sortForDisplay(days, l, mid);
            sortForDisplay(days, mid + 1, r);
            mergeForDisplay(days, l, mid, r);
        }
        return days;
    }

    //归并排序
    public static BirthdayData[] sort(BirthdayData[] days, int l, int r) {
        // Same recursion as sortForDisplay, but it merges with merge, which uses plain remainDays.
        int mid = (l + r) / 2;
        if (l < r) {
            sort(days, l, mid);
            sort(days, mid + 1, r);
            merge(days, l, mid, r);
        }
        return days;
    }

    //归并操作（用于提醒列表显示，非重要日子的天数加366，排在重要日子之后）
    public static void mergeForDisplay(BirthdayData[] days, int l, int mid, int r) {
        // Merges the sorted runs [l, mid] and [mid+1, r] through a scratch array of r-l+1 slots,
        // then copies them back.
        BirthdayData[] temp = new BirthdayData[r - l + 1];
        int i = l;
        int j = mid + 1;
        int n = 0;
        while (i <= mid && j <= r) {
            // Non-important records get 366 added so they sort after important ones. For example,
            // an important record 300 days away compared with another record 5 days away compares
            // 300 with 371. The grouping holds while remainDays stays below 366.
            int left = days[i].star == 1 ? days[i].remainDays : (days[i].remainDays + 366);
            int right = days[j].star == 1 ? days[j].remainDays : (days[j].remainDays + 366);
            // Strict less-than sends ties to the right run, so equal keys can change relative
            // order.
            if (left < right) {
                temp[n] = days[i];
                n++;
                i++;
            } else {
                temp[n] = days[j];
                n++;
                j++;
            }
        }
        // Only one of these two tail loops copies anything, namely the run that is not yet used
        // up.
        while (i <= mid) {
            temp[n] = days[i];
            n++;
            i++;
        }
        while (j <= r) {
            temp[n] = days[j];
            n++;
            j++;
        }
        // Copying back to index l puts the merged run where both halves were.
        System.arraycopy(temp, 0, days, l, temp.length);
    }

    //归并操作
    public static void merge(BirthdayData[] days, int l, int mid, int r) {
        // Same merge as mergeForDisplay, with the plain remainDays as the key.
        BirthdayData[] temp = new BirthdayData[r - l + 1];
        int i = l;
        int j = mid + 1;
        int n = 0;
        while (i <= mid && j <= r) {
            // Same merge, ordered only by remainDays with no importance weighting. Ties also take
            // the right element first.
            if (days[i].remainDays < days[j].remainDays) {
                temp[n] = days[i];
                n++;
                i++;
            } else {
                temp[n] = days[j];
                n++;
                j++;
            }
        }
        while (i <= mid) {
            temp[n] = days[i];
            n++;
            i++;
        }
        while (j <= r) {
            temp[n] = days[j];
            n++;
            j++;
        }
        System.arraycopy(temp, 0, days, l, temp.length);
    }

    private void syncBirthdayData() {
        // Runs after each successful reload, so the alarm is based on the records just read.
        BirthdayReminder helper = new BirthdayReminder();
        helper.scheduleNextAlarm();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dialogs registered under this class are dismissed so none outlive the activity.
        DialogManager.dismissAll(this.getClass());
        //同步联系人生日
        SyncBirthdayIntentService.start(getApplicationContext());
    }

    class DisplayAdapter extends RecyclerView.Adapter<DisplayAdapter.DisplayViewHolder> {
        /**
         * One RemindDateBuilder is shared by every bind.
         */
        RemindDateBuilder dateHelper = new RemindDateBuilder();

        @Override
        public DisplayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DisplayViewHolder(LayoutInflater.from(BirthdayDisplayActivity.this).inflate(R.layout.item_birthday_display, parent, false));
        }

        @Override
        public void onBindViewHolder(DisplayViewHolder holder, int position) {
            // The null check guards binds that run before any successful load.
            if (birthdays == null) {
                return;
            }
            BirthdayData dataItem = birthdays.get(position);
            //设置名字并保持首字母是白板
            if (TextUtils.isEmpty(dataItem.content)) {
                // A single space makes charAt(0) below always valid. This also changes the record
                // held in birthdays.
                dataItem.content = " ";
            }
            holder.nameView.setText(dataItem.content);
            //设置生日日期文本
            String content = BirthdayDateFormatter.formatDate(dataItem.calendar, dataItem.month, dataItem.day);
            holder.birthView.setText(content);
            //设置剩余天数
            String days = dateHelper.formatDaysUntil(dataItem.calendar == 1, dataItem.month, dataItem.day);
            holder.daysView.setText(days);
            //设置生日提醒头像
            AvatarDrawableFactory factory = AvatarDrawableFactory.getInstance();
            // The avatar is a text drawable of the first character on a fixed light blue color.
            Drawable drawable = factory.createTextAvatar(String.valueOf(dataItem.content.charAt(0)), 0xffcae0fb);
            holder.portraitView.setImageDrawable(drawable);
            //设置标题分类
            if (dataItem.star == 1 && position==0) {
                holder.tagView.setText("重要日子");
                holder.tagView.setVisibility(View.VISIBLE);
            } else if (dataItem.star == 0 && position == firstUpcomingIndex) {
                holder.tagView.setText("更多生日");
                holder.tagView.setVisibility(View.VISIBLE);
            } else {
                holder.tagView.setVisibility(View.GONE);
            }
            //设置点击事件标签
            holder.itemView.setTag(position);
        }

        @Override
        public int getItemCount() {
            // Returning 0 for a null list keeps onBindViewHolder from being called before a load.
            return birthdays == null ? 0 : birthdays.size();
        }

        class DisplayViewHolder extends RecyclerView.ViewHolder {
            TextView tagView;
            TextView nameView;
            TextView birthView;
            TextView daysView;
            ImageView portraitView;

            DisplayViewHolder(View itemView) {
                super(itemView);
                tagView = (TextView) itemView.findViewById(R.id.item_birthday_display_title);
                nameView = (TextView) itemView.findViewById(R.id.item_birthday_display_name);
                birthView = (TextView) itemView.findViewById(R.id.item_birthday_display_birth);
                daysView = (TextView) itemView.findViewById(R.id.item_birthday_display_days);
                portraitView = (ImageView) itemView.findViewById(R.id.item_birthday_display_portrait);
                //点击监听
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //启动编辑Activity
                        Intent it = new Intent(BirthdayDisplayActivity.this, BirthdaySettingActivity.class);
                        // The position comes from the tag set in onBindViewHolder. putExtra only
                        // accepts a Serializable or Parcelable value here, which BirthdayData must
                        // therefore be.
                        int pos = (int) v.getTag();
                        BirthdayData data = birthdays.get(pos);
                        it.putExtra("BirthdayData", data);
                        // The action string tells BirthdaySettingActivity to edit the record
                        // passed in rather than create one.
                        it.setAction("MODIFY_D");
                        startActivity(it);
                    }
                });
            }
        }
    }
}
