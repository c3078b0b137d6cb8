/*
 * Drives an interactive device health-check screen: it starts a ScanManager scan, receives its
 * ScanEvents in onScanEvent, and turns them into immediate or delayed messages on ScanHandler,
 * which updates the score, progress bar and result list. The rows live in the items list, which
 * ResultAdapter reads directly, while points accumulates the scores the scanner reports. Once the
 * scan has finished, tapping an unresolved row asks the scanner to fix it. The fix screens report
 * back through onActivityResult, which marks the row, adds the fix score via onFixFinished and
 * queues another score refresh. initData must run before initViews and resetState, because both
 * use the adapter it creates.
 */
package com.tencent.qqpim.apps.doctor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqpim.R;
import com.tencent.qqpim.apps.doctor.DoctorConfig;
import com.tencent.qqpim.apps.doctor.logic.ScanManager;
import com.tencent.qqpim.apps.doctor.logic.listener.ItemClickListener;
import com.tencent.qqpim.apps.doctor.logic.listener.ScanListener;
import com.tencent.qqpim.apps.doctor.logic.model.DetectItem;
import com.tencent.qqpim.apps.doctor.logic.model.ItemStatus;
import com.tencent.qqpim.apps.doctor.logic.model.ScanEvent;
import com.tencent.qqpim.apps.doctor.logic.model.ScanResult;
import com.tencent.qqpim.apps.doctor.logic.model.ScanState;
import com.tencent.qqpim.apps.doctor.logic.model.UpdateMode;
import com.tencent.qqpim.apps.doctor.logic.util.ScanHelper;
import com.tencent.qqpim.apps.doctor.ui.adapter.ResultAdapter;
import com.tencent.qqpim.apps.mergecontact.MergeContactHandActivity;
import account.AccountApiProvider;
import com.tencent.qqpim.sdk.config.prefs.PreferenceManager;
import com.tencent.qqpim.sdk.stats.report.Statistics;
import com.tencent.qqpim.common.report.ReportManager;
import com.tencent.qqpim.common.settings.AppSettings;
import com.tencent.qqpim.ui.MiuiVersionActivity;
import com.tencent.qqpim.ui.helper.CleanupHelper;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.qqpim.ui.components.RotateImageView;
import com.tencent.qqpim.ui.utils.ResultCodeHolder;
import com.tencent.qqpim.ui.utils.RomUtil;
import com.tencent.qqpim.ui.utils.ShortcutUtil;
import com.tencent.belnonor.ui.dialog.DialogManager.DialogBuilder;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements both the scanner's listener and the adapter's row-click listener, so ScanManager and
 * ResultAdapter both call back into this same instance.
 */
public class DoctorDetectActivity extends PimBaseActivity implements ScanListener,ItemClickListener {

    private RelativeLayout topLayout;
    private RotateImageView scoreBgView;
    AndroidLTopbar topBar;
    TextView scoreText;
    private TextView problemText;
    private View reportLayout;
    
    ProgressBar progressBar;
    private ListView listView;
    ResultAdapter resultAdapter;
    private Button finishButton;
    
    ScanHandler handler;
    ScanManager scanner;
    /**
     * Only written here: it is set to BEGIN on reset and at scan end, and to PROGRESSFINISH after
     * a fix is applied.
     */
    ScanState scanState;
    /**
     * Only ever assigned ADD in this class, on reset, at scan end and after each fix.
     */
    UpdateMode updateMode;
    /**
     * Percentage from 0 to 100 for the progress bar; it grows by 100/stepWeight per begun item and
     * is clamped at 100.
     */
    int progress;
    /**
     * Running score that starts at 30 on reset and grows with every score the scanner reports; it
     * is capped at 100 only when fix bonuses are added.
     */
    int points;
    int finishedCount;
    /**
     * Holds the value points had just before the last fix bonus was added; reset to 0 for each
     * scan.
     */
    int score;
    /**
     * -1 means the result of this scan has not been reported yet; showResult stores the first
     * failure count here so the statistics go out once per scan.
     */
    int lastProblemCount = -1;
    /**
     * Divisor that turns each begun item into a progress step.
     */
    private int stepWeight;
    /**
     * Makes sure the score ring's rotation is restarted only once per scan; onScanFinished clears
     * it.
     */
    private boolean refreshStarted;
    /**
     * Gates fixing rows and decides what the back key does.
     */
    boolean scanFinished;
    boolean allFinished;
    /**
     * Shared with ResultAdapter through setData, so the adapter sees every change here and needs
     * only notifyDataSetChanged.
     */
    final ArrayList<DetectItem> items = new ArrayList<DetectItem>();
    /**
     * One listener instance serves the finish button, the score ring, the report layout and the
     * top bar's back arrow.
     */
    final View.OnClickListener clickListener = new TopClickListener(this);
    
    @Override
    protected void initData() {
        handler = new ScanHandler(this);
        scanner = new ScanManager(this,this);
        resultAdapter = new ResultAdapter(this,this);
        resultAdapter.setData(this.items);
        resetState();
    }
    
    final void resetState(){
        
        lastProblemCount = -1;
        score = 0;
        points = 30;
        scanState = ScanState.BEGIN;
        updateMode = UpdateMode.ADD;
        progress = 0;
        finishedCount = 0;
        refreshStarted = false;
        scanFinished = false;
        allFinished = false;
        items.clear();
        resultAdapter.notifyDataSetChanged();
        // With 4 steps on MIUI each begun item adds 100/4 = 25 percent; elsewhere 5 steps give
        // 100/5 = 20.
        if(RomUtil.isMiui()){
            stepWeight = 4;   
        }else{
            stepWeight = 5;
        }
        
    }
    
    @Override
    protected void initViews() {
        setContentView(R.layout.doctor_detect_activity);
        topLayout = (RelativeLayout)findViewById(R.id.doctor_detect_top);
        scoreBgView = (RotateImageView)findViewById(R.id.doctor_detect_score_bg);
        topBar = (AndroidLTopbar)findViewById(R.id.doctor_detect_top_bar);
        scoreText = (TextView)findViewById(R.id.doctor_detect_score);
        problemText = (TextView)findViewById(R.id.doctor_detect_find_problem);
        reportLayout = findViewById(R.id.doctor_detect_report_linearlayout);
        progressBar = (ProgressBar)findViewById(R.id.doctor_detect_progress_bar);
        
        listView = (ListView)this.findViewById(R.id.doctor_detect_listview);
        
        listView.setAdapter(resultAdapter);
        finishButton = (Button)this.findViewById(R.id.doctor_detect_finish);
        finishButton.setOnClickListener(clickListener);
        scoreBgView.setOnClickListener(clickListener);
        reportLayout.setOnClickListener(clickListener);
        initTopBar();
        // Starts red, the same colour showScoreColor uses for the lowest score band, because the
        // score is 0 before the scan.
        topLayout.setBackgroundColor(getResources().getColor(R.color.doctor_detect_red));
        // Registers the scan-state callback with AppSettings once the views exist.
        initScanManager();
    }
    
    private void initTopBar() {
        topBar.setTitleText(R.string.doctor_detect_title);
        topBar.setBackgroundTransparent(true);
        topBar.setLeftImageView(true, clickListener, R.drawable.topbar_back_def);
        topBar.setLeftViewBackground(R.drawable.doctor_detect_back_background);
    }
    
    @Override
    protected void onUIInitFinished() {
        // Stores a preference flag, then starts the first scan as soon as the UI is ready.
        PreferenceManager.getInstance().putBoolean("D_C_F_HE", true);
        startScan();
    }
    
    final void startScan(){
        // Clearing isRequesting lets rows be tapped for fixing again once this scan has finished.
        isRequesting = false;
        // Opens the timer that showResult closes with endTiming when the first result of this scan
        // is shown.
        ReportManager.startTiming("doctor_detect_all");
        DoctorConfig.setScanning(true);
        
        // The score ring and the right top-bar view stay disabled until onScanFinished, so a new
        // scan can't be started on top of a running one.
        this.scoreBgView.setEnabled(false);
        this.topBar.setRightViewEnable(false);
        this.scoreText.setText("0");
        this.progressBar.setProgress(0);
        this.topLayout.setBackgroundColor(getResources().getColor(R.color.doctor_detect_red));
        problemText.setText("");
        reportLayout.setVisibility(View.GONE);
        finishButton.setVisibility(View.GONE);
        scoreBgView.setImageResource(R.drawable.scaning_round);
        scoreBgView.setRefreshTime(50);
        scoreBgView.startRotate(30);
        // 256: refresh the score
        handler.sendEmptyMessage(256);
        // The scanner starts only after the views have been reset, so its first events find a
        // zeroed score, progress bar and problem text.
        scanner.startScan();
    }
    
    private void initScanManager(){
        // Marks the detection as running and turns off notifications before the scan-state
        // callback is installed.
        AppSettings.getInstance().setDetectRunning(true);

        AppSettings.getInstance().setNeedNotify(false);
        AppSettings.getInstance().setStateCallback(new ScanStateCallback(this));
    }

    final void showNetErrorDialog(){
        // Warns that network access failed; the positive button's NetSettingClickListener leads to
        // the network settings.
        DialogBuilder builder = new DialogBuilder(this, MiuiVersionActivity.class);
        builder.setMessageRes(R.string.dialog_net_access_err).setTitle(R.string.str_warmtip_title).setTitleIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.str_view_net_setting, new NetSettingClickListener(this));
        builder.create(1).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Statistics.report(30629);
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the latest launch; launch uses
        // CLEAR_TOP, which can deliver to an existing instance.
        setIntent(intent);
    }

    
    public static void launch(Activity activity,boolean isPLaunchViaShortcut) {
        // 513: opened from the shortcut, 514: opened from elsewhere
        if (isPLaunchViaShortcut) {
            ResultCodeHolder.setCode(513);
        } else {
            ResultCodeHolder.setCode(514);
        }
        Intent intent = new Intent(activity,DoctorDetectActivity.class);
        // With CLEAR_TOP, an instance already on the back stack is brought forward instead of
        // stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }
    
    
    @Override
    public void onScanEvent(ScanEvent event) {
        
        switch (event.type) {
        case 2: // item scan began
            
            Logger.e("DoctorDetectActivity","begin:"+event.result.type);
            // A problem result is handed to the handler as message 257 with the result attached
            // after 300 ms; a result without a problem adds its score at once and refreshes the
            // score.
            if(event.result.hasProblem){
                Message msg = this.handler.obtainMessage();
                msg.what = 257;
                msg.obj = event.result;
                this.handler.sendMessageDelayed(msg, 300);
                
                
            }else{
                this.points+=event.result.score;
                // Removing the pending 256 first keeps at most one score refresh queued, however
                // quickly events arrive.
                handler.removeMessages(256);
                handler.sendEmptyMessage(256);
                
            }
            // Integer step: with stepWeight 5, five begun items give 100; a sixth would reach 120,
            // and the clamp holds it at 100.
            progress+=(100/stepWeight);
            if(this.progress>100)this.progress = 100;
            // 260: refresh the progress bar
            this.handler.sendEmptyMessage(260);
            // startScan already starts the rotation; this repeats it once, on the first begun item
            // of each scan.
            if(!refreshStarted){
                refreshStarted = true;
                this.scoreBgView.setRefreshTime(50);
                this.scoreBgView.startRotate(30);
            }
            
                break;
            case 3: // single item finished
                Logger.e("DoctorDetectActivity","single finish:"+event.result.score);
                // A finished item adds its score immediately, while its result reaches the handler
                // as message 258 after 300 ms.
                this.points+=event.result.score;
                handler.removeMessages(256);
                handler.sendEmptyMessage(256);
                Message msg = this.handler.obtainMessage();
                msg.what = 258;
                msg.obj = event.result;
                this.handler.sendMessageDelayed(msg, 300);
                Logger.e("DoctorDetectActivity","SINGLE_FINISH" + event.result.type);
                
            
                break;
            case 4: // progress
                // Progress events carry only a score increment; no row or progress-bar change is
                // made here.
                this.points+=event.result.score;
                handler.removeMessages(256);
                handler.sendEmptyMessage(256);
                break;
            case 5: // all items finished
                Logger.e("DoctorDetectActivity","ALL_FINISH ");
                // Forced to 100 so the bar completes even if fewer items began than stepWeight
                // expects.
                progress = 100;
                this.handler.removeMessages(260);
                this.handler.sendEmptyMessage(260);
                
                handler.removeMessages(256);
                handler.sendEmptyMessage(256);
                // Message 261 is due 300 ms from now, so any 257 or 258 messages posted earlier
                // with the same delay are handled before it.
                this.handler.sendEmptyMessageDelayed(261, 300);
                allFinished = true;
                
                
                Logger.e("DoctorDetectActivity","全部结束 ");
                break;
            default:
                break;
        }
    }

    private void updateResultItem(ScanResult result){
        DetectItem item = null;
        boolean hasItem = false;
        for (int i=0;i<this.items.size();i++) {
            item = this.items.get(i);
            if(item.type==0){
                if(this.scanner.getContactTypes().contains(result.type)){
                    item.type = result.type;
                    if(result.hasProblem){
                        item.status = ItemStatus.FAIL;
                    }else{
                        item.status = ItemStatus.SUCCESS;
                    }
                    this.refreshItemText(item, true);
                    hasItem = true;
                    break;
                }
            }else{
                if(item.type==result.type){
                    if(result.hasProblem){
                        item.status = ItemStatus.FAIL;
                    }else{
                        item.status = ItemStatus.SUCCESS;
                    }
                    this.refreshItemText(item, true);
                    hasItem = true;
                    break;
                }
                
            }
        }
        if(!hasItem){
            item = new DetectItem();
            item.type = result.type;
            if(result.hasProblem){
                item.status = ItemStatus.FAIL;
            }else{
                item.status = ItemStatus.SUCCESS;
            }
            this.refreshItemText(item, true);
            this.items.add(0, item);
            this.resultAdapter.setNewItemAdded(true);
        }else{
            this.resultAdapter.setNewItemAdded(false);
        }
        this.resultAdapter.notifyDataSetChanged();
    }
    
    
    private void refreshItemText(DetectItem item,boolean isFinish){
        // Sets the row's title from its type and, only when isFinish is true, its summary: FAIL
        // and REFRESHING get the "not handled" text, while SUCCESS and IGNORE get the "handled"
        // text. Types 0, 8 and 10 share the contact texts, with a separate set on MIUI. Any other
        // type leaves the title and summary unchanged.
        switch (item.type) {
        case 4: // merge contacts
            item.title = this.getString(R.string.doctor_detect_merge_contact);
            if(isFinish){    
                if(item.status==ItemStatus.FAIL||item.status==ItemStatus.REFRESHING){
                    item.summary = this.getString(R.string.doctor_detect_contact_merge_not_handle);
                }else{
                    item.summary = this.getString(R.string.doctor_detect_contact_merge_has_handle);
                }
            }
            break;
        case 6: // sms
            item.title = this.getString(R.string.doctor_detect_sms_manage);
            if(isFinish){    
                if(item.status==ItemStatus.FAIL||item.status==ItemStatus.REFRESHING){
                    item.summary = this.getString(R.string.doctor_detect_sms_not_handle);
                }else{
                    item.summary = this.getString(R.string.doctor_detect_sms_has_handle);
                }
            }
            break;
        case 0: // contact backup / sync
        case 8:
        case 10:
            if(RomUtil.isMiui()){
                item.title = this.getString(R.string.doctor_detect_contact_backpu);
                if(isFinish){    
                    if(item.status==ItemStatus.FAIL||item.status==ItemStatus.REFRESHING){
                    item.summary = this.getString(R.string.doctor_detect_contact_miui_sync_not_handle);
                    }else{
                        item.summary = this.getString(R.string.doctor_detect_contact_miui_sync_has_handle);
                    }
                }
            }else{
                item.title = this.getString(R.string.doctor_detect_contact_normal_item);
                if(isFinish){    
                    if(item.status==ItemStatus.FAIL||item.status==ItemStatus.REFRESHING){
                    item.summary = this.getString(R.string.doctor_detect_contact_sync_not_handle);
                    }else{
                        item.summary = this.getString(R.string.doctor_detect_contact_sync_has_handle);
                    }
                }
            }
            
            break;
        case 11: // contact permission
            item.title = this.getString(R.string.doctor_detect_contact_permission);
            if(isFinish){    
                if(item.status==ItemStatus.FAIL||item.status==ItemStatus.REFRESHING){
                    item.summary = this.getString(R.string.doctor_detect_contact_permission_not_handle);
                }else{
                    item.summary = this.getString(R.string.doctor_detect_contact_permission_has_handle);
                }
            }
            break;
        case 2: // login
            item.title = this.getString(R.string.doctor_detect_login);
            if(isFinish){    
                if(item.status==ItemStatus.FAIL||item.status==ItemStatus.REFRESHING){
                    item.summary = this.getString(R.string.doctor_detect_account_not_handle);
                }else{
                    item.summary = this.getString(R.string.doctor_detect_account_has_handle);
                }
            }
            break;
        default:
            break;
        }
    }
    
    final DetectItem buildItem(ScanResult result){
        // Creates a row still in progress: its status is REFRESHING, and because isFinish is false
        // only the title is set, not the summary.
        DetectItem item = new DetectItem();
        item.type = result.type;
        item.status = ItemStatus.REFRESHING;
        this.refreshItemText(item, false);
        
        return item;
    }

    
    
    final void showScoreColor(){
        // Colours the header by score, not points: above 90 green, 76 to 90 light green, 61 to 75
        // yellow, 41 to 60 orange, 40 or below red; for example, 75 fails the >75 test and shows
        // yellow.
        if(score>90){
            topLayout.setBackgroundColor(getResources().getColor(R.color.doctor_detect_green));
        }else if(score >75){
            topLayout.setBackgroundColor(getResources().getColor(R.color.doctor_detect_light_green));
        }else if(score >60){
            topLayout.setBackgroundColor(getResources().getColor(R.color.doctor_detect_yellow));
        }else if(score >40){
            topLayout.setBackgroundColor(getResources().getColor(R.color.doctor_detect_orange));
        }else{
            topLayout.setBackgroundColor(getResources().getColor(R.color.doctor_detect_red));
        }
    }
    
    private int countFailed(){
        // Counts only FAIL rows; rows that are REFRESHING, IGNORE or SUCCESS are not problems
        // here.
        int failCount = 0 ;
        for (DetectItem item : items) {
            if(item.status==ItemStatus.FAIL){
                failCount++;
            }
        }
        return failCount;
    }
    
    
    private void showResult(){
        // The first call per scan records the failure count, reports it (only counts 0 to 4 have a
        // statistic), sends the final points under the key "score" and closes the timing opened in
        // startScan. Later calls only refresh the visible result.
        int failCount = this.countFailed();
        if(lastProblemCount==-1){
            this.lastProblemCount = failCount;
            switch (lastProblemCount) {
            case 0:
                Statistics.report(30619);
                break;
            case 1:
                Statistics.report(30555);
                break;
            case 2:
                Statistics.report(30556);
                break;
            case 3:
                Statistics.report(30557);
                break;
            case 4:
                Statistics.report(30598);
                break;
            default:
                break;
            }
            Map<String, String> map = new HashMap<String, String>();
            map.put("score", String.valueOf(points));
            com.tencent.beacon.f.a_2.a("BelnoNor_Doctor_Shortcut_Experience_Scores", true, -1L, -1L, map,false);
            
            
            ReportManager.endTiming("doctor_detect_all",30585,true,"BelnoNor_App_Inner_Health_Exam_Performance");
        }
        // With no failures the finish button is shown; otherwise the problem text shows the count
        // and the button is hidden.
        if(failCount == 0){
            this.finishButton.setVisibility(View.VISIBLE);
            problemText.setVisibility(View.GONE);
            
        }else{
            problemText.setVisibility(View.VISIBLE);
            problemText.setText(this.getString(R.string.doctor_detect_problem_can_result, failCount));
            finishButton.setVisibility(View.GONE);
        }
        
        reportLayout.setVisibility(View.VISIBLE);
        resultAdapter.setNewItemAdded(false);
        // Tests the count stored at the first result, not the current failCount, so a scan that
        // began with problems still reports this after they are fixed.
        if(lastProblemCount>0){
            Statistics.report(30634);
        }
    }
    
    final void onScanFinished(){
        // Returns the controls and flags to their idle state, stops the ring on the finished
        // image, empties the progress bar and then shows the result, which depends on scanFinished
        // already being true.
        DoctorConfig.setScanning(false);
        this.topBar.setRightViewEnable(true);
        this.scoreBgView.setEnabled(true);
        this.scanState = ScanState.BEGIN;
        this.updateMode = UpdateMode.ADD;
        scanFinished = true;
        scoreBgView.stopRotate();
        refreshStarted = false;
        scoreBgView.setImageResource(R.drawable.scan_finish_round);
        this.progressBar.setProgress(0);
        showResult();
        
        Logger.e("DoctorDetectActivity", "评分完毕");
    }
    
    private void setItemStatus(int type,ItemStatus status){
        // Updates only the first row of the given type; if no row matches, nothing changes, but
        // the adapter is still notified.
        for (DetectItem item : this.items) {
            if(item.type ==type){
                item.status = status;
                this.refreshItemText(item, true);
                break;
            }
        }
        resultAdapter.setNewItemAdded(false);
        resultAdapter.notifyDataSetChanged();
    }
    
    private void onFixFinished(int type,ItemStatus status){
        // Keeps the pre-fix value in score, then adds the fix bonus to points, capped at 100: for
        // example, 70 with a bonus of 15 gives score 70 and points 85, and a bonus of 40 would
        // give 110, held at 100.
        this.score = this.points;
        this.points += scanner.getFixScore(type);
        if(points>100)points = 100;
        this.updateMode = UpdateMode.ADD;
        scanState = ScanState.PROGRESSFINISH;
        allFinished = true;
        this.scanFinished = true;
        setItemStatus(type,status);
        // Queues the score refresh only after the row is updated and the flags are set.
        this.handler.sendEmptyMessage(256);
    }
    
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Clears the cleanup running flag for every returning screen. Every path ends by calling
        // super and queueing message 263 after 500 ms; the contact permission branches do this
        // themselves and return, so it is not done twice.
        Logger.e("DoctorDetectActivity","requestCode:"+requestCode+" result:"+resultCode);
        CleanupHelper.setRunning(false);
        switch (requestCode) {
        case 2: // merge contacts
            // Result 101 reopens the manual merge screen under the same request code; any other
            // result counts as fixed only when no mergeable contacts remain, and the time of that
            // is then stored.
            if(resultCode==101){
                Intent intent = new Intent();
                intent.putExtra("JUMP_From_DETECT_ACTIVITY", true);
                intent.setClass(DoctorDetectActivity.this, MergeContactHandActivity.class);
                startActivityForResult(intent, 2);
            }else{
                if(!ScanHelper.hasMergeableContacts()){
                    onFixFinished(4,ItemStatus.SUCCESS);
                    PreferenceManager.getInstance().putLong("D_L_T_M_C_S", System.currentTimeMillis());
                    Statistics.report(30635);
                }
            }
            
            break;
        case 3: // login, also fixes the contact item when opened from the shortcut
            // Set only when the login row (type 2) exists, was FAIL and the account is now logged
            // in; the loop stops at the first type-2 row either way.
            boolean loginFixed = false;
            for (DetectItem resultItem : items) {
                if(resultItem.type ==2){
                    if(resultItem.status ==ItemStatus.FAIL&&AccountApiProvider.getAccount().isLogined()){
                        resultItem.status = ItemStatus.SUCCESS;
                        this.refreshItemText(resultItem, true);
                        loginFixed = true;
                    }
                    break;
                }
            }
            if(loginFixed){
                // When the screen was opened from the shortcut, the code is cleared so this runs
                // once. The login row and the contact row are both marked SUCCESS, and both fix
                // bonuses are added together with the 100 cap, which is the same steps as
                // onFixFinished applied to two types.
                if(ResultCodeHolder.getCode()==513){
                    ResultCodeHolder.setCode(0);
                    for (DetectItem resultItem : items) {
                        if(resultItem.type ==scanner.getContactItemType()){
                            resultItem.status = ItemStatus.SUCCESS;
                            this.refreshItemText(resultItem, true);
                            break;
                        }
                    }
                    resultAdapter.notifyDataSetChanged();
                    this.score = this.points;
                    this.points += scanner.getFixScore(2);
                    this.points += scanner.getFixScore(scanner.getContactItemType());
                    if(points>100)points = 100;
                    this.updateMode = UpdateMode.ADD;
                    scanState = ScanState.PROGRESSFINISH;
                    allFinished = true;
                    this.scanFinished = true;
                    this.handler.sendEmptyMessage(256);
                    Statistics.report(30635);
                }else{
                    this.onFixFinished(2,ItemStatus.SUCCESS);
                    Statistics.report(30635);
                }
            }else if(ResultCodeHolder.getCode()==513){
                ResultCodeHolder.setCode(0);
                this.onFixFinished(scanner.getContactItemType(),ItemStatus.SUCCESS);
                Statistics.report(30635);
            }
            break;
        case 4: // login
            // Checks only the login state, not the row's status, so returning while logged in
            // grants the login bonus each time.
            if(AccountApiProvider.getAccount().isLogined()){
                this.onFixFinished(2,ItemStatus.SUCCESS);
                Statistics.report(30635);
            }
            
            break;
        case 5: // contact permission
            
            switch (resultCode) {
            // The bonus is due unless the type-11 row is already IGNORE or SUCCESS; with no such
            // row, needFix stays true.
            case RESULT_OK:
                boolean needFix = true;
                for (DetectItem resultItem : items) {
                if(resultItem.type ==11){
                    if(resultItem.status ==ItemStatus.IGNORE||resultItem.status ==ItemStatus.SUCCESS){
                        needFix = false;
                    }
                    break;
                }
                }
                if(needFix){
                    this.onFixFinished(11,ItemStatus.SUCCESS);
                    Statistics.report(30635);
                }else{
                    // Already resolved: only the status is set to SUCCESS, with no second bonus.
                    setItemStatus(11,ItemStatus.SUCCESS);
                    resultAdapter.setNewItemAdded(false);
                    resultAdapter.notifyDataSetChanged();
                }
                
                super.onActivityResult(requestCode, resultCode, data);
                handler.sendEmptyMessageDelayed(263, 500L);
                return;
            case RESULT_CANCELED:
                // On cancel the bonus is granted, with the row marked IGNORE, only if the row is
                // unresolved and the returned data asks for the score; a null data skips it.
                boolean isIgnore = true;
                for (DetectItem resultItem : items) {
                    if(resultItem.type ==11){
                        if(resultItem.status ==ItemStatus.SUCCESS||resultItem.status ==ItemStatus.IGNORE){
                            isIgnore = false;
                        }
                        break;
                    }
                }
                if(isIgnore&&data!=null&&data.getBooleanExtra("DETECT_RESULT_NEED_ADD_SCORE", false)){
                    this.onFixFinished(11,ItemStatus.IGNORE);
                    Statistics.report(30635);
                }
                super.onActivityResult(requestCode, resultCode, data);
                handler.sendEmptyMessageDelayed(263, 500L);
                return;
            default:
                
                super.onActivityResult(requestCode, resultCode, data);
                handler.sendEmptyMessageDelayed(263, 500L);
                return;
            }
        case 1: // cleanup
            // Without data nothing changes; the SMS row (type 6) counts as fixed only when the
            // cleanup screen reports that it acted.
            if(data!=null){
                if(data.getBooleanExtra("cleanupoperated", false)){
                    this.onFixFinished(6,ItemStatus.SUCCESS);
                    PreferenceManager.getInstance().putLong("D_L_T_M_C_S_S", System.currentTimeMillis());
                    Statistics.report(30635);
                }
            }
            break;
        default:
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
        handler.sendEmptyMessageDelayed(263, 500L);
    }
    /**
     * Set when a fix is requested and cleared only in startScan, so after one request further taps
     * are ignored until the next scan.
     */
    boolean isRequesting = false;
    @Override
    public synchronized void onItemClick(int position) {
        if(!isRequesting){
            DetectItem item = items.get(position);
            
            if(item.status!=ItemStatus.SUCCESS){
                if(scanFinished){
                    isRequesting = true;
                    scanner.fix(item.type);
                }
            }
        }
       
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode ==KeyEvent.KEYCODE_BACK){
            // Back during a scan cancels the scanner, clears the scanning flag and closes the
            // screen; after the scan, back only reports which statistic applies, depending on
            // whether points reached 100. Either way the event still goes to super.
            if(!scanFinished){
                Statistics.report(30616);
                scanner.setCanceled(true);
                DoctorConfig.setScanning(false);
                this.finish();
            }else{
                if(points==100){
                    Statistics.report(30558);
                }else{
                    Statistics.report(30559);
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onDestroy() {
        Logger.e("DoctorDetectActivity","onDestroy");
        // Releases the scanner's resources before the activity is torn down.
        scanner.release();
        super.onDestroy();
    }
   
    final void createShortcut(Activity cxtActivity, Class cls, String action, int resIdOfShortcutIcon){
        
        boolean hasShortcut = ShortcutUtil.hasShortcut(this,action);
       
        Logger.i("DoctorDetectActivity", "快捷方式存在：" + hasShortcut);
        if(hasShortcut){
            if(ShortcutUtil.needRecreate(PreferenceManager.getInstance().getString("D_D_L_T_L_N", ""))){
                ShortcutUtil.deleteShortcut(cxtActivity, cls, action, resIdOfShortcutIcon);
                ShortcutUtil.addShortcut(cxtActivity, cls, action, resIdOfShortcutIcon);
                ShortcutUtil.setShortcutCreated(true);
                ScanHelper.recordShortcutCreated();
            }else{
                Toast.makeText(this, this.getString(R.string.doctor_detect_already_has_shortcut), Toast.LENGTH_SHORT).show();
            }
        }else{
            ShortcutUtil.deleteShortcut(cxtActivity, cls, action, resIdOfShortcutIcon);
            ShortcutUtil.addShortcut(cxtActivity, cls, action, resIdOfShortcutIcon);
            ShortcutUtil.setShortcutCreated(true);
            ScanHelper.recordShortcutCreated();
        }
        
        
        
    }
    
    
}
