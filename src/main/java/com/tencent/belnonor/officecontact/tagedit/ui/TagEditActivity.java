/*
 * Lets the user edit the tags of one contact or of several contacts at once. onCreate picks single
 * mode (0) or batch mode (1) from the intent extras, looks the contacts up in ContactCache and
 * builds the matching TagEditContract presenter. The presenter calls back through the TagEditView
 * methods to fill the bars, show or hide the loading dialog and close the screen. Each user action
 * (typing a tag, clicking a preset or history tag, closing a used tag) goes to the presenter first
 * and is then mirrored across the used bar, the four preset category bars and the history bar.
 * Both back paths go through confirmExit, and usage counts are reported under numeric event ids.
 */
package com.tencent.belnonor.officecontact.tagedit.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.AppContext;
import app.util4.MainThread2;
import app.util4.ToastHelper;

import common.display.StatusBarUtil2;

import com.tencent.belnonor.officecontact.contactdetail.ui.ContactDetailActivity;
import com.tencent.belnonor.officecontact.ui.CommonTagView;
import com.tencent.belnonor.officecontact.ui.TagsBarView;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.LoadingDialog;
import com.tencent.wscl.wslib.platform.StringUtil;

import contacts2.Contact;
import contacts2.ContactCache;

import java.util.ArrayList;
import java.util.List;

import app.report2.SoftUseUploadController;

import tagedit.BatchTagEditPresenter;
import tagedit.SingleTagEditPresenter;
import tagedit.TagEditContract;

import com.tencent.belnonor.R;

/**
 * 修改标签页面
 */
public class TagEditActivity extends Activity implements TagEditView {
    /**
     * Key for a single contact data id. When it is non-blank it forces single mode, whatever
     * EXTRA_DATA_LIST holds.
     */
    public static final String EXTRA_DATA = "EXTRA_DATA";
    /**
     * Key for a String[] of ids. A one-element array is treated as single mode and sets
     * singleFromList, which changes the result code in finishActivity.
     */
    public static final String EXTRA_DATA_LIST = "EXTRA_DATA_LIST";

    /**
     * Shows the tags currently applied. It is the only bar with close icons, and those are handled
     * by tagCloseListener.
     */
    private TagsBarView usedTagsBar;
    private TagsBarView relationTagsBar;
    private TagsBarView intentionTagsBar;
    private TagsBarView levelTagsBar;
    private TagsBarView stageTagsBar;
    /**
     * Custom tags. Its size is what the 300-tag limit in the IME handler counts, and it is hidden
     * together with historyLabel while empty.
     */
    private TagsBarView historyTagsBar;
    private EditText inputEditText;
    private TextView saveButton;
    //单个联系人的数据id
    private String extraData;
    private LoadingDialog loadingDialog;
    //从列表中只选中一个联系人进入
    private boolean singleFromList;
    /**
     * Result code for ordinary exits through finishActivity. The screen returns 115 instead when
     * it was opened from a list with one id and something changed, and 111 from
     * finishActivityWithRefresh(true).
     */
    public static final int RESULT_CODE = 1021;
    private TextView tipText;
    private View tipView;
    private TextView historyLabel;
    /**
     * Opaque ARGB colour used to highlight the selected-contact count in the batch hint.
     */
    private static int highlightColor = 0xFF2289FF;

    /**
     * 手动点击维系关系这一栏的标签
     */
    private String[] relationTags = new String[]{"客户", "同事", "领导", "家长", "合作伙伴"};
    /**
     * 手动点击意向度这一栏的标签
     */
    private String[] intentionTags = new String[]{"高意向", "中意向", "低意向"};
    /**
     * 手动点击重要程度这一栏的标签
     */
    private String[] levelTags = new String[]{"重点客户", "一般客户", "低优客户"};
    /**
     * 手动点击业务阶段这一栏的标签
     */
    private String[] stageTags = new String[]{"接触", "洽谈", "签约", "维系", "已拒"};

    //联系人数据的id
    private String[] dataIds;
    //根据数据的id生成的辅助类对象
    private TagEditContract dataHelper;
    /**
     * 标签模式
     * 0 单个联系人
     * 1 复数联系人
     */
    private int mode;

    /**
     * Opens single mode without asking for a result, so the result codes set on exit never reach
     * the caller.
     */
    public static void start(Context context, String id) {
        Intent intent = new Intent(context, TagEditActivity.class);
        intent.putExtra(EXTRA_DATA, id);
        context.startActivity(intent);
    }

    /**
     * Single mode, started for a result so that the caller receives RESULT_CODE and the changed
     * flag.
     */
    public static void startForResult(Activity context, String id, int requestCode) {
        Intent intent = new Intent(context, TagEditActivity.class);
        intent.putExtra(EXTRA_DATA, id);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * The result goes back to the fragment's onActivityResult. An array with exactly one id still
     * ends up in single mode.
     */
    public static void startForResultWithDataList(Fragment fragment, String[] idList, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), TagEditActivity.class);
        intent.putExtra(EXTRA_DATA_LIST, idList);
        fragment.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_edit);
        StatusBarUtil2.setStatusBarColor(this, Color.WHITE);
        AndroidLTopbar topbar = (AndroidLTopbar) findViewById(R.id.tag_edit_topbar);
        topbar.setStyle(4);

        usedTagsBar = (TagsBarView) findViewById(R.id.used_tags_bar);
        relationTagsBar = (TagsBarView) findViewById(R.id.relation_tags_bar);
        intentionTagsBar = (TagsBarView) findViewById(R.id.intention_tags_bar);
        levelTagsBar = (TagsBarView) findViewById(R.id.level_tags_bar);
        stageTagsBar = (TagsBarView) findViewById(R.id.stage_tags_bar);
        historyTagsBar = (TagsBarView) findViewById(R.id.history_tags_bar);
        inputEditText = (EditText) findViewById(R.id.tag_input);
        saveButton = (TextView) findViewById(R.id.save_button);
        tipText = (TextView) findViewById(R.id.tip_text);
        tipView = findViewById(R.id.tip_view);
        historyLabel = (TextView) findViewById(R.id.history_label);

        historyTagsBar.setTagClickType(false);
        // Closing a used tag also unpresses the same name in the history and preset bars, which
        // keeps all bars in agreement.
        usedTagsBar.setTagCloseListener(tagCloseListener);

        Intent intent = getIntent();
        extraData = intent.getStringExtra(EXTRA_DATA);
        dataIds = intent.getStringArrayExtra(EXTRA_DATA_LIST);

        // Worked cases: EXTRA_DATA "a" gives mode 0. A blank EXTRA_DATA with list {"a"} gives mode
        // 0, extraData "a" and singleFromList. A list {"a","b"}, or no extras at all, gives mode
        // 1.
        if (StringUtil.isBlank(extraData)) {
            if (dataIds != null && dataIds.length == 1) {
                singleFromList = true;
                extraData = dataIds[0];
                mode = 0;
            } else {
                mode = 1;
            }
        } else {
            mode = 0;
        }
        //从数据源取联系人数据
        if (isBatchMode()) {
            // Every id is looked up at once. A null or empty result shows a toast and finishes,
            // and the return skips all listener setup below.
            List<Contact> cvlist = ContactCache.getInstance().getContacts(dataIds);
            if (cvlist == null || cvlist.isEmpty()) {
                ToastHelper.showToast("数据丢失");
                finish();
                return;
            }
            dataHelper = new BatchTagEditPresenter(this, cvlist);
            // The activity is passed as the callback, and the loaded tags come back through
            // refreshHistoryTags.
            dataHelper.loadHistoryTags(this);
        } else {
            Contact cv = ContactCache.getInstance().getContact(extraData);
            if (cv == null || StringUtil.isBlank(extraData)) {
                ToastHelper.showToast("数据丢失");
                finish();
            }
            dataHelper = new SingleTagEditPresenter(this, cv);
            dataHelper.loadHistoryTags(this);
        }

        // With ADJUST_RESIZE the layout shrinks above the soft keyboard, so the tag input stays
        // visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is consumed, even when the input is blank and nothing is
                // added. Any other action returns false and keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String newTagString = inputEditText.getText().toString();
                    if (StringUtil.isBlank(newTagString)) {
                    } else {
                        ArrayList<String> allCustomTags = historyTagsBar.getTags();
                        //大于限定的标签，然后且当前标签中没有存在输入的标签名，就不允许添加新的了
                        if (allCustomTags.size() < 300 || allCustomTags.contains(newTagString)) {
                            dataHelper.addTag(newTagString);
                            usedTagsBar.addTag(newTagString, true);
                            // The history bar is hidden while empty, so it is shown before the
                            // first tag is added to it.
                            if (historyTagsBar.getTags().isEmpty()) {
                                showHistoryPart();
                            }
                            historyTagsBar.addTag(newTagString, true);
                            // If the typed name equals a preset such as 客户, that preset is pressed
                            // in its category bar.
                            updateTagPressedState(newTagString, true);
                            inputEditText.setText("");
                        } else {
                            showTagLimitDialog();
                        }

                    }
                    return true;
                }
                return false;
            }
        });

        topbar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save usage is counted only in batch mode. This button passes false to save,
                // while the save choice in confirmExit passes true.
                if (isBatchMode()) {
                    SoftUseUploadController.reportCount(38136, false);
                }
                dataHelper.save(false);
            }
        });
        updateHintText();
    }

    /**
     * Mode 0 shows the static tip. Mode 1 hides tipView and writes a count summary into tipText.
     */
    private void updateHintText() {
        switch (mode) {
            case 0:
                //单个模式显示提示信息
                tipView.setVisibility(View.VISIBLE);
                tipText.setText(R.string.tag_edit_tip);
                break;
            case 1:
                tipView.setVisibility(View.GONE);
                //批量模式显示选中人数信息
                if (dataIds != null && dataIds.length > 0) {
                    String name;
                    // Only the first id's name is shown. A missing contact or blank name falls
                    // back to the unnamed-contact string.
                    Contact firstContact = ContactCache.getInstance().getContact(dataIds[0]);
                    if (firstContact == null || StringUtil.isBlank(firstContact.name)) {
                        name = AppContext.context.getString(R.string.unnamed_contact);
                    } else {
                        name = firstContact.name;
                    }
                    int nameLength = name.length();
                    // Number of digits in the id count, for example 12 ids gives 2. This is the
                    // length of the highlighted span.
                    int dataIdsLength = Integer.toString(dataIds.length).length();
                    SpannableString ssb = new SpannableString(AppContext.context.getString(R.string.selected_contacts_count, name, dataIds.length));
                    ForegroundColorSpan nameSpan = new ForegroundColorSpan(highlightColor);
                    //高亮显示人数
                    int startPos = 2 + nameLength;
                    ssb.setSpan(nameSpan, startPos, dataIdsLength + startPos, (Spannable.SPAN_INCLUSIVE_INCLUSIVE));
                    tipText.setText(ssb);
                }
                break;
            default:
                break;
        }
    }

    private boolean isBatchMode() {
        return mode == 1;
    }

    /**
     * 当添加的自定义标签数量大于限定数时提示弹窗
     */
    private void showTagLimitDialog() {
        // The dialog can be cancelled, and both OK and cancel only dismiss it. The limit hit is
        // reported after it is shown.
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, ContactDetailActivity.class);
        builder.setMessage("抱歉，无法添加更多标签了\n目前仅支持自定义300个标签\n你可以添加推荐标签");
        builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        builder.create(1).show();
        SoftUseUploadController.reportCount(38083, false);
    }

    @Override
    public void showLoading() {
        // A dialog is not shown on a finishing activity, because its window is going away.
        if (!isFinishing()) {
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, ContactDetailActivity.class);
            builder.setMessage("保存中")
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
            loadingDialog = (LoadingDialog) builder.create(3);
            // Touches outside the dialog do not close it while saving.
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }
    }

    @Override
    public void dismissLoading() {
        // Does nothing if showLoading never ran or skipped showing the dialog.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void initView(ArrayList<String> tags) {
        refreshUsedTags(tags);
        relationTagsBar.setTags(relationTags, tags, tagClickListener);
        intentionTagsBar.setTags(intentionTags, tags, tagClickListener);
        levelTagsBar.setTags(levelTags, tags, tagClickListener);
        stageTagsBar.setTags(stageTags, tags, tagClickListener);
    }

    @Override
    public void refreshUsedTags(ArrayList<String> tags) {
        // Passes no selection list and no click listener, so this bar only displays the tags and
        // removes them through close icons.
        usedTagsBar.setTags(tags, null, null);
    }


    @Override
    public void refreshHistoryTags(final ArrayList<String> historyTags, final ArrayList<String> selectedTags) {
        // Every view change here runs inside MainThread2.runOnMainThread.
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (historyTags.isEmpty()) {
                    dismissHistoryPart();
                }else {
                    showHistoryPart();
                }
                historyTagsBar.setTags(historyTags, selectedTags, new TagsBarView.OnTagClickListener() {
                    @Override
                    public void onClick(boolean checked, String tag, ArrayList<String> selectedTags) {
                        // Checking a history tag passes it as replaceTag's first argument with no
                        // list. Unchecking passes null and a one-element list holding it. The
                        // event ids differ between batch and single mode.
                        if (checked) {
                            dataHelper.replaceTag(tag, null);
                            if (isBatchMode()) {
                                SoftUseUploadController.reportCount(38134, false);
                            } else {
                                SoftUseUploadController.reportCount(38076, false);
                            }
                        } else {
                            ArrayList<String> tagList = new ArrayList<>();
                            tagList.add(tag);
                            dataHelper.replaceTag(null, tagList);
                            if (isBatchMode()) {
                                SoftUseUploadController.reportCount(38135, false);
                            } else {
                                SoftUseUploadController.reportCount(38077, false);
                            }
                        }
                        // Keeps any preset bar with the same name in step with the history click.
                        updateTagPressedState(tag, checked);
                    }
                });
            }
        });
    }

    @Override
    public void finishActivity(boolean changed) {
        // Single-from-list with changes returns 115 and no extras. Every other case returns
        // RESULT_CODE with the RESULT_BOOLEAN_CONTACT_CHANGED flag.
        Intent it = new Intent();
        it.putExtra("RESULT_BOOLEAN_CONTACT_CHANGED", changed);
        if (singleFromList && changed) {
            setResult(115);
        } else {
            setResult(RESULT_CODE, it);
        }
        finish();
    }

    @Override
    public void finishActivityWithRefresh(boolean refresh) {
        // With refresh false no result is set, so the caller sees Android's default
        // RESULT_CANCELED.
        if (refresh) {
            setResult(111);
        }
        finish();
    }

    /**
     * Handles clicks in the four preset bars. On a check, the list the bar supplies goes to
     * replaceTag with the clicked tag, is reported under 38079, and each of its entries is
     * unpressed in the history bar.
     */
    TagsBarView.OnTagClickListener tagClickListener = new TagsBarView.OnTagClickListener() {
        @Override
        public void onClick(boolean checked, String tag, ArrayList<String> selectedTags) {
            if (checked) {
                dataHelper.replaceTag(tag, selectedTags);
                SoftUseUploadController.reportStringParams(38078, false, new String[]{tag});
                if (!selectedTags.isEmpty()) {
                    // Copies the list into an array because reportStringParams takes String[].
                    String[] tagData = new String[selectedTags.size()];
                    for (int i = 0; i < selectedTags.size(); i++) {
                        tagData[i] = selectedTags.get(i);
                    }
                    SoftUseUploadController.reportStringParams(38079, false, tagData);
                }
            } else {
                ArrayList<String> tagList = new ArrayList<>();
                tagList.add(tag);
                dataHelper.replaceTag(null, tagList);
                SoftUseUploadController.reportStringParams(38079, false, new String[]{tag});
            }
            // The clicked preset is added to history whether it was checked or unchecked, and its
            // pressed state there equals checked.
            if (historyTagsBar.getTags().isEmpty()) {
                showHistoryPart();
            }
            historyTagsBar.addTag(tag, checked);
            if (selectedTags != null && selectedTags.size() > 0) {
                for (String str : selectedTags) {
                    historyTagsBar.setTagPressedState(str, false);
                }
            }

        }
    };

    CommonTagView.OnCloseIconListener tagCloseListener = new CommonTagView.OnCloseIconListener() {
        @Override
        public void onCloseIconClick(String tag) {
            // The presenter is updated before the views, and the tag is then unpressed everywhere
            // it can appear.
            dataHelper.removeTag(tag);
            usedTagsBar.removeTag(tag);
            historyTagsBar.setTagPressedState(tag, false);
            updateTagPressedState(tag, false);
        }

    };


    public void showHistoryPart() {
        // The bar and its label are switched together, and only when the bar's visibility actually
        // changes.
        if (historyTagsBar.getVisibility() == View.GONE) {
            historyTagsBar.setVisibility(View.VISIBLE);
            historyLabel.setVisibility(View.VISIBLE);
        }
    }

    public void dismissHistoryPart() {
        if (historyTagsBar.getVisibility() == View.VISIBLE) {
            historyTagsBar.setVisibility(View.GONE);
            historyLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Covers only the four preset bars. Callers update the history and used bars themselves.
     */
    private void updateTagPressedState(String tag, boolean pressed) {
        levelTagsBar.setTagPressedState(tag, pressed);
        stageTagsBar.setTagPressedState(tag, pressed);
        relationTagsBar.setTagPressedState(tag, pressed);
        intentionTagsBar.setTagPressedState(tag, pressed);
    }

    /**
     * With unsaved changes, a dialog offers save (save(true)) or discard, and cancelling keeps the
     * screen open. Discard and the no-change path close the same way: batch mode with no result,
     * single mode through finishActivity(isSaved()), so an earlier save is still reported.
     */
    private void confirmExit() {
        if (dataHelper.hasChanges()) {
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, ContactDetailActivity.class);
            builder.setMessage("是否保存修改");
            builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    dataHelper.save(true);
                    if (!isBatchMode()) {
                        SoftUseUploadController.reportCount(38082, false);
                    } else {
                        SoftUseUploadController.reportCount(38139, false);
                    }
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("不保存", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (isBatchMode()) {
                        finishActivityWithRefresh(false);
                    } else {
                        finishActivity(dataHelper.isSaved());
                    }
                }
            });
            builder.setCancelable(true);
            builder.create(2).show();
            if (!isBatchMode()) {
                SoftUseUploadController.reportCount(38081, false);
            } else {
                SoftUseUploadController.reportCount(38138, false);
            }
        } else {
            if (isBatchMode()) {
                finishActivityWithRefresh(false);
            } else {
                finishActivity(dataHelper.isSaved());
            }
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

}
