/*
 * Dialog that lets the user pick a server area and a role, then writes the area id, role id and
 * role name into a ReceiveGamePackageInfo and posts it to the caller's handler. The caller loads
 * data in steps. setAreaData fills the area spinner, and each area selection posts code 5 with the
 * chosen GroupEntry. setRoleData then fills the role spinner from a map of role ids to names. The
 * loading methods spin an indicator while that data is pending. Choosing a role stores the area's
 * value in shared preferences, and setAreaData later reads that list to move those areas to the
 * front.
 */
package com.tencent.belnonor.apps.gamereservate.gamepackage.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.annotation.NonNull;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.GameGroup;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.ParamMap;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.ReceiveGamePackageInfo;
import com.tencent.belnonor.apps.gamereservate.gamepackage.ui.adapters.GamePackageSpinnerAdapter;
import com.tencent.belnonor.apps.gamereservate.gamepackage.ui.adapters.RoleSpinnerAdapter;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;

/**
 * 选择区组和角色的弹框
 */

public class GamePackagePickAreaAndRoleDialog extends Dialog {

    private Handler mHandler;
    /**
     * Last area chosen in the area spinner; its value is what gets stored when a role is selected.
     */
    private GameGroup.GroupEntry mSelectAreaInfo;
    /**
     * Shared with the caller: the confirm button writes areaId, roleId and roleName into this same
     * object before posting it.
     */
    private ReceiveGamePackageInfo mRInfo;
    private Spinner mAreaSpinner;
    private Spinner mRoleSpinner;
    private ImageView mAreaLoading;
    private ImageView mRoleLoading;
    /**
     * Role map from the last setRoleData call, null when that call had no roles, keyed by role
     * id with role names as values. Null or empty makes the confirm button post code 16 instead
     * of submitting.
     */
    private Map<String, String> mOriginalRoleData;
    /**
     * One rotation shared by both loading icons, built on the first show call and then reused.
     */
    private RotateAnimation mAnim;

    public GamePackagePickAreaAndRoleDialog(@NonNull Context context, @NonNull Handler handler
            , ReceiveGamePackageInfo info) {
        super(context);
        this.mHandler = handler;
        this.mRInfo = info;
        this.mSelectAreaInfo = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_game_package_pick_area_and_role);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        findViewById(R.id.positive).setOnClickListener(mListener);
        findViewById(R.id.negative).setOnClickListener(mListener);

        mAreaSpinner = findViewById(R.id.game_area_spinner);
        // A Spinner normally reports its first item once an adapter is set, so setAreaData itself
        // leads to a code 5 post for the first area.
        mAreaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SoftUseUploadController.reportCount(33629, false);

                GameGroup.GroupEntry entry = (GameGroup.GroupEntry) mAreaSpinner.getSelectedItem();
                mSelectAreaInfo = entry;
                Message message = Message.obtain();
                message.what = 5;
                message.obj = entry;
                mHandler.sendMessage(message);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mRoleSpinner = findViewById(R.id.game_role_spinner);
        mRoleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Role items are plain name strings. Only the current area's value is stored here;
                // the role name is passed along but not saved.
                String item = (String) mRoleSpinner.getSelectedItem();
                setGamePackageInfoToLocal(mSelectAreaInfo.value, item);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mAreaLoading = findViewById(R.id.loading_area);
        mRoleLoading = findViewById(R.id.loading_role);
    }

    @Override
    protected void onStart() {
        super.onStart();

        SoftUseUploadController.reportCount(33628, false);
    }

    private void initLoadingAnim() {
        // Full turn around the view's own center, with the pivot at half its width and height.
        mAnim = new RotateAnimation(
                0,
                360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f
        );

        // Each turn takes 2000 ms at even speed and repeats without end, until a dismiss method
        // clears it.
        mAnim.setDuration(2000L);
        mAnim.setRepeatMode(Animation.RESTART);
        mAnim.setRepeatCount(Animation.INFINITE);
        mAnim.setInterpolator(new LinearInterpolator());
    }

    /**
     * 显示加载区组数据loading
     */
    public void showAreaLoading() {
        if (mAnim == null) {
            initLoadingAnim();
        }
        mAreaLoading.startAnimation(mAnim);
        mAreaLoading.setVisibility(View.VISIBLE);
    }

    /**
     * 显示加载角色数据loading
     */
    public void showRoleLoading() {
        if (mAnim == null) {
            initLoadingAnim();
        }
        mRoleLoading.startAnimation(mAnim);
        mRoleLoading.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏加载区组loading
     */
    public void dismissAreaLoading() {
        // Hides the view before clearing the animation; mAnim itself is kept, so a later show
        // reuses it.
        mAreaLoading.setVisibility(View.GONE);
        mAreaLoading.clearAnimation();
    }

    /**
     * 隐藏加载角色loading
     */
    public void dismissRoleLoading() {
        mRoleLoading.setVisibility(View.GONE);
        mRoleLoading.clearAnimation();
    }

    /**
     * 设置区组数据
     *
     * @param data 区组数据
     */
    public void setAreaData(List<GameGroup.GroupEntry> data) {
        // A null list leaves the spinner's current adapter in place.
        if (data != null) {
            ArrayList<String> localAreaData = new ArrayList<>(50);
            // The preallocated list is replaced by the stored list, which may be null.
            localAreaData = SharedPrefsSettings.getInstance().getStringList("k_g_a_l");
            // With no stored areas, the area order is kept as given.
            if (localAreaData == null || localAreaData.size() == 0) {

            } else {
                // Each area whose value is in the stored list is moved to index 0, and this
                // changes the caller's list. Example: data [A,B,C] with stored [C] becomes
                // [C,A,B], since only i=2 matches.
                for (int i = 0; i < data.size(); i++) {
                    if (localAreaData.contains(data.get(i).value)) {
                        GameGroup.GroupEntry v = data.get(i);
                        data.remove(i);
                        data.add(0, v);
                    }
                }
            }
            GamePackageSpinnerAdapter adapter = new GamePackageSpinnerAdapter(getContext(), data);
            mAreaSpinner.setAdapter(adapter);
        }
    }

    /**
     * 设置角色数据
     */
    public void setRoleData(ParamMap data) {
        FileLog.logInfoByObject(this,"setRoleData " + data);
        // A non-null but empty map is kept as well; the confirm button treats it like null.
        if (data != null && data.params != null) {
            mOriginalRoleData = data.params;
            RoleSpinnerAdapter adapter = new RoleSpinnerAdapter(getContext(), data.params);
            mRoleSpinner.setAdapter(adapter);
        } else if (data == null || data.params == null) {
            mOriginalRoleData = null;
            RoleSpinnerAdapter adapter = new RoleSpinnerAdapter(getContext(), null);
            mRoleSpinner.setAdapter(adapter);
        }
    }

    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();

            if (id == R.id.negative) {
                // 取消
                GamePackagePickAreaAndRoleDialog.this.dismiss();
            } else if (id == R.id.positive) {
                // With no roles loaded, the click reports the event, posts code 16 with no object
                // and closes the dialog without touching mRInfo.
                if (mOriginalRoleData == null || mOriginalRoleData.isEmpty()) {
                    SoftUseUploadController.reportCount(33633, false);
                    Message message = Message.obtain();
                    message.what = 16;
                    mHandler.sendMessage(message);
                    GamePackagePickAreaAndRoleDialog.this.dismiss();
                } else {
                    // 有选中的区服信息和角色信息
                    String areaId = ((GameGroup.GroupEntry) mAreaSpinner.getSelectedItem()).extra;
                    // The posted area id is the selected entry's extra, while the value saved on
                    // role selection is the entry's value.
                    String roleName = (String) mRoleSpinner.getSelectedItem();
                    String roleId = null;
                    // The spinner holds names only, so the id comes from the first entry whose
                    // value equals the name. If two roles share a name, the first in map iteration
                    // order wins; with no match, roleId stays null.
                    for (Map.Entry<String, String> entry : mOriginalRoleData.entrySet()) {
                        if (roleName.equals(entry.getValue())) {
                            roleId = entry.getKey();
                            break;
                        }
                    }
                    mRInfo.areaId = areaId;
                    mRInfo.roleId = roleId;
                    mRInfo.roleName = roleName;

                    FileLog.logInfoByObject(GamePackagePickAreaAndRoleDialog.this,"mRInfo=" + mRInfo);
                    Message message = Message.obtain();
                    message.what = 7;
                    message.obj = mRInfo;
                    // Unlike the cancel and no-role paths, this path posts code 7 and does not
                    // dismiss the dialog itself.
                    mHandler.sendMessage(message);
                }
            }
        }
    };

    /**
     * 将选中的区组记录到本地
     *
     * @param areaId   区组信息
     * @param roleName 角色信息
     */
    private void setGamePackageInfoToLocal(String areaId, String roleName) {

        ArrayList<String> localAreaData = new ArrayList<>(50);
        // Prepends the area value on each role selection without removing earlier copies, so the
        // stored list can hold repeats. Repeats do not affect the contains check in setAreaData.
        localAreaData = SharedPrefsSettings.getInstance().getStringList("k_g_a_l");

        if (localAreaData != null) {
            localAreaData.add(0, areaId);
        }

        SharedPrefsSettings.getInstance().putStringList("k_g_a_l", localAreaData);
    }
}
