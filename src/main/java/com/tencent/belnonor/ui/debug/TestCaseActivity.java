/*
 * A debug screen of one-tap test cases for contacts, SMS, call log, account, doctor-task, jump and
 * file-conversion features, each reporting its outcome as a toast. Every button is wired in
 * initData to the single clickListener, which switches on the view id. Asynchronous checks block
 * on a CountDownLatch: the login and cloud-count cases use a local latch, while the doctor-task
 * cases share the latch, callbackCode and lastResult fields with resultListener. The contacts, SMS
 * and call-log writers all go through the one contentResolver. The SMS cases save, switch and then
 * restore the default SMS app around each insert, using smsDefaultSwitched to remember whether a
 * switch happened.
 */
package com.tencent.belnonor.ui.debug;

import app.AppContext;
import app.contacts.MergeServiceLocator;
import app.contacts2.ContactCache;
import app.device.ConfigFacade;
import app.shortcut.guide.ShortcutUtil;
import app.tinker.manager.VersionHelper;
import app.ui.util.SmsPermissionHelper;

import account.AccountApiProvider;
import account.AccountInfo2;
import account.login2.ContactDataCleaner;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.qqpim.apps.pelberen.logic.PelbeRenProblemHandler;
import com.tencent.belnonor.apps.permissionguidance.controller.PermissionGuideLauncher;
import com.tencent.belnonor.apps.permissionguidance.controller.PermissionResultCallback;
import com.tencent.belnonor.file.data.conversioncontroller.ConversionItem;
import com.tencent.belnonor.file.data.conversioncontroller.ConversionManager;
import com.tencent.belnonor.jumpcontroller.JumpRouter;
import com.tencent.belnonor.permission.taiji.PermissionGuider;
import com.tencent.belnonor.permission.utils.AutoStartupJumpUtil;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.belnonor.sdk.utils.SmsWritePermission;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.newsync.syncresult.SyncResultFragment;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import login.provider.MobileLoginListener;
import login.provider.MobileLoginProvider;

import prefs.SharedPrefsSettings;

import recommend.model.CardItem;

import doctor.task.AutoRunPermissionDoctorTask;
import doctor.task.AutoSyncDoctorTask;
import doctor.task.ContactChangeDoctorTask;
import doctor.task.ContactPermissionDoctorTask;
import doctor.task.DataSecurityDoctorTask;
import doctor.task.DoctorTaskListener;
import doctor.task.BradeFenDoctorTask;
import doctor.task.MergeContactDoctorTask;
import doctor.task.RubbishCleanDoctorTask;
import doctor.task.SmsCleanDoctorTask;

import java.io.File;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.concurrent.CountDownLatch;

/**
 * Holds no test logic of its own outside clickListener and the private helpers below it. initData
 * must run before any click, because the listener reads the EditText fields that initData assigns.
 */
public class TestCaseActivity extends PimBaseActivity {

    /**
     * Set by the login callbacks before they count down their latch, then read once the wait
     * returns. The create_short_cut_test case declares a local of the same name, and that local
     * hides this field inside the switch.
     */
    public boolean result;
    /**
     * Holds the cloud contact count from ContactCache, or -1 when onFail fires. A value of 0 still
     * counts as a pass, because the check is only testResult >= 0.
     */
    public int testResult;
    /**
     * Records a text label for whichever login callback fired last. In this file it is only
     * written.
     */
    public String testmsg;
    /**
     * Comes from AppContext rather than from the activity, so it is the shared app context. For
     * that reason each startActivity call made through it also sets FLAG_ACTIVITY_NEW_TASK.
     */
    private Context context = AppContext.context;
    /**
     * Resolved once, when the field initialiser runs, so AppContext.context must already be set
     * when the activity is constructed. addContact, addNoteContact, addContactWithPhones, the SMS
     * writers and addCallLog all insert through this one resolver.
     */
    final ContentResolver contentResolver = context.getContentResolver();
    /**
     * The three account fields are filled once in initData and are only displayed after that. The
     * count and LC/build inputs below are read by the click cases, and a null there would fail at
     * the first click.
     */
    private EditText openIdView;
    private EditText uinView;
    private EditText unionIdView;
    private EditText lcInput;
    /**
     * Read through parseCount, so text that is not a number acts as 0 and is rejected before any
     * contact is written.
     */
    private EditText normalContactCountInput;
    private EditText illegalContactCountInput;
    private EditText morePhoneContactCountInput;
    /**
     * Compared with VersionHelper.getPatchedVersion() using String.equals. Surrounding spaces or a
     * different case therefore give "BuildNo Not Correct".
     */
    private EditText buildNoInput;
    // 待测试文件名称
    private String[] excelFileNames = {"vCard去重A-姓名电话邮箱一样增加其他字段.vcf", "vCard去重A.vcf", "vCard导入.vcf", "模板-不去重A - 号码一致，无姓名邮箱.xls",
            "模板-不去重A - 号码邮箱一样，无姓名.xls", "模板-不去重A - 姓名号码一样，邮箱不一致.xls", "模板-不去重A - 姓名电话一样，无邮箱.xls",
            "模板-不去重A - 姓名电话邮箱一样，增加了其他标签邮箱.xls", "模板-不去重A - 姓名电话邮箱一致增加了其他标签号码.xls", "模板-不去重A - 姓名邮箱一样，号码不一样.xls",
            "模板-不去重A - 字段内容全部一样，号码中多了横杠.xls", "模板-不去重A - 字段内容全部一样，号码中多了空格.xls", "模板-不去重A - 字段内容全部一样，姓名多了空格.xls",
            "模板-不去重A - 电话邮箱一样，姓名不一样.xls", "模板-不去重A.xls",
            "模板-不去重B -姓名号码一样无邮箱 其他一个字段不一样.xls", "模板-不去重B -姓名号码一样无邮箱有其他字段.xls", "模板-去重A - 仅有号码且一致.xls",
            "模板-去重A - 仅有姓名且一致.xls", "模板-去重A - 仅有邮箱且一致.xls", "模板-去重A - 姓名电话邮箱一致电话为不同字段列.xls",
            "模板-去重A - 姓名电话邮箱一致邮箱为不同字段列.xls", "模板-去重A - 无姓名电话邮箱只有一项其他字段且一致.xls", "模板-去重A - 电话邮箱一致姓名相同为不同字段列.xls",
            "模板-去重A.xls", "模板-去重A更新字段-姓名邮箱电话都一致但有其他字段.xls", "模板-去重B.xls", "模板-去重B更新字段- 姓名电话一致无邮箱有其他字段.xls",
            "模板文件全字段xls.xls", "模板文件全字段xlsx.xlsx", "模板文件其他文件类型xlsm.xlsm", "模板文件内容为空.xls", "模板文件内容输入特殊字符.xls",
            "模板文件内容重复.xls", "模板文件字段换位xls.xls",
            "非模板-去重A-姓名号码邮箱一致增加其他字段.xlsx", "非模板-去重A-标签添加时号码分别添加在不同标签下.xlsx", "非模板仅一行不符合条件数字内容.xlsx",
            "非模板仅一行非数字内容.xlsx", "非模板内容输入特殊字符.xlsx", "非模板可识别全字段（多标签标注同）.xlsx",
            "非模板可识别部分（仅有号码、无号码等）.xlsx", "非模板空文件.xlsx",};
    // 待测试文件对应的下载地址
    private String[] excelFileUrls = {
            "https://cdn.example/test_files/vCard%E5%8E%BB%E9%87%8DA%20-%E5%A7%93%E5%90%8D%E7%94%B5%E8%AF%9D%E9%82%AE%E7%AE%B1%E4%B8%80%E6%A0%B7%E5%A2%9E%E5%8A%A0%E5%85%B6%E4%BB%96%E5%AD%97%E6%AE%B5.vcf",
            "https://cdn.example/test_files/vCard%E5%8E%BB%E9%87%8DA.vcf",
            "https://cdn.example/test_files/vCard%E5%AF%BC%E5%85%A5.vcf",
            "https://cdn.example/test_files/%E6%A8%A1%E6%9D%BF-%E4%B8%8D%E5%8E%BB%E9%87%8DA%20-%20%E5%8F%B7%E7%A0%81%E4%B8%80%E8%87%B4%EF%BC%8C%E6%97%A0%E5%A7%93%E5%90%8D%E9%82%AE%E7%AE%B1.xls",
            "https://cdn.example/test_files/%E6%A8%A1%E6%9D%BF-%E4%B8%8D%E5%8E%BB%E9%87%8DA%20-%20%E5%8F%B7%E7%A0%81%E9%82%AE%E7%AE%B1%E4%B8%80%E6%A0%B7%EF%BC%8C%E6%97%A0%E5%A7%93%E5%90%8D.xls",
            "https://cdn.example/test_files/%E6%A8%A1%E6%9D%BF-%E4%B8%8D%E5%8E%BB%E9%87%8DA%20-%20%E5%A7%93%E5%90%8D%E5%8F%B7%E7%A0%81%E4%B8%80%E6%A0%B7%EF%BC%8C%E9%82%AE%E7%AE%B1%E4%B8%8D%E4%B8%80%E8%87%B4.xls",
            "https://cdn.example/test_files/%E6%A8%A1%E6%9D%BF-%E4%B8%8D%E5%8E%BB%E9%87%8DA%20-%20%E5%A7%93%E5%90%8D%E7%94%B5%E8%AF%9D%E4%B8%80%E6%A0%B7%EF%BC%8C%E6%97%A0%E9%82%AE%E7%AE%B1.xls",
            "https://cdn.example/test_files/%E6%A8%A1%E6%9D%BF-%E4%B8%8D%E5%8E%BB%E9%87%8DA%20-%20%E5%A7%93%E5%90%8D%E7%94%B5%E8%AF%9D%E9%82%AE%E7%AE%B1%E4%B8%80%E6%A0%B7%EF%BC%8C%E5%A2%9E%E5%8A%A0%E4%BA%86%E5%85%B6%E4%BB%96%E6%A0%87%E7%AD%BE%E9%82%AE%E7%AE%B1.xls",
            "https://cdn.example/test_files/%E6%A8%A1%E6%9D%BF-%E4%B8%8D%E5%8E%BB%E9%87%8DA%20-%20%E5%A7%93%E5%90%8D%E7%94%B5%E8%AF%9D%E9%82%AE%E7%AE%B1%E4%B8%80%E8%87%B4%E5%A2%9E%E5%8A%A0%E4%BA%86%E5%85%B6%E4%BB%96%E6%A0%87%E7%AD%BE%E5%8F%B7%E7%A0%81.xls",
            "https://cdn.example/test_files/%E6%A8%A1%E6%9D%BF-%E4%B8%8D%E5%8E%BB%E9%87%8DA%20-%20%E5%A7%93%E5%90%8D%E9%82%AE%E7%AE%B1%E4%B8%80%E6%A0%B7%EF%BC%8C%E5%8F%B7%E7%A0%81%E4%B8%8D%E4%B8%80%E6%A0%B7.xls",
            "https://cdn.example/test_files/%E6%A8%A1%E6%9D%BF-%E4%B8%8D%E5%8E%BB%E9%87%8DA%20-%20%E5%AD%97%E6%AE%B5%E5%86%85%E5%AE%B9%E5%85%A8%E9%83%A8%E4%B8%80%E6%A0%B7%EF%BC%8C%E5%8F%B7%E7%A0%81%E4%B8%AD%E5%A4%9A%E4%BA%86%E6%A8%AA%E6%9D%A0.xls",
            "https://cdn.example/test_files/%E6%A8%A1%E6%9D%BF-%E4%B8%8D%E5%8E%BB%E9%87%8DA%20-%20%E5%AD%97%E6%AE%B5%E5%86%85%E5%AE%B9%E5%85%A8%E9%83%A8%E4%B8%80%E6%A0%B7%EF%BC%8C%E5%8F%B7%E7%A0%81%E4%B8%AD%E5%A4%9A%E4%BA%86%E7%A9%BA%E6%A0%BC.xls",
            "https://cdn.example/test_files/%E6%A8%A1%E6%9D%BF-%E4%B8%8D%E5%8E%BB%E9%87%8DA%20-%20%E5%AD%97%E6%AE%B5%E5%86%85%E5%AE%B9%E5%85%A8%E9%83%A8%E4%B8%80%E6%A0%B7%EF%BC%8C%E5%A7%93%E5%90%8D%E5%A4%9A%E4%BA%86%E7%A9%BA%E6%A0%BC.xls",
            "https://cdn.example/test_files/%E6%A8%A1%E6%9D%BF-%E4%B8%8D%E5%8E%BB%E9%87%8DA%20-%20%E7%94%B5%E8%AF%9D%E9%82%AE%E7%AE%B1%E4%B8%80%E6%A0%B7%EF%BC%8C%E5%A7%93%E5%90%8D%E4%B8%8D%E4%B8%80%E6%A0%B7.xls",
            "https://cdn.example/test_files/%E6%A8%A1%E6%9D%BF-%E4%B8%8D%E5%8E%BB%E9%87%8DA.xls",
            "https://cdn.example/test_files/%E6%A8%A1%E6%9D%BF-%E4%B8%8D%E5%8E%BB%E9%87%8DB%20-%E5%A7%93%E5%90%8D%E5%8F%B7%E7%A0%81%E4%B8%80%E6%A0%B7%E6%97%A0%E9%82%AE%E7%AE%B1%20%E5%85%B6%E4%BB%96%E4%B8%80%E4%B8%AA%E5%AD%97%E6%AE%B5%E4%B8%8D%E4%B8%80%E6%A0%B7.xls",
            "https://cdn.example/test_files/%E6%A8%A1%E6%9D%BF-%E4%B8%8D%E5%8E%BB%E9%87%8DB%20-%E5%A7%93%E5%90%8D%E5%8F%B7%E7%A0%81%E4%B8%80%E6%A0%B7%E6%97%A0%E9%82%AE%E7%AE%B1%E6%9C%89%E5%85%B6%E4%BB%96%E5%AD%97%E6%AE%B5.xls",
            "https://cdn.example/test_files/%E6%A8%A1%E6%9D%BF-%E5%8E%BB%E9%87%8DA%20-%20%E4%BB%85%E6%9C%89%E5%8F%B7%E7%A0%81%E4%B8%94%E4%B8%80%E8%87%B4.xls",
            "https://cdn.example/test_files/%E6%A8%A1%E6%9D%BF-%E5%8E%BB%E9%87%8DA%20-%20%E4%BB%85%E6%9C%89%E5%A7%93%E5%90%8D%E4%B8%94%E4%B8%80%E8%87%B4.xls",
            "https://cdn.example/test_files/%E6%A8%A1%E6%9D%BF-%E5%8E%BB%E9%87%8DA%20-%20%E4%BB%85%E6%9C%89%E9%82%AE%E7%AE%B1%E4%B8%94%E4%B8%80%E8%87%B4.xls",
            "https://cdn.example/test_files/%E6%A8%A1%E6%9D%BF-%E5%8E%BB%E9%87%8DA%20-%20%E5%A7%93%E5%90%8D%E7%94%B5%E8%AF%9D%E9%82%AE%E7%AE%B1%E4%B8%80%E8%87%B4%E7%94%B5%E8%AF%9D%E4%B8%BA%E4%B8%8D%E5%90%8C%E5%AD%97%E6%AE%B5%E5%88%97.xls",
            "https://cdn.example/test_files/%E6%A8%A1%E6%9D%BF-%E5%8E%BB%E9%87%8DA%20-%20%E5%A7%93%E5%90%8D%E7%94%B5%E8%AF%9D%E9%82%AE%E7%AE%B1%E4%B8%80%E8%87%B4%E9%82%AE%E7%AE%B1%E4%B8%BA%E4%B8%8D%E5%90%8C%E5%AD%97%E6%AE%B5%E5%88%97.xls",
            "https://cdn.example/test_files/%E6%A8%A1%E6%9D%BF-%E5%8E%BB%E9%87%8DA%20-%20%E6%97%A0%E5%A7%93%E5%90%8D%E7%94%B5%E8%AF%9D%E9%82%AE%E7%AE%B1%E5%8F%AA%E6%9C%89%E4%B8%80%E9%A1%B9%E5%85%B6%E4%BB%96%E5%AD%97%E6%AE%B5%E4%B8%94%E4%B8%80%E8%87%B4.xls",
            "https://cdn.example/test_files/%E6%A8%A1%E6%9D%BF-%E5%8E%BB%E9%87%8DA%20-%20%E7%94%B5%E8%AF%9D%E9%82%AE%E7%AE%B1%E4%B8%80%E8%87%B4%E5%A7%93%E5%90%8D%E7%9B%B8%E5%90%8C%E4%B8%BA%E4%B8%8D%E5%90%8C%E5%AD%97%E6%AE%B5%E5%88%97.xls",
            "https://cdn.example/test_files/%E6%A8%A1%E6%9D%BF-%E5%8E%BB%E9%87%8DA.xls",
            "https://cdn.example/test_files/%E6%A8%A1%E6%9D%BF-%E5%8E%BB%E9%87%8DA%E6%9B%B4%E6%96%B0%E5%AD%97%E6%AE%B5-%E5%A7%93%E5%90%8D%E9%82%AE%E7%AE%B1%E7%94%B5%E8%AF%9D%E9%83%BD%E4%B8%80%E8%87%B4%E4%BD%86%E6%9C%89%E5%85%B6%E4%BB%96%E5%AD%97%E6%AE%B5.xls",
            "https://cdn.example/test_files/%E6%A8%A1%E6%9D%BF-%E5%8E%BB%E9%87%8DB%E6%9B%B4%E6%96%B0%E5%AD%97%E6%AE%B5-%20%E5%A7%93%E5%90%8D%E7%94%B5%E8%AF%9D%E4%B8%80%E8%87%B4%E6%97%A0%E9%82%AE%E7%AE%B1%E6%9C%89%E5%85%B6%E4%BB%96%E5%AD%97%E6%AE%B5.xls",
            "https://cdn.example/test_files/%E6%A8%A1%E6%9D%BF-%E5%8E%BB%E9%87%8DB.xls",
            "https://cdn.example/test_files/%E6%A8%A1%E6%9D%BF%E6%96%87%E4%BB%B6%E5%85%A8%E5%AD%97%E6%AE%B5xls.xls",
            "https://cdn.example/test_files/%E6%A8%A1%E6%9D%BF%E6%96%87%E4%BB%B6%E5%85%A8%E5%AD%97%E6%AE%B5xlsx.xlsx",
            "https://cdn.example/test_files/%E6%A8%A1%E6%9D%BF%E6%96%87%E4%BB%B6%E5%85%B6%E4%BB%96%E6%96%87%E4%BB%B6%E7%B1%BB%E5%9E%8Bxlsm.xlsm",
            "https://cdn.example/test_files/%E6%A8%A1%E6%9D%BF%E6%96%87%E4%BB%B6%E5%86%85%E5%AE%B9%E4%B8%BA%E7%A9%BA.xls",
            "https://cdn.example/test_files/%E6%A8%A1%E6%9D%BF%E6%96%87%E4%BB%B6%E5%86%85%E5%AE%B9%E8%BE%93%E5%85%A5%E7%89%B9%E6%AE%8A%E5%AD%97%E7%AC%A6.xls",
            "https://cdn.example/test_files/%E6%A8%A1%E6%9D%BF%E6%96%87%E4%BB%B6%E5%86%85%E5%AE%B9%E9%87%8D%E5%A4%8D.xls",
            "https://cdn.example/test_files/%E6%A8%A1%E6%9D%BF%E6%96%87%E4%BB%B6%E5%AD%97%E6%AE%B5%E6%8D%A2%E4%BD%8Dxls.xls",
            "https://cdn.example/test_files/%E9%9D%9E%E6%A8%A1%E6%9D%BF-%E5%8E%BB%E9%87%8DA-%E5%A7%93%E5%90%8D%E5%8F%B7%E7%A0%81%E9%82%AE%E7%AE%B1%E4%B8%80%E8%87%B4%E5%A2%9E%E5%8A%A0%E5%85%B6%E4%BB%96%E5%AD%97%E6%AE%B5.xlsx",
            "https://cdn.example/test_files/%E9%9D%9E%E6%A8%A1%E6%9D%BF-%E5%8E%BB%E9%87%8DA-%E6%A0%87%E7%AD%BE%E6%B7%BB%E5%8A%A0%E6%97%B6%E5%8F%B7%E7%A0%81%E5%88%86%E5%88%AB%E6%B7%BB%E5%8A%A0%E5%9C%A8%E4%B8%8D%E5%90%8C%E6%A0%87%E7%AD%BE%E4%B8%8B.xlsx",
            "https://cdn.example/test_files/%E9%9D%9E%E6%A8%A1%E6%9D%BF%E4%BB%85%E4%B8%80%E8%A1%8C%E4%B8%8D%E7%AC%A6%E5%90%88%E6%9D%A1%E4%BB%B6%E6%95%B0%E5%AD%97%E5%86%85%E5%AE%B9.xlsx",
            "https://cdn.example/test_files/%E9%9D%9E%E6%A8%A1%E6%9D%BF%E4%BB%85%E4%B8%80%E8%A1%8C%E9%9D%9E%E6%95%B0%E5%AD%97%E5%86%85%E5%AE%B9.xlsx",
            "https://cdn.example/test_files/%E9%9D%9E%E6%A8%A1%E6%9D%BF%E5%86%85%E5%AE%B9%E8%BE%93%E5%85%A5%E7%89%B9%E6%AE%8A%E5%AD%97%E7%AC%A6.xlsx",
            "https://cdn.example/test_files/%E9%9D%9E%E6%A8%A1%E6%9D%BF%E5%8F%AF%E8%AF%86%E5%88%AB%E5%85%A8%E5%AD%97%E6%AE%B5%EF%BC%88%E5%A4%9A%E6%A0%87%E7%AD%BE%E6%A0%87%E6%B3%A8%E5%90%8C%EF%BC%89.xlsx",
            "https://cdn.example/test_files/%E9%9D%9E%E6%A8%A1%E6%9D%BF%E5%8F%AF%E8%AF%86%E5%88%AB%E9%83%A8%E5%88%86%EF%BC%88%E4%BB%85%E6%9C%89%E5%8F%B7%E7%A0%81%E3%80%81%E6%97%A0%E5%8F%B7%E7%A0%81%E7%AD%89%EF%BC%89.xlsx",
            "https://cdn.example/test_files/%E9%9D%9E%E6%A8%A1%E6%9D%BF%E7%A9%BA%E6%96%87%E4%BB%B6.xlsx",};
    /**
     * Shared by every doctor-task case. Each case assigns a fresh latch before execute, because
     * notifyResult counts down whatever latch the field holds at that moment.
     */
    private DoctorTaskListener resultListener = new DoctorTaskListener() {
        @Override
        public void notifyStatus(int callbackCode) {
            // Each status call overwrites the previous one, so the case compares only the code
            // seen last before the result arrives. If no status call came at all, the value left
            // from an earlier test is still here.
            TestCaseActivity.this.callbackCode = callbackCode;

        }

        @Override
        public void notifyResult(int callbackCode, CardItem item) {
            // Stored before countDown. Once await returns in the click handler, the latch
            // guarantees that this write is visible to the waiting thread.
            TestCaseActivity.this.lastResult = item;
            latch.countDown();
        }
    };
    /**
     * Written by notifyStatus and compared with a fixed code in each doctor case, for example 1003
     * for DataSecurityDoctorTask.
     */
    private int callbackCode;
    /**
     * Written by notifyResult. Its visible flag, and for two tasks its timestamp, decide Pass or
     * Failed.
     */
    private CardItem lastResult;
    /**
     * Replaced per doctor test. The single-use CountDownLatch(1) cannot be reset, so a new one is
     * needed for each run.
     */
    private CountDownLatch latch;
    /**
     * Set only after the change-default intent starts without ActivityNotFoundException.
     * restoreDefaultSmsApp clears it and undoes the switch only when it was set.
     */
    private boolean smsDefaultSwitched;
    /**
     * Each case runs synchronously in onClick. Cases that await a latch or call Thread.sleep hold
     * this handler until they finish.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
                case R.id.mobilephone_login_test:
                    // A new provider and a fresh one-count latch are made per click, so an earlier
                    // login cannot release this wait.
                    final MobileLoginProvider mobileLoginProvider = new MobileLoginProvider();
                    final CountDownLatch latch1 = new CountDownLatch(1);
                    // Uses a fixed country code, number and password. Whichever of the four
                    // callbacks fires first sets result and opens latch1.
                    mobileLoginProvider.loginMobile("+86", "13800000005", "PASSWORD_PLACEHOLDER",
                            new MobileLoginListener() {
                                @Override
                                public void onNeedVerify() {
                                    // The verify, error and captcha callbacks all set result to
                                    // false, so only onSuccess gives the "Pass" toast.
                                    result = false;
                                    testmsg = "onLoginPwdIncorrect";
                                    latch1.countDown();
                                }

                                @Override
                                public void onSuccess() {
                                    result = true;
                                    testmsg = "onLoginSuccess";
                                    latch1.countDown();
                                }

                                @Override
                                public void onError(int i) {
                                    result = false;
                                    testmsg = "onLoginSuccess" + String.valueOf(i);
                                    latch1.countDown();
                                }

                                @Override
                                public void onNeedCaptcha() {
                                    result = false;
                                    testmsg = "onLoginNumNotExist";
                                    latch1.countDown();
                                }
                            });
                    try {
                        // Waits until one callback counts down. On interrupt the stack trace is
                        // printed and the toast falls back to whatever result already held.
                        latch1.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (result == true) {
                        Toast.makeText(AppContext.context, "Pass", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AppContext.context, "Failed", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.sync_result_jump_sms_test:
                    // Pass or Failed depends only on the boolean that jumpToModel returns. The
                    // second argument is a semicolon-separated key=value string passed through
                    // unchanged.
                    if (JumpRouter.jumpToModel("com.tencent.belnonor.ui.OtherDataSyncActivity",
                            "DATA_TYPE=activity_type_sms;FROM=MAINUI", null,
                            SyncResultFragment.class.getCanonicalName())) {
                        Toast.makeText(AppContext.context, "Pass", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AppContext.context, "Failed", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.sync_result_jump_obterel_test:
                    // Same check as the SMS jump, with a different target class and the single
                    // parameter FROM=4.
                    if (JumpRouter.jumpToModel("com.tencent.belnonor.apps.obterel.v2.SoftwareBoxActivity",
                            "FROM=4", null, SyncResultFragment.class.getCanonicalName())) {
                        Toast.makeText(AppContext.context, "Pass", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AppContext.context, "Failed", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.sync_result_jump_otherData_test:
                    try {
                        // "Pass" means only that launch did not throw. The guide's real outcome
                        // arrives later in onResult, after the toast has been shown.
                        PermissionGuideLauncher.launch(AppContext.context, 0, 3,
                                new PermissionResultCallback() {
                                    @Override
                                    public void onResult(boolean isSuccess,
                                                         SparseIntArray failedType) {
                                        // Negates the success flag, so a failed guide records
                                        // problem 102 as present and a successful one records it
                                        // as cleared.
                                        PelbeRenProblemHandler.updateProblem(102, !isSuccess,
                                                null);
                                    }
                                });
                        Toast.makeText(AppContext.context, "Pass", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(AppContext.context, "Failed", Toast.LENGTH_SHORT).show();
                    }

                    break;
                case R.id.get_account_cloud_num_test:
                    final CountDownLatch cloudNumLatch = new CountDownLatch(1);
                    // Like the login case, blocks on a local latch. Both callbacks count it down,
                    // so the wait ends whether the fetch succeeds or fails.
                    ContactCache.getInstance().getCloudContactNum(new ContactCache.CloudNumCallback() {
                        @Override
                        public void onCloudContactNumGot(int cloudNumber) {
                            testResult = cloudNumber;
                            cloudNumLatch.countDown();
                        }

                        @Override
                        public void onFail() {
                            testResult = -1;
                            cloudNumLatch.countDown();
                        }
                    }, false);
                    try {
                        cloudNumLatch.await();
                        // onFail stores -1, so any count of zero or more, zero included, is a
                        // pass.
                        if (testResult >= 0) {
                            Toast.makeText(AppContext.context, "Pass", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(AppContext.context, "Failed", Toast.LENGTH_SHORT).show();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.get_account_local_num_test:
                    // Queried directly, with no latch, so the count is read synchronously.
                    if (StatisticsFactory.getStatisticsUtil().getLocalContactNum(AppContext.context) >= 0) {
                        Toast.makeText(AppContext.context, "Pass", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AppContext.context, "Failed", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.delete_all_contacts_test:
                    ContactDataCleaner contactDataCleaner = new ContactDataCleaner();
                    // Both clears run even when the first one fails, because each result is stored
                    // before the two are combined with &&.
                    boolean cleanContactResult = contactDataCleaner.clearContacts(AppContext.context);
                    boolean cleanGroupResult = contactDataCleaner.clearContactGroups(AppContext.context);
                    if (cleanContactResult && cleanGroupResult) {
                        Toast.makeText(AppContext.context, "Pass", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AppContext.context, "Failed", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.check_merge_contacts_test:
                    // Inserts two raw contacts with the same name and different numbers, then
                    // reads the merge count right away. Pass needs at least one merge candidate.
                    addContact("testuser", "13800000001");
                    addContact("testuser", "13800000002");
                    boolean mergeResult = MergeServiceLocator.getMergeService().getMergeCount() > 0;
                    if (mergeResult) {
                        Toast.makeText(AppContext.context, "Pass", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AppContext.context, "Failed", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.create_short_cut_test:
                    // Codes 4 and 1 are both counted as pass. Any other code is appended to the
                    // "Failed" toast so it can be seen.
                    int rest = ShortcutUtil.createShortcut(AppContext.context);
                    boolean result = (rest == 4 || rest == 1);
                    if (result) {
                        Toast.makeText(AppContext.context, "Pass", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AppContext.context, "Failed" + rest, Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                case R.id.doctor_data_secure_test:
                    try {
                        // Assigned before execute, so the listener's countDown hits this new latch
                        // and not one left from an earlier test.
                        latch = new CountDownLatch(1);
                        DataSecurityDoctorTask task = new DataSecurityDoctorTask();
                        task.execute(resultListener);
                        latch.await();
                        // Pass needs the card to be visible and the last status code to be 1003.
                        // Any exception in the block is printed, and no toast is shown.
                        if (lastResult.visible
                                && callbackCode == 1003) {
                            Toast.makeText(AppContext.context, "Pass" + callbackCode,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(AppContext.context, "Failed", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.doctor_auto_sync_test:
                    try {
                        AutoSyncDoctorTask task = new AutoSyncDoctorTask();
                        latch = new CountDownLatch(1);
                        task.execute(resultListener);
                        latch.await();
                        if (lastResult.visible
                                && callbackCode == 1002) {
                            Toast.makeText(AppContext.context, "Pass" + callbackCode,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(AppContext.context, "Failed", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.doctor_auto_sync_permission_test:
                    try {
                        AutoRunPermissionDoctorTask task = new AutoRunPermissionDoctorTask();
                        latch = new CountDownLatch(1);
                        task.execute(resultListener);
                        latch.await();
                        if (lastResult.visible
                                && callbackCode == 1011) {
                            Toast.makeText(AppContext.context, "Pass" + callbackCode,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(AppContext.context, "Failed", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.doctor_contact_change_test:
                    try {
                        // The contact is inserted before the task runs, so the change is already
                        // stored when the task checks.
                        addContact("testuserabc", "13800000003");
                        latch = new CountDownLatch(1);
                        ContactChangeDoctorTask task = new ContactChangeDoctorTask();
                        task.execute(resultListener);
                        latch.await();
                        // The two-second pause comes after the result has arrived and before the
                        // fields are read. notifyStatus calls made during that pause can still
                        // replace callbackCode.
                        Thread.sleep(2000);
                        if (lastResult.visible
                                && callbackCode == 1006) {
                            Toast.makeText(AppContext.context, "Pass" + callbackCode,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(AppContext.context, "Failed", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.doctor_contact_permission_test:
                    try {
                        ContactPermissionDoctorTask task = new ContactPermissionDoctorTask();
                        latch = new CountDownLatch(1);
                        task.execute(resultListener);
                        latch.await();
                        // Inverted check: pass needs the card to be hidden, together with status
                        // 1007.
                        if (!lastResult.visible
                                && callbackCode == 1007) {
                            Toast.makeText(AppContext.context, "Pass" + callbackCode,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(AppContext.context, "Failed", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.doctor_exception_contact_test:
                    try {
                        // Adds a raw contact that holds only a note row and no name or number.
                        addNoteContact("这是一个异常联系人的备注");
                        BradeFenDoctorTask task = new BradeFenDoctorTask();
                        latch = new CountDownLatch(1);
                        task.execute(resultListener);
                        latch.await();
                        // Pass is judged by visible and a timestamp exactly equal to 1, not by
                        // callbackCode. The code is still appended to the Pass toast.
                        if (lastResult.visible
                                && lastResult.timestamp
                                == 1L) {
                            Toast.makeText(AppContext.context, "Pass" + callbackCode,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(AppContext.context, "Failed", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.doctor_merge_contact_test:
                    try {
                        // Two raw contacts share one name and differ in number, so the merge task
                        // has a duplicate to report. Pass then needs status 1004.
                        addContact("mergeabc", "13800000004");
                        addContact("mergeabc", "10987654321");
                        MergeContactDoctorTask task = new MergeContactDoctorTask();
                        latch = new CountDownLatch(1);
                        task.execute(resultListener);
                        latch.await();
                        if (lastResult.visible
                                && callbackCode == 1004) {
                            Toast.makeText(AppContext.context, "Pass" + callbackCode,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(AppContext.context, "Failed", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.doctor_rubbish_clean_test:
                    try {
                        RubbishCleanDoctorTask task = new RubbishCleanDoctorTask();
                        latch = new CountDownLatch(1);
                        task.execute(resultListener);
                        latch.await();
                        // Expects status 1015. Nothing is inserted first, so the result depends on
                        // the device's current state.
                        if (lastResult.visible
                                && callbackCode == 1015) {
                            Toast.makeText(AppContext.context, "Pass" + callbackCode,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(AppContext.context, "Failed", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.doctor_rubbish_sms_check_test:
                    try {
                        SmsCleanDoctorTask task = new SmsCleanDoctorTask();
                        latch = new CountDownLatch(1);
                        task.execute(resultListener);
                        latch.await();
                        // Needs three things together: a visible card, status 1005, and a
                        // timestamp of at least 1.
                        if (lastResult.visible
                                && callbackCode == 1005
                                && lastResult.timestamp >= 1) {
                            Toast.makeText(AppContext.context, "Pass" + callbackCode,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(AppContext.context, "Failed", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.check_lc_test:
                    // An exact, case-sensitive match between the typed text and
                    // ConfigFacade.getSyncedText(). An empty field passes only if that value is
                    // empty as well.
                    if (lcInput.getText().toString().equals(ConfigFacade.getSyncedText())) {
                        Toast.makeText(AppContext.context, "LC Correct", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AppContext.context, "LC Not Correct", Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                case R.id.check_buildno_test:
                    if (buildNoInput.getText().toString()
                            .equals(VersionHelper.getPatchedVersion())) {
                        Toast.makeText(AppContext.context, "BuildNo Correct", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        Toast.makeText(AppContext.context, "BuildNo Not Correct",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.doctor_add_rubbish_sms_test:
                    try {
                        // InterruptedException from the helper's sleeps is printed here. When that
                        // happens the default-SMS restore may not have run.
                        runRubbishSmsTest();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.add_normal_sms:
                    try {
                        runNormalSmsTest();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.add_calllog:
                    try {
                        // Passes duration 352536, type 1 (CallLog.Calls.INCOMING_TYPE) and new
                        // flag 1 as strings. The provider stores them in those columns.
                        addCallLog("13800000001", "352536", "1", "1");
                        Toast.makeText(AppContext.context, "插入完毕", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(AppContext.context, "插入失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.check_cloud_solution_is_exist_auto:
                    if (AutoStartupJumpUtil.hasPermissionGuide()) {
                        Toast.makeText(AppContext.context, "存在云端方案", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AppContext.context, "不存在云端方案", Toast.LENGTH_SHORT).show();
                    }
                    // 不 break：接着也检查保护类云端方案
                case R.id.check_cloud_solution_is_exist_protect:
                    // Reached both from its own button and by fall-through from the auto-start
                    // button, which therefore shows two toasts in a row.
                    if (PermissionGuider.checkSolutionState(3)) {
                        Toast.makeText(AppContext.context, "存在云端方案", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AppContext.context, "不存在云端方案", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.download_all_kinds_files_for_test:
                    try {
                        // One manager and one item are reused for every download. Each call
                        // changes only resultFileName and downloadUrl, while the File on external
                        // storage stays the same.
                        ConversionManager conversionManager = new ConversionManager();
                        ConversionItem conversionItem = new ConversionItem(
                                1, new File(
                                        Environment.getExternalStorageDirectory().getPath()
                                                + "/belnonor/download_file" + "/test.txt"));

                        conversionItem.resultFileName = "word测试文件.docx";
                        conversionItem.downloadUrl
                                = "https://cdn.example/test_files/%E5%A4%96%E5%8C%85%E8%B5%8B%E8%83%BD%E9%97%AE%E9%A2%98.docx";
                        // Returns as soon as the reflective call returns. The two-second sleeps
                        // after each of the first four items are the only spacing between them.
                        runConversionItem(conversionManager, conversionItem);
                        Thread.sleep(2000);

                        conversionItem.resultFileName = "ppt测试文件.ppt";
                        conversionItem.downloadUrl
                                = "https://cdn.example/test_files/test.ppt";
                        runConversionItem(conversionManager, conversionItem);
                        Thread.sleep(2000);

                        conversionItem.resultFileName = "excel测试文件.xlsx";
                        conversionItem.downloadUrl
                                = "https://cdn.example/test_files/%E6%9D%83%E9%99%90%E8%87%AA%E5%8A%A8%E5%8C%96%E6%95%B0%E6%8D%AE%E6%95%B4%E7%90%86.xlsx";
                        runConversionItem(conversionManager, conversionItem);
                        Thread.sleep(2000);

                        conversionItem.resultFileName = "pdf测试文件.pdf";
                        conversionItem.downloadUrl
                                = "https://cdn.example/test_files/iphone11%E6%94%B6%E6%8D%AE%E5%8F%91%E7%A5%A8.pdf";
                        runConversionItem(conversionManager, conversionItem);
                        Thread.sleep(2000);

                        // 逐个转换通讯录导入用的待测试文件
                        for (int i = 0; i < excelFileUrls.length; i++) {
                            // Pairs names and URLs by index, so excelFileNames[i] is the result
                            // name for excelFileUrls[i]. The loop bound comes from the URL array,
                            // and the items are sent one after another with no pause.
                            conversionItem.resultFileName = excelFileNames[i];
                            conversionItem.downloadUrl = excelFileUrls[i];
                            runConversionItem(conversionManager, conversionItem);
                        }

                        // Shown once all calls return, including when some failed inside
                        // runConversionItem. Those failures are only printed there and never reach
                        // this catch.
                        Toast.makeText(AppContext.context, "执行完毕", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.create_normal_contact:
                    // Empty or non-numeric text is read as zero. Zero and negative counts get the
                    // error toast.
                    int countNormal
                            = parseCount(normalContactCountInput);
                    if (countNormal <= 0) {
                        Toast.makeText(AppContext.context, "错误输入", Toast.LENGTH_SHORT).show();
                    } else {
                        // Numbers count up from 13800000001 by one per contact. A count of 3
                        // yields 13800000001, 13800000002 and 13800000003, all under the name
                        // qqpimtest.
                        BigInteger phoneNumber = new BigInteger("13800000001");
                        BigInteger add = new BigInteger("1");
                        for (int index = 0; index < countNormal; index++) {
                            addContact("qqpimtest", phoneNumber.toString());
                            phoneNumber = phoneNumber.add(add);
                        }
                        Toast.makeText(AppContext.context, "添加完毕", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.create_illegal_contact:
                    int countIllegal
                            = parseCount(illegalContactCountInput);
                    // Uses the same parseCount rule as the normal-contact case, so 0, negative or
                    // unparseable input shows the error toast and nothing is inserted.
                    if (countIllegal <= 0) {
                        Toast.makeText(AppContext.context, "错误输入", Toast.LENGTH_SHORT).show();
                    } else {
                        // The note grows by one "x" per contact, so each note differs. A count of
                        // 3 gives the base text, then base+"x", then base+"xx".
                        StringBuffer note = new StringBuffer("测试用备注");
                        for (int index = 0; index < countIllegal; index++) {
                            addNoteContact(note.toString());
                            note.append("x");
                        }
                        Toast.makeText(AppContext.context, "添加完毕", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.create_more_phone_contact:
                    int countMore
                            = parseCount(morePhoneContactCountInput);
                    if (countMore <= 0) {
                        Toast.makeText(AppContext.context, "错误输入", Toast.LENGTH_SHORT).show();
                    } else {
                        for (int index = 0; index < countMore; index++) {
                            // Each contact gets its loop index and index + 30 as its two numbers.
                            // Index 0 gives name suffix 0 with numbers "0" and "30", and index 2
                            // gives "2" and "32".
                            addContactWithPhones("多号联系人" + index, String.valueOf(index),
                                    String.valueOf(index + 30));
                        }
                        Toast.makeText(AppContext.context, "添加完毕", Toast.LENGTH_SHORT).show();
                    }
                    break;


                default:
                    break;
            }
        }
    };

    /**
     * Sets the top bar title and a back icon whose click finishes this activity. It never reads
     * the launching Intent.
     */
    private void readJumpFromIntent() {
        AndroidLTopbar mTopBar = (AndroidLTopbar) findViewById(R.id.testcase_top_bar);
        mTopBar.setTitleText("测试用例");
        mTopBar.setLeftImageView(true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TestCaseActivity.this.finish();
            }
        }, R.drawable.pimui_back_def_white);
    }

    @Override
    protected void initData() {
        // The layout must be set before any findViewById call below, or each lookup would return
        // null.
        setContentView(R.layout.activity_testcase);
        readJumpFromIntent();
        // Each create button is wired next to the count field that its click case reads through
        // parseCount.
        findViewById(R.id.create_normal_contact).setOnClickListener(clickListener);
        normalContactCountInput = (EditText) findViewById(R.id.set_normal_contact_num);
        normalContactCountInput.setHint("输入个数");
        findViewById(R.id.create_illegal_contact).setOnClickListener(clickListener);
        illegalContactCountInput = (EditText) findViewById(R.id.set_illegal_contact_num);
        illegalContactCountInput.setHint("输入个数");
        findViewById(R.id.create_more_phone_contact).setOnClickListener(clickListener);
        morePhoneContactCountInput = (EditText) findViewById(R.id.set_more_phone_contact_num);
        morePhoneContactCountInput.setHint("输入个数");
        ((Button) findViewById(R.id.mobilephone_login_test)).setOnClickListener(clickListener);
        findViewById(R.id.sync_result_jump_obterel_test).setOnClickListener(clickListener);
        findViewById(R.id.sync_result_jump_otherData_test).setOnClickListener(clickListener);
        findViewById(R.id.sync_result_jump_sms_test).setOnClickListener(clickListener);
        findViewById(R.id.get_account_cloud_num_test).setOnClickListener(clickListener);
        findViewById(R.id.get_account_local_num_test).setOnClickListener(clickListener);
        findViewById(R.id.delete_all_contacts_test).setOnClickListener(clickListener);
        findViewById(R.id.check_merge_contacts_test).setOnClickListener(clickListener);
        findViewById(R.id.create_short_cut_test).setOnClickListener(clickListener);
        findViewById(R.id.doctor_data_secure_test).setOnClickListener(clickListener);
        findViewById(R.id.doctor_auto_sync_test).setOnClickListener(clickListener);
        findViewById(R.id.doctor_auto_sync_permission_test).setOnClickListener(clickListener);
        findViewById(R.id.doctor_contact_change_test).setOnClickListener(clickListener);
        findViewById(R.id.doctor_contact_permission_test).setOnClickListener(clickListener);
        findViewById(R.id.doctor_exception_contact_test).setOnClickListener(clickListener);
        findViewById(R.id.doctor_merge_contact_test).setOnClickListener(clickListener);
        findViewById(R.id.doctor_rubbish_clean_test).setOnClickListener(clickListener);
        findViewById(R.id.doctor_rubbish_sms_check_test).setOnClickListener(clickListener);
        findViewById(R.id.check_lc_test).setOnClickListener(clickListener);
        findViewById(R.id.check_buildno_test).setOnClickListener(clickListener);
        findViewById(R.id.doctor_add_rubbish_sms_test).setOnClickListener(clickListener);
        findViewById(R.id.add_normal_sms).setOnClickListener(clickListener);
        findViewById(R.id.add_calllog).setOnClickListener(clickListener);
        findViewById(R.id.download_all_kinds_files_for_test).setOnClickListener(clickListener);
        findViewById(R.id.check_cloud_solution_is_exist_auto).setOnClickListener(clickListener);
        findViewById(R.id.check_cloud_solution_is_exist_protect).setOnClickListener(clickListener);
        // The hints only prompt for input. The comparison in the check cases uses the typed text
        // alone.
        lcInput = (EditText) findViewById(R.id.lc_test);
        lcInput.setHint("请输入研发给到LC");
        buildNoInput = (EditText) findViewById(R.id.build_test);
        buildNoInput.setHint("请输入build号");
        openIdView = (EditText) findViewById(R.id.open_id);
        // Reads the account once at setup. A later login or logout is not shown until the activity
        // is recreated.
        openIdView.setText("Openid: " + AccountApiProvider.getAccount().getOpenId());

        uinView = (EditText) findViewById(R.id.uin);
        uinView.setText("Uin: " + AccountApiProvider.getAccount().getUin());

        unionIdView = (EditText) findViewById(R.id.unionId);
        // The union id comes from AccountInfo2, not from AccountApiProvider like the two fields
        // above.
        unionIdView.setText("Uid: " + AccountInfo2.getInstance().getUnionId());

    }


    @Override
    protected void onUIInitFinished() {

    }

    /**
     * Inserts an empty raw contact, takes its id from the returned URI with ContentUris.parseId,
     * and then adds a name data row and a phone data row linked to that id.
     */
    private void addContact(String name, String number) {
        Uri rawContactUri = Uri.parse("content://com.android.contacts/raw_contacts");
        ContentValues values = new ContentValues();
        long rawContactId = ContentUris.parseId(contentResolver.insert(rawContactUri, values));

        Uri dataUri = Uri.parse("content://com.android.contacts/data");
        // add contact's name
        values.clear();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        // For the structured-name mimetype, DATA2 is the given-name column, so the whole name is
        // stored as a given name.
        values.put(ContactsContract.Contacts.Data.DATA2, name);
        values.put(ContactsContract.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        contentResolver.insert(dataUri, values);

        // add contact's phone number
        values.clear();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        values.put(Phone.NUMBER, number);
        // Phone.TYPE 2 is Phone.TYPE_MOBILE in the contacts contract.
        values.put(Phone.TYPE, "2");
        values.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        contentResolver.insert(dataUri, values);
    }

    /**
     * Creates a raw contact whose only data row is a note. No name or number is written, so the
     * contact shows only that note.
     */
    private void addNoteContact(String noteString) {
        Uri rawContactUri = Uri.parse("content://com.android.contacts/raw_contacts");
        ContentValues values = new ContentValues();
        long rawContactId = ContentUris.parseId(contentResolver.insert(rawContactUri, values));

        Uri dataUri = Uri.parse("content://com.android.contacts/data");

        // No clear is needed here, because the values are still empty after the raw-contact
        // insert.
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.CommonDataKinds.Note.NOTE, noteString);
        values.put(ContactsContract.Data.DATA2, "3");
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);
        contentResolver.insert(dataUri, values);
    }

    /**
     * 如果需要的话，将系统默认短信应用改成本应用
     *
     * @throws InterruptedException
     */
    private void jumpToBackUriIfNeeded() throws InterruptedException {
        // API level 19 is where Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT exists. Below it the
        // method does nothing, with no switch and no sleep.
        if (PlatformInfo.getSdkVersion() >= 19) {
            SmsPermissionHelper smsPermissionHelper = new SmsPermissionHelper(context);
            boolean hasSmsWritePermission = SmsWritePermission.isSmsPermissionGranted(context);
            // A switch is asked for only when this app is not the default SMS app and also lacks
            // SMS write permission. Otherwise the insert goes ahead directly after the sleep.
            if (!smsPermissionHelper.isDefaultSmsApp() && !hasSmsWritePermission) {
                // 保存旧的默认短信应用，用于测试完成后恢复
                smsPermissionHelper.saveDefaultSmsApp();

                try {
                    Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // NEW_TASK is required because the intent is started from the app context and
                    // not from an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("package", "com.tencent.belnonor");
                    context.startActivity(intent);
                    // Set after startActivity, so a throw leaves it false and the later restore is
                    // skipped.
                    smsDefaultSwitched = true;
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // Runs on API 19 and above whether or not the change dialog was shown, holding the
            // calling click case for five seconds.
            Thread.sleep(5000);
        }
    }

    /**
     * 添加一条正经短信
     */
    private void addNormalSms() {
        // Writes one unread, unseen inbox message whose sent time is five seconds before its
        // received time. The insert may be refused unless the app is the default SMS app or has
        // write access.
        Uri SMS_INBOX = Telephony.Sms.CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put(Telephony.Sms.ADDRESS, "13800000006");
        values.put(Telephony.Sms.DATE, System.currentTimeMillis());
        values.put(Telephony.Sms.DATE_SENT, System.currentTimeMillis() - (5 * 1000));
        values.put(Telephony.Sms.READ, false);
        values.put(Telephony.Sms.SEEN, false);
        values.put(Telephony.Sms.STATUS, Telephony.Sms.STATUS_COMPLETE);
        values.put(Telephony.Sms.BODY, "这是一条很正经的短信");
        values.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_INBOX);
        contentResolver.insert(SMS_INBOX, values);
    }

    /**
     * 添加一条相比较“正经”的短信来说的“垃圾”短信
     */
    private void addRubbishSms() {
        Uri SMS_INBOX = Telephony.Sms.CONTENT_URI;
        ContentValues values = new ContentValues();
        // Built like addNormalSms except for the sender address and the body, so the only
        // difference between the two rows is their content.
        values.put(Telephony.Sms.ADDRESS, "13800000007");
        values.put(Telephony.Sms.DATE, System.currentTimeMillis());
        values.put(Telephony.Sms.DATE_SENT, System.currentTimeMillis() - (5 * 1000));
        values.put(Telephony.Sms.READ, false);
        values.put(Telephony.Sms.SEEN, false);
        values.put(Telephony.Sms.STATUS, Telephony.Sms.STATUS_COMPLETE);
        values.put(Telephony.Sms.BODY, "您好，本公司代开各种正规国/地税发票，如建筑材料（可查五项）/机械租赁/广告/餐饮/住宿/油票等，验证后付款，李经理13800000008");
        values.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_INBOX);
        contentResolver.insert(SMS_INBOX, values);
    }

    /**
     * 保存默认收件箱应用的包名
     */
    private void saveDefaultSmsPackage() {
        // Telephony.Sms.getDefaultSmsPackage exists only from API 19. On older platforms the
        // NoSuchMethodError is caught, the package stays null, and the method returns without
        // saving anything.
        String oldSmsPackage = null;
        try {
            oldSmsPackage = Telephony.Sms.getDefaultSmsPackage(context);
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(oldSmsPackage)) {
            return;
        }
        // Skips storing when this app is already the default. In that case the key keeps whatever
        // an earlier run wrote, which is what restoreDefaultSmsApp will later offer.
        if (!oldSmsPackage.equalsIgnoreCase(context.getPackageName())) {
            SharedPrefsSettings.getInstance()
                    .putString("D_S_F_A_4_4", oldSmsPackage);
        }
    }

    /**
     * 恢复默认短信应用到测试之前
     *
     * @throws InterruptedException
     */
    private void restoreDefaultSmsApp() throws InterruptedException {
        try {
            Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            // Reads the package stored by saveDefaultSmsPackage, with an empty string when the key
            // was never written.
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME,
                    SharedPrefsSettings.getInstance()
                            .getString("D_S_F_A_4_4", ""));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The flag is cleared before the dialog starts, so each switch is undone at most once
            // even if the call throws.
            if (smsDefaultSwitched) {
                smsDefaultSwitched = false;
                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        // Sleeps five seconds whether or not a restore was started.
        Thread.sleep(5000);
    }

    /**
     * 执行一条普通短信的测试
     *
     * @throws InterruptedException
     */
    private void runNormalSmsTest() throws InterruptedException {
        // Order matters. The package is saved before any switch so it names the pre-test default,
        // and the insert runs only after the switch attempt and its wait.
        saveDefaultSmsPackage();
        jumpToBackUriIfNeeded();
        addNormalSms();
        // Inserts and then waits five seconds before the restore dialog, so the message is written
        // while this app may still be the default.
        Thread.sleep(5000);
        restoreDefaultSmsApp();
    }

    /**
     * 执行一条垃圾短信的测试
     *
     * @throws InterruptedException
     */
    private void runRubbishSmsTest() throws InterruptedException {
        // The same sequence as runNormalSmsTest, with the rubbish message inserted instead.
        saveDefaultSmsPackage();
        jumpToBackUriIfNeeded();
        addRubbishSms();
        Thread.sleep(5000);
        restoreDefaultSmsApp();
    }

    /**
     * 添加有多个号码的联系人
     *
     * @param name
     * @param number1
     * @param number2
     */
    private void addContactWithPhones(String name, String number1, String number2) {
        Uri rawContactUri = Uri.parse("content://com.android.contacts/raw_contacts");
        ContentValues values = new ContentValues();
        long rawContactId = ContentUris.parseId(contentResolver.insert(rawContactUri, values));

        Uri dataUri = Uri.parse("content://com.android.contacts/data");
        // add contact's name
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.Contacts.Data.DATA2, name);
        values.put(ContactsContract.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        contentResolver.insert(dataUri, values);

        // add contact's first phone number
        values.clear();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        values.put(Phone.NUMBER, number1);
        values.put(Phone.TYPE, "2");
        values.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        contentResolver.insert(dataUri, values);

        // add contact's second phone number
        values.clear();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        values.put(Phone.NUMBER, number2);
        values.put(Phone.TYPE, "17");
        values.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        contentResolver.insert(dataUri, values);
    }

    /**
     * Every field except the date is passed as a string. The date is the current time in
     * milliseconds, taken at insert.
     */
    private void addCallLog(String number, String duration, String type, String isNew) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.DATE, System.currentTimeMillis());
        values.put(CallLog.Calls.DURATION, duration);
        values.put(CallLog.Calls.TYPE, type);
        values.put(CallLog.Calls.NEW, isNew);
        contentResolver.insert(CallLog.Calls.CONTENT_URI, values);
    }

    private int parseCount(EditText input) {
        try {
            // Integer.valueOf accepts an optional sign, so "-5" returns -5 and is then rejected by
            // the callers' <= 0 check. Empty text, spaces, letters or a value beyond the int range
            // throw NumberFormatException and yield 0.
            return Integer.valueOf(input.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void runConversionItem(ConversionManager conversionManager,
                                   ConversionItem conversionItem) throws InterruptedException {
        try {
            // 转换方法是私有的，只能通过反射调用
            Method method = ConversionManager.class.getDeclaredMethod("i", ConversionItem.class);
            method.setAccessible(true);
            // Failures inside the conversion arrive wrapped in InvocationTargetException. Those,
            // and a failed lookup, are only printed, so a batch loop continues with the next item.
            method.invoke(conversionManager, conversionItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
