/*
 * Shows a preview list of contacts read from a file whose path the launching intent passes under
 * "app_data_file_path". onCreate sets up the top bar, shows a loading dialog and starts a
 * ContactPreviewLoader with this activity as its listener. The loader reports back through
 * onMessage, which turns its codes into messages for the PreviewHandler built in the constructor.
 * If the intent or the extra is null, no dialog is shown and nothing is loaded.
 */
package com.tencent.qqpim.wxapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.tencent.qqpim.R;
import add.LoadingDialogs;
import com.tencent.transfer.ui.component.TopBar;

public class PackContactPreviewActivity extends Activity implements MessageListener {
    
    /**
     * Built in the constructor rather than in onCreate, so it is already non-null when the loader
     * starts posting to it.
     */
    private Handler handler;
    private ContactPreviewLoader contactLoader;
    
    ListView contactList;
    
    ProgressDialog progressDialog;
    /**
     * Intent extra key under which the caller passes the path of the file to preview.
     */
    private final String fileExtraKey = "app_data_file_path";
    
    public PackContactPreviewActivity() {
        handler = new PreviewHandler(this);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_preview);
        
        initTopBar();
        
        contactList = (ListView) findViewById(R.id.preivew_list);
        Intent intent = getIntent();
        
        if (intent != null) {
            String filePath = intent.getStringExtra(fileExtraKey);
            if (filePath != null) {
                // The dialog is shown before the loader starts, so it is already up when the first
                // result arrives; LoadCancelListener is given this activity.
                progressDialog = LoadingDialogs.showLoadingDialogSafe(
                        this,
                        getString(R.string.str_timemachine_loading),
                        true, 
                        true,
                        new LoadCancelListener(this));
                
                // The activity is passed twice, once as the context and once as the
                // MessageListener whose onMessage receives the loader's codes.
                contactLoader = new ContactPreviewLoader(this, this);
                contactLoader.load(filePath);
            }
        }
    }
    
    private final void initTopBar() {
        TopBar topBar = (TopBar) findViewById(R.id.preview_top_bar);
        topBar.setTitleText(R.string.pack_contacts_preview);
        topBar.setLeftButton(true, new PreviewBackClickListener(this), 
                R.drawable.bg_btn_back);
        topBar.setLeftButtonText(R.string.str_back);
    }

    /**
     * Code 35 becomes handler message 1 with msg.obj passed along unchanged, codes 36 to 38 all
     * become an empty message 2, and any other code is dropped; for example what 37 arrives as
     * what 2 with no obj.
     */
    @Override
    public void onMessage(Message msg) {
        // Result codes from the loader are forwarded to the UI handler
        switch (msg.what) {
            case 35: {
                handler.sendMessage(handler.obtainMessage(1, msg.obj));
                break;
            }
            case 36:
            case 37:
            case 38: {
                handler.sendEmptyMessage(2);
                break;
            }
            default:
                break;
        }
    }
    
}
