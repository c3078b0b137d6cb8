/*
 * Shared static helpers for building the request and response objects of the software
 * recommendation protocol. getMobileInfo and getTerminalInfo gather device identity, app version,
 * memory, screen and storage figures into the request structures. wrapSoftwareRecoverInfo2AppInfo
 * copies a server software record into a local AppInfo, and wrapAppInfo2SoftwareInfo copies an
 * AppInfo back into a SoftwareInfo. getAllRetryUrlList turns the download URLs of one item into an
 * ordered list to try. Most string fields go through TextUtil.emptyIfNull before being stored, and
 * none of the helpers keep state between calls.
 */
package com.tencent.transfer.apps.softboxrecommend.protocol;

import QQPIMTRANSFER.MobileInfo;
import QQPIMTRANSFER.SoftwareInfo;
import com.tencent.belnonor.sdk.accesslayer.def.SoftwareRecoverInfo;
import QQPIMTRANSFER.TerminalInfo;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.transfer.background.softwaredownload.install.InstallCenter;
import com.tencent.qqpim.sdk.util.ImeiUtil;
import com.tencent.transfer.tool.ReleaseUtil;
import com.tencent.transferwscl.wslib.platform.TextUtil;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.DeviceProps;
import common.display.ScreenUtil;
import com.tencent.wscl.wslib.platform.StorageInfo;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import com.tencent.transfer.services.dataprovider.object.AppInfo;

/**
 * 软件宝库协议处理的公共方法
 */
public abstract class AbsObteRelProtocloHandle {

    protected static final String TAG = "AbsObteRelProtocloHandle";

    protected static MobileInfo getMobileInfo(boolean hasSdcard, String guid) {
        MobileInfo mi = new MobileInfo();
        mi.phone_type = 2;
        mi.imei = TextUtil.emptyIfNull(ImeiUtil.getImei());
        mi.version = TextUtil.emptyIfNull("" + PlatformInfo.getSdkVersion());
        mi.model = TextUtil.emptyIfNull(PlatformInfo.getModel());
        mi.lc = ReleaseUtil.getLc();
        mi.guid = TextUtil.emptyIfNull(guid);
        // The app's own package is looked up. If that throws, the stack trace is printed and the
        // object is still returned, with the version name and code left at their defaults.
        PackageInfo packInfo;
        try {
            packInfo = ContextHolder.context.getPackageManager().getPackageInfo(ContextHolder.context.getPackageName(), 0);
            mi.belnonor_versionname = TextUtil.emptyIfNull(packInfo.versionName);
            mi.belnonor_versioncode = packInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mi;
    }

    protected static TerminalInfo getTerminalInfo() {
        TerminalInfo ti = new TerminalInfo();
        ti.cpu_dominant_frequency = TextUtil.emptyIfNull(StorageInfo.getCpuFrequency());
        ti.cpu_type = TextUtil.emptyIfNull(PlatformInfo.getCpuModel());
        ti.firmware_version = TextUtil.emptyIfNull(PlatformInfo.getRomVersion());
        ti.imsi = TextUtil.emptyIfNull(PlatformInfo.getImsi());
        ti.is_root = InstallCenter.isSystemHasRoot();
        ti.mtk_type = TextUtil.emptyIfNull(DeviceProps.getProperty("ro.mediatek.platform"));
        ti.phone_type = 2;

        long p = PlatformInfo.getTotalMemory(ContextHolder.context);
        // Total memory is capped at 1 GiB. A reported 2147483648 bytes is sent as 1073741824,
        // while 536870912 passes through unchanged.
        ti.ram_size = p > (1024 * 1024 * 1024L) ? (1024 * 1024 * 1024L) : p;

        int width = ScreenUtil.getScreenWidth();
        int height = ScreenUtil.getScreenHeight();
        // Swapping puts the larger side first whatever the orientation. A 1080 by 1920 portrait
        // screen and a 1920 by 1080 landscape one both produce "1920*1080".
        if (width < height) {
            int temp = width;
            width = height;
            height = temp;
        }
        // 长边在前，短边在后
        ti.resolution = "" + width + "*" + height;

        // SizeInfo is filled in place. For internal storage, first is sent as rom_size and second
        // as rom_free_size; for external storage only first is sent.
        StorageInfo.SizeInfo quanta = new StorageInfo.SizeInfo();
        StorageInfo.fillInternalStorage(quanta);
        ti.rom_size = quanta.first;
        ti.rom_free_size = quanta.second;
        StorageInfo.SizeInfo quantaSD = new StorageInfo.SizeInfo();
        StorageInfo.fillExternalStorage(quantaSD);
        ti.sd_card_size = quantaSD.first;

        ti.system_version = TextUtil.emptyIfNull(PlatformInfo.getOsVersion());
        return ti;
    }

    protected static AppInfo wrapSoftwareRecoverInfo2AppInfo(SoftwareRecoverInfo sri, List<String> listFilter) {
        List<String> listFilterReal = listFilter;
        if (listFilterReal == null) {
            listFilterReal = new ArrayList<String>();
        }
        // sri must not be null, since its fields are read directly. Each AppInfo field is copied
        // from the matching record field, with software_uid becoming the cert MD5.
        AppInfo appInfo = new AppInfo();
        appInfo.setPkgName(sri.software_name);
        appInfo.setAppName(sri.name);
        appInfo.setVersion(sri.software_version);
        appInfo.setVersionCode(sri.versioncode);
        appInfo.setFileUrl(sri.software_url);
        appInfo.setLogoUrl(sri.software_icon);
        appInfo.setSize(sri.software_size);
        appInfo.setLoveScore(sri.loveScore);
        appInfo.setCertMD5(sri.software_uid);
        appInfo.setBusinessStream(sri.businessReportStream);
        appInfo.setCloudExt(sri.ext);
        return appInfo;
    }

    /**
     * Compared against the URL host; only downloads on this host receive podcode-prefixed
     * variants.
     */
    private static final String MYAPPHOST = "dd.myapp.com";

    /**
     * 生成软件下载的重试URL列表，对myapp.com域名加上podcode前缀
     * 
     * @param url 优先使用的URL
     * @param uploadfileurl url不可用时尝试的URL
     * @param backup 备用URL
     * @param listPodcode podcode列表
     * @return 重试URL列表
     */
    protected static List getAllRetryUrlList(String url, String uploadfileurl, String backup, List listPodcode) {
        List retryList = new ArrayList();
        List podcodeList = listPodcode;
        if (podcodeList == null) {
            podcodeList = new ArrayList();
        }
        if (!TextUtils.isEmpty(url)) {
            URL uri = null;
            try {
                uri = new URL(url);
            } catch (MalformedURLException e1) {
                // A malformed url leaves uri null, which sends control to the uploadfileurl branch
                // below.
                e1.printStackTrace();
            }
            // The host is lower-cased before comparing, so a mixed-case host still matches. When
            // url is on another host, uploadfileurl is checked instead.
            if (uri != null && uri.getHost().toLowerCase().equals(MYAPPHOST)) { // 只针对myapp.com域名进行podcode替换
                for (String podcode : (List<String>) podcodeList) {
                    // One entry is added per podcode, in list order, with the podcode inserted as
                    // a path segment before the host.
                    retryList.add(url.replace(uri.getHost(), podcode + "/" + uri.getHost()));
                }
            } else if (!TextUtils.isEmpty(uploadfileurl)) { // url不是myapp.com域名时，尝试uploadfileurl
                try {
                    uri = new URL(uploadfileurl);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                if (uri != null && uri.getHost().toLowerCase().equals(MYAPPHOST)) { // 只针对myapp.com域名进行podcode替换
                    for (String podcode : (List<String>) podcodeList) {
                        retryList.add(uploadfileurl.replace(uri.getHost(), podcode + "/" + uri.getHost()));
                    }
                }
            }
        } else if (!TextUtils.isEmpty(uploadfileurl)) { // 优先使用url, url为空时，尝试uploadfileurl。
            URL uri = null;
            try {
                uri = new URL(uploadfileurl);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            // Reached only when url is empty; uploadfileurl gets the same per-podcode expansion.
            if (uri != null && uri.getHost().equals(MYAPPHOST)) { // 只针对myapp.com域名进行podcode替换
                for (String podcode : (List<String>) podcodeList) {
                    retryList.add(uploadfileurl.replace(MYAPPHOST, podcode + "/" + MYAPPHOST));
                }
            }
        }

        // The plain uploadfileurl is added only when there are no podcodes. For example, empty
        // url, uploadfileurl U and no podcodes give [U, backup]. With podcodes and neither URL on
        // the host, only backup remains.
        if (podcodeList == null || podcodeList.size() == 0) { // 没有podcode时直接使用uploadfileurl
            if (!TextUtils.isEmpty(uploadfileurl)) {
                retryList.add(uploadfileurl);
            }
        }
        // The backup URL always comes last, so the order is prefixed variants, then bare
        // uploadfileurl, then backup. If every input is empty the result is an empty list.
        if (!TextUtils.isEmpty(backup)) { // 备用URL
            retryList.add(backup);
        }

        return retryList;
    }

    protected static SoftwareInfo wrapAppInfo2SoftwareInfo(AppInfo ai) {
        SoftwareInfo si = new SoftwareInfo();
        // The cert MD5 fills both software_verify and software_uid. This mirrors
        // wrapSoftwareRecoverInfo2AppInfo, which reads software_uid back into the cert MD5.
        si.software_verify = TextUtil.emptyIfNull(ai.getCertMD5());
        si.software_uid = TextUtil.emptyIfNull(ai.getCertMD5());
        si.software_name = TextUtil.emptyIfNull(ai.getPkgName());
        si.software_version = TextUtil.emptyIfNull(ai.getVersion());
        si.software_versioncode = ai.getVersionCode();
        si.is_install = (byte) (!ai.isSysApp() ? 1 : 2); // 非系统应用为1，系统应用为2
        si.software_size = ai.getSize();
        si.productName = TextUtil.emptyIfNull(ai.getAppName());
        si.fmd5 = TextUtil.emptyIfNull(ai.getApkFileMd5());
        return si;
    }

}
