/*
 * Shows the per-type results of a finished transfer, read from a TransferStatusMsg passed in the
 * intent extras, and then imports the transferred records into the device. initViews binds the
 * result rows and calls showTicket, which fills one row per finished data type and sums totalFlow
 * before the header text formats it. showTicket or onResume posts a what=1 message carrying the
 * result list to the handler. doImportLocalData flattens the records and starts a single
 * DataImportLogic run, whose LogicObserver callbacks drive row progress, the header, usage reports
 * and an optional notification. On API 19 and up, an SMS default-app round trip is checked in
 * onResume before the import message is posted.
 */
package com.tencent.transfer.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.ObterelRecoverFragmentActivity;
import com.tencent.transfer.sdk.access.IDataImportLogic;
import com.tencent.transfer.sdk.access.ILogicObsv;
import com.tencent.transfer.sdk.access.SoftUseInfoUploadLogic;
import com.tencent.transfer.sdk.access.TransferResult;
import com.tencent.transfer.sdk.access.TransferStatusMsg;
import com.tencent.transfer.sdk.access.UTransferDataType;
import com.tencent.transfer.sdk.access.UTransferRes;
import com.tencent.transfer.sdk.access.UTransferState;
import com.tencent.transfer.services.dataprovider.media.dataProcess.MusicProvider;
import com.tencent.transfer.services.dataprovider.media.dataProcess.PictureListProvider;
import com.tencent.transfer.tool.SMSPermissionForKitKat;
import com.tencent.transfer.tool.SMSPermissionUtil;
import com.tencent.transfer.tool.SharePrefUtil;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.transfer.ui.component.TransferResultLinearLayout;
import com.tencent.transferwscl.wslib.platform.MyNotification;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.tencent.transfer.logic.LogicFactory;
import com.tencent.transfer.sdk.logic.importdata.DataImportLogic;
import com.tencent.transfer.services.localdata.access.LocalDataRecord;
import com.tencent.transfer.ui.bussiness.ErrorCode2Wording;
import com.tencent.transfer.ui.util.DialogUtil;
import com.tencent.belnonor.R;
import uitool.StorageHelper;
import util.RawPlayer;

/**
 * Activity state is shared between the view setup, showTicket, onResume and the import observer
 * through the package-visible and private fields below.
 */
public class ServerFinishActivity extends BaseActivity
{
  /**
   * Created lazily by doImportLocalData and reused afterwards; it stays null until records are
   * first offered for import, so each lifecycle method checks it for null first.
   */
  IDataImportLogic   importLogic;
  Context            context;
  /**
   * Created lazily in showTicket or onResume; showTicket may replace it with a fresh instance just
   * before posting the request.
   */
  SMSPermissionForKitKat permissionHelper;
  private StorageHelper storageHelper;
  /**
   * Created on the first showResultTip call and stopped in onDestroy.
   */
  private RawPlayer  resultTipDialog;
  private final int  maxProgress      = 100;
  Button             actionButton     = null;
  TextView           titleText        = null;
  TextView           detailText       = null;
  int                pendingCount     = 0;
  ImageView          statusIcon       = null;
  TextView           subtitleText     = null;
  /**
   * Deserialized from the "INTENT_EXTRA_RESULT_MESSAGE" extra; it stays null when the intent has
   * no extras, and then no rows, no header and no import message are produced.
   */
  TransferStatusMsg  statusMsg        = null;
  /**
   * Reset at the start of showTicket, summed across the shown rows, then formatted by formatSize
   * for the header in initViews and again at TRANSFER_ALL_END.
   */
  private int        totalFlow        = 0;
  /**
   * Both counts are copied from the first ended software result; onKeyDown reads softwareSucc to
   * decide whether to store the new-software flag.
   */
  int                softwareTotal    = 0;
  int                softwareSucc     = 0;

  private TransferResultLinearLayout contactLayout     = null;
  private TransferResultLinearLayout callLogLayout     = null;
  private TransferResultLinearLayout smsLayout         = null;
  private TransferResultLinearLayout calendarLayout    = null;
  private TransferResultLinearLayout bookmarkLayout    = null;
  private TransferResultLinearLayout photoLayout       = null;
  private TransferResultLinearLayout musicLayout       = null;
  private TransferResultLinearLayout videoLayout       = null;
  private TransferResultLinearLayout softwareLayout    = null;
  private ScrollView                 scrollView        = null;

  boolean                            newSoftwareShown  = false;
  /**
   * Filled by showTicket with each result's getTime() for contacts, SMS, call log, calendar and
   * bookmarks; a type with no entry skips the elapsed-time step on TRANSFER_DATA_END.
   */
  Map<UTransferDataType, Long>       startTimes        = new HashMap<UTransferDataType, Long>();

  /**
   * Set when the SMS default-app flow is waiting for an answer; onResume reads it only on API 19
   * and up.
   */
  private boolean                    permissionPending = false;
  private boolean                    databaseReady     = false;

  boolean                            importStopped     = false;

  /*
   * 防止重复导入 true表示已经导入，false表示没有导入
   */
  boolean                            importStarted     = false;

  /**
   * Receives what=1 messages carrying the result list, which showTicket and onResume post with a
   * 100 ms delay, plus the posted permission request.
   */
  Handler                            handler           = new ServerFinishHandler(this);

  /**
   * One listener instance is shared by the action button and all nine result rows.
   */
  private final View.OnClickListener clickListener     = new ServerFinishClickListener(this);

  /**
   * Stamped with System.currentTimeMillis() when the observer sees TRANSFER_DATA_BEGIN for the
   * matching type.
   */
  long                               contactStartTime  = 0L;
  long                               smsStartTime      = 0L;
  long                               callLogStartTime  = 0L;
  long                               bookmarkStartTime = 0L;
  long                               calendarStartTime = 0L;

  /**
   * Indexes 0 and 1 both map to contacts and 2 to 5 map to SMS, call log, bookmark and calendar in
   * that order; any other index gives TRANSFER_NONE, e.g. getDataType(4) returns TRANSFER_BOOKMARK
   * and getDataType(9) returns TRANSFER_NONE.
   */
  static UTransferDataType getDataType(int index)
  {
    UTransferDataType type = UTransferDataType.TRANSFER_NONE;
    switch (index)
    {
      case 0:
      case 1:
        type = UTransferDataType.TRANSFER_CONTACT;
        break;
      case 2:
        type = UTransferDataType.TRANSFER_SMS;
        break;
      case 3:
        type = UTransferDataType.TRANSFER_CALLLOG;
        break;
      case 4:
        type = UTransferDataType.TRANSFER_BOOKMARK;
        break;
      case 5:
        type = UTransferDataType.TRANSFER_CALENDAR;
        break;
      default:
        break;
    }
    return type;
  }

  /**
   * Expects a raw list of TransferResult; a different element type throws ClassCastException in
   * the loop, and a null list does nothing. Every result's records are merged into one list, e.g.
   * results holding 3, none and 2 records give 5. Nothing starts when that list is empty, when the
   * logic reports an import in progress, or when importStarted is already set, so repeated calls
   * start at most one import.
   */
  void doImportLocalData(List list)
  {
    if (list != null)
    {
      ArrayList<LocalDataRecord> recordList = new ArrayList<LocalDataRecord>();
      for (TransferResult result : (List<TransferResult>) list)
      {
        // Results with a null or empty record list add nothing.
        if (result.getLocalDataRecord() != null && result.getLocalDataRecord().size() != 0)
        {
          for (LocalDataRecord record : (List<LocalDataRecord>) result.getLocalDataRecord())
          {
            recordList.add(record);
          }
        }
      }
      if (recordList.size() != 0)
      {
        // Reused on later calls, so isImportIng() reports on the same object that started the
        // earlier import.
        if (importLogic == null)
        {
          importLogic = new DataImportLogic();
        }
        // 防止重复导入
        if (!importLogic.isImportIng() && !importStarted)
        {
          // The observer is attached before startImport so callbacks from this import reach
          // LogicObserver; importStarted is then set to block any second start.
          importLogic.setObserver(new LogicObserver());
          importLogic.startImport(recordList);
          importStarted = true;
          actionButton.setText(getString(R.string.importing));
          new StringBuilder("doImportLocalData() recordList size = ").append(recordList.size());
        }
      }
    }
  }

  /**
   * The confirm and cancel listeners each hold this activity.
   */
  void showImportDialog()
  {
    Dialog dialog = DialogUtil.showCustomDialog(this, "", "", getString(R.string.import_dialog_message),
        R.drawable.import_dialog_icon, getString(R.string.import_dialog_confirm),
        getString(R.string.import_dialog_cancel), new ImportDialogConfirmListener(this),
        new ImportDialogCancelListener(this), false, 0);
    // Shown only when a dialog came back and the activity is not finishing, so no window is
    // attached to an activity that is going away.
    if (dialog != null && !isFinishing())
    {
      dialog.show();
    }
  }

  /**
   * Does nothing when no import logic has been created yet.
   */
  void stopImport()
  {
    if (importLogic != null)
    {
      importLogic.stopImport();
    }
  }

  @Override
  protected final void initData()
  {
    // no impl
  }

  /**
   * Views are bound and listeners attached before the status message is applied, since showTicket
   * and the header branches write into those views.
   */
  @Override
  protected final void initViews()
  {
    setContentView(R.layout.activity_server_finish);
    context = this;
    Bundle data = getIntent().getExtras();
    if (data != null)
    {
      // getSerializable returns null when the key is missing, leaving statusMsg null.
      statusMsg = (TransferStatusMsg) data.getSerializable("INTENT_EXTRA_RESULT_MESSAGE");
    }

    ((RelativeLayout) findViewById(R.id.server_finish_root)).setBackgroundColor(getResources().getColor(R.color.server_finish_background));

    actionButton = (Button) findViewById(R.id.server_finish_button);
    actionButton.setOnClickListener(clickListener);

    statusIcon = (ImageView) findViewById(R.id.server_finish_status_icon);
    titleText = (TextView) findViewById(R.id.server_finish_title);
    detailText = (TextView) findViewById(R.id.server_finish_detail);

    contactLayout = (TransferResultLinearLayout) findViewById(R.id.result_contact);

    smsLayout = (TransferResultLinearLayout) findViewById(R.id.result_sms);

    callLogLayout = (TransferResultLinearLayout) findViewById(R.id.result_calllog);

    calendarLayout = (TransferResultLinearLayout) findViewById(R.id.result_calendar);

    bookmarkLayout = (TransferResultLinearLayout) findViewById(R.id.result_bookmark);

    photoLayout = (TransferResultLinearLayout) findViewById(R.id.result_photo);

    musicLayout = (TransferResultLinearLayout) findViewById(R.id.result_music);

    videoLayout = (TransferResultLinearLayout) findViewById(R.id.result_video);

    softwareLayout = (TransferResultLinearLayout) findViewById(R.id.result_software);

    contactLayout.setOnClickListener(clickListener);
    smsLayout.setOnClickListener(clickListener);
    callLogLayout.setOnClickListener(clickListener);
    calendarLayout.setOnClickListener(clickListener);
    bookmarkLayout.setOnClickListener(clickListener);
    photoLayout.setOnClickListener(clickListener);
    musicLayout.setOnClickListener(clickListener);
    videoLayout.setOnClickListener(clickListener);
    softwareLayout.setOnClickListener(clickListener);

    scrollView = (ScrollView) findViewById(R.id.server_finish_scroll);

    if (statusMsg != null)
    {
      if (statusMsg.getResult() != null)
      {
        // showTicket must run before the success branch below, because it computes the totalFlow
        // that branch formats.
        showTicket(statusMsg);
      }

      // 异常处理
      if (statusMsg.getFinalResult() == UTransferRes.TRANSFER_FAILED)
      {
        // The failure detail text is the wording mapped from the message's result code.
        final String errstring = ErrorCode2Wording.errorCode2Wording(this, statusMsg.getResultCode());
        statusIcon.setImageResource(R.drawable.result_failed_icon);
        titleText.setText(getString(R.string.transfer_result_prefix) + getString(R.string.transfer_failed));
        titleText.setTextColor(getResources().getColor(R.color.result_failed_text));
        detailText.setVisibility(View.VISIBLE);
        detailText.setText(errstring);
        try
        {
          // A failure to play the sound is caught and printed so the header still shows.
          showResultTip(false);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      else if (statusMsg.getFinalResult() == UTransferRes.TRANSFER_CANCEL)
      {
        statusIcon.setImageResource(R.drawable.result_failed_icon);
        titleText.setTextColor(getResources().getColor(R.color.result_failed_text));
        titleText.setText(getString(R.string.transfer_cancelled));
        detailText.setVisibility(View.GONE);
        try
        {
          showResultTip(false);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      else
      // 传输完成
      {

        // Reached for any final result other than failed or cancelled.
        statusIcon.setImageResource(R.drawable.result_success_icon);
        titleText.setText(getString(R.string.transfer_result_prefix) + getString(R.string.transfer_succeeded));
        titleText.setTextColor(getResources().getColor(R.color.result_success_text));
        detailText.setVisibility(View.VISIBLE);
        // The summary string is followed by the formatted total, e.g. a totalFlow of 2048 appends
        // "2MB".
        String totalFlowStr = getString(R.string.transfer_summary, 10) + formatSize(totalFlow);
        detailText.setText(totalFlowStr);
        try
        {
          // Sound errors here are swallowed without printing.
          showResultTip(true);
        }
        catch (Exception e)
        {
          // no impl
        }
      }
    }
  }

  @Override
  protected final void initLogic()
  {
    // Any Throwable from the storage helper or the media scans is swallowed so that receiverExit
    // below still runs.
    try
    {
      // The null check keeps a second initLogic call from starting another helper.
      if (storageHelper == null)
      {
        storageHelper = new StorageHelper(this);
        storageHelper.setListener(new StorageListener(this));
        storageHelper.start();
      }
      // Both save folders are walked so the system media scanner indexes the received pictures and
      // music.
      scanMediaFiles(PictureListProvider.getDefaultPictureSavePath());
      scanMediaFiles(MusicProvider.musicSavePath);
    }
    catch (Throwable e)
    {
      // no-op
    }

    // 转移完成后退出
    LogicFactory.getInstance().getServerLogic(getApplicationContext().getApplicationContext()).receiverExit();
  }

  /**
   * Walks the tree depth-first: a path that is not a directory, or one whose listing returns null,
   * does nothing. Each regular file triggers one ACTION_MEDIA_SCANNER_SCAN_FILE broadcast with its
   * file URI, and every other entry is handed back to this method, which returns at once unless it
   * is a directory. Recursion depth equals the folder depth.
   */
  private void scanMediaFiles(String dir)
  {
    File file = new File(dir);
    if (file.isDirectory())
    {
      File[] files = file.listFiles();

      if (files != null)
      {
        for (int i = 0; i < files.length; ++i)
        {
          File dirFile = files[i];
          if (dirFile.isFile())
          {
            final Uri uri = Uri.fromFile(dirFile);
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
          }
          else
          {
            scanMediaFiles(dirFile.getAbsolutePath());
          }
        }
      }
    }
  }

  /**
   * Treats the input as KB: below 1024 it prints the number with "KB", otherwise it divides by
   * 1024 and keeps at most one fraction digit in the default locale's format. Traces: 500 gives
   * "500KB", 1024 gives "1MB", 1536 gives "1.5MB", and 1048576 gives "1,024MB" under an English
   * locale. Negative input prints as KB.
   */
  private static String formatSize(long lSize)
  {
    final StringBuilder builder = new StringBuilder();
    long MBSize = lSize / 1024;
    if (MBSize > 0)
    {
      NumberFormat sizeFormat = NumberFormat.getInstance();
      sizeFormat.setMaximumFractionDigits(1);
      sizeFormat.setMinimumFractionDigits(0);
      String result = sizeFormat.format((double) lSize / 1024);
      builder.append(result);
      builder.append("MB");

    }
    else
    {
      builder.append(lSize);
      builder.append("KB");
    }

    return builder.toString();
  }

  /**
   * Fills one row per data type from the results that report isTransferEnd, then either starts the
   * SMS permission flow or posts the import message. Each boolean flag lets only the first ended
   * result of a type be applied, so later duplicates of that type are ignored.
   */
  private final void showTicket(final TransferStatusMsg msg)
  {
    List<TransferResult> listRet;

    // totalFlow is reset before the null checks, so a null message or result list leaves it at 0.
    totalFlow = 0;

    if (msg == null)
    {
      return;
    }

    if (msg.getResult() == null)
    {
      return;
    }

    new StringBuilder("showTicket() msg size = ").append(msg.getResult().size());

    boolean contactSet = false;
    boolean callLogSet = false;
    boolean calendarSet = false;
    boolean bookmarkSet = false;
    boolean smsSet = false;
    boolean musicSet = false;
    boolean photoSet = false;
    boolean videoSet = false;
    boolean softwareSet = false;

    listRet = msg.getResult();
    // Results that have not ended leave their rows as inflated.
    for (TransferResult result : listRet)
    {
      // 分别获取各个结果信息
      if (result.isTransferEnd())
      {
        switch (result.getDataType())
        {

          case TRANSFER_CALLLOG:
            if (!callLogSet)
            {
              callLogLayout.setVisibility(View.VISIBLE);
              callLogLayout.setTittle(getString(R.string.result_calllog_count, result.getSuccNum()));
              callLogLayout.setFlow(formatSize(result.getSuccNum()));
              callLogLayout.setImageViewBg(R.drawable.result_item_default_bg);
              callLogLayout.setImageViewBg(R.drawable.result_calllog_icon);
              // The transfer time is recorded so the observer's end handling finds an entry for
              // this type.
              startTimes.put(UTransferDataType.TRANSFER_CALLLOG, result.getTime());
              totalFlow += result.getSuccNum();
              callLogSet = true;
            }
            break;
          case TRANSFER_MUSIC:
            if (!musicSet)
            {
              musicLayout.setVisibility(View.VISIBLE);
              musicLayout.setImageViewBg(R.drawable.result_music_icon);

              // For media and software rows a fully successful result shows the total count and
              // total flow; otherwise only the succeeded count and the partial flow, e.g. 10 of 12
              // photos shows 10 and getFlow().
              if (result.getResult() == UTransferRes.TRANSFER_SUCC)
              {
                musicLayout.setTittle(getString(R.string.result_music_count, result.getAll()));
                musicLayout.setFlow(formatSize(result.getAllFlow()));

                totalFlow += result.getAllFlow();
              }
              else
              {
                musicLayout.setTittle(getString(R.string.result_music_count, result.getSuccNum()));
                musicLayout.setFlow(formatSize(result.getFlow()));
                totalFlow += result.getFlow();
              }

              musicLayout.setFinsh();
              musicSet = true;
            }
            break;
          case TRANSFER_PHOTO:
            if (!photoSet)
            {
              if (result.getResult() == UTransferRes.TRANSFER_SUCC)
              {
                photoLayout.setTittle(getString(R.string.result_photo_count, result.getAll()));
                photoLayout.setFlow(formatSize(result.getAllFlow()));
                totalFlow += result.getAllFlow();
              }
              else
              {
                photoLayout.setTittle(getString(R.string.result_photo_count, result.getSuccNum()));
                photoLayout.setFlow(formatSize(result.getFlow()));
                totalFlow += result.getFlow();
              }
              photoLayout.setImageViewBg(R.drawable.result_photo_icon);
              photoLayout.setVisibility(View.VISIBLE);
              photoLayout.setFinsh();
              photoSet = true;
            }
            break;
          case TRANSFER_SOFTWARE:
            if (!softwareSet)
            {
              softwareLayout.setVisibility(View.VISIBLE);
              softwareLayout.setImageViewBg(R.drawable.result_software_icon);

              if (result.getResult() == UTransferRes.TRANSFER_SUCC)
              {
                softwareLayout.setTittle(getString(R.string.result_software_count, result.getAll()));
                softwareLayout.setFlow(formatSize(result.getAllFlow()));
                totalFlow += result.getAllFlow();
              }
              else
              {
                softwareLayout.setTittle(getString(R.string.result_software_count, result.getSuccNum()));
                softwareLayout.setFlow(formatSize(result.getFlow()));
                totalFlow += result.getFlow();
              }
              softwareLayout.setFinsh();
              softwareSet = true;
              // Kept for onKeyDown, which stores the new-software flag only when softwareSucc is
              // above 0.
              softwareTotal = result.getAll();
              softwareSucc = result.getSuccNum();
            }
            break;
          case TRANSFER_VIDEO:
            if (!videoSet)
            {
              videoLayout.setVisibility(View.VISIBLE);
              videoLayout.setImageViewBg(R.drawable.result_video_icon);

              if (result.getResult() == UTransferRes.TRANSFER_SUCC)
              {
                videoLayout.setTittle(getString(R.string.result_video_count, result.getAll()));
                videoLayout.setFlow(formatSize(result.getAllFlow()));
                totalFlow += result.getAllFlow();
              }
              else
              {
                videoLayout.setTittle(getString(R.string.result_video_count, result.getSuccNum()));
                videoLayout.setFlow(formatSize(result.getFlow()));
                totalFlow += result.getFlow();
              }
              videoLayout.setFinsh();
              videoSet = true;
            }
            break;
          case TRANSFER_CONTACT:
            if (!contactSet)
            {
              contactLayout.setVisibility(View.VISIBLE);
              contactLayout.setTittle(getString(R.string.result_contact_count, result.getSuccNum()));
              contactLayout.setFlow(formatSize(result.getSuccNum()));
              contactLayout.setImageViewBg(R.drawable.result_item_default_bg);
              contactLayout.setImageViewBg(R.drawable.result_contact_icon);
              startTimes.put(UTransferDataType.TRANSFER_CONTACT, result.getTime());
              totalFlow += result.getSuccNum();
              contactSet = true;
            }
            break;
          case TRANSFER_CALENDAR:
            if (!calendarSet)
            {
              calendarLayout.setVisibility(View.VISIBLE);
              calendarLayout.setTittle(getString(R.string.result_calendar_count, result.getSuccNum()));
              calendarLayout.setFlow(formatSize(result.getSuccNum()));
              calendarLayout.setImageViewBg(R.drawable.result_item_default_bg);
              calendarLayout.setImageViewBg(R.drawable.result_calendar_icon);
              startTimes.put(UTransferDataType.TRANSFER_CALENDAR, result.getTime());
              totalFlow += result.getSuccNum();
              calendarSet = true;
            }
            break;
          case TRANSFER_BOOKMARK:
            if (!bookmarkSet)
            {
              bookmarkLayout.setVisibility(View.VISIBLE);
              bookmarkLayout.setTittle(getString(R.string.result_bookmark_count, result.getSuccNum()));
              bookmarkLayout.setFlow(formatSize(result.getSuccNum()));
              bookmarkLayout.setImageViewBg(R.drawable.result_item_default_bg);
              bookmarkLayout.setImageViewBg(R.drawable.result_bookmark_icon);
              startTimes.put(UTransferDataType.TRANSFER_BOOKMARK, result.getTime());
              totalFlow += result.getSuccNum();
              bookmarkSet = true;
            }
            break;
          case TRANSFER_SMS:
            if (!smsSet)
            {
              smsLayout.setVisibility(View.VISIBLE);
              smsLayout.setTittle(getString(R.string.result_sms_count, result.getSuccNum()));
              smsLayout.setFlow(formatSize(result.getSuccNum()));
              smsLayout.setImageViewBg(R.drawable.result_item_default_bg);
              smsLayout.setImageViewBg(R.drawable.result_sms_icon);
              startTimes.put(UTransferDataType.TRANSFER_SMS, result.getTime());
              totalFlow += result.getSuccNum();
              smsSet = true;
            }
            break;
          default:
            break;
        }
      }// end if result.isTransferEnd()
    }

    /* 传输取消数据分析 */
    if (msg != null)
    {
      if (msg.getFinalResult() == UTransferRes.TRANSFER_CANCEL)
      {
        // Records usage feature 90095 with the data type at which the transfer was cancelled.
        SoftUseInfoUploadLogic.addOnlyFeatureWithSuccValue(90095, msg.getCancelDataType());
      }
    }

    // When an SMS row is shown, the import message is not posted here at all; on API 19 and up
    // onResume posts it once the SMS default-app state allows.
    if (smsSet)
    {
      // The default-app check and the SMS dialog below run only when the app holds SMS permission;
      // without it nothing further happens here.
      if (SMSPermissionUtil.hasSMSPermission(this))
      {
        if (null == permissionHelper)
        {
          permissionHelper = new SMSPermissionForKitKat(this);
        }
        permissionPending = permissionHelper.isDefault();
        databaseReady = permissionHelper.isDefault();
        if (permissionPending || !databaseReady)
        {
          // permissionPending stays true so onResume checks the answer when the user comes back.
          permissionPending = true;
          permissionHelper = new SMSPermissionForKitKat(this);
          // Asked once the page has come up, so that onResume reads the answer as the user returns.
          handler.post(permissionHelper::request);
        }

        // The SMS dialog is built and shown whether or not a request was posted above.
        int content = R.string.sms_dialog_message;
        int posBtn = R.string.sms_dialog_button;
        final DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(ServerFinishActivity.this, ServerFinishActivity.this.getClass());
        builder.setTitleRes(R.string.sms_dialog_title).setMessageRes(content).setIconRes(R.drawable.sms_dialog_icon)
            .setPositiveButtonRes(posBtn, new SmsDialogClickListener(this));
        final Dialog dialog = builder.create(8);
        // The dialog can be dismissed with back but not by tapping outside it.
        if (null != ServerFinishActivity.this && !ServerFinishActivity.this.isFinishing() && null != dialog)
        {
          dialog.setCancelable(true);
          dialog.setCanceledOnTouchOutside(false);
          dialog.show();
        }
      }
    }
    else if (msg != null)
    {
      // Without an SMS row the result list is posted as a what=1 message after 100 ms, unless an
      // import has already started.
      if (!importStarted)
      {
        Message m = Message.obtain();
        m.what = 1;
        m.obj = msg.getResult();
        handler.sendMessageDelayed(m, 100);
      }
    }
  }

  /**
   * FLAG_ACTIVITY_CLEAR_TOP removes the activities stacked above an existing instance of the
   * target, and this activity then finishes.
   */
  void returnToRecommend()
  {

    Intent intent = new Intent();
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.setClass(this, ObterelRecoverFragmentActivity.class);
    startActivity(intent);
    this.finish();
  }

  /**
   * While an import runs, back returns false before super.onKeyDown, so the default back handling
   * is skipped. Otherwise the page navigates away and super still receives the key.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {

    switch (keyCode)
    {
      case KeyEvent.KEYCODE_BACK:
      {
        if (importLogic != null && importLogic.isImportIng())
        {
          return false;
        }

        // The preference is written only when some software succeeded and newSoftwareShown is
        // false.
        if (!newSoftwareShown && softwareSucc > 0)
        {
          // 如果有新的App，在进入SoftboxRecommendActivity后check一下
          SharePrefUtil.setBoolean("key_need_check_new_software", true);
        }

        returnToRecommend();
        break;
      }
      default:
        break;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * The player is created on first use and reused; true plays the result_success raw resource and
   * false plays result_failed.
   */
  private final void showResultTip(boolean isSucc)
  {
    if (null == resultTipDialog)
    {
      resultTipDialog = new RawPlayer(this);
    }
    if (isSucc)
    {
      resultTipDialog.play(R.raw.result_success);
    }
    else
    {
      resultTipDialog.play(R.raw.result_failed);
    }
  }

  /**
   * Dispatches on the import status: progress updates and end handling touch only the contact,
   * SMS, call log, calendar and bookmark rows, and other types are ignored. Begin and end of each
   * type and of the whole import are reported through SoftUseInfoUploadLogic.
   */
  private final class LogicObserver implements ILogicObsv
  {
    @Override
    public final void notifyMessage(Message msg)
    {
      // A message whose obj is not a TransferStatusMsg throws ClassCastException, and a null obj
      // fails at getStatus().
      TransferStatusMsg statusMsg = (com.tencent.transfer.sdk.access.TransferStatusMsg) msg.obj;

      new StringBuilder("status = ").append(statusMsg.getStatus()).append(" datatype = ").append(statusMsg.getDataType())
            .append(" progress = ").append(statusMsg.getProgress());

      if (statusMsg.getStatus() == UTransferState.TRANSFER_DATA_TRANSFERING)
      {
        // 更新进度条
        switch (statusMsg.getDataType())
        {
          case TRANSFER_CONTACT:
            contactLayout.setProgress(statusMsg.getProgress());
            break;
          case TRANSFER_SMS:
            smsLayout.setProgress(statusMsg.getProgress());
            break;
          case TRANSFER_CALLLOG:
            callLogLayout.setProgress(statusMsg.getProgress());
            break;
          case TRANSFER_CALENDAR:
            calendarLayout.setProgress(statusMsg.getProgress());
            break;
          case TRANSFER_BOOKMARK:
            bookmarkLayout.setProgress(statusMsg.getProgress());
            break;
          default:
            break;
        }
      }
      else if (statusMsg.getStatus() == UTransferState.TRANSFER_DATA_END)
      {
        // 更新当前数据类型进度条数据
        new StringBuilder("import end datatype = ").append(statusMsg.getDataType());
        switch (statusMsg.getDataType())
        {
          case TRANSFER_CONTACT:
            if (startTimes.get(UTransferDataType.TRANSFER_CONTACT) != null)
            {
              // 联系人传输所花费的时间
              long costTime = System.currentTimeMillis() - startTimes.get(UTransferDataType.TRANSFER_CONTACT);
            }
            contactLayout.setFinsh();
            // Contacts alone also report total, added, updated and repeated counts before the
            // result-code feature.
            SoftUseInfoUploadLogic.addContactDetail(UTransferDataType.TRANSFER_CONTACT,
                  statusMsg.getTotal(),
                  statusMsg.getAdd(),
                  statusMsg.getUpdate(),
                  statusMsg.getRepeat());
            SoftUseInfoUploadLogic.addOnlyFeatureWithSuccValue(90086, statusMsg.getResultCode());
            break;
          case TRANSFER_SMS:
            if (startTimes.get(UTransferDataType.TRANSFER_SMS) != null)
            {
              // 短信传输所花费的时间
              long costTime = System.currentTimeMillis() - startTimes.get(UTransferDataType.TRANSFER_SMS);
            }
            smsLayout.setFinsh();
            SoftUseInfoUploadLogic.addOnlyFeatureWithSuccValue(90088, statusMsg.getResultCode());
            break;
          case TRANSFER_CALLLOG:
            if (startTimes.get(UTransferDataType.TRANSFER_CALLLOG) != null)
            {
              // 通话记录传输所花费的时间
              long costTime = System.currentTimeMillis() - startTimes.get(UTransferDataType.TRANSFER_CALLLOG);
            }
            callLogLayout.setFinsh();
            SoftUseInfoUploadLogic.addOnlyFeatureWithSuccValue(90090, statusMsg.getResultCode());
            break;
          case TRANSFER_CALENDAR:
            if (startTimes.get(UTransferDataType.TRANSFER_CALENDAR) != null)
            {
              // 日历传输所花费的时间
              long costTime = System.currentTimeMillis() - startTimes.get(UTransferDataType.TRANSFER_CALENDAR);
            }
            calendarLayout.setFinsh();
            SoftUseInfoUploadLogic.addOnlyFeatureWithSuccValue(90094, statusMsg.getResultCode());
            break;
          case TRANSFER_BOOKMARK:
            if (startTimes.get(UTransferDataType.TRANSFER_BOOKMARK) != null)
            {
              // 书签传输所花费的时间
              long costTime = System.currentTimeMillis() - startTimes.get(UTransferDataType.TRANSFER_BOOKMARK);
            }
            bookmarkLayout.setFinsh();
            SoftUseInfoUploadLogic.addOnlyFeatureWithSuccValue(90092, statusMsg.getResultCode());
            break;
          default:
            break;
        }

      }
      else if (statusMsg.getStatus() == UTransferState.TRANSFER_DATA_BEGIN)
      {
        new StringBuilder("import begin datatype = ").append(statusMsg.getDataType());
        // 更新当前数据类型进度条视图
        switch (statusMsg.getDataType())
        {
          case TRANSFER_SMS:
            smsStartTime = System.currentTimeMillis();
            // 进入短信传输运行点
            SoftUseInfoUploadLogic.add(90087);
            break;
          case TRANSFER_CALLLOG:
            callLogStartTime = System.currentTimeMillis();
            // 进入通话记录传输运行点
            SoftUseInfoUploadLogic.add(90089);
            break;
          case TRANSFER_CONTACT:
            contactStartTime = System.currentTimeMillis();
            // 进入联系人传输运行点
            SoftUseInfoUploadLogic.add(90085);
            break;
          case TRANSFER_CALENDAR:
            calendarStartTime = System.currentTimeMillis();
            // 进入日历传输运行点
            SoftUseInfoUploadLogic.add(90093);
            break;
          case TRANSFER_BOOKMARK:
            bookmarkStartTime = System.currentTimeMillis();
            // 进入书签传输运行点
            SoftUseInfoUploadLogic.add(90091);
            break;
          default:
            break;
        }
      }
      else if (statusMsg.getStatus() == UTransferState.TRANSFER_ALL_BEGIN)
      {
        SoftUseInfoUploadLogic.add(90082);
        // Only the detail line changes when the whole import begins; the button keeps the
        // importing text set in doImportLocalData.
        detailText.setText(getString(R.string.import_begin));

      }
      else if (statusMsg.getStatus() == UTransferState.TRANSFER_ALL_END)
      {
        // The summary reuses the totalFlow computed by showTicket; the import itself does not
        // change it.
        String totalFlowStr = getString(R.string.transfer_summary, 10) + formatSize(totalFlow);
        detailText.setText(totalFlowStr);
        actionButton.setText(getString(R.string.import_finished_button));
        SoftUseInfoUploadLogic.add(90115);
        SoftUseInfoUploadLogic.addOnlyFeatureWithSuccValue(90083, statusMsg.getResultCode());

        // importLogic is not null here, because the observer is attached only after
        // doImportLocalData has created it.
        if (importLogic.isSendNotification())
        {
          // 发送一个导入完毕的通知
          MyNotification util = new MyNotification(context);
          util.sendNotice(getString(R.string.import_finished_notification), getString(R.string.import_finished_notification),
                getString(R.string.import_finished_notification), ServerFinishActivity.class);
        }

      }
    }
  }

  /**
   * Releases the player and storage helper inside a try so a failure there still reaches
   * super.onDestroy.
   */
  @Override
  protected void onDestroy()
  {
    try
    {
      if (null != resultTipDialog)
      {
        resultTipDialog.stop();
      }

      if (null != storageHelper)
      {
        storageHelper.stop();
        storageHelper = null;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    super.onDestroy();
    // Clearing the flag stops a still-running import on this logic object from posting the
    // finished notice at TRANSFER_ALL_END.
    if(null!=importLogic){
    	if(importLogic.isSendNotification()){
    		importLogic.setIsSendNotification(false);
    	}
    }
    
    // Every notice sent through MyNotification is cleared when the page is destroyed.
    MyNotification.clearAllNotice(this);
  }

  @Override
  protected void onPause()
  {
    super.onPause();
  }

  /**
   * setIntent makes later getIntent() calls see the new intent; statusMsg is not re-read from it.
   */
  @Override
  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    setIntent(intent);
    // Arriving with "fromTopbar" set turns off the finished notification for the current import
    // logic.
    if (intent.getBooleanExtra("fromTopbar", false))
    {
      if(null!=importLogic){
    	  importLogic.setIsSendNotification(false);
      }
    }
  }

  /**
   * The body runs unless an import both started here and is still running, i.e. when importLogic
   * is null, is not importing, or importStarted is false. A qualifying resume with a status
   * message posts another what=1 message each time, not only the first.
   */
  @Override
  protected void onResume()
  {
    super.onResume();
    // 如果正在导入界面不显示主界面
    if (null == importLogic || !importLogic.isImportIng() || !importStarted)
    {
      // If a notification was pending it is turned off and all notices are cleared; otherwise
      // feature 90115 is counted.
      if(null!=importLogic){
        	if(importLogic.isSendNotification()){
        		importLogic.setIsSendNotification(false);
        		MyNotification.clearAllNotice(this);
        	}else{
                SoftUseInfoUploadLogic.add(90115);
        	}
        }else{
            SoftUseInfoUploadLogic.add(90115);
        }
      if (SMSPermissionUtil.hasSMSPermission(this))
      {
        if (null == permissionHelper)
        {
          permissionHelper = new SMSPermissionForKitKat(this);
        }
        // Being the default SMS app at resume marks the permission flow as pending.
        if (permissionHelper.isDefault())
        {
          permissionPending = true;
        }
      }

      // The default-app branch applies only from API 19; on API 18 and below the import message is
      // posted whenever a status message exists.
      if (18 < Build.VERSION.SDK_INT)
      {
        if (permissionPending)
        {
          if (null == permissionHelper)
          {
            permissionHelper = new SMSPermissionForKitKat(this);
          }
          // After returning from the set-default prompt, the flag is reset so the answer is
          // handled once: now default posts the import message, otherwise a permission dialog asks
          // again.
          if (permissionHelper.isAlreadyAskSetDefaultSMS())
          {
            permissionHelper.resetAlreadyAskSet();
            if (permissionHelper.isDefault())
            {
              if (statusMsg != null)
              {
                Message m = Message.obtain();
                m.what = 1;
                m.obj = statusMsg.getResult();
                handler.sendMessageDelayed(m, 100);
              }
            }
            else
            {
              final DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, ServerFinishActivity.this.getClass());
              builder.setTitleRes(R.string.permission_dialog_title)
                  .setMessageRes(R.string.permission_request_message)
                  .setPositiveButtonRes(R.string.permission_request_button, new PermissionRequestDialogListener(this));

              builder.create(1).show();
            }
          }

          // After returning from the restore prompt, a still-changed default shows the restore
          // dialog; otherwise the activity finishes.
          if (permissionHelper.isAlreadyAskResetDefaultSMS())
          {
            permissionHelper.resetAlreadyAskReset();
            if (permissionHelper.isChangedDefault())
            {
              final DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, ServerFinishActivity.this.getClass());
              builder.setMessageRes(R.string.permission_restore_message).setTitleRes(R.string.permission_dialog_title)
                  .setPositiveButtonRes(R.string.permission_restore_button, new PermissionRestoreDialogListener(this));
              builder.create(1).show();
            }
            else
            {
              ServerFinishActivity.this.finish();
            }
          }
        }
        else
        {
          // With no pending permission flow on API 19 and up, the import message is posted
          // directly.
          if (statusMsg != null)
          {
            Message m = Message.obtain();
            m.what = 1;
            m.obj = statusMsg.getResult();
            handler.sendMessageDelayed(m, 100);
          }
        }
      }
      else
      {
        if (statusMsg != null)
        {
          Message m = Message.obtain();
          m.what = 1;
          m.obj = statusMsg.getResult();
          handler.sendMessageDelayed(m, 100);
        }
      }
    }
  }
}
