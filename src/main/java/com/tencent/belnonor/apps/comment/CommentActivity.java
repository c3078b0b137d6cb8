/*
 * Shows the comments for one news item named by intent extras, adds pages as the list is scrolled
 * to its end, and lets the user like, unlike, reply to and post comments. Each server call runs on
 * BackgroundExecutor, and its callback sends list and input changes back through runOnUiThread.
 * The caller is told the running total as a "commentNum" extra through setResult after a like, an
 * unlike, a post or a return from the detail screen. A row tap either opens CommentDetailActivity
 * with request code 1, whose result onActivityResult merges in before reloading, or turns the
 * input box into a reply by storing the tapped view model in its tag, which sendComment reads
 * later. Several flows start a login and, once its callback finishes the login activity, reload
 * the first page.
 */
package com.tencent.belnonor.apps.comment;

import login.LoginHelper;
import executor.BackgroundExecutor;
import callback.ActivityCallback;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.databinding.BindingAdapter;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.AppContext;
import app.comment.binding.CommentBinding;

import account.AccountApiProvider;
import account.AccountInfo2;
import account.AccountInfoApi;

import comment.CommentRequests;
import comment.MessageTextUtils;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.comment.view.CheckedTextView;
import com.tencent.belnonor.apps.comment.viewmodel.CommentClickHandler;
import com.tencent.belnonor.apps.comment.viewmodel.CommentItemParcelable;
import com.tencent.belnonor.apps.comment.viewmodel.CommentListAdapter;
import com.tencent.belnonor.apps.comment.viewmodel.CommentViewHolder;
import com.tencent.belnonor.apps.comment.viewmodel.CommentViewModel;
import com.tencent.belnonor.common.webview.FeatureBroadcast;
import com.tencent.belnonor.ui.activity.SlideCloseActivity;
import com.tencent.wscl.wslib.platform.KeyboardUtil;
import com.tencent.wscl.wslib.platform.ToastUtil;
import throttle.ThrottleGuard;

import java.util.ArrayList;

/**
 * Both intent extras are required: onCreate finishes the activity when either is missing or empty,
 * so every later method can rely on newsId and newsTitle being non-empty.
 */
public class CommentActivity extends SlideCloseActivity {
    public static final String TAG = "CommentActivity";
    /**
     * Intent extra key for the news id, which is passed to every load and post request.
     */
    public static final String NEWS_ID = "NEWS_ID";
    /**
     * Intent extra key for the title, which is also copied into detail entries and sent with the
     * string feature broadcasts.
     */
    public static final String TITLE = "TITLE";

    private String newsId;
    private String newsTitle;
    /**
     * Running total reported to the caller as "commentNum". It starts at the int default of 0,
     * since nothing here reads it from the intent; sendComment adds one per posted comment and
     * onActivityResult adds the detail screen's count.
     */
    private int commentCount;

    private CommentBinding binding;
    /**
     * Id of the last tapped row. The click listener sets it before it starts the detail screen,
     * and onActivityResult uses it to choose the row whose like state changes.
     */
    public String mCommentId;
    /**
     * Hint taken from the layout before any reply changes it, so a successful send can put it back
     * after a "回复" hint.
     */
    private CharSequence defaultInputHint;

    /**
     * Dialog shown for the first load; the success and error callbacks of loadComments dismiss it.
     */
    private Dialog loadingDialog;

    /**
     * Sends a fixed feature event before the base class handles the panel opening.
     */
    @Override
    public void onPanelOpened(View panel) {
        FeatureBroadcast.broadcastFeature(33671);
        super.onPanelOpened(panel);
    }

    /**
     * Checks the intent, then sets up the binding, adapter, scroll paging, top bar and input
     * focus, and only then shows the loading dialog and starts the first load. itemClickListener
     * is a field initializer, so it already exists when the adapter's bindItem first runs.
     */
    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        Intent intent = getIntent();
        // Without an intent there is no news id to load, so the screen closes at once.
        if (intent == null) {
            finish();
            return;
        }
        newsId = intent.getStringExtra(NEWS_ID);
        newsTitle = intent.getStringExtra(TITLE);
        if (TextUtils.isEmpty(newsId) || TextUtils.isEmpty(newsTitle)) {
            finish();
            return;
        }
        // Inflates the layout and binds it; the view model comes from a static field on
        // CommentRequests rather than from this activity.
        binding = DataBindingUtil.setContentView(CommentActivity.this, R.layout.activity_comment);
        binding.setViewModel(CommentRequests.viewModel);
        defaultInputHint = binding.contentInput.getHint();
        LinearLayoutManager layoutManager = new LinearLayoutManager(CommentActivity.this);
        // The adapter gets an item layout and a title layout. bindItem fills only
        // CommentViewHolder instances, and any other holder type is left as inflated.
        commentAdapter = new CommentListAdapter<CommentViewModel>(R.layout.comment_item, R.layout.comment_item_title) {
            @Override
            public void bindItem(RecyclerView.ViewHolder holder, CommentViewModel model) {
                if (holder instanceof CommentViewHolder) {
                    // data binding variable ids of the item layout
                    ((CommentViewHolder) holder).bindVariable(3, model);
                    ((CommentViewHolder) holder).bindVariable(5, new CommentClickHandler(itemClickListener));
                }
            }
        };
        binding.commentList.setAdapter(commentAdapter);
        binding.commentList.setLayoutManager(layoutManager);
        // Paging trigger: once scrolling stops and the last visible position is the final adapter
        // position, the next page is requested. For example, with 20 items and index 19 visible,
        // 19 + 1 == 20 calls loadMoreComments; while the list is still moving, nothing happens.
        binding.commentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int lastItemPosition = layoutManager.findLastVisibleItemPosition();
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastItemPosition + 1 == commentAdapter.getItemCount()) {
                    loadMoreComments();
                }
            }
        });
        // The back arrow only finishes this activity.
        binding.topBar.setLeftImageView(true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommentActivity.this.finish();
            }
        }, R.drawable.pimui_back_def_black);
        binding.topBar.setTitleText("消息详情", getResources().getColor(R.color.black444444));
        // Focusing the input while logged out starts a login. Its callback finishes the login
        // activity unless it is null or already finishing. The input keeps focus either way.
        binding.contentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!AccountInfo2.getInstance().isLogined()) {
                        LoginHelper.getInstance().login(CommentActivity.this, new ActivityCallback() {
                            @Override
                            public void run(Activity activity) {
                                if (activity == null || activity.isFinishing()) {
                                    return;
                                }
                                activity.finish();
                            }
                        });
                    }
                }
            }
        });

        // The dialog is shown before loadComments so that it is visible while the first request
        // runs; setCancelable(false) stops the back key from closing it.
        loadingDialog = new Dialog(CommentActivity.this);
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        loadComments();
    }

    /**
     * Assigned in onCreate. The scroll listener, the request callbacks and onActivityResult use
     * it, and they run only after that assignment.
     */
    private CommentListAdapter<CommentViewModel> commentAdapter;

    /**
     * Requests the page at offset 0 on the executor and dismisses the dialog on both outcomes. On
     * success it replaces the adapter's data with the hot and new lists plus the total and current
     * counts. onCreate, onActivityResult and several login callbacks call it, so each of them
     * restarts the list at the first page.
     */
    private void loadComments() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                CommentRequests.loadComments(newsId, 0, new CommentRequests.CommentPageCallback() {
                    @Override
                    public void onLoaded(final ArrayList<CommentViewModel> hotComments, final ArrayList<CommentViewModel> newComments, final int total, final int current) {
                        loadingDialog.dismiss();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Data is applied if either list has items. For example, an empty
                                // hot list with three new comments still calls setData. Only when
                                // both lists are null or empty does a "no comments" toast show,
                                // and the existing data stays.
                                if ((hotComments != null && !hotComments.isEmpty()) || (newComments != null && !newComments.isEmpty())) {
                                    commentAdapter.setData(hotComments, newComments, total, current);
                                    // Setting the adapter again makes the RecyclerView drop its
                                    // current views and bind them again from the new data.
                                    binding.commentList.setAdapter(commentAdapter);
                                } else {
                                    ToastUtil.showToast("没评论呢", Toast.LENGTH_SHORT);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(final int statusCode) {
                        // On failure the status code is only logged, and the list is left as it
                        // was.
                        loadingDialog.dismiss();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "getNewsComment onFail:" + statusCode);
                            }
                        });
                    }
                });

            }
        });
    }

    /**
     * isAllLoaded stops requests once the final page is in, so scrolling to the bottom then sends
     * nothing. The offset is the adapter's loaded count at the moment the request runs. Only
     * newComments is added; the hot list of later pages is ignored, and onError does nothing.
     */
    private void loadMoreComments() {
        if (commentAdapter.isAllLoaded()) return;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                CommentRequests.loadComments(newsId, commentAdapter.getLoadedCount(), new CommentRequests.CommentPageCallback() {
                    @Override
                    public void onLoaded(final ArrayList<CommentViewModel> hotComments, final ArrayList<CommentViewModel> newComments, final int total, final int current) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                commentAdapter.addNewComments(newComments, total, current);
                            }
                        });
                    }

                    @Override
                    public void onError(int statusCode) {

                    }
                });

            }
        });
    }

    /**
     * One listener serves every row. It records the tapped id first. Rows with replyState above 0
     * open the detail screen; hot rows only show a toast; other rows set up a reply when logged
     * in, or start a login otherwise.
     */
    private CommentClickHandler.CommentClickListener itemClickListener = new CommentClickHandler.CommentClickListener() {
        @Override
        public void onClick(CommentViewModel vm) {
            mCommentId = vm.commentId;
            if (vm.replyState > 0) {
                Intent detailIntent = new Intent(CommentActivity.this, CommentDetailActivity.class);
                // The detail screen receives this Parcelable, built field by field, so any view
                // model field it needs must also be copied here.
                CommentItemParcelable entry = new CommentItemParcelable();
                entry.newsId = newsId;
                entry.commentId = vm.commentId;
                entry.content = vm.content;
                entry.likeCount = vm.likeCount;
                entry.liked = vm.liked;
                entry.nickname = vm.nickname;
                entry.hot = vm.hot;
                entry.avatarUrl = vm.avatarUrl;
                entry.createTime = vm.createTime;
                entry.replyCount = vm.replyCount;
                entry.newsTitle = newsTitle;
                detailIntent.putExtra("DATA", entry);
                // Request code 1 is the value onActivityResult checks; change both together.
                startActivityForResult(detailIntent, 1);
            } else {
                // 不能回复自己
                if (vm.hot) {
                    ToastUtil.showToast("不能评论自己", Toast.LENGTH_SHORT);
                } else {
                    // 回复评论
                    if (AccountInfo2.getInstance().isLogined()) {
                        // Sets up a reply: focus, a hint with the nickname, and the view model in
                        // the tag. sendComment reads the tag for parentId and replyTo and clears
                        // it only on success, so a failed send keeps the reply target.
                        binding.contentInput.requestFocus();
                        binding.contentInput.setHint("回复" + vm.nickname);
                        binding.contentInput.setTag(vm);
                        KeyboardUtil.showSoftInput(CommentActivity.this, CommentActivity.this.getWindow());
                    } else {
                        // After the login activity reports back and is finished, the first page
                        // reloads.
                        LoginHelper.getInstance().login(CommentActivity.this, new ActivityCallback() {
                            @Override
                            public void run(Activity activity) {
                                if (activity == null || activity.isFinishing())
                                    return;
                                activity.finish();
                                loadComments();
                            }
                        });
                    }
                }
            }
        }
    };

    /**
     * Static so that data binding can call it for any ImageView with the loadImage attribute. An
     * empty or null url loads the portrait drawable instead. Glide is given the app-wide context,
     * not the activity.
     */
    @BindingAdapter("loadImage")
    public static void loadImage(ImageView imageView, String url) {
        if (TextUtils.isEmpty(url)) {
            Glide.with(AppContext.context).load(R.drawable.portrait).into(imageView);
        } else {
            Glide.with(AppContext.context).load(url).into(imageView);
        }
    }

    /**
     * Only request code 1 with RESULT_OK and non-null data is handled. The "liked" extra -1 marks
     * mCommentId unliked, 1 marks it liked, and any other value, including a missing extra read as
     * 0, leaves it alone. The returned "commentNum" is added to the total: 2 plus 3 reports 5. A
     * reload from offset 0 follows.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    int liked = data.getIntExtra("liked", 0);
                    if (liked == -1) {
                        commentAdapter.updateLikeState(mCommentId, false);
                    } else if (liked == 1) {
                        commentAdapter.updateLikeState(mCommentId, true);
                    }
                    commentCount = commentCount + data.getIntExtra("commentNum", 0);
                    Intent commentIntent = new Intent();
                    commentIntent.putExtra("commentNum", commentCount);
                    setResult(Activity.RESULT_OK, commentIntent);
                    loadComments();
                }
            }
        }
    }

    /**
     * The view must be a CheckedTextView whose tag is the comment id String, or a cast throws. Its
     * checked state at click time picks the action: checked likes, unchecked unlikes. When logged
     * out, a login starts and the first page reloads afterwards.
     */
    public void onLikeClick(final View view) {
        if (AccountInfo2.getInstance().isLogined()) {
            if (((CheckedTextView) view).isChecked()) {
                likeComment((String) view.getTag());
            } else {
                dislikeComment((String) view.getTag());
            }
        } else {
            LoginHelper.getInstance().login(CommentActivity.this, new ActivityCallback() {
                @Override
                public void run(Activity activity) {
                    if (activity == null || activity.isFinishing())
                        return;
                    activity.finish();
                    loadComments();
                }
            });
        }
    }

    /**
     * Sends removeComment for the id, with an empty second argument, on the executor. onOk reports
     * the result and shows a toast; onResultCode shows the code; onDeleted shows a toast and
     * starts a login followed by a reload; onBanned and onLimited only show toasts.
     */
    private void dislikeComment(final String commentId) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                CommentRequests.removeComment(commentId, "", new CommentRequests.ActionCallback() {
                    @Override
                    public void onOk() {
                        // The unchanged total is sent again, so the caller gets RESULT_OK even
                        // when only a like state changed.
                        Intent commentIntent = new Intent();
                        commentIntent.putExtra("commentNum", commentCount);
                        setResult(Activity.RESULT_OK, commentIntent);
                        FeatureBroadcast.broadcastFeature(33670);
                        FeatureBroadcast.broadcastStringFeature(33700, false, newsTitle);
                        FeatureBroadcast.broadcastStringFeature(33703, false, newsTitle);
                        FeatureBroadcast.broadcastStringFeature(33701, false, newsTitle);
                        // The broadcasts run on the callback's thread, and only the log and toast
                        // are posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "dislikeComment onSuccess");
                                ToastUtil.showToast("取消点赞成功", Toast.LENGTH_SHORT);
                            }
                        });
                    }

                    @Override
                    public void onResultCode(final int resultCode) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "dislikeComment onFail");
                                ToastUtil.showToast("onFail " + resultCode, Toast.LENGTH_SHORT);
                            }
                        });
                    }

                    @Override
                    public void onDeleted() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "dislikeComment onLoginKeyInvalid");
                                ToastUtil.showToast("onLoginKeyInvalid", 0);
                            }
                        });
                        LoginHelper.getInstance().login(CommentActivity.this, new ActivityCallback() {
                            @Override
                            public void run(Activity activity) {
                                if (activity == null || activity.isFinishing())
                                    return;
                                activity.finish();
                                loadComments();
                            }
                        });
                    }

                    @Override
                    public void onBanned() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "dislikeComment onAlreadyLike");
                                ToastUtil.showToast("onAlreadyLike", 0);
                            }
                        });
                    }

                    @Override
                    public void onLimited() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "dislikeComment onNotLike");
                                ToastUtil.showToast("onNotLike", 0);
                            }
                        });
                    }
                });

            }
        });
    }

    /**
     * Same flow as dislikeComment, but it calls postComment and sends different feature ids in
     * onOk.
     */
    private void likeComment(final String commentId) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                CommentRequests.postComment(commentId, "", new CommentRequests.ActionCallback() {
                    @Override
                    public void onOk() {
                        // Reports the current total with RESULT_OK; liking does not change the
                        // count.
                        Intent commentIntent = new Intent();
                        commentIntent.putExtra("commentNum", commentCount);
                        setResult(Activity.RESULT_OK, commentIntent);
                        FeatureBroadcast.broadcastFeature(33669);
                        FeatureBroadcast.broadcastStringFeature(33699, false, newsTitle);
                        FeatureBroadcast.broadcastStringFeature(33703, false, newsTitle);
                        FeatureBroadcast.broadcastStringFeature(33701, false, newsTitle);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "likeComment onSuccess");
                                ToastUtil.showToast("点赞成功", Toast.LENGTH_SHORT);
                            }
                        });
                    }

                    @Override
                    public void onResultCode(final int resultCode) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "likeComment onFail");
                                ToastUtil.showToast("onFail " + resultCode, Toast.LENGTH_SHORT);
                            }
                        });
                    }

                    @Override
                    public void onDeleted() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "likeComment onLoginKeyInvalid");
                                ToastUtil.showToast("onLoginKeyInvalid", 0);
                            }
                        });
                        LoginHelper.getInstance().login(CommentActivity.this, new ActivityCallback() {
                            @Override
                            public void run(Activity activity) {
                                if (activity == null || activity.isFinishing())
                                    return;
                                activity.finish();
                                loadComments();
                            }
                        });
                    }

                    @Override
                    public void onBanned() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "likeComment onAlreadyLike");
                                ToastUtil.showToast("onAlreadyLike", 0);
                            }
                        });
                    }

                    @Override
                    public void onLimited() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "likeComment onNotLike");
                                ToastUtil.showToast("onNotLike", 0);
                            }
                        });
                    }
                });

            }
        });

    }

    /**
     * Steps in order: a feature event, the throttle check, the reply target from the input tag,
     * the trimmed content check, then the request on the executor. A throttle rejection returns
     * before anything else. recordAction runs only in onMessage, so only posts the server accepts
     * count toward the throttle.
     */
    public void sendComment(View view) {
        final String parentId;
        final String replyTo;
        FeatureBroadcast.broadcastFeature(33661);
        Log.d(TAG, "sendComment");
        if (!ThrottleGuard.canProceed()) {
            ThrottleGuard.showTooFastToast();
            FeatureBroadcast.broadcastFeature(33668);
            return;
        }

        Object replyObject = binding.contentInput.getTag();
        // A CommentViewModel in the tag makes this a reply to that comment; otherwise parentId and
        // replyTo are empty, which posts a top-level comment.
        if (replyObject != null && replyObject instanceof CommentViewModel) {
            replyTo = ((CommentViewModel) replyObject).nickname;
            parentId = ((CommentViewModel) replyObject).commentId;
        } else {
            replyTo = "";
            parentId = "";
        }

        // Trimming makes whitespace-only input count as empty: "  " becomes "", which shows a
        // toast and sends no request.
        final String content = binding.contentInput.getText().toString().trim();

        if (TextUtils.isEmpty(content)) {
            ToastUtil.showToast("请输入有效评论", Toast.LENGTH_SHORT);
            return;
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                CommentRequests.reportComment(newsId, parentId, content, replyTo, new CommentRequests.ReportCallback() {
                    @Override
                    public void onMessage(final String commentId) {
                        Intent commentIntent = new Intent();
                        // The pre-increment happens before the value is stored, so the reported
                        // total includes this comment: 0 becomes 1.
                        commentIntent.putExtra("commentNum", ++commentCount);
                        setResult(Activity.RESULT_OK, commentIntent);
                        FeatureBroadcast.broadcastFeature(33665);
                        FeatureBroadcast.broadcastStringFeature(33698, false, newsTitle + "|" + content);
                        FeatureBroadcast.broadcastStringFeature(33703, false, newsTitle);
                        FeatureBroadcast.broadcastStringFeature(33701, false, newsTitle);
                        ThrottleGuard.recordAction();
                        // Builds the new row locally from the returned id and the current account
                        // instead of reloading. A null avatarUrl makes loadImage show the portrait
                        // drawable, and hot set to true makes a later tap on this row show a toast
                        // instead of starting a reply.
                        final CommentViewModel vm = new CommentViewModel();
                        vm.commentId = commentId;
                        AccountInfoApi account = AccountApiProvider.getAccount();
                        vm.nickname = MessageTextUtils.getSenderName(account.getAccountType(), account.getUserToken(), account.getAccount());
                        vm.createTime = MessageTextUtils.formatRelativeTime(System.currentTimeMillis());
                        vm.content = content;
                        vm.avatarUrl = null;
                        vm.hot = true;
                        vm.replyCount = 0;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // insertReply gets parentId, which is empty for a top-level post.
                                // Clearing the text and the tag and restoring the hint afterwards
                                // makes the next send top-level again.
                                commentAdapter.insertReply(vm, parentId);
                                Log.d(TAG, "sendComment onSuccess");
                                ToastUtil.showToast("评论成功", Toast.LENGTH_SHORT);
                                binding.contentInput.setText("");
                                binding.contentInput.setTag(null);
                                binding.contentInput.setHint(defaultInputHint);
                                KeyboardUtil.hideSoftInput(CommentActivity.this);
                            }
                        });
                    }

                    @Override
                    public void onCodeError(final int statusCode) {
                        // A status error sends a feature event, shows the code in a toast on the
                        // UI thread, and then finishes the activity.
                        FeatureBroadcast.broadcastFeature(33666);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "sendComment onFail:" + statusCode);
                                ToastUtil.showToast("评论失败 错误码:" + statusCode, Toast.LENGTH_SHORT);
                            }
                        });
                        finish();
                    }

                    @Override
                    public void onSuccess() {
                        FeatureBroadcast.broadcastFeature(33693);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast("文明上网，请注意用语。", Toast.LENGTH_SHORT);
                            }
                        });
                    }

                    @Override
                    public void onRejected() {
                        FeatureBroadcast.broadcastFeature(33662);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "sendComment onLoginKeyInvalid");
                                ToastUtil.showToast("onLoginKeyInvalid", 0);
                            }
                        });
                        // Once the login activity has been finished, one of two feature events is
                        // sent, depending on whether the user is now logged in, and then the first
                        // page reloads.
                        LoginHelper.getInstance().login(CommentActivity.this, new ActivityCallback() {
                            @Override
                            public void run(Activity activity) {
                                if (activity == null || activity.isFinishing())
                                    return;
                                activity.finish();
                                if (AccountInfo2.getInstance().isLogined()) {
                                    FeatureBroadcast.broadcastFeature(33663);
                                } else {
                                    FeatureBroadcast.broadcastFeature(33664);
                                }
                                loadComments();
                            }
                        });
                    }

                    @Override
                    public void onDone() {
                        FeatureBroadcast.broadcastFeature(33667);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "sendComment onDescTooLong");
                                ToastUtil.showToast("onDescTooLong", 0);
                            }
                        });
                    }
                });
            }
        });

    }

}
