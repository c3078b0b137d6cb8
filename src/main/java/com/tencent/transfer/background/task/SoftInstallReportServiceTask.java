/*
 * Records pending app-install entries and later reconciles them with what PackageManager reports.
 * With ADD, run() stores the entity given to setData. With CHECK, it looks up stored entries for
 * the entity's package; on a match it logs report markers through addFeature, deletes the stored
 * entries and the file at the entry's filePath, adds a usage item to ObteRelUsageController and
 * requests an immediate upload. The operation and the entity are plain fields set before run(),
 * and each operation opens a new SoftInstallReportInfoDao.
 */
package com.tencent.transfer.background.task;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import app.AppContext;
import com.tencent.transfer.services.dataprovider.media.dao.ApplicationManager;
import com.tencent.transfer.services.dataprovider.object.AppInfo;
import com.tencent.transferqqpim.sdk.softuseinfoupload.controllers.ObteRelUsageController;
import com.tencent.transferqqpim.sdk.softuseinfoupload.processors.SoftInstallInfoEntity;
import com.tencent.transferqqpim.sdk.softuseinfoupload.processors.SoftInstallReportInfoDao;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.File;
import java.util.List;

/**
 * @description 专门针对安装上报使用的后台任务
 */
public class SoftInstallReportServiceTask extends BackgroundBaseTask{

    private static final String TAG = "SoftInstallReportServiceTask";

    /**
     * In check(), only this entity's packageName drives the lookups, and its versionName appears
     * only in log lines. The stored entry that is found supplies every reported value.
     */
    private SoftInstallInfoEntity mSoftInstallInfoEntity;
    private OPERATE mOperate;

    public enum OPERATE {
        ADD, CHECK
    }

    public void setData(SoftInstallInfoEntity mSoftInstallInfoEntity){
        this.mSoftInstallInfoEntity = mSoftInstallInfoEntity;
    }

    private SoftInstallInfoEntity getData(){
        return this.mSoftInstallInfoEntity;
    }

    @Override
    public void run() {
        // A null operation leaves run() doing nothing, which avoids switching on null.
        OPERATE operate = getmOperate();
        if(operate != null){
            switch (operate) {
                case ADD:
                    exeAdd();
                    break;
                case CHECK:
                    check();
                    break;
            }
        }
    }

    private void exeAdd(){
        SoftInstallReportInfoDao mSoftInstallReportInfoDao = new SoftInstallReportInfoDao(AppContext.context);
        SoftInstallInfoEntity entity = getData();
        if(entity != null){
            mSoftInstallReportInfoDao.addLog(entity);
            Logger.i(TAG, "ExeAdd " + " packagename:" + entity.packageName
                    + ",packagename:" + entity.versionName);
        }
    }

    /**
     * 校验本服务中记录的应用安装信息，
     * 找到对应记录则统计上报，并删除该条记录及安装包文件
     */
    private void check(){
        SoftInstallReportInfoDao mSoftInstallReportInfoDao = new SoftInstallReportInfoDao(AppContext.context);
        SoftInstallInfoEntity entity = getData();

        if(entity != null){
            // pkginfo stays null when getPackageInfo throws, for example when the package is not
            // installed. The catch therefore sends such packages to the name-only branch instead
            // of aborting the check.
            PackageInfo pkginfo = null;
            List<SoftInstallInfoEntity> list = null;

            try {
                pkginfo = AppContext.context.getPackageManager().getPackageInfo(entity.packageName, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(pkginfo == null){
                // Without an installed package there is no version to compare, so entries are
                // fetched by package name alone, and deletion also uses the name alone.
                list = mSoftInstallReportInfoDao.getEntityByPackageName(entity.packageName);
                if(list != null && list.size() > 0){
                    // The first returned entry feeds every step below. Because pkginfo is null on
                    // this path, handleAddObterelUsageFeature reports an empty app name.
                    SoftInstallInfoEntity feature = list.get(0);
                    //统计到上报特征
                    addFeature(list.get(0));

                    //删除安装记录
                    mSoftInstallReportInfoDao.deleteByPackageName(entity.packageName);
                    //删除Apk文件
                    deleteFile(feature.filePath);
                    //添加软件管家使用特征值
                    handleAddObterelUsageFeature(feature, pkginfo);
                    //立即上报
                    ObteRelUsageController.uploadImmediately();
                    Logger.i(TAG, "check packagename:" + entity.packageName
                            + ",packagename:" + entity.versionName);
                }

            }else{
                // When the package is installed, the entry must also match the installed
                // versionName and versionCode. An entry recorded for a different version is not
                // consumed by this query.
                list = mSoftInstallReportInfoDao.getEntityByPackageName(entity.packageName, pkginfo.versionName, pkginfo.versionCode);
                if(list != null && list.size() > 0){
                    //统计到上报特征
                    addFeature(list.get(0));
                    //删除安装记录
                    mSoftInstallReportInfoDao.deleteByPackageName(entity.packageName, pkginfo.versionName, pkginfo.versionCode);
                    //删除Apk文件
                    deleteFile(list.get(0).filePath);
                    //添加软件管家使用特征值
                    handleAddObterelUsageFeature(list.get(0), pkginfo);
                    //立即上报
                    ObteRelUsageController.uploadImmediately();
                    Logger.i(TAG, "check packagename:" + entity.packageName
                            + ",packagename:" + entity.versionName);
                }else{
                    //如果通过版本号和versionCode未找到则通过包名匹配
                    list = mSoftInstallReportInfoDao.getEntityByPackageName(entity.packageName);
                    // Fallback example: an entry stored for versionCode 20 while 21 is installed.
                    // The versioned query returns nothing, the name-only query finds the entry,
                    // and it is reported with the installed pkginfo, so the app label comes from
                    // the installed package.
                    if(list != null && list.size() > 0){
                        SoftInstallInfoEntity feature = list.get(0);
                        //统计到上报特征
                        addFeature(list.get(0));

                        //删除安装记录
                        mSoftInstallReportInfoDao.deleteByPackageName(entity.packageName);
                        //删除Apk文件
                        deleteFile(feature.filePath);
                        //添加软件管家使用特征值
                        handleAddObterelUsageFeature(feature, pkginfo);
                        //立即上报
                        ObteRelUsageController.uploadImmediately();
                    }
                    // This log line runs whether or not the fallback matched, unlike the other two
                    // branches, which log only on a match.
                    Logger.i(TAG, "check packagename:" + entity.packageName
                            + ",version:" + entity.versionName);
                }
            }
        }
    }

    /**
     * 判断并处理软件管家特征上报
     *
     * @param feature 应用安装信息特征
     * @param pkginfo 应用包信息
     */
    private void handleAddObterelUsageFeature(SoftInstallInfoEntity feature, PackageInfo pkginfo) {
        // 应用名
        String appName = "";
        // appName stays "" unless the package info, its applicationInfo and the loaded label are
        // all non-null.
        if (pkginfo != null) {
            // 获取包信息成功表示已安装，尝试提取应用名
            if (pkginfo.applicationInfo != null) {
                CharSequence cs = pkginfo.applicationInfo.loadLabel(AppContext.context.getPackageManager());
                if (cs != null) {
                    appName = cs.toString();
                }
            }
        }
        // 获取应用签名
        ApplicationManager manager = new ApplicationManager(AppContext.context);
        // Only the package name is set before getAdvancedAppInfo runs, so the certificate value
        // read by getCertMD5 comes from that call.
        AppInfo app = new AppInfo();
        app.setPkgName(feature.packageName);
        manager.getAdvancedAppInfo(app, 1);
        // 添加上报信息
        ObteRelUsageController
                .addItem(//
                        4,
                        8, appName, feature.packageName, feature.versionName,
                        feature.versionCode,
                        app.getCertMD5(), true,
                        false, //
                        0, "", feature.cmsCategoryId, feature.cmsTopicId, //
                        feature.bussinessStream, feature.cloudExt);
    }

    /**
     * 将应用安装信息特征转换为特征上报值
     *
     * @param feature 应用安装信息特征
     */
    private void addFeature(SoftInstallInfoEntity feature) {
        // A null entry logs nothing.
        if (feature == null) {
            return;
        }

        Logger.i(TAG, "fromWhick:" + feature.fromWhich);

        if (feature.recommendType != 0) {
        }

        // TOPIC, OBTEREL_SINGLE_CARD, OBTEREL_TOPIC_CARD, OBTEREL_SOFT_LIST,
        // OBTEREL_TOP_RECOMMEND, OBTEREL_BANNER, SYNC_INIT and SYNCINIT_SOFT_TOP_RECOMMEND all go
        // through addOldFeature. UPDATE, FRIEND_RCMD and OTHER each log their own marker, and any
        // other source logs nothing here.
        switch (feature.fromWhich) {
            case TOPIC:
            case OBTEREL_SINGLE_CARD:
            case OBTEREL_TOPIC_CARD:
            case OBTEREL_SOFT_LIST:
            case OBTEREL_TOP_RECOMMEND:
                addOldFeature(feature);
                break;
            case OBTEREL_BANNER:
                addOldFeature(feature);
                break;
            case SYNC_INIT:
            case SYNCINIT_SOFT_TOP_RECOMMEND:
                addOldFeature(feature);
                break;
            case UPDATE:
                Logger.e(TAG, "_EMID_BelnoNor_OBTEREL_UPDATE_INSTALL_SUCCESS");
                break;
            case FRIEND_RCMD:
                Logger.e(TAG, "_EMID_BelnoNor_OBTEREL_RECOMMEND_OPERATE_INSTALL_SUCCESS");
                break;
            case OTHER:
                Logger.e(TAG, "_EMID_BelnoNor_OBTEREL_RECOVER_SUCCESS_NUM");
                break;
        }

        // 安装类型
        switch (feature.installType) {
            // installType is logged independently of the source. Values 0 and 1 each log one
            // marker, and any other value adds nothing.
            case 0:  //正常的安装
                Logger.e(TAG, "_EMID_BelnoNor_OBTEREL_NORMAL_INSTALL_SUCCESS");
                break;
            case 1:  // root环境静默安装
                Logger.e(TAG, "_EMID_BelnoNor_OBTEREL_ROOT_INSTALL_SUCCESS");
                break;
        }
    }

    /**
     * 添加旧版本上报特征
     *
     * @param feature 应用安装信息特征
     */
    private void addOldFeature(SoftInstallInfoEntity feature) {
        // 推荐类型
        switch (feature.recommendType) {
            // recommendType 0 logs one marker, while 1, 3 and 4 log that same marker plus a second
            // one. Type 2 logs a different marker and other values log nothing; for example,
            // recommendType 3 produces two log lines.
            case 0:
                Logger.e(TAG, "_EMID_BelnoNor_OBTEREL_RECOVER_SUCCESS_NUM");
                break;
            case 1:
            case 3:
            case 4:
                Logger.e(TAG, "_EMID_BelnoNor_OBTEREL_RECOVER_SUCCESS_NUM");
                Logger.e(TAG, "_EMID_BelnoNor_OBTEREL_RECOMMEND_NUM_IN_RECOVER_SUCCESS_NUM");
                break;
            case 2:
                Logger.e(TAG, "_EMID_BelnoNor_OBTEREL_USER_INSTALL_SUCCESS_SERIAL_SOFT_NUM");
                break;
        }
    }

    @Override
    public boolean isRuning() {
        // Returns false even while check() is running.
        return false;
    }

    @Override
    public void stop() {
        super.stop();
    }

    public OPERATE getmOperate() {
        return mOperate;
    }

    public void setmOperate(OPERATE mOperate) {
        this.mOperate = mOperate;
    }

    private void deleteFile(String destPath) {
        // A null or empty path deletes nothing.
        if (TextUtils.isEmpty(destPath)) {
            return;
        }

        File file = new File(destPath);

        // Missing files are skipped, and exceptions from delete() are caught and printed, so
        // check() continues to the usage report either way.
        if (file.exists()) {
            try {
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
