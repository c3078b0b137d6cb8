/*
 * Shows one comment with its replies in a paged list, lets the user post replies and like or
 * unlike, and passes each outcome back to the caller as an activity result. onCreate reads the
 * launching parcelable, binds the layout and starts the first load, and scrolling to the end pulls
 * further pages from the adapter's loaded count. Each CommentRequests call runs on
 * BackgroundExecutor, and its callbacks switch to runOnUiThread before touching views or the
 * adapter. The input field's tag is shared state: replyListener sets it to the targeted row, and
 * sendCommentDetail reads it and clears it after a successful post. Login prompts reload the list
 * once the login activity has finished.
 */
package com.tencent.belnonor.apps.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.comment.view.CheckedTextView;
import com.tencent.belnonor.apps.comment.viewmodel.CommentClickHandler;
import com.tencent.belnonor.apps.comment.viewmodel.CommentItemAdapter;
import com.tencent.belnonor.apps.comment.viewmodel.CommentItemParcelable;
import com.tencent.belnonor.apps.comment.viewmodel.CommentItemViewModel;
import com.tencent.belnonor.apps.comment.viewmodel.CommentViewHolder;
import com.tencent.belnonor.common.webview.FeatureBroadcast;
import com.tencent.belnonor.ui.activity.SlideCloseActivity;
import com.tencent.wscl.wslib.platform.KeyboardUtil;
import com.tencent.wscl.wslib.platform.ToastUtil;

import app.comment.binding.CommentDetailBinding;
import account.AccountApiProvider;
import account.AccountInfo2;
import account.AccountInfoApi;
import comment.CommentRequests;
import comment.MessageTextUtils;
import throttle.ThrottleGuard;
import executor.BackgroundExecutor;
import login.LoginHelper;
import callback.ActivityCallback;

import java.util.ArrayList;

public class CommentDetailActivity extends SlideCloseActivity {

    /**
     * Copied from the parcelable's newsId and used as the target of posted replies; it must be
     * non-empty or the screen closes in onCreate.
     */
    private String sourceId;
    /**
     * Id of the main comment: the key for loading pages and for like and unlike requests, and the
     * reply target when no row is selected.
     */
    private String commentId;
    /**
     * Intent extra key under which the caller must place a CommentItemParcelable; without it
     * onCreate finishes at once.
     */
    public static final String DATA = "DATA";


    /**
     * When true, a post with no selected reply row is refused, but replying to a specific row is
     * still allowed.
     */
    private boolean isOwnComment;
    /**
     * Taken from the parcelable's newsTitle and sent as the string payload of several feature
     * broadcasts.
     */
    private String reportKey;
    /**
     * Starts at 0 and is incremented only by a successful post, so the "commentNum" returned to
     * the caller counts replies posted in this session, not the full total.
     */
    private int commentCount;
    /**
     * Created in onCreate only when both ids are present; the load, scroll and send paths use it
     * without a null check.
     */
    private CommentItemAdapter<CommentItemViewModel> adapter;

    private CommentDetailBinding binding;
    /**
     * Captured from the layout before any reply target changes the hint, so sendCommentDetail can
     * restore it after a post.
     */
    private CharSequence defaultInputHint;

    @Override
    public void onPanelOpened(View view) {
        // Emits a feature broadcast each time this hook fires, then keeps the base class
        // behaviour.
        FeatureBroadcast.broadcastFeature(33682);
        super.onPanelOpened(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        // A missing intent, a missing parcelable or an empty id each ends in finish(), so the rest
        // of the activity only runs with both ids set.
        if (intent != null) {
            final CommentItemParcelable parcelable = intent.getParcelableExtra(DATA);
            if (parcelable == null) {
                finish();
                return;
            }
            // The layout is bound only after the parcelable check, so bad input never inflates
            // views; the view model is the static one shared through CommentRequests.
            binding = DataBindingUtil.setContentView(this, R.layout.activity_comment_detail);
            binding.setViewModel(CommentRequests.viewModel);
            defaultInputHint = binding.contentInput.getHint();
            final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            binding.commentList.setLayoutManager(layoutManager);

            commentId = parcelable.commentId;
            sourceId = parcelable.newsId;
            isOwnComment = parcelable.isOwnComment;
            reportKey = parcelable.newsTitle;

            // TextUtils.isEmpty treats both null and "" as empty, so either id being null or blank
            // closes the screen.
            if (!TextUtils.isEmpty(commentId) && !TextUtils.isEmpty(sourceId)) {
                binding.topBar.setLeftImageView(true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }, R.drawable.pimui_back_def_black);

                // Passes the top row layout, the reply row layout, 2 and the parcelable;
                // bindItemData sets binding variables 2 (the row) and 5 (a click handler), so
                // every row's click reaches replyListener.
                adapter = new CommentItemAdapter<CommentItemViewModel>(R.layout.comment_detail_item_top, R.layout.comment_detail_item, 2, parcelable) {
                    @Override
                    public void bindItemData(CommentViewHolder holder, CommentItemViewModel item) {
                        holder.bindVariable(2, item);
                        holder.bindVariable(5, new CommentClickHandler(replyListener));
                    }
                };
                binding.commentList.setAdapter(adapter);

                binding.commentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        // Checking only when the scroll settles triggers at most one load per
                        // scroll gesture instead of one per frame.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            // Fires when the final row is visible: with 21 items, a last visible
                            // position of 20 gives 20 + 1 == 21 and loads the next page.
                            if (layoutManager.findLastVisibleItemPosition() + 1 == adapter.getItemCount()) {
                                loadMoreComments();
                            }
                        }
                    }
                });
                binding.contentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        // Focusing the input while logged out starts login; if the login activity
                        // is still alive when its callback runs, it is finished and the list is
                        // reloaded from the first page.
                        if (hasFocus && !AccountInfo2.getInstance().isLogined()) {
                            LoginHelper.getInstance().login(CommentDetailActivity.this, new ActivityCallback() {
                                @Override
                                public void run(Activity activity) {
                                    if (activity != null && !activity.isFinishing()) {
                                        activity.finish();
                                        loadComments();
                                    }
                                }
                            });
                        }
                    }
                });
                // First page load; later calls to loadComments replace the data rather than
                // appending.
                loadComments();

            } else {
                finish();
            }

        } else {
            finish();
        }
    }

    /**
     * Fetches the first page (offset 0) off the UI thread and replaces the adapter's data with it.
     * The title is built from comments.size(), the number of rows in this response. Every login
     * flow in this class calls it again, so a reload always starts from the top.
     */
    private void loadComments() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                CommentRequests.loadHotComments(commentId, 0, new CommentRequests.HotCommentCallback() {
                    @Override
                    public void onLoaded(final ArrayList<CommentItemViewModel> comments, final int total, final int commentCount1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.setData(comments, total, commentCount1);
                                binding.topBar.setTitleText(comments.size() + "条回复", getResources().getColor(R.color.black444444));
                            }
                        });
                    }

                    @Override
                    public void onError(final int err) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast("拉数据失败 " + err, Toast.LENGTH_SHORT);
                            }
                        });


                    }
                });
            }
        });
    }

    /**
     * Returns early once the adapter reports everything loaded. Otherwise the offset is the
     * adapter's loaded count, so with 20 rows already loaded the next request asks from offset 20,
     * and appendData keeps the existing rows.
     */
    private void loadMoreComments() {
        if (adapter.isAllLoaded()) {
            return;
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                CommentRequests.loadHotComments(commentId, adapter.getLoadedCount(), new CommentRequests.HotCommentCallback() {
                    @Override
                    public void onLoaded(final ArrayList<CommentItemViewModel> comments, final int total, final int commentCount1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                adapter.appendData(comments, total, commentCount1);
                            }
                        });

                    }

                    @Override
                    public void onError(int err) {

                    }
                });
            }
        });

    }

    /**
     * Runs when a row is tapped. Rows with hot set are refused with a toast. Otherwise the input
     * takes focus, its hint becomes "回复" plus the row's nickname, the row is stored in the input's
     * tag and the keyboard opens. The tag stays until a post succeeds, so every send until then
     * targets this row. Rows inserted by sendCommentDetail have hot = true, so a just-posted reply
     * cannot be replied to.
     */
    private CommentClickHandler.CommentItemClickListener replyListener = new CommentClickHandler.CommentItemClickListener() {
        @Override
        public void onClick(CommentItemViewModel data) {
            if (data.hot) {
                ToastUtil.showToast("不能评论自己", Toast.LENGTH_SHORT);
            } else {
                binding.contentInput.requestFocus();
                binding.contentInput.setHint("回复" + data.nickname);
                binding.contentInput.setTag(data);
                KeyboardUtil.showSoftInput(CommentDetailActivity.this, getWindow());
                ToastUtil.showToast("我要评论", Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * Posts the input text as a reply. The throttle is checked first, then the target is chosen,
     * then empty text is rejected, and only then is the request sent in the background.
     */
    public void sendCommentDetail(View view) {
        Log.d("CommentDetailActivity", "sendCommentDetail");
        FeatureBroadcast.broadcastFeature(33672);

        // Gates the send before any validation; ThrottleGuard.recordAction is only called after a
        // successful post, so failed or rejected sends do not count toward the limit.
        if (!ThrottleGuard.canProceed()) {
            ThrottleGuard.showTooFastToast();
            FeatureBroadcast.broadcastFeature(33679);
            return;
        }

        final String nickname;
        final String commentId1;
        // the input's tag holds the comment being replied to; without it the reply goes to the main comment
        Object tag = binding.contentInput.getTag();
        if (tag != null && tag instanceof CommentItemViewModel) {
            CommentItemViewModel replyData = (CommentItemViewModel) tag;
            nickname = replyData.nickname;
            commentId1 = replyData.commentId;
        } else {
            // With no reply row selected, a screen opened on the user's own comment refuses the
            // post.
            if (isOwnComment) {
                ToastUtil.showToast("不能评论自己", Toast.LENGTH_SHORT);
                return;
            } else {
                // Replying to the main comment sends an empty nickname and the screen's own
                // commentId.
                nickname = "";
                commentId1 = commentId;
            }

        }
        // Trimming makes whitespace-only input count as empty: "   " becomes "" and is rejected
        // before any request.
        final String content = binding.contentInput.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showToast("请输入有效评论", Toast.LENGTH_SHORT);
            return;
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Sends the source id, the chosen target id, the text and the reply nickname;
                // exactly one of the five callbacks below decides what the user sees.
                CommentRequests.reportComment(sourceId, commentId1, content, nickname, new CommentRequests.ReportCallback() {
                    @Override
                    public void onMessage(String userId) {

                        Intent backIntent = new Intent();
                        backIntent.putExtra("liked", 0);
                        commentCount++;
                        backIntent.putExtra("commentNum", commentCount);
                        setResult(RESULT_OK, backIntent);

                        FeatureBroadcast.broadcastFeature(33676);
                        FeatureBroadcast.broadcastStringFeature(33698, false, reportKey + "|" + content);
                        FeatureBroadcast.broadcastStringFeature(33703, false, reportKey);
                        FeatureBroadcast.broadcastStringFeature(33701, false, reportKey);

                        // The only place a send is recorded for the throttle.
                        ThrottleGuard.recordAction();

                        final CommentItemViewModel commentDetail = new CommentItemViewModel();
                        commentDetail.userId = userId;
                        // The new row uses the main comment's id even when the reply went to
                        // another row through commentId1.
                        commentDetail.commentId = CommentDetailActivity.this.commentId;

                        AccountInfoApi defaultUser = AccountApiProvider.getAccount();
                        // The nickname comes from the current account's type, token and account
                        // fields rather than from the server response.
                        commentDetail.nickname = MessageTextUtils.getSenderName(defaultUser.getAccountType(), defaultUser.getUserToken(), defaultUser.getAccount());
                        commentDetail.createTime = MessageTextUtils.formatRelativeTime(System.currentTimeMillis());
                        // The visible text is built from the sent content and the reply nickname,
                        // which is empty when replying to the main comment.
                        commentDetail.content = MessageTextUtils.buildReplyText(content, nickname);
                        commentDetail.avatarUrl = null;
                        // Marks the row so replyListener refuses to target it.
                        commentDetail.hot = true;
                        commentDetail.replyCount = 0;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Inserts the new row just below the top item, without a reload.
                                adapter.insertAfterHeader(commentDetail);
                                // Subtracts the top item from the count: a top row plus 5 replies
                                // gives 6 items and a title of "5条回复".
                                binding.topBar.setTitleText((adapter.getItemCount() - 1) + "条回复", getResources().getColor(R.color.black444444));
                                Log.d("CommentDetailActivity", "sendCommentDetail onSuccess");
                                ToastUtil.showToast("评论成功", Toast.LENGTH_SHORT);
                                binding.contentInput.setText("");
                                // Clearing the tag and restoring the hint makes the next send go
                                // to the main comment again.
                                binding.contentInput.setTag(null);
                                binding.contentInput.setHint(defaultInputHint);
                                KeyboardUtil.hideSoftInput(CommentDetailActivity.this);
                            }
                        });
                    }

                    @Override
                    public void onCodeError(final int result) {
                        FeatureBroadcast.broadcastFeature(33677);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("CommentDetailActivity", "sendCommentDetail onFail:" + result);
                                ToastUtil.showToast("评论失败 错误码:" + result, Toast.LENGTH_SHORT);
                            }
                        });
                    }

                    @Override
                    public void onSuccess() {
                        FeatureBroadcast.broadcastFeature(33694);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast("文明上网，请注意用语。", Toast.LENGTH_SHORT);
                            }
                        });
                    }

                    @Override
                    public void onRejected() {
                        FeatureBroadcast.broadcastFeature(33673);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("CommentDetailActivity", "sendCommentDetail onLoginKeyInvalid");
                                ToastUtil.showToast("onLoginKeyInvalid", Toast.LENGTH_SHORT);
                            }
                        });
                        LoginHelper.getInstance().login(CommentDetailActivity.this, new ActivityCallback() {
                            @Override
                            public void run(Activity activity) {
                                if (activity != null && !activity.isFinishing()) {
                                    activity.finish();

                                    if (AccountInfo2.getInstance().isLogined()) {
                                        FeatureBroadcast.broadcastFeature(33674);
                                    } else {
                                        FeatureBroadcast.broadcastFeature(33675);
                                    }
                                    loadComments();
                                }
                            }
                        });

                    }

                    @Override
                    public void onDone() {
                        FeatureBroadcast.broadcastFeature(33678);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("CommentDetailActivity", "sendCommentDetail onDescTooLong");
                                ToastUtil.showToast("onDescTooLong", Toast.LENGTH_SHORT);
                            }
                        });
                    }
                });
            }
        });

    }


    /**
     * Logged-in users get a like when the CheckedTextView is checked and an unlike when it is not.
     * The target id is the view's tag cast to String, so the tag must be a String. Logged-out
     * users are sent to login instead, and no like request is made.
     */
    public void onLikeClick(View v) {
        if (AccountInfo2.getInstance().isLogined()) {
            final CheckedTextView likeText = (CheckedTextView) v;
            if (likeText.isChecked()) {
                likeComment((String) v.getTag());
            } else {
                dislikeComment((String) v.getTag());
            }

        } else {
            LoginHelper.getInstance().login(this, new ActivityCallback() {
                @Override
                public void run(Activity activity) {
                    if (activity != null && !activity.isFinishing()) {
                        activity.finish();
                        loadComments();
                    }
                }
            });

        }

    }


    /**
     * Sends an unlike for the target under this screen's commentId. On success the result intent
     * carries liked -1 and the unchanged commentCount; of the failure callbacks, only onDeleted
     * starts login and reloads, while the others just show a toast.
     */
    private void dislikeComment(final String target) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                CommentRequests.removeComment(commentId, target, new CommentRequests.ActionCallback() {
                    @Override
                    public void onOk() {

                        Intent backIntent = new Intent();
                        backIntent.putExtra("liked", -1);
                        backIntent.putExtra("commentNum", commentCount);
                        setResult(RESULT_OK, backIntent);

                        // The last two broadcasts here are the same ones sent after a posted reply
                        // and after a like.
                        FeatureBroadcast.broadcastFeature(33681);
                        FeatureBroadcast.broadcastStringFeature(33700, false, reportKey);
                        FeatureBroadcast.broadcastStringFeature(33703, false, reportKey);
                        FeatureBroadcast.broadcastStringFeature(33701, false, reportKey);


                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("CommentDetailActivity", "dislikeComment onSuccess");
                                ToastUtil.showToast("取消点赞成功", Toast.LENGTH_SHORT);

                            }
                        });

                    }

                    @Override
                    public void onResultCode(final int resultCode) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("CommentDetailActivity", "dislikeComment onFail");
                                ToastUtil.showToast("onFail " + resultCode, Toast.LENGTH_SHORT);
                            }
                        });

                    }

                    @Override
                    public void onDeleted() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("CommentDetailActivity", "dislikeComment onLoginKeyInvalid");
                                ToastUtil.showToast("onLoginKeyInvalid", Toast.LENGTH_SHORT);
                            }
                        });
                        LoginHelper.getInstance().login(CommentDetailActivity.this, new ActivityCallback() {
                            @Override
                            public void run(Activity activity) {
                                if (activity != null && !activity.isFinishing()) {
                                    activity.finish();
                                    loadComments();
                                }
                            }
                        });


                    }

                    @Override
                    public void onBanned() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("CommentDetailActivity", "dislikeComment onAlreadyLike");
                                ToastUtil.showToast("onAlreadyLike", Toast.LENGTH_SHORT);
                            }
                        });

                    }

                    @Override
                    public void onLimited() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("CommentDetailActivity", "dislikeComment onNotLike");
                                ToastUtil.showToast("onNotLike", Toast.LENGTH_SHORT);
                            }
                        });

                    }
                });
            }
        });

    }

    /**
     * Sends a like for the target under this screen's commentId. On success the result intent
     * carries liked 1 and the unchanged commentCount. The failure callbacks match dislikeComment:
     * onDeleted starts login and reloads, and the others only show a toast.
     */
    private void likeComment(final String target) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                CommentRequests.postComment(commentId, target, new CommentRequests.ActionCallback() {
                    @Override
                    public void onOk() {

                        Intent backIntent = new Intent();
                        backIntent.putExtra("liked", 1);
                        backIntent.putExtra("commentNum", commentCount);
                        setResult(RESULT_OK, backIntent);

                        // The first two broadcasts differ from the unlike path; the last two are
                        // shared with it and with posting.
                        FeatureBroadcast.broadcastFeature(33680);
                        FeatureBroadcast.broadcastStringFeature(33699, false, reportKey);
                        FeatureBroadcast.broadcastStringFeature(33703, false, reportKey);
                        FeatureBroadcast.broadcastStringFeature(33701, false, reportKey);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("CommentDetailActivity", "likeComment onSuccess");
                                ToastUtil.showToast("点赞成功", Toast.LENGTH_SHORT);

                            }
                        });


                    }

                    @Override
                    public void onResultCode(final int resultCode) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("CommentDetailActivity", "likeComment onFail");
                                ToastUtil.showToast("onFail " + resultCode, Toast.LENGTH_SHORT);
                            }
                        });
                    }

                    @Override
                    public void onDeleted() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("CommentDetailActivity", "likeComment onLoginKeyInvalid");
                                ToastUtil.showToast("onLoginKeyInvalid", Toast.LENGTH_SHORT);
                            }
                        });
                        // After login the list reloads from the first page, which replaces rows
                        // that were loaded earlier.
                        LoginHelper.getInstance().login(CommentDetailActivity.this, new ActivityCallback() {
                            @Override
                            public void run(Activity activity) {
                                if (activity != null && !activity.isFinishing()) {
                                    activity.finish();
                                    loadComments();
                                }
                            }
                        });


                    }

                    @Override
                    public void onBanned() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("CommentDetailActivity", "likeComment onAlreadyLike");
                                ToastUtil.showToast("onAlreadyLike", Toast.LENGTH_SHORT);
                            }
                        });

                    }

                    @Override
                    public void onLimited() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("CommentDetailActivity", "likeComment onNotLike");
                                ToastUtil.showToast("onNotLike", Toast.LENGTH_SHORT);
                            }
                        });


                    }
                });
            }
        });


    }

}
