/*
 * Binds a comment model to a row with avatar, name, content, time, an optional reply text and
 * summary, a reply block with a count label, and a like button, and sends root clicks to a click
 * handler. Setters and property callbacks set bits in mDirtyFlags, and executeBindings takes and
 * clears them and updates only the groups those bits select. Visibility of the reply parts is
 * worked out at bind time. A missing reply text or summary hides its view, zero replies hides the
 * reply layout, and the count label appears only at three or more replies.
 */
package app.comment.binding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.comment.CommentActivity;
import com.tencent.belnonor.apps.comment.view.CheckedTextView;
import com.tencent.belnonor.apps.comment.view.CircleImageView;
import com.tencent.belnonor.apps.comment.viewmodel.CommentClickHandler;
import com.tencent.belnonor.apps.comment.viewmodel.CommentViewModel;
import app.ui.click.ClickDispatcher;

public class CommentReplyBinding extends CommentReplyBindingBase implements ClickDispatcher.ClickCallback {
    private static final IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    /**
     * These four views are held here rather than in the base class; they come from binding slots
     * 1, 7, 9 and 8 in that order.
     */
    @NonNull
    private final CircleImageView avatar;
    @NonNull
    private final TextView commentText;
    @NonNull
    private final TextView replyCountText;
    @NonNull
    private final TextView subtitleText;
    private CheckedListener mCheckedListenerCache;
    private InverseBindingListener likeCheckedListener;
    @Nullable
    private final View.OnClickListener clickListener;
    // 1: item, 2: listener, 4: liked state, 8: like count, 16: full rebind
    private long mDirtyFlags;
    @NonNull
    private final LinearLayout root;

    static {
        sIncludes = null;
        // With no id map, mapBindings fills all ten slots from tagged views alone.
        sViewsWithIds = null;
    }

    private CommentReplyBinding(DataBindingComponent bindingComponent, View root2, Object[] bindings) {
        // Slots 5, 2, 3, 6 and 4 become the base class's content, like button, time, reply layout
        // and name views.
        super(bindingComponent, root2, 1, (TextView) bindings[5], (CheckedTextView) bindings[2], (TextView) bindings[3], (LinearLayout) bindings[6], (TextView) bindings[4]);
        // Writes the button's checked state back into the current model, and does nothing when no
        // model is set.
        this.likeCheckedListener = new InverseBindingListener() {
            @Override
            public void onChange() {
                boolean checked = CommentReplyBinding.this.likeButton.isChecked();
                CommentViewModel viewModel = CommentReplyBinding.this.replyItem;
                if (viewModel != null) {
                    viewModel.setLiked(checked);
                }
            }
        };
        this.mDirtyFlags = -1;
        this.contentText.setTag(null);
        this.likeButton.setTag(null);
        this.timeText.setTag(null);
        this.replyLayout.setTag(null);
        this.nameText.setTag(null);
        this.root = (LinearLayout) bindings[0];
        this.root.setTag(null);
        this.avatar = (CircleImageView) bindings[1];
        this.avatar.setTag(null);
        this.commentText = (TextView) bindings[7];
        this.commentText.setTag(null);
        this.subtitleText = (TextView) bindings[8];
        this.subtitleText.setTag(null);
        this.replyCountText = (TextView) bindings[9];
        this.replyCountText.setTag(null);
        setRootTag(root2);
        // This binding is passed to the dispatcher as its callback, so root taps end in
        // onItemClick.
        this.clickListener = new ClickDispatcher(this, 1);
        // Replaces the -1 above with bit 16, which every mask below includes, so the first pass
        // fills every view.
        invalidateAll();
    }

    public CommentReplyBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root2) {
        this(bindingComponent, root2, mapBindings(bindingComponent, root2, 10, sIncludes, sViewsWithIds));
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 16;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Here variable id 3 is the model and 5 the click handler; any other id is rejected with
        // false.
        if (3 == variableId) {
            setItem((CommentViewModel) variable);
        } else if (5 != variableId) {
            return false;
        } else {
            setListener((CommentClickHandler) variable);
        }
        return true;
    }

    public void setItem(@Nullable CommentViewModel Item) {
        // Moves the observer in registration slot 0 to the new model so its property changes
        // arrive in onFieldChange.
        updateRegistration(0, Item);
        this.replyItem = Item;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    public void setListener(@Nullable CommentClickHandler Listener) {
        // Only bit 2 is set; no view depends on the handler, because onItemClick reads it at click
        // time.
        this.listener = Listener;
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onItemChanged((CommentViewModel) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onItemChanged(CommentViewModel Item, int fieldId) {
        // Id 0 marks the whole model and redraws every group. Id 1 marks the like count and id 4
        // the liked state.
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 1;
                }
                return true;
            case 1:
                synchronized (this) {
                    this.mDirtyFlags |= 8;
                }
                return true;
            case 4:
                synchronized (this) {
                    this.mDirtyFlags |= 4;
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Taking and clearing the flags under the lock keeps changes that arrive during binding
        // for the next pass.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        CommentViewModel replyItem = this.replyItem;
        CommentClickHandler listener2 = this.listener;
        String avatarUrl;
        String createTime;
        CharSequence summary;
        String nickname;
        String content;
        int replyLayoutVisibility;
        int replyTextVisibility;
        int summaryVisibility;
        int replyCountVisibility;
        String likeCount;
        boolean isLiked;
        Drawable likeButtonDrawableRight;
        String commentId;
        String replyCountLabel;
        CharSequence replyText;
        CheckedListener likeChangedListener;
        // 29 is 16|8|4|1 and 17 is 16|1. The model's fields and derived visibilities are computed
        // only when the item was replaced, changed as a whole, or on a full rebind.
        if ((29 & dirtyFlags) != 0) {
            if ((dirtyFlags & 17) != 0) {
                int replyCount;
                if (replyItem != null) {
                    avatarUrl = replyItem.avatarUrl;
                    replyText = replyItem.replyText;
                    // The cached listener is pointed at the current model instead of creating a
                    // new one on each pass.
                    if (this.mCheckedListenerCache == null) {
                        this.mCheckedListenerCache = new CheckedListener();
                    }
                    likeChangedListener = this.mCheckedListenerCache.setItem(replyItem);
                    createTime = replyItem.createTime;
                    summary = replyItem.summary;
                    nickname = replyItem.nickname;
                    content = replyItem.content;
                    replyCount = replyItem.replyCount;
                    commentId = replyItem.commentId;
                } else {
                    commentId = null;
                    likeChangedListener = null;
                    createTime = null;
                    summary = null;
                    nickname = null;
                    content = null;
                    // A null model counts as zero replies, so the reply layout is hidden.
                    replyCount = 0;
                    avatarUrl = null;
                    replyText = null;
                }
                boolean replyTextIsNull = replyText == null;
                boolean summaryIsNull = summary == null;
                // Example: 5 replies gives the label "共5条回复 >" and shows it along with the reply
                // layout. 2 replies builds the label but hides it. 0 replies also hides the reply
                // layout.
                boolean showReplyCount = replyCount >= 3;
                String replyCountPrefix = "共" + replyCount;
                boolean noReplies = replyCount == 0;
                if ((17 & dirtyFlags) != 0) {
                    if (replyTextIsNull) {
                        dirtyFlags |= 4096;
                    } else {
                        dirtyFlags |= 2048;
                    }
                }
                if ((17 & dirtyFlags) != 0) {
                    if (summaryIsNull) {
                        dirtyFlags |= 1024;
                    } else {
                        dirtyFlags |= 512;
                    }
                }
                if ((17 & dirtyFlags) != 0) {
                    if (showReplyCount) {
                        dirtyFlags |= 64;
                    } else {
                        dirtyFlags |= 32;
                    }
                }
                if ((17 & dirtyFlags) != 0) {
                    if (noReplies) {
                        dirtyFlags |= 16384;
                    } else {
                        dirtyFlags |= 8192;
                    }
                }
                // 8 and 0 are View.GONE and View.VISIBLE; GONE also removes the space the view
                // would take.
                replyLayoutVisibility = noReplies ? 8 : 0;
                replyTextVisibility = replyTextIsNull ? 8 : 0;
                summaryVisibility = summaryIsNull ? 8 : 0;
                replyCountVisibility = showReplyCount ? 0 : 8;
                replyCountLabel = replyCountPrefix + "条回复 >";
            } else {
                // These defaults are never applied, because the view group they feed is skipped
                // when bits 1 and 16 are clear.
                replyText = null;
                replyCountLabel = null;
                replyLayoutVisibility = 0;
                replyTextVisibility = 0;
                summaryVisibility = 0;
                createTime = null;
                summary = null;
                nickname = null;
                content = null;
                avatarUrl = null;
                replyCountVisibility = 0;
                commentId = null;
                likeChangedListener = null;
            }
            if ((21 & dirtyFlags) != 0) {
                // Bits 4, 1 or 16 re-read the liked state; a null model counts as not liked.
                isLiked = replyItem != null ? replyItem.isLiked() : false;
                if ((21 & dirtyFlags) != 0) {
                    if (isLiked) {
                        dirtyFlags |= 256;
                    } else {
                        dirtyFlags |= 128;
                    }
                }
                // The drawable follows the liked state: the like resource when liked, the unlike
                // resource otherwise.
                likeButtonDrawableRight = isLiked ? getDrawableFromResource(this.likeButton, R.drawable.like) : getDrawableFromResource(this.likeButton, R.drawable.unlike);
            } else {
                isLiked = false;
                likeButtonDrawableRight = null;
            }
            if ((25 & dirtyFlags) != 0) {
                // With no model the count text is "0".
                likeCount = String.valueOf(replyItem != null ? replyItem.getLikeCount() : 0);
            } else {
                likeCount = null;
            }
        } else {
            commentId = null;
            likeChangedListener = null;
            replyText = null;
            replyLayoutVisibility = 0;
            replyTextVisibility = 0;
            summaryVisibility = 0;
            createTime = null;
            summary = null;
            nickname = null;
            content = null;
            replyCountLabel = null;
            avatarUrl = null;
            replyCountVisibility = 0;
            isLiked = false;
            likeButtonDrawableRight = null;
            likeCount = null;
        }
        if ((dirtyFlags & 17) != 0) {
            TextViewBindingAdapter.setText(this.contentText, content);
            // The like button's tag holds the comment id, or null when no model is set.
            this.likeButton.setTag(commentId);
            // The library listener calls the delegate, which forwards to the model's
            // onLikeChanged, and then the inverse listener, which stores the checked state.
            CompoundButtonBindingAdapter.setListeners(this.likeButton, likeChangedListener, this.likeCheckedListener);
            TextViewBindingAdapter.setText(this.timeText, createTime);
            this.replyLayout.setVisibility(replyLayoutVisibility);
            TextViewBindingAdapter.setText(this.nameText, nickname);
            CommentActivity.loadImage(this.avatar, avatarUrl);
            TextViewBindingAdapter.setText(this.commentText, replyText);
            this.commentText.setVisibility(replyTextVisibility);
            TextViewBindingAdapter.setText(this.subtitleText, summary);
            this.subtitleText.setVisibility(summaryVisibility);
            TextViewBindingAdapter.setText(this.replyCountText, replyCountLabel);
            this.replyCountText.setVisibility(replyCountVisibility);
        }
        // Checked state and drawable are set together so they always match.
        if ((21 & dirtyFlags) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.likeButton, isLiked);
            TextViewBindingAdapter.setDrawableRight(this.likeButton, likeButtonDrawableRight);
        }
        if ((dirtyFlags & 25) != 0) {
            // The like count is shown as the button's own text.
            TextViewBindingAdapter.setText(this.likeButton, likeCount);
        }
        if ((dirtyFlags & 16) != 0) {
            // The click listener is fixed, so it is attached only on a full rebind.
            this.root.setOnClickListener(this.clickListener);
        }
    }

    @Override
    public final void onItemClick(int position, View view) {
        CommentClickHandler listener2 = this.listener;
        CommentViewModel replyItem = this.replyItem;
        // The handler gets the model held at click time, possibly null; without a handler nothing
        // happens.
        if (listener2 != null) {
            listener2.onClick(replyItem);
        }
    }

    /**
     * Forwards the like button's checked changes to the model last given to setItem.
     */
    public static class CheckedListener implements CompoundButton.OnCheckedChangeListener {
        private CommentViewModel item;

        /**
         * Returns null for a null model so no delegate is installed, keeping onCheckedChanged from
         * running against a null item.
         */
        public CheckedListener setItem(CommentViewModel Item) {
            this.item = Item;
            if (Item == null) {
                return null;
            }
            return this;
        }

        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            this.item.onLikeChanged(button, isChecked);
        }
    }
}
