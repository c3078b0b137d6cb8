/*
 * Drives a RecyclerView that shows an optional first row holding a seven-day sign-in gift grid,
 * followed by one row per normal gift category. The row layout rests on hasSignInPackages: it
 * decides whether position 0 is the grid, and whether normal rows are shifted down by one. Clicks
 * go to one shared listener, which reads the adapter position from the view's tag set during
 * binding. That listener starts a receive request through GamePackageManager, and each result
 * comes back to onReceiveResult. On success it marks the matching category as received on the UI
 * thread, then refreshes and shows a dialog or toast. signedInCount and expandedPositions are
 * rebuilt or kept across binds and read back by the click handlers.
 */
package com.tencent.belnonor.apps.gamereservate.gamepackage.ui.adapters;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.AppContext;
import model.ValueHolder;
import com.bumptech.glide.Glide;
import app.pridano.SoftwareUtils;
import common.display.ScreenUtil;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.gamereservate.gamepackage.GameAccountManager;
import com.tencent.belnonor.apps.gamereservate.gamepackage.GamePackageManager;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.GameCategory;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.GameItem;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.ReceiveGamePackageInfo;
import com.tencent.belnonor.apps.gamereservate.gamepackage.ui.GamePackageReceiveSuccessDialog;
import com.tencent.belnonor.apps.gamereservate.gamepackage.ui.GamePackageRuleShowDialog;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.ToastUtil;
import notify.GamePackageNotifier;
import prefs.SharedPrefsSettings;

import app.report2.SoftUseUploadController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 游戏礼包，RecyclerView的Adapter
 */

public class GamePackageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Log tag passed to every FileLog call in this adapter.
     */
    public static final String TAG = "b";
    private Activity activity;
    /**
     * Sign-in categories, of which only the first game of each is read; the grid row appears only
     * when this list holds exactly seven entries.
     */
    private List<GameCategory> signInPackages;
    /**
     * One normal row per entry, indexed by adapter position minus one when the sign-in row
     * occupies position 0.
     */
    private List<GameCategory> normalPackages;
    private SwitchListener switchListener;
    private LoginListener loginListener;
    /**
     * Count of sign-in days with buttonType 0 found during the last bind of the grid row; the
     * click handler asks for login instead of receiving when it is zero.
     */
    private int signedInCount;
    private boolean enabled;

    /**
     * The activity is used to inflate layouts, load icons, post work to the UI thread and open
     * dialogs; until lists are set, getItemCount returns 0.
     */
    public GamePackageAdapter(@NonNull Activity activity){
        this.activity = activity;
        signedInCount = 0;
        enabled = false;
        descExpanded = false;
    }

    public void setSwitchListener(SwitchListener switchListener) {
        this.switchListener = switchListener;
    }

    /**
     * The setters only store references and do not notify, so the caller must refresh the list
     * after replacing data.
     */
    public void setSignInPackages(List<GameCategory> signInPackages) {
        this.signInPackages = signInPackages;
    }

    public void setNormalPackages(List<GameCategory> normalPackages) {
        this.normalPackages = normalPackages;
    }

    public void setEnabled(boolean enabled){
        this.enabled = enabled;
    }

    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * True only for a non-null list of exactly seven entries; with six entries, for example, there
     * is no grid row and those six categories are never shown.
     */
    private boolean hasSignInPackages(){
        if(signInPackages == null){
            return false;
        }
        return signInPackages.size() == 7; //需要7个连续包
    }

    /**
     * Maps an adapter position to a normalPackages index. With the grid row present, position 3
     * gives index 2; without it, index 3. Returns null when the list is null or the index is past
     * its end.
     */
    private GameCategory getNormalPackage(int position) {
        if(hasSignInPackages()){
            position--;
        }
        FileLog.logInfo(TAG, "getNormalData realPosition=" + position);
        if(normalPackages != null && position < normalPackages.size()) {
            return normalPackages.get(position);
        }else {
            return null;
        }
    }

    /**
     * Only position 0 can be type 1, and only when seven sign-in entries exist; every other row is
     * type 2.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType;
        switch (position){
            case 0:
                if(hasSignInPackages()){
                    viewType = 1; //连续登陆礼包
                }else {
                    viewType = 2; //没有连续登陆礼包
                }
                break;

            default:
                viewType = 2; //普通礼包类型
                break;
        }
        return viewType;
    }

    /**
     * Type 1 inflates the grid layout and type 2 the normal row layout; any other type yields
     * null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType){
            case 1: //连续登陆礼包
                View signInHolder = LayoutInflater.from(activity).inflate(R.layout.layout_game_package_for_sign_in, parent, false);
                viewHolder = new SignInViewHolder(signInHolder);
                SignInViewHolder signInViewHolder = (SignInViewHolder)viewHolder;
                signInViewHolder.upperContainer = (ViewGroup) signInHolder.findViewById(R.id.upper);
                signInViewHolder.lowerContainer = (ViewGroup) signInHolder.findViewById(R.id.lower);
                signInViewHolder.receiveButton = (TextView) signInHolder.findViewById(R.id.btn_receive_package);
                signInViewHolder.ruleButton = (TextView) signInHolder.findViewById(R.id.btn_receive_rule);
                // The rule button does the same thing at every position, so it is wired once at
                // creation.
                signInViewHolder.ruleButton.setOnClickListener(clickListener);
                break;

            case 2: //普通礼包
                View normalHolder = LayoutInflater.from(activity).inflate(R.layout.layout_game_package_for_normal_pack, parent, false);
                viewHolder = new NormalViewHolder(normalHolder);
                NormalViewHolder normalViewHolder = (NormalViewHolder)viewHolder;
                normalViewHolder.title = (TextView)normalHolder.findViewById(R.id.package_title);
                normalViewHolder.icon = (ImageView)normalHolder.findViewById(R.id.package_icon);
                normalViewHolder.detail = (TextView)normalHolder.findViewById(R.id.package_detail);
                normalViewHolder.receiveButton = (TextView)normalHolder.findViewById(R.id.button_receive);
                normalViewHolder.expandButton = (ImageView)normalHolder.findViewById(R.id.button_more_data);
                // Wired once here; the row it belongs to is read at click time from the Integer
                // tag written in onBindViewHolder.
                normalViewHolder.receiveButton.setOnClickListener(clickListener);
                break;

            default:
                break;
        }
        return viewHolder;
    }

    /**
     * The rule button is recognised by id; every other view sent here must carry its adapter
     * position as an Integer tag.
     */
    private View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.btn_receive_rule){
                //领取规则
                showRuleDialog();
            }else {
                // The tag is written on the receive buttons during binding, so a click before the
                // first bind would find no tag.
                int position = (Integer) v.getTag();
                int itemType = getItemViewType(position);
                switch (itemType){
                    case 1: //连续登陆礼包
                        if(v.getId() == R.id.btn_receive_package){
                            // With no claimable day counted, the login listener is called with a
                            // ValueHolder of 0; otherwise every claimable day is requested.
                            if(signedInCount == 0){
                                loginListener.onLoginRequired(new ValueHolder(0));
                            }else {
                                receiveSignInPackages();
                            }
                        }
                        break;

                    case 2: //普通礼包
                        // The expand button has its own listener set in binding, so it is excluded
                        // from receiving.
                        if(v.getId() != R.id.button_more_data) {
                            GameCategory normalPackage = getNormalPackage(position);
                            receiveNormalPackage(normalPackage);
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    };

    /**
     * 领取连续登陆礼包
     */
    private void receiveSignInPackages() {
        FileLog.logInfo(TAG, "handleReceiveSignInPackage");
        // Each day with buttonType 0 starts its own request, so several results can arrive
        // separately, each passing through onReceiveResult.
        for(int i = 0;i < signInPackages.size();i++) { //遍历所有的连续登陆礼包，逐个领取
            final GameCategory signInPackage = signInPackages.get(i);
            GameItem signInGame = signInPackage.games.get(0);
            if(signInGame.buttonType == 0) { //ButtonType==0，标识可以领取
                // The first day is reported under a different counter than the later days.
                if(i == 0){
                    SoftUseUploadController.reportCount(33616, false);
                }else {
                    SoftUseUploadController.reportCount(33617, false);
                }
                GamePackageManager.ReceiveGamePackageCallback receiveCallback = new GamePackageManager.ReceiveGamePackageCallback(){
                    @Override
                    public void onResult(boolean succ, ReceiveGamePackageInfo info) {
                        if(succ){
                            SoftUseUploadController.reportCount(33618, false);
                        }
                        onReceiveResult(succ, info, signInPackage);
                    }
                };
                // The request is built from the category's tag, name and mode plus the first
                // game's packageId.
                ReceiveGamePackageInfo info = new ReceiveGamePackageInfo(signInPackage.tag, signInPackage.name, signInGame.packageId, signInPackage.mode);
                GamePackageManager.getInstance().startReceiveGamePackage(activity, info, receiveCallback);
            }
        }
    }

    /**
     * Compares the current thread with the main looper's thread and, off the main thread, posts
     * the dialog launch to the UI thread; the application context is passed either way.
     */
    private void showRuleDialog(){
        if(Thread.currentThread() != Looper.getMainLooper().getThread()){ //线程没在主线程，启动主线程
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GamePackageRuleShowDialog.jumpToMe(activity.getApplicationContext());
                }
            });
        }else {
            GamePackageRuleShowDialog.jumpToMe(activity.getApplicationContext());
        }
    }

    /**
     * 处理领取结果
     */
    private void onReceiveResult(boolean succ, ReceiveGamePackageInfo info, final GameCategory category){
        // On success, reports a counter by login type (types 2 and 1 only) and records the receive
        // when info is non-null, then updates the UI. On failure, it only shows a failure toast
        // and refreshes.
        final boolean isSucc = succ;
        if(isSucc){
            int loginType = GameAccountManager.getInstance().getValidLoginType();
            switch (loginType){
                case 2:
                    SoftUseUploadController.reportCount(33857, false);
                    break;

                case 1:
                    SoftUseUploadController.reportCount(33858, false);
                    break;

                default:
                    break;
            }
            if(info != null){
                GamePackageManager.getInstance().recordReceive(info);
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Categories are matched by name, and only the first match in each list is set
                    // to buttonType 1. A name present in both lists is updated in both.
                    if(signInPackages != null)
                    {
                        for(GameCategory signInGameCategory : signInPackages){
                            if(signInGameCategory.name.equals(category.name)){
                                signInGameCategory.games.get(0).buttonType = 1;
                                break;
                            }
                        }
                    }
                    if(normalPackages != null)
                    {
                        for(GameCategory normalGameCategory : normalPackages){
                            if(normalGameCategory.name.equals(category.name)){
                                normalGameCategory.games.get(0).buttonType = 1;
                                break;
                            }
                        }
                    }
                    // The rebind recounts signedInCount. Once no day remains claimable the count
                    // is 0, so the grid's button text switches to the already-received wording.
                    GamePackageAdapter.this.notifyDataSetChanged();
                    // 未打开领取通知时，每个礼包只弹一次领取成功弹窗，否则只提示领取成功
                    if(!GamePackageNotifier.isPackageSaved(category.tag)) {
                        ArrayList<String> notifyGameList = new ArrayList<>();
                        // Stored list of names that have already shown the success dialog; if it
                        // reads as null, neither dialog nor toast is shown.
                        notifyGameList = SharedPrefsSettings.getInstance().getStringList("K_G_P_D_N");
                        if(notifyGameList != null) {
                            // packageName, from setPackageName, is the key that limits the dialog
                            // to once per name.
                            if(!notifyGameList.contains(packageName)) {
                                notifyGameList.add(packageName);
                                SharedPrefsSettings.getInstance().putStringList("K_G_P_D_N", notifyGameList);
                                SoftUseUploadController.reportCount(34104, false);
                                // The dialog is given the title and name supplied through the
                                // setters.
                                GamePackageReceiveSuccessDialog.jumpToMe(activity, packageTitle, packageName); //弹出领取结果
                            } else {
                                ToastUtil.showToast("领取成功", 0);
                            }
                        }
                    }else {
                        ToastUtil.showToast("领取成功", 0);
                    }
                }
            });
        } else {
            // Failure still refreshes, so rows drawn from the unchanged data are rebound.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast("领取失败", 0);
                    GamePackageAdapter.this.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * 领取普通礼包
     */
    private void receiveNormalPackage(final GameCategory gameCategory){
        // A null category, from a position with no matching entry, starts no request and sends no
        // report.
        if(gameCategory == null){
            return;
        }

        SoftUseUploadController.reportCount(33619, false);
        GamePackageManager.ReceiveGamePackageCallback receiveCallback = new GamePackageManager.ReceiveGamePackageCallback(){
            @Override
            public void onResult(boolean succ, ReceiveGamePackageInfo info) {
                if(succ){
                    SoftUseUploadController.reportCount(33620, false);
                }
                onReceiveResult(succ, info, gameCategory);
            }
        };

        // Only the category's first game is used for the request.
        GameItem gameItem = gameCategory.games.get(0);
        ReceiveGamePackageInfo info = new ReceiveGamePackageInfo(gameCategory.tag, gameCategory.name, gameItem.packageId, gameCategory.mode);
        GamePackageManager.getInstance().startReceiveGamePackage(activity, info, receiveCallback);
    }

    /**
     * Binds a row by type; the grid row is rebuilt from scratch each time, and normal rows restore
     * their expanded state from expandedPositions.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        int itemType = getItemViewType(position);
        switch (itemType){
            case 1: //连续登陆礼包

                final SignInViewHolder signInHolder = (SignInViewHolder) holder;
                // Holders are reused, so old day cells must be removed or each rebind would append
                // seven more.
                signInHolder.upperContainer.removeAllViews();
                signInHolder.lowerContainer.removeAllViews();
                // Reset so the count reflects only this bind's data.
                signedInCount = 0;

                // Builds seven cells. A missing entry or game throws inside the try, is logged,
                // and that cell is skipped while the loop continues.
                for(int i = 0;i < 7;i++) { //有7个连续登陆的礼包，根据后台数据，计算每个礼包的显示状态
                    View itemView = LayoutInflater.from(activity).inflate(R.layout.item_game_package_sign_in, signInHolder.upperContainer, false);
                    try {
                        final GameCategory signInGameCategory = signInPackages.get(i);
                        final GameItem signInGameItem = signInGameCategory.games.get(0);
                        TextView title = (TextView)itemView.findViewById(R.id.tv_day);
                        title.setText(dayLabels[i]);
                        // Type 2 gets grey styling. Any other type gets blue, and type 0 also sets
                        // the sign-in-and-receive text and is counted.
                        if(signInGameItem.buttonType == 2){ //不能领取
                            title.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.pimui_bg_upper_half_corner_gray));
                            View outVg = itemView.findViewById(R.id.outer_vg);
                            outVg.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.pimui_bg_stroke_disabled));
                            ((SignInViewHolder) holder).receiveButton.setOnClickListener(clickListener);
                        }else {
                            if(signInGameItem.buttonType == 0){
                                ((SignInViewHolder) holder).receiveButton.setText(R.string.game_package_sign_in_and_receive_package);
                                ((SignInViewHolder) holder).receiveButton.setOnClickListener(clickListener);
                                signedInCount++;
                            }
                            title.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.pimui_bg_upper_half_cornor_blue));
                            View outVg = itemView.findViewById(R.id.outer_vg);
                            outVg.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.btn_bg_transparent_stroke_blue_normal));
                        }

                        TextView desc = (TextView)itemView.findViewById(R.id.desc);
                        desc.setText(signInGameItem.subTitle);

                        ImageView icon = (ImageView)itemView.findViewById(R.id.icon);
                        Glide.with(activity).load(signInGameItem.iconUrl).into(icon);

                        // Type 1 shows the received mark; all other types hide it, clearing any
                        // mark left by a reused cell.
                        if(signInGameItem.buttonType == 1){ //领取成功
                            ((ImageView)itemView.findViewById(R.id.game_receive_success)).setVisibility(View.VISIBLE);
                        }else {
                            ((ImageView)itemView.findViewById(R.id.game_receive_success)).setVisibility(View.GONE);
                        }

                        FileLog.logInfo(TAG, "position="+position+" subTitle="+signInGameItem.subTitle+" iconUrl="+signInGameItem.iconUrl+" itemView="+itemView);
                        // Days 0 to 3 fill the upper row and 4 to 6 the lower. Each cell after the
                        // first in a row gets a 25dp left margin, so i=0 and i=4 get none and i=1
                        // to 3 and 5 to 6 get it.
                        if (i <= 3) {//第一排
                            if (signInHolder.upperContainer.getChildCount() > 0) {
                                LinearLayout.LayoutParams itemlayout = (LinearLayout.LayoutParams) itemView.getLayoutParams();
                                itemlayout.leftMargin = ScreenUtil.dpToPx(25.0F);
                            }
                            signInHolder.upperContainer.addView(itemView);
                        } else { //第二排
                            if (signInHolder.lowerContainer.getChildCount() > 0) {
                                LinearLayout.LayoutParams itemlayout = (LinearLayout.LayoutParams) itemView.getLayoutParams();
                                itemlayout.leftMargin = ScreenUtil.dpToPx(25.0F);
                            }
                            signInHolder.lowerContainer.addView(itemView);
                        }

                        // Runs after the seventh cell. When no day is claimable, the text depends
                        // on whether gamePkgName is installed; an exception on that cell skips
                        // this step.
                        if (i == 6 && signedInCount == 0) { //领取过后，更改下面的按钮文本
                            if (SoftwareUtils.isPackageInstalled(AppContext.context, gamePkgName)) {
                                ((SignInViewHolder) holder).receiveButton.setText(R.string.game_package_already_received_jump_to_game);
                            } else {
                                ((SignInViewHolder) holder).receiveButton.setText(R.string.game_package_already_received_download_game);
                            }
                        }
                    }catch (Exception e){
                        FileLog.logError(TAG, e.toString());
                    }
                }
                // Lets the shared click listener find this row's type.
                signInHolder.receiveButton.setTag(position);

                // The switch shows the saved-notification state of the first day's tag only.
                if(signInPackages.size() > 0){ //取第一个礼包的领取提醒状态
                    signInHolder.signInSwitch.setChecked(GamePackageNotifier.isPackageSaved(signInPackages.get(0).tag));
                }
                // Toggling forwards the new state to switchListener when one is set; the adapter
                // keeps no copy.
                signInHolder.signInSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        //板块领取通知
                        if(switchListener != null) {
                            switchListener.onSwitchChanged(isChecked);
                        }
                    }
                });

                // Registers a static callback on the success dialog. Checking the switch there
                // also fires the listener above, so switchListener receives true.
                GamePackageReceiveSuccessDialog.setOpenNotify(new GamePackageReceiveSuccessDialog.OpenNotifyListener() {
                    @Override
                    public void notifyOpen() {
                        signInHolder.signInSwitch.setChecked(true);
                    }
                });
                break;

            case 2: //普通礼包
                final NormalViewHolder normalHolder = (NormalViewHolder) holder;
                // Category resolved with the same position shift the click handler uses.
                GameCategory normalCategory = getNormalPackage(position);
                GameItem normalGame = null;
                try {
                    normalGame = normalCategory.games.get(0);
                }catch (Exception e){
                    FileLog.logError(TAG, e.toString());
                }
                // If the category or its first game is missing, binding stops here.
                if(normalGame == null){
                    return;
                }
                normalHolder.title.setText(normalGame.title);
                // Types 2 and 1 give a disabled grey button, and type 0 an enabled blue one; any
                // other value changes nothing here.
                switch (normalGame.buttonType){
                    case 2: //不能领取
                        normalHolder.receiveButton.setText("领取");
                        normalHolder.receiveButton.setBackgroundResource(R.drawable.btn_bg_transparent_stroke_gray);
                        normalHolder.receiveButton.setTextColor(activity.getResources().getColor(R.color.game_package_btn_gray));
                        normalHolder.receiveButton.setEnabled(false);
                        break;

                    case 1: //已领取
                        normalHolder.receiveButton.setText("已领取");
                        normalHolder.receiveButton.setBackgroundResource(R.drawable.btn_bg_transparent_stroke_gray);
                        normalHolder.receiveButton.setTextColor(activity.getResources().getColor(R.color.game_package_btn_gray));
                        normalHolder.receiveButton.setEnabled(false);
                        break;

                    case 0: //可以领取
                        normalHolder.receiveButton.setText("领取");
                        normalHolder.receiveButton.setBackgroundResource(R.drawable.btn_bg_transparent_stroke_blue);
                        normalHolder.receiveButton.setTextColor(activity.getResources().getColor(R.color.game_package_btn_blue));
                        normalHolder.receiveButton.setEnabled(true);
                        break;

                    default:
                        break;
                }
                // Read back by the shared click listener to find the category.
                normalHolder.receiveButton.setTag(position);

                // The icon is loaded only for a non-empty URL, and a load error is logged rather
                // than thrown.
                if(!TextUtils.isEmpty(normalGame.iconUrl)) {
                    try {
                        Glide.with(activity).load(normalGame.iconUrl).into(normalHolder.icon);
                    } catch (Exception e) {
                        FileLog.logError(TAG, e.toString());
                    }
                }
                // Subtitle and detail sit on separate lines; collapsed, only the first line shows.
                normalHolder.detail.setText(normalGame.subTitle + "\n" + normalGame.detail);
                // State comes from the set rather than the holder, so a recycled holder shows the
                // right height for this position.
                boolean rowExpanded = expandedPositions.contains(position);
                normalHolder.detail.setMaxLines(rowExpanded ? 10 : 1);
                normalHolder.expandButton.setBackgroundResource(rowExpanded ? R.drawable.ar_li_appmgr_opened : R.drawable.ar_li_appmgr_closed);

                //展开按钮
                normalHolder.expandButton.setOnClickListener(new View.OnClickListener() {
                    // The position is taken at click time from the holder, and state is keyed by
                    // position rather than by category, so it stays with the position if the lists
                    // change.
                    @Override
                    public void onClick(View v) {
                        // Each row keeps its own expanded state by position. Each click sets
                        // this row to 10 lines or 1 line depending on that state, then flips it.
                        int pos = holder.getAdapterPosition();
                        if(!expandedPositions.contains(pos)){ //展开时最多显示10行，收起时显示1行
                            ((NormalViewHolder)holder).detail.setMaxLines(10);
                            ((NormalViewHolder)holder).expandButton.setBackgroundResource(R.drawable.ar_li_appmgr_opened);
                            expandedPositions.add(pos);
                        }else {
                            ((NormalViewHolder)holder).detail.setMaxLines(1);
                            ((NormalViewHolder)holder).expandButton.setBackgroundResource(R.drawable.ar_li_appmgr_closed);
                            expandedPositions.remove(pos);
                        }
                        ((NormalViewHolder)holder).detail.invalidate();
                    }
                });
                break;

            default:
                break;
        }
    }

    /**
     * One row for the grid when present, plus one per normal category; seven sign-in entries and
     * five normal ones give 6.
     */
    @Override
    public int getItemCount() {
        int count = 0;
        if(hasSignInPackages()){
            count += 1;
        }
        if(normalPackages != null){
            count += normalPackages.size();
        }
        FileLog.logInfo(TAG, "getItemCount " + count);
        return count;
    }

    /**
     * Fields are filled in onCreateViewHolder right after construction.
     */
    private class NormalViewHolder extends RecyclerView.ViewHolder{
        TextView title;
        ImageView icon;
        TextView detail;
        TextView receiveButton;
        ImageView expandButton;
        public NormalViewHolder(View itemView){
            super(itemView);
        }
    }

    /**
     * The constructor finds the switch and rule button; the containers and receive button are
     * assigned in onCreateViewHolder.
     */
    private class SignInViewHolder extends RecyclerView.ViewHolder{
        private Switch signInSwitch;
        private TextView receiveButton;
        private TextView ruleButton;
        private ViewGroup upperContainer;
        private ViewGroup lowerContainer;
        public SignInViewHolder(View itemView){
            super(itemView);
            signInSwitch = (Switch)itemView.findViewById(R.id.sign_in_switch);
            ruleButton = (TextView)itemView.findViewById(R.id.btn_receive_rule);
        }
    }

    /**
     * Receives the grid switch state each time it changes.
     */
    public interface SwitchListener{
        void onSwitchChanged(boolean turnedOn);
    }

    /**
     * Called when the grid's receive button is pressed with no claimable day counted; the adapter
     * always passes a ValueHolder built from 0.
     */
    public interface LoginListener{
        void onLoginRequired(ValueHolder uploadCallback);
    }

    /**
     * Indexed by the loop variable 0 to 6 in the grid bind, so it must keep seven entries.
     */
    private String[] dayLabels = {"第一天", "第二天", "第三天", "第四天", "第五天", "第六天", "第七天"};

    private boolean descExpanded;

    /**
     * Adapter positions of expanded normal rows; it is not cleared when the lists are replaced.
     */
    private Set<Integer> expandedPositions = new HashSet<>();

    /**
     * Key added to the stored list after the first success dialog, and passed to that dialog.
     */
    private String packageName;

    private String packageTitle;

    /**
     * Checked for installation to choose the grid button text once nothing is claimable; null
     * until set.
     */
    private String gamePkgName = null;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPackageTitle(String packageTitle) {
        this.packageTitle = packageTitle;
    }

    public void setGamePkgName(String gamePkgName) {
        this.gamePkgName = gamePkgName;
    }
}
