/*
 * Lets the user add or edit one birthday record: a name, a solar or lunar date picked on three
 * wheels, and either a star flag or a privacy flag. The intent action picks the mode. onCreate
 * wires the name field, the date text, the toggle and the save button around one shared
 * BirthdayData, then calls initWheels last. Listeners on the name field, the date text and the
 * wheels all write into that object, and the date text is redrawn from it through
 * refreshBirthdayText. On save, the display mode writes the record straight through BirthdayDao,
 * while both add modes complete the record and hand it back as an activity result.
 */
package com.tencent.qqpim.apps.birthdayremind;

import common.display.StatusBarUtil2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tencent.qqpim.R;
import com.tencent.qqpim.apps.birthdayremind.view.wheelview.widget.WheelView;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.ToastUtil;
import com.tencent.wscl.wslib.platform.KeyboardUtil;

import app.store.BirthdayDao;
import app.store.BirthdayKeyBuilder;

import com.tencent.qqpim.apps.birthdayremind.data.BirthdayWheelData;

import app.birthday.model.BirthdayData;

import app.birthday.util.BirthdayDateFormatter;
import app.birthday.util.IdGenerator;
import app.birthday.util.RemindDateBuilder;

import wheel.adapter.WheelTextAdapter;

import java.util.Arrays;

import app.report2.SoftUseUploadController;

public class BirthdaySettingActivity extends Activity {

    /** 从添加联系人进入修改页 */
    public static final String ACTION_MODIFY_FROM_ADD_NEW = "MODIFY_A_N";
    /** 从修改联系人进入修改页 */
    public static final String ACTION_MODIFY_FROM_ADD_MODIFY = "MODIFY_A_M";
    /** 从生日显示页进入修改页 */
    public static final String ACTION_MODIFY_FROM_DISPLAY = "MODIFY_D";

    /**
     * Intent extra key for the serialized BirthdayData read by both modify modes; the add-new mode
     * ignores it and starts from a fresh record.
     */
    public static final String EXTRA_BIRTHDAY_DATA = "BirthdayData";

    /**
     * Launch action; titles, the delete button, save behaviour and type-wheel event handling are
     * all chosen by comparing it with the three ACTION constants.
     */
    private String action = "";
    /**
     * When true, the next type-wheel selection event only redraws the text and leaves
     * birthday.calendar unchanged. It is set only for ACTION_MODIFY_FROM_DISPLAY.
     */
    private boolean skipNextSelect = false;
    /**
     * True only while the wheel panel has been opened by tapping the date text; month and day
     * wheel events redraw the date text only in this state, and back and save reset it.
     */
    private boolean isPickingDate = false;
    /**
     * Record being edited, shared by every listener on this screen; its fields are changed in
     * place and this same object is saved or returned.
     */
    BirthdayData birthday;

    EditText nameEdit;
    TextView birthView;
    WheelView typePicker, monthPicker, dayPicker;
    /**
     * Whether the wheels show lunar lists; set from birthday.calendar in initWheels and by the
     * type wheel, and read by the month wheel to choose a day list.
     */
    boolean isLunar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.white));
        setContentView(R.layout.activity_birthday_setting);
        isPickingDate = false;

        // A launch with no intent or an empty action closes the screen before any view is wired.
        Intent startIntent = getIntent();
        if (startIntent == null) {
            finish();
            return;
        } else {
            action = startIntent.getAction();
            if (TextUtils.isEmpty(action)) {
                finish();
                return;
            }
        }
        AndroidLTopbar topb = (AndroidLTopbar) findViewById(R.id.activity_birthday_setting_topbar);
        topb.setStyle(4);

        // Add-new starts from a new record, while the two modify modes need the serialized extra
        // and close when it is missing.
        if (action.equals(ACTION_MODIFY_FROM_ADD_NEW)) {
            topb.setTitleText("添加生日");
            birthday = new BirthdayData();

        } else if (action.equals(ACTION_MODIFY_FROM_DISPLAY)) {
            // 跳过第一个选中事件
            skipNextSelect = true;

            topb.setTitleText("修改信息");
            birthday = (BirthdayData) startIntent.getSerializableExtra(EXTRA_BIRTHDAY_DATA);
            if (birthday == null) {
                finish();
                return;
            }

        } else if (action.equals(ACTION_MODIFY_FROM_ADD_MODIFY)) {
            topb.setTitleText("修改信息");
            birthday = (BirthdayData) startIntent.getSerializableExtra(EXTRA_BIRTHDAY_DATA);
            if (birthday == null) {
                finish();
                return;
            }
        }

        // Back closes without setResult, so the caller gets no record and nothing is written.
        topb.setLeftImageView(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPickingDate = false;
                finish();
            }
        });

        // Only the display mode gets a delete button; the add modes return their record to the
        // caller instead of writing it.
        if (ACTION_MODIFY_FROM_DISPLAY.equals(action)) {
            topb.setRightButtonText("删除");
            topb.setRightEdgeButton(true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog();
                }
            });
        }

        nameEdit = (EditText) findViewById(R.id.activity_birthday_setting_name);
        nameEdit.setText(birthday.content);
        nameEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEdit.setCursorVisible(true);
            }
        });
        // Tapping anywhere in the content root hides the name cursor, which the name field's own
        // click listener shows again.
        findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEdit.setCursorVisible(false);
            }
        });
        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stored trimmed, so a name of only spaces leaves content empty; the save button
                // checks the field text the same way.
                birthday.content = s.toString().trim();
            }
        });

        birthView = (TextView) findViewById(R.id.activity_birthday_setting_birth);

        // Formats the record's calendar, month and day as loaded, or as a new record holds them,
        // before any wheel is set up.
        refreshBirthdayText();
        birthView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEdit.setCursorVisible(false);
                KeyboardUtil.hideSoftInput(BirthdaySettingActivity.this);
                // Hides the keyboard and cursor, then reveals the wheel panel and lets month and
                // day wheel changes redraw the date text.
                findViewById(R.id.activity_birthday_setting_wheel).setVisibility(View.VISIBLE);
                isPickingDate = true;
            }
        });

        // This watcher is added only after the first refreshBirthdayText call and before
        // initWheels, because it reads the three wheels, which are not assigned until initWheels
        // runs. Each later change of the birthday text copies the wheel positions back into
        // birthday: type position as calendar, and 0-based month and day positions as 1-based
        // values.
        birthView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                birthday.calendar = typePicker.getCurrentPosition();
                birthday.month = monthPicker.getCurrentPosition() + 1;
                birthday.day = dayPicker.getCurrentPosition() + 1;
            }
        });

        // myself selects the lower section: 0 is a contact's birthday with the star toggle, while
        // 2 and 1 are the user's own birthday in restricted or public form. Any other value sets
        // up neither section, and the toggle gets no listener.
        switch (birthday.myself) {
            case 0:
                setupReminderMode();
                break;
            case 2:
                setupPrivacyMode(true);
                break;
            case 1:
                setupPrivacyMode(false);
                break;
        }

        findViewById(R.id.activity_birthday_setting_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPickingDate = false;
                nameEdit.setCursorVisible(false);
                // A blank or spaces-only name blocks the save: a toast appears, focus returns to
                // the name field, and the screen stays open.
                if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
                    ToastUtil.showToast("姓名不能为空", 0);
                    nameEdit.requestFocus();
                    return;
                }

                if (ACTION_MODIFY_FROM_DISPLAY.equals(action)) {
                    // Display mode writes the edited record at once with operation 2 and sets no
                    // result; the delete dialog uses the same update2 call with operation 3.
                    birthday.operation = 2;
                    new BirthdayDao(getApplicationContext()).update2(birthday);

                } else if (ACTION_MODIFY_FROM_ADD_NEW.equals(action)) {
                    // The add-new and add-modify branches differ only in the usage counter
                    // reported here; the rest of their steps are the same.
                    SoftUseUploadController.reportCount(32783, false);

                    birthday.operation = 1;
                    // These fields are filled before computeMd5 so the md5 is computed from the
                    // completed record. A new id is generated on every save.
                    birthday.remainDays = new RemindDateBuilder().getDaysToBirthday(birthday.calendar == 1,
                        birthday.isLeapMonth == 1, birthday.month, birthday.day);
                    // remindScheme 4 goes with the star (important) state, whose label reads "提前3天提醒".
                    // Otherwise remindScheme is 1, matching "当天提醒".
                    birthday.remindScheme = birthday.star == 1 ? 4 : 1;
                    // memoryType 1 puts the record in the reminder list (BirthdayDao.findActive),
                    // as BirthdayConfirmActivity stores its confirmed birthdays.
                    birthday.memoryType = 1;
                    birthday.localUniqueId = new IdGenerator().generate();
                    birthday.md5 = BirthdayKeyBuilder.computeMd5(birthday);
                    birthday.source = 1;

                    // The completed record goes back to the caller under the BIRTHDAY_DATE key
                    // with RESULT_OK.
                    Intent it = new Intent();
                    it.putExtra("BIRTHDAY_DATE", birthday);
                    setResult(Activity.RESULT_OK, it);


                } else if (ACTION_MODIFY_FROM_ADD_MODIFY.equals(action)) {
                    SoftUseUploadController.reportCount(32781, false);

                    birthday.operation = 1;
                    birthday.remainDays = new RemindDateBuilder().getDaysToBirthday(birthday.calendar == 1,
                        birthday.isLeapMonth == 1, birthday.month, birthday.day);
                    birthday.remindScheme = birthday.star == 1 ? 4 : 1;
                    // memoryType 1 puts the record in the reminder list (BirthdayDao.findActive),
                    // as BirthdayConfirmActivity stores its confirmed birthdays.
                    birthday.memoryType = 1;
                    birthday.localUniqueId = new IdGenerator().generate();
                    birthday.md5 = BirthdayKeyBuilder.computeMd5(birthday);
                    birthday.source = 1;

                    Intent it = new Intent();
                    it.putExtra("BIRTHDAY_DATE", birthday);
                    setResult(Activity.RESULT_OK, it);

                }

                // Reached in every mode once the name is non-empty, so the screen closes whether
                // it wrote the record or returned it.
                finish();
            }
        });


        // Called last because its listeners and setSelection calls read and write birthday and
        // birthView, which must already be set up above.
        initWheels();
    }

    /**
     * Turns the lower section into the user's own privacy switch: the name is locked, the toggle
     * shows checked for public, and a click passes the inverse of the checked state as restricted.
     * For example, restricted true gives an unchecked toggle and myself 2.
     */
    private void setupPrivacyMode(boolean restricted) {
        nameEdit.setEnabled(false);
        // The name watcher is already attached, so this text also becomes birthday.content ("我").
        nameEdit.setText("我");
        TextView tv = (TextView) findViewById(R.id.activity_birthday_setting_notify);
        tv.setText("隐私设置");

        tv = (TextView) findViewById(R.id.activity_birthday_setting_important);
        tv.setText(getString(R.string.belnonor_birthday_make_my_birthday_public_title));

        final ToggleButton togglebtn = (ToggleButton) findViewById(R.id.activity_birthday_setting_toggle_btn);
        togglebtn.setChecked(!restricted);
        // Applied once on entry so myself and the note text match the starting state; this also
        // reports a usage counter without any user tap.
        applyPrivacy(restricted);
        togglebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEdit.setCursorVisible(false);
                applyPrivacy(!togglebtn.isChecked());
            }
        });
    }

    /**
     * Clears the star icon and shows the public note, then stores myself as 2 when restricted and
     * 1 when public, reporting a separate usage counter for each.
     */
    private void applyPrivacy(boolean restricted) {
        TextView tv = (TextView) findViewById(R.id.activity_birthday_setting_star);
        tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        tv.setText(getString(R.string.belnonor_birthday_make_my_birthday_public_note));
        if (restricted) {
            birthday.myself = 2;
            SoftUseUploadController.reportCount(32790, false);
        } else {
            birthday.myself = 1;
            SoftUseUploadController.reportCount(32789, false);
        }
    }

    /**
     * Sets up the star toggle for a contact's birthday; each click passes the checked state
     * straight to applyReminderTop, which updates star and its note.
     */
    private void setupReminderMode() {
        TextView tv = (TextView) findViewById(R.id.activity_birthday_setting_notify);
        tv.setText("提醒频率");

        tv = (TextView) findViewById(R.id.activity_birthday_setting_important);
        tv.setText("标记重要的人");

        final ToggleButton togglebtn = (ToggleButton) findViewById(R.id.activity_birthday_setting_toggle_btn);
        togglebtn.setChecked(birthday.star > 0);
        // Any positive star value is normalized here to 1. Unchecked stores 0.
        applyReminderTop(birthday.star > 0);
        togglebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEdit.setCursorVisible(false);
                applyReminderTop(togglebtn.isChecked());
            }
        });

    }

    /**
     * Asks for confirmation. On delete the record is marked operation 3 and passed to update2, the
     * returned value is logged with the record's id and name, and the screen closes; cancel only
     * dismisses the dialog.
     */
    private void showDeleteDialog() {
        new DialogManager.DialogBuilder(this, BirthdaySettingActivity.class).setMessage("温馨提示")
            .setSecondaryMessage("确定要删除此联系人生日吗？").setPositiveButton("删除", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    birthday.operation = 3;
                    int res = new BirthdayDao(getApplicationContext()).update2(birthday);
                    FileLog.logError("BirthdaySettingActivity", "删除update " + res + ", " + birthday.localUniqueId + ", " + birthday.content);
                    dialog.dismiss();
                    finish();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create(2).show();
    }

    /**
     * Keeps star at exactly 0 or 1 and shows the matching icon and text; at save, star decides
     * remindScheme.
     */
    private void applyReminderTop(boolean on) {
        TextView tv = (TextView) findViewById(R.id.activity_birthday_setting_star);
        if (on) {
            birthday.star = 1;
            tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.birthday_star_on), null,
                null, null);
            tv.setText("置顶显示，提前3天提醒");
        } else {
            birthday.star = 0;
            tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.birthday_star_off), null,
                null, null);
            tv.setText("不置顶显示，当天提醒");
        }
    }

    /**
     * Creates the three wheels with text adapters and one style, attaches their listeners, loads
     * the lists for the record's calendar, then selects positions from the record. Month and day
     * are 1-based in the record and 0-based on the wheels, so month 3, day 15 selects positions 2
     * and 14.
     */
    private void initWheels() {
        typePicker = (WheelView) findViewById(R.id.activity_birthday_setting_date_picker_1);
        typePicker.setWheelAdapter(new WheelTextAdapter<String>(this));
        monthPicker = (WheelView) findViewById(R.id.activity_birthday_setting_date_picker_2);
        monthPicker.setWheelAdapter(new WheelTextAdapter<String>(this));
        dayPicker = (WheelView) findViewById(R.id.activity_birthday_setting_date_picker_3);
        dayPicker.setWheelAdapter(new WheelTextAdapter<String>(this));

        // One style object is shared by all three wheels.
        WheelView.WheelViewStyle s = new WheelView.WheelViewStyle();
        s.selectedTextColor = Color.parseColor("#FF3885E3");
        s.textColor = Color.GRAY;
        s.textSize = 20;
        s.backgroundColor = 0xffeeeeee;
        s.lineWidth = 1;

        typePicker.setStyle(s);
        monthPicker.setStyle(s);
        dayPicker.setStyle(s);

        typePicker.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object data) {
                // Type position 0 is solar and any other position is lunar; each switch reloads
                // the month list and gives the day wheel the 31-day solar list or the lunar list.
                if (position == 0) {
                    isLunar = false;
                    monthPicker.setWheelData(Arrays.asList(BirthdayWheelData.SOLAR_MONTHS));
                    dayPicker.setWheelData(Arrays.asList(BirthdayWheelData.SOLAR_DAYS_31));
                } else {
                    isLunar = true;
                    monthPicker.setWheelData(Arrays.asList(BirthdayWheelData.LUNAR_MONTHS));
                    dayPicker.setWheelData(Arrays.asList(BirthdayWheelData.LUNAR_DAYS));
                }
                // In display mode the first type-wheel event only refreshes the text and returns,
                // so it never reaches the calendar assignment below. skipNextSelect makes this
                // happen only once.
                if (action.equals(ACTION_MODIFY_FROM_DISPLAY)) {
                    if (skipNextSelect) {
                        skipNextSelect = false;
                        refreshBirthdayText();
                        return;
                    }
                } else {
                    refreshBirthdayText();
                }
                // Lunar is stored as calendar 1 and solar as 0.
                birthday.calendar = isLunar ? 1 : 0;
                if (isPickingDate) {
                    refreshBirthdayText();
                }
            }

        });

        monthPicker.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object data) {
                // Turns the 0-based position into a month number so the cases read as months: 1,
                // 3, 5, 7, 8, 10 and 12 get 31 solar days, 2 gets the February list, and the rest
                // get 30. For example, position 3 becomes month 4 and takes the 30-day default,
                // while in lunar mode every month gets the same lunar day list.
                position = position + 1;
                switch (position) {
                    case 1:
                    case 3:
                    case 5:
                    case 7:
                    case 8:
                    case 10:
                    case 12:
                        dayPicker.setWheelData(Arrays.asList(isLunar ? BirthdayWheelData.LUNAR_DAYS : BirthdayWheelData.SOLAR_DAYS_31));
                        break;
                    case 2:
                        dayPicker.setWheelData(Arrays.asList(isLunar ? BirthdayWheelData.LUNAR_DAYS : BirthdayWheelData.SOLAR_DAYS_FEB));
                        break;
                    default:
                        dayPicker.setWheelData(Arrays.asList(isLunar ? BirthdayWheelData.LUNAR_DAYS : BirthdayWheelData.SOLAR_DAYS_30));
                        break;
                }
                // Runs after the day list is replaced, so the stored day is read from the new
                // list's current position.
                syncBirthdayFromWheels();
                if (isPickingDate) {
                    refreshBirthdayText();
                }
            }
        });

        dayPicker.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {


            @Override
            public void onItemSelected(int position, Object data) {
                // A day change resyncs all three fields, calendar and month as well as day.
                syncBirthdayFromWheels();
                if (isPickingDate) {
                    refreshBirthdayText();
                }

            }
        });

        // Any nonzero calendar opens the wheels as lunar, while saving and syncing write back only
        // 0 or 1.
        isLunar = birthday.calendar != 0;

        if (isLunar) {
            monthPicker.setWheelData(Arrays.asList(BirthdayWheelData.LUNAR_MONTHS));
            dayPicker.setWheelData(Arrays.asList(BirthdayWheelData.LUNAR_DAYS));
        } else {
            monthPicker.setWheelData(Arrays.asList(BirthdayWheelData.SOLAR_MONTHS));
            dayPicker.setWheelData(Arrays.asList(BirthdayWheelData.SOLAR_DAYS_31));
        }
        typePicker.setWheelData(Arrays.asList(BirthdayWheelData.DATE_TYPES));

        // Selections are made only after every list is loaded, so each position refers to the list
        // that matches the record's calendar.
        typePicker.setSelection(isLunar ? 1 : 0);
        monthPicker.setSelection(birthday.month - 1);
        dayPicker.setSelection(birthday.day - 1);
    }

    /**
     * Copies wheel state into the record: calendar from isLunar, and month and day as position
     * plus one, so position 0 means month or day 1.
     */
    private void syncBirthdayFromWheels() {
        birthday.calendar = isLunar ? 1 : 0;
        birthday.month = monthPicker.getCurrentPosition() + 1;
        birthday.day = dayPicker.getCurrentPosition() + 1;
    }

    /**
     * Formats from the record rather than the wheels, so the text shows whatever the last sync or
     * watcher stored; once the date-text watcher is attached, each call also copies the wheel
     * positions back into birthday.
     */
    private void refreshBirthdayText() {
        String text = BirthdayDateFormatter.formatDate(birthday.calendar, birthday.month, birthday.day);
        birthView.setText(text);
    }

}
