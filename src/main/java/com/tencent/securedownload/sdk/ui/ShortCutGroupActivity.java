/*
 * Shows the shortcuts of one folder as a grid. The "uri" extra names the folder. Each file in it
 * goes through TccTeaEncryptDecrypt.e, is split into comma-separated key:value entries, and is
 * parsed into a ShortCutInfo that ShortcutGroupAdapter displays. Tapping an item opens
 * ShortCutActivity through ShortcutItemListener and openShortcut, and tapping the background
 * closes the screen. Opening a group is sent as a request on its own thread and reported through
 * SoftUseController. This happens at most once per folder path for each activity instance, and
 * pending usage data is uploaded in onDestroy.
 */
package com.tencent.securedownload.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import util.DensityUtil;
import com.tencent.tccsync.TccTeaEncryptDecrypt;
import com.tencent.wscl.wslib.platform.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.securedownload.sdk.common.CommonConfig;
import com.tencent.securedownload.sdk.common.asset.AssetImageLoader;
import com.tencent.securedownload.sdk.model.ReportRequest;
import com.tencent.securedownload.sdk.model.ShortCutInfo;
import com.tencent.securedownload.sdk.task.SoftUseController;
import com.tencent.securedownload.sdk.task.usage.SoftwareUseInfoUploadHelp;
import com.tencent.securedownload.sdk.util.ReportBuilder;
import com.tencent.wscl.wslib.codec.Base64Codec;

public class ShortCutGroupActivity extends Activity
{

    private ShortcutGroupAdapter adapter;

    // title
    private TextView titleView;

    // gridview
    private GridView gridView;

    // 快捷方式任务介绍文件夹
    String uri;

    // 本文件夹下的快捷方式组
    private ShortCutInfo shortcutGroup;

    //全局布局
    private LinearLayout rootLayout;

    //已打开过的快捷方式组
    private final ArrayList<String> openedUris = new ArrayList<String>();

    public ShortCutGroupActivity()
    {
        super();
    }

    /**
     * ShortcutItemListener calls this with the item's file path and package name. Finishing here
     * removes the group screen from the back stack, so Back from ShortCutActivity does not return
     * to it.
     */
    static void openShortcut(ShortCutGroupActivity activity, String uri, String packageName)
    {
        Intent intent = new Intent();
        intent.putExtra("uri", uri);
        intent.putExtra("packagename", packageName);
        intent.setClass(activity, ShortCutActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window feature 1 is Window.FEATURE_NO_TITLE. Android only accepts it before
        // setContentView, which is called further down.
        requestWindowFeature(1);
        boolean enabled = CommonConfig.debug;
        ContextHolder.context = getApplicationContext();
        Intent intent = getIntent();
        if (intent != null)
        {
            // If reading the extra fails, uri stays null. loadShortcutGroups then finds nothing
            // and finishes the activity.
            try
            {
                this.uri = intent.getStringExtra("uri");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            rootLayout = new LinearLayout(getApplicationContext(), null);
            // Orientation 1 is LinearLayout.VERTICAL.
            rootLayout.setOrientation(1);
            rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            rootLayout.setOnClickListener(new RootClickListener(this));
            rootLayout.setBackgroundDrawable(AssetImageLoader.loadDrawable(this, "download/bg_folder.jpg"));
            setContentView(rootLayout);
            // The title has weight 45, against the grid's 10.
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 45.0F);
            this.titleView = new TextView(getApplicationContext());
            // Colour -1 is opaque white, and size unit 2 is TypedValue.COMPLEX_UNIT_SP.
            this.titleView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            this.titleView.setTextColor(-1);
            this.titleView.setTextSize(2, 20.0F);
            rootLayout.addView(this.titleView, titleParams);
            gridView = new GridView(getApplicationContext(), null);
            // Three columns is only a starting value; loadShortcutGroups sets it to the item count
            // when there are three items or fewer.
            gridView.setNumColumns(3);
            LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 10.0F);
            gridParams.setMargins(DensityUtil.dip2px(40.0F), DensityUtil.dip2px(30.0F), DensityUtil.dip2px(40.0F), DensityUtil.dip2px(30.0F));
            rootLayout.addView(gridView, gridParams);
            // The adapter, grid and title view must exist before loadShortcutGroups runs, because
            // it calls setText, setNumColumns and setData on them.
            adapter = new ShortcutGroupAdapter(this);
            adapter.setItemClickListener(itemListener);
            gridView.setAdapter(adapter);
            loadShortcutGroups();
            // Recording the first uri means that a later intent returning to this folder does not
            // report the open a second time.
            openedUris.add(this.uri);
            // The sink is installed before reportEvent below makes the first
            // SoftUseController.report call from this screen.
            SoftUseController.setSink(new SoftwareUseInfoUploadHelp());
            // shortcutGroup stays null when no file in the folder could be read. In that case
            // loadShortcutGroups has already called finish and nothing is reported.
            if (shortcutGroup != null)
            {
                // 发送打开快捷方式组请求
                sendRequest(ReportBuilder.buildRequestInfo(this, "CLIENT_OPEN_SHORTCUT_GROUP", shortcutGroup.ruleId, "", null));
                // 上报 打开快捷方式组
                reportEvent(255006, shortcutGroup.ruleId);
            }
        }
        else
        {
            finish();
        }
    }

    /**
     * 加载这里的快捷方式组
     */
    private void loadShortcutGroups()
    {
        List<ShortCutInfo> list = new ArrayList<ShortCutInfo>();
        if (!TextUtils.isEmpty(uri))
        {
            // String.split drops trailing empty strings. So "/a/b/" and "/a/b" both give "b" as
            // the last part, and that part is Base64-decoded into the title.
            String[] parts = uri.split("/");
            String folderName;
            String groupTitle;
            // the folder name holds the encoded group title
            if (parts != null && parts.length > 0 && !TextUtils.isEmpty(folderName = parts[parts.length - 1]))
            {
                groupTitle = new String(Base64Codec.decode(folderName));
            }
            else
            {
                groupTitle = null;
            }
            if (groupTitle != null)
            {
                titleView.setText(groupTitle);
            }
            // The same uri is used as a filesystem path. Items appear in the order File.list
            // returns, which Java does not guarantee.
            File folder = new File(uri);
            if (folder.exists() && folder.isDirectory())
            {
                String[] fileNames = folder.list();
                if (fileNames != null && fileNames.length != 0)
                {
                    for (String fileName : fileNames)
                    {
                        byte[] encrypted = FileUtils.readFileBytes(uri + File.separator + fileName);
                        // A file that cannot be read (null bytes) is skipped without any message.
                        if (encrypted != null)
                        {
                            byte[] decrypted = TccTeaEncryptDecrypt.e(encrypted);
                            // Entries are separated by commas, so a value that contains a comma is
                            // cut off at that comma.
                            String[] entries = new String(decrypted).split(",");
                            if (entries != null && entries.length != 0)
                            {
                                // The field is replaced for every parsed file, so after the loop
                                // it holds the last file's info. The open reports use that info.
                                shortcutGroup = new ShortCutInfo();
                                for (String entry : entries)
                                {
                                    if (entry != null)
                                    {
                                        // The first key found anywhere in an entry wins, so the
                                        // order of these checks matters. Each substring offset is
                                        // the key's length, which assumes the key starts the
                                        // entry. For example, "shortcut_name:" is 14 characters,
                                        // so "shortcut_name:Mail" gives "Mail".
                                        if (entry.contains("shortcut_name:"))
                                        {
                                            shortcutGroup.shortcutName = entry.substring(14);
                                        }
                                        else if (entry.contains("tittle:"))
                                        {
                                            shortcutGroup.title = entry.substring(7);
                                        }
                                        else if (entry.contains("content:"))
                                        {
                                            shortcutGroup.content = entry.substring(8);
                                        }
                                        else if (entry.contains("button:"))
                                        {
                                            shortcutGroup.button = entry.substring(7);
                                        }
                                        else if (entry.contains("picturepath:"))
                                        {
                                            shortcutGroup.picturePath = entry.substring(12);
                                        }
                                        else if (entry.contains("url:"))
                                        {
                                            shortcutGroup.url = entry.substring(4);
                                        }
                                        else if (entry.contains("app_name:"))
                                        {
                                            shortcutGroup.appName = entry.substring(9);
                                        }
                                        else if (entry.contains("app_packagename:"))
                                        {
                                            shortcutGroup.packageName = entry.substring(16);
                                        }
                                        else if (entry.contains("icon_uri:"))
                                        {
                                            shortcutGroup.iconUri = entry.substring(9);
                                        }
                                        else if (entry.contains("isgroup:"))
                                        {
                                            // Boolean keys count as true only when the value is
                                            // exactly lowercase "true". Any other text, including
                                            // "TRUE", gives false.
                                            shortcutGroup.isGroup = entry.substring(8).equals("true");
                                        }
                                        else if (entry.contains("is_start_after_install:"))
                                        {
                                            shortcutGroup.isStartAfterInstall = entry.substring(23).equals("true");
                                        }
                                        else if (entry.contains("rule_id:"))
                                        {
                                            // "rule_id:12" gives 12. A value that is not a number
                                            // makes Integer.valueOf throw NumberFormatException,
                                            // which leaves this method.
                                            shortcutGroup.ruleId = Integer.valueOf(entry.substring(8));
                                        }
                                        else if (entry.contains("is_install_after_download:"))
                                        {
                                            shortcutGroup.isInstallAfterDownload = entry.substring(26).equals("true");
                                        }
                                        else if (entry.contains("is_auto_install_after_download:"))
                                        {
                                            shortcutGroup.isAutoInstallAfterDownload = entry.substring(31).equals("true");
                                        }
                                    }
                                }
                                list.add(shortcutGroup);
                            }
                        }
                    }
                }
            }
        }
        // With no parsed items the activity closes, and the grid is not updated.
        if (list.size() == 0)
        {
            finish();
        }
        else
        {
            // One to three items get one column each, so 2 items give 2 columns. More than three
            // items use three columns, so 5 items fill two rows.
            if (list.size() <= 3)
            {
                gridView.setNumColumns(list.size());
            }
            else
            {
                gridView.setNumColumns(3);
            }
            adapter.setData(list);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent, not the one that first
        // started the activity.
        setIntent(intent);
        String uriNew = "";
        try
        {
            uriNew = intent.getStringExtra("uri");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // The paths are compared ignoring case, and the same folder is not reloaded. A missing uri
        // never matches, so the reload finds nothing and the activity finishes.
        if (!uri.equalsIgnoreCase(uriNew))
        {
            uri = uriNew;
            // shortcutGroup is cleared so that the check below reflects only what the new folder
            // yields.
            shortcutGroup = null;
            loadShortcutGroups();
            if (shortcutGroup != null && !openedUris.contains(uri))
            {
                // 发送打开快捷方式组请求
                sendRequest(ReportBuilder.buildRequestInfo(this, "CLIENT_OPEN_SHORTCUT_GROUP", shortcutGroup.ruleId, "", null));
                // 上报 打开快捷方式组
                reportEvent(255006, shortcutGroup.ruleId);
                openedUris.add(uri);
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Uploads the usage data gathered while the screen was open, including the open report.
        SoftUseController.upload();
    }

    /**
     * 以异步方式发送请求
     * @param req
     */
    private void sendRequest(ReportRequest req)
    {
        // Each request gets its own new thread, and the ShortCutGroupActivity itself does not wait
        // for it to finish.
        new Thread(new SendRequestTask(this, req)).start();
    }

    /**
     * 上报事件
     * @param channel
     * @param ruleId
     */
    private void reportEvent(int channel, int ruleId)
    {
        // The event code is always 255006. The channel and ruleId arguments only go into the stat
        // header.
        SoftUseController.report(255006, ReportBuilder.buildStatHeader(this, channel, ruleId));
    }

    core.DownloadTaskManager callback;

    /**
     * Instance field initialisers run when the object is constructed, before onCreate, so this
     * listener is already set when onCreate hands it to the adapter.
     */
    private final ItemClickListener itemListener = new ShortcutItemListener(this);
}
