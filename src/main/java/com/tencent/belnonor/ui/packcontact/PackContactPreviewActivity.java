/*
 * Previews contacts read from a file whose path arrives as the app_data_file_path extra. onCreate
 * shows a non-cancelable loading dialog and asks PimLocalLogic to read the file, with this
 * activity as its MsgNotifier. notifyMsg turns result codes into messages on the activity's
 * handler, which closes the dialog and then either fills the list through a PreviewAdapter or
 * shows a failure toast.
 */
package com.tencent.belnonor.ui.packcontact;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;

import java.util.List;

public class PackContactPreviewActivity extends Activity implements MsgNotifier {

	private ListView previewList;
	private Dialog loadingDialog;
	private PimLocalLogic presenter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_preview);

		initTopBar();

		previewList = (ListView) findViewById(R.id.preivew_list);

		Intent intent = getIntent();
		// Without an intent or a path nothing is loaded and no dialog is shown, so the list stays
		// empty.
		if (intent == null) {
			return;
		}
		String filePath = intent.getStringExtra("app_data_file_path");
		if(filePath == null){
		    return;
		}

		DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, PackContactPreviewActivity.class);
		builder.setSecondaryMessageRes(R.string.str_timemachine_loading).setCancelable(false);
		loadingDialog = builder.create(3);

		loadingDialog.show();
		presenter = new PimLocalLogic(this, this);
		presenter.readContacts(filePath);
	}

	private final void initTopBar() {
		AndroidLTopbar top = (AndroidLTopbar) findViewById(R.id.preview_top_bar);
		top.setTitleText(R.string.pack_contacts_preview);
		top.setLeftImageView(true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, R.drawable.pimui_back_def_white);
	}

	@Override
	public void notifyMsg(Message msg) {

		// Code 35 forwards its payload as message 1, and 36, 37 and 38 become message 2; any other
		// code leaves the loading dialog up.
		switch (msg.what) {
			case 35:
				handler.sendMessage(handler.obtainMessage(1, msg.obj));
				break;
			case 36:
			case 37:
			case 38:
				handler.sendEmptyMessage(2);
				break;
			default:
				break;
		}
	}

	/**
	 * Built together with the activity on the main thread, so handling runs there whatever thread
	 * notifyMsg was called on.
	 */
	private final Handler handler = new Handler() {
		@SuppressWarnings({ "rawtypes", "unchecked" })
		@Override
		public void handleMessage(Message msg) {
			// Any handled message ends loading; the dialog is left alone once the activity is
			// finishing.
			if (loadingDialog != null && !PackContactPreviewActivity.this.isFinishing()) {
				loadingDialog.dismiss();
			}
			switch (msg.what) {

				case 1:
					// The payload is a two-element list: index 0 holds the names, index 1 the
					// numbers, matched by position.
					List<List> list = (List<List>) msg.obj;
					List<String> names = list.get(0);
					List<String> numbers = list.get(1);

					PreviewAdapter adapter = new PreviewAdapter(PackContactPreviewActivity.this);
					previewList.setAdapter(adapter);
					// 去掉分割线
					previewList.setDivider(null);
					adapter.setData(names, numbers);
					break;
				case 2:
					Toast.makeText(PackContactPreviewActivity.this, R.string.pack_contacts_import_fail_tip,
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogManager.dismissAll(PackContactPreviewActivity.class);
	}

}
