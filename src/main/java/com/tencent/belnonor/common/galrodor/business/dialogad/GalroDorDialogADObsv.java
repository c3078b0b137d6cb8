/*
 * Handles a cloud command that describes a dialog promotion. It parses the items into a
 * DialogAdInfo, downloads the promotion image to a fixed private file, and saves the promotion as
 * a string list in shared preferences. The framework calls parse first and passes its result to
 * handleResult as data.
 */
package com.tencent.belnonor.common.galrodor.business.dialogad;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import android.text.TextUtils;

import app.AppContext;

import galrodor.engine.GalroDorReport;

import galrodor.observer.PushResultListener;

import galrodor.stat.GalroDorConverter;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import prefs.SharedPrefsSettings;

/**
 * 云端指令结果监听：dialog形式的推广信息
 */
public class GalroDorDialogADObsv implements PushResultListener {

    /**
     * Status codes returned by downloadFile; only SUCCESS lets handleResult go on to save the
     * promotion.
     */
    public static final int SUCCESS = 0;

    private static final int URL_EMPTY = 2;  //网址是空的

    private static final int PARENT_DIRECTORY_ERR = 4; //父目录错误

    private static final int CREATE_DIRECTORY_ERR = 5; //创建目录错误

    private static final int PATH_ERR = 6;  //路径错误

    private static final int URL_ERR = 7;  //地址错误

    private static final int NET_ERR = 8;   //网络错误


    /**
     * Resolved once when the class loads, so AppContext.context must already be set by then;
     * handleResult saves every image to this one file.
     */
    public static final File PATH_BG = AppContext.context.getFileStreamPath("DIALOG_AD");

    /**
     * Returns null when parsing fails. When fewer than six items arrive, every field stays null or 0.
     */
    @Override
    public Object parse(List<String> items) {
        DialogAdInfo result = new DialogAdInfo();
        try {
            handleResp(result, items); //处理云指令的响应结果
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }


    /**
     * 处理云指令的响应结果
     */
    private void handleResp(DialogAdInfo result, List<String> items) throws Exception {
        if (items == null || items.size() < 6) {
            return;
        }
        result.adId = Integer.parseInt(items.get(0));
        result.adVersion = Integer.parseInt(items.get(1));
        result.title = items.get(2);
        result.content = items.get(3);
        result.extra = items.get(4);
        result.imageUrl = items.get(5);
        // Items beyond the sixth are optional; a missing link, start, end or remark becomes an
        // empty string rather than null.
        result.link = items.size() > 6 ? items.get(6) : "";
        result.showStart = items.size() > 7 ? items.get(7) : "";
        result.showEnd = items.size() > 8 ? items.get(8) : "";
        result.remark = items.size() > 9 ? items.get(9) : "";
    }


    @Override
    public void handleResult(int retCode, GalroDorInfo galroDorInfo, Object data, long cmdId, long jumpUrlLong, GalroDorExtra jmpUrlParams) {
        if (retCode == 0) {
            if (data == null) {
                return;
            }
            DialogAdInfo result = (DialogAdInfo) data;
            result.cmdObject = new GalroDorConfigEntry();
            GalroDorConverter.fillGalroDorObject(result.cmdObject, galroDorInfo, cmdId);
            // The lock covers both the download and the list write, so two commands arriving
            // together cannot interleave their image and list.
            synchronized (GalroDorDialogADObsv.class) {

                if (!TextUtils.isEmpty(result.imageUrl)) {
                    // The list below is saved only when downloadFile succeeds.
                    if (downloadFile(PATH_BG, result.imageUrl) != SUCCESS) {
                        return;
                    }
                }

                // Storage order differs from item order: the command id goes at index 6, between
                // imageUrl and link. Readers of this list must follow this 11-entry layout.
                ArrayList<String> list = new ArrayList<String>(11);
                list.add(Integer.toString(result.adId));
                list.add(Integer.toString(result.adVersion));
                list.add(result.title);
                list.add(result.content);
                list.add(result.extra);
                list.add(result.imageUrl);
                list.add(Long.toString(cmdId)); //这里保存指令的ID
                list.add(result.link);
                list.add(result.showStart);
                list.add(result.showEnd);
                list.add(result.remark);
                SharedPrefsSettings.getInstance().putStringList("D_A_C", list);
            }
            // Reported only after the list is saved; a failed download returns before reaching
            // this line.
            GalroDorReport.reportCmdExecResult(galroDorInfo.cmdId, 1);
        }

    }


    /**
     * 下载文件
     */
    public static int downloadFile(File file, String urlStr) {
        // These checks run before any network work. A null file, an empty URL, a missing parent
        // and a parent that cannot be created each return their own code.
        if (null == file) {
            return PATH_ERR;
        }

        if (TextUtils.isEmpty(urlStr)) {
            return URL_EMPTY;
        }

        // 获取父目录
        File parentFile = file.getParentFile();
        if (null == parentFile) {
            return PARENT_DIRECTORY_ERR;
        }

        // 创建父目录
        if (!parentFile.exists()) {
            if (!parentFile.mkdirs()) {
                return CREATE_DIRECTORY_ERR;
            }
        }

        InputStream is = null;
        OutputStream os = null;
        try {
            //打开下载输入流
            URL url = new URL(urlStr);
            URLConnection con = url.openConnection();
            // Connecting and each read give up after 5000 ms, throwing an IOException that maps to
            // NET_ERR.
            con.setConnectTimeout(5000);
            con.setReadTimeout(5000);
            is = con.getInputStream();

            // 设置每块大小
            byte[] bExit = new byte[1024 * 32];
            int iRead = 0;

            // Data goes to a sibling .tmp file first and is renamed onto the target only after the
            // whole stream is copied, so a failed download leaves any earlier image in place.
            File tmp = new File(file.getPath() + ".tmp");
            os = new FileOutputStream(tmp);
            while ((iRead = is.read(bExit)) != -1) {
                os.write(bExit, 0, iRead);
            }
            os.close();
            // Clearing os after closing it keeps the finally block from closing it a second time.
            os = null;
            if (!tmp.renameTo(file)) {
                return PATH_ERR;
            }

        } catch (MalformedURLException e1) {
            e1.printStackTrace();
            return URL_ERR;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return PATH_ERR;
        } catch (IOException e2) {
            e2.printStackTrace();
            return NET_ERR;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return SUCCESS;
    }


}
