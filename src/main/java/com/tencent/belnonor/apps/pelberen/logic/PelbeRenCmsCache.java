/*
 * Converts a list of recommended apps into the jump-parameter list used by the checkup screens,
 * persists a TopicInfo with Java serialization, and removes apps that are already installed. Each
 * RcmAppInfo is copied into a new PelbeRenJumpParam whose content is a ConfigGroup holding a
 * ServiceItem. loadTopicInfo and saveTopicInfo share one private file name, "dskdoctorcmsrcm", so
 * a value written by the first is what the second reads back. All three static methods read
 * AppContext.context, which must be set before any of them is called.
 */
package com.tencent.belnonor.apps.pelberen.logic;

import android.content.Context;

import app.AppContext;
import app.doctor.PelbeRenJumpParam;
import app.config.items.ConfigGroup;
import app.config.items.ServiceItem;
import app.install3.PackageChecker;

import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.recommend.object.TopicInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * RCM和CMS操作类
 *
 */
public class PelbeRenCmsCache {
    /**
     * 把RCM数据源，转换成体检列表的数据模型
     *
     * @param recmAppInfoList rcm
     * @return 列表的数据模型
     */
    public static List<PelbeRenJumpParam> convertToRcmList(List<RcmAppInfo> recmAppInfoList) {
        // The result is always a fresh list; null or empty input returns it empty, never null.
        List<PelbeRenJumpParam> jumpParamList = new ArrayList<PelbeRenJumpParam>();
        if (null == recmAppInfoList || recmAppInfoList.size() <= 0) {
            return jumpParamList;
        }
        for (RcmAppInfo modelItem : recmAppInfoList) {
            PelbeRenJumpParam pelbeRenJumpParam = new PelbeRenJumpParam();
            pelbeRenJumpParam.title = modelItem.title;
            // Every converted item gets task position 0; nothing in this method varies it per
            // item.
            pelbeRenJumpParam.taskPosition = 0;
            ConfigGroup configGroup = new ConfigGroup();
            configGroup.serviceItem = new ServiceItem();
            // String.valueOf turns the numeric rating count into text, e.g. 125 becomes "125".
            configGroup.serviceItem.ratingCount = String.valueOf(modelItem.ratingCount);
            configGroup.serviceItem.description = modelItem.description;
            configGroup.serviceItem.certSignature = modelItem.certSignature;
            configGroup.serviceItem.packageName = modelItem.packageName;
            configGroup.serviceItem.title = modelItem.title;
            configGroup.serviceItem.source = modelItem.source;
            configGroup.serviceItem.iconUrl = modelItem.iconUrl;
            configGroup.serviceItem.tagText = modelItem.tagText;
            pelbeRenJumpParam.content = configGroup;
            jumpParamList.add(pelbeRenJumpParam);
        }
        return jumpParamList;
    }

    /**
     * 加载基于CMS的RCM话题信息
     *
     * @return TopicInfo
     */
    public static TopicInfo loadTopicInfo() {
        // Checking existence first means a never-saved topic returns null without openFileInput
        // throwing FileNotFoundException.
        File filePath = AppContext.context.getFileStreamPath("dskdoctorcmsrcm");
        if (filePath != null && filePath.exists()) {
            TopicInfo obj = null;
            FileInputStream fis = null;
            ObjectInputStream ois = null;

            try {
                fis = AppContext.context.openFileInput("dskdoctorcmsrcm");
                ois = new ObjectInputStream(fis);
                // A corrupt file, a missing class or a ClassCastException is caught below as a
                // Throwable and leaves obj null, so callers must handle null.
                obj = (TopicInfo) ois.readObject();
            } catch (Throwable th) {
                th.printStackTrace();
            } finally {
                // 关闭IO流
                if (ois != null) {
                    try {
                        ois.close();
                    } catch (IOException io) {
                        io.printStackTrace();
                    }
                }
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException io) {
                        io.printStackTrace();
                    }
                }
            }
            return obj;
        }
        return null;
    }

    public static void saveTopicInfo(TopicInfo topicInfo) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // MODE_PRIVATE replaces any earlier file; the name must match the one loadTopicInfo
            // reads. Failures are only printed, and the caller is not told.
            fos = AppContext.context.openFileOutput("dskdoctorcmsrcm",
                    Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(topicInfo);
            oos.close();
            fos.close();

        } catch (Throwable th) {
            th.printStackTrace();
        } finally {
            // 关闭IO流
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException io) {
                    io.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException io) {
                    io.printStackTrace();
                }
            }
        }
    }

    /**
     * 过滤已安装应用
     *
     * @return List<RcmAppInfo>
     */
    public static List<RcmAppInfo> filterInstalledApps(List<RcmAppInfo> rcmAppInfoList) {
        List<RcmAppInfo> result = new ArrayList<>();
        // Null or empty input gives an empty list, never null.
        if (null == rcmAppInfoList || rcmAppInfoList.size() == 0) {
            return result;
        }
        for (RcmAppInfo app : rcmAppInfoList) {
            // Each package is checked one by one; input order is kept and duplicate entries pass
            // through unchanged.
            boolean installed = PackageChecker.isPackageInstalled(AppContext.context, app.packageName);
            if (!installed) {
                result.add(app);
            }
        }
        return result;
    }
}
