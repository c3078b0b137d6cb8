/*
 * Binds one comment's view model to its avatar, nickname, content, time and like button, and sends
 * clicks on the row to a click handler. Setters and model property callbacks only OR bits into
 * mDirtyFlags and request a rebind. executeBindings later takes and clears those bits under the
 * lock and refreshes only the view groups those bits select. Liking works both ways: a button
 * toggle reaches the model through CheckedListener and likeCheckedListener, and model changes to
 * liked state or like count update the button.
 */
package app.comment.binding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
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
import com.tencent.belnonor.apps.comment.viewmodel.CommentItemViewModel;
import app.ui.click.ClickDispatcher;

public class CommentItemBinding2 extends CommentHeaderBinding implements ClickDispatcher.ClickCallback {
    private static final IncludedLayouts sIncludes;
    /**
     * Puts the top-comment container's id at slot 6 of the bindings array, so mapBindings locates
     * that view by its id.
     */
    private static final SparseIntArray sViewsWithIds;
    /**
     * Kept across rebinds; its setItem points it at the current model, so one listener serves
     * every pass.
     */
    private CheckedListener mCheckedListenerCache;
    /**
     * The inverse half of the two-way checked binding: it reads the button's state and stores it
     * in the current model, and does nothing while no model is set.
     */
    private InverseBindingListener likeCheckedListener;
    @Nullable
    private final View.OnClickListener clickListener;
    // 1: item, 2: listener, 4: liked state, 8: like count, 16: full rebind
    private long mDirtyFlags;
    @NonNull
    private final RelativeLayout root;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.comment_detail_item_top_comment, 6);
    }

    private CommentItemBinding2(DataBindingComponent bindingComponent, View root2, Object[] bindings) {
        // Slot 0 is the root and slot 6 the container mapped by id. The 1 is the number of
        // observed local fields, and only the item in registration slot 0 uses it.
        super(bindingComponent, root2, 1, (RelativeLayout) bindings[6], (CircleImageView) bindings[1], (TextView) bindings[5], (CheckedTextView) bindings[2], (TextView) bindings[3], (TextView) bindings[4]);
        this.likeCheckedListener = new InverseBindingListener() {
            @Override
            public void onChange() {
                boolean checked = CommentItemBinding2.this.likeButton.isChecked();
                CommentItemViewModel viewModel = CommentItemBinding2.this.itemViewModel;
                if (viewModel != null) {
                    viewModel.setLiked(checked);
                }
            }
        };
        this.mDirtyFlags = -1;
        // Clears the tags that mapBindings used to find these views.
        this.avatar.setTag(null);
        this.nickname.setTag(null);
        this.likeButton.setTag(null);
        this.content.setTag(null);
        this.time.setTag(null);
        this.root = (RelativeLayout) bindings[0];
        this.root.setTag(null);
        setRootTag(root2);
        // The dispatcher gets this binding as its callback, so taps on the root end in
        // onItemClick.
        this.clickListener = new ClickDispatcher(this, 1);
        // Overwrites the -1 above with the full-rebind bit 16, which every mask in executeBindings
        // includes, so the first pass fills every view.
        invalidateAll();
    }

    public CommentItemBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root2) {
        this(bindingComponent, root2, mapBindings(bindingComponent, root2, 7, sIncludes, sViewsWithIds));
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
        if (2 == variableId) {
            setItem((CommentItemViewModel) variable);
        } else if (5 != variableId) {
            return false;
        } else {
            setListener((CommentClickHandler) variable);
        }
        return true;
    }

    public void setItem(@Nullable CommentItemViewModel Item) {
        // Moves the observer in registration slot 0 to the new model, so that model's property
        // changes reach onFieldChange.
        updateRegistration(0, Item);
        this.itemViewModel = Item;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    public void setListener(@Nullable CommentClickHandler Listener) {
        // Only the field and bit 2 change; no view shows the handler, because onItemClick reads it
        // when the click happens.
        this.clickHandler = Listener;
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
                return onItemChanged((CommentItemViewModel) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onItemChanged(CommentItemViewModel Item, int fieldId) {
        // Property id 0 stands for a change to the whole model and sets the item bit, which feeds
        // every group. Id 1 marks only the like count and id 4 only the liked state.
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
        boolean isLiked;
        long dirtyFlags;
        String createTime;
        CharSequence nickname;
        CharSequence content;
        String avatarUrl;
        String likeCount;
        Drawable likeButtonlikeButtonDrawableRight;
        // Taking and clearing the flags under the lock means a change that arrives while views
        // update sets new bits for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        CommentItemViewModel itemViewModel = this.itemViewModel;
        CommentClickHandler clickHandler = this.clickHandler;
        CheckedListener likeChangedListener = null;
        // 29 is 16|8|4|1, any bit that needs model data. Example: after only a liked-state change
        // the flags are 4, so this block runs, the 17 and 25 groups are skipped, and only the 21
        // group reads isLiked and picks a drawable.
        if ((29 & dirtyFlags) != 0) {
            if ((dirtyFlags & 17) != 0 && itemViewModel != null) {
                if (this.mCheckedListenerCache == null) {
                    this.mCheckedListenerCache = new CheckedListener();
                }
                // This is never null here, because setItem returns null only for a null model.
                likeChangedListener = this.mCheckedListenerCache.setItem(itemViewModel);
                content = itemViewModel.content;
                avatarUrl = itemViewModel.avatarUrl;
                createTime = itemViewModel.createTime;
                nickname = itemViewModel.nickname;
            } else {
                createTime = null;
                content = null;
                nickname = null;
                avatarUrl = null;
            }
            if ((25 & dirtyFlags) != 0) {
                // With no model the button shows "0".
                likeCount = String.valueOf(itemViewModel != null ? itemViewModel.getLikeCount() : 0);
            } else {
                likeCount = null;
            }
            if ((21 & dirtyFlags) != 0) {
                boolean likeButtonlikeButtonCheckedItemLiked = itemViewModel != null ? itemViewModel.isLiked() : false;
                if ((21 & dirtyFlags) != 0) {
                    if (likeButtonlikeButtonCheckedItemLiked) {
                        dirtyFlags |= 64;
                    } else {
                        dirtyFlags |= 32;
                    }
                }
                isLiked = likeButtonlikeButtonCheckedItemLiked;
                likeButtonlikeButtonDrawableRight = likeButtonlikeButtonCheckedItemLiked ? getDrawableFromResource(this.likeButton, R.drawable.like) : getDrawableFromResource(this.likeButton, R.drawable.unlike);
            } else {
                isLiked = false;
                likeButtonlikeButtonDrawableRight = null;
            }
        } else {
            isLiked = false;
            createTime = null;
            content = null;
            likeButtonlikeButtonDrawableRight = null;
            nickname = null;
            likeCount = null;
            avatarUrl = null;
        }
        // 17 is 16|1, so text, avatar and listeners are applied only when the item was replaced,
        // changed as a whole, or on a full rebind.
        if ((dirtyFlags & 17) != 0) {
            CommentActivity.loadImage(this.avatar, avatarUrl);
            TextViewBindingAdapter.setText(this.nickname, nickname);
            // The library listener first runs the delegate, which calls the model's onLikeChanged,
            // and then the inverse listener, which stores the checked state. With no model the
            // delegate is null.
            CompoundButtonBindingAdapter.setListeners(this.likeButton, likeChangedListener, this.likeCheckedListener);
            TextViewBindingAdapter.setText(this.content, content);
            TextViewBindingAdapter.setText(this.time, createTime);
        }
        if ((21 & dirtyFlags) != 0) {
            // Checked state and drawable are refreshed together on bits 1, 4 or 16, so the two
            // cannot disagree.
            CompoundButtonBindingAdapter.setChecked(this.likeButton, isLiked);
            TextViewBindingAdapter.setDrawableRight(this.likeButton, likeButtonlikeButtonDrawableRight);
        }
        if ((25 & dirtyFlags) != 0) {
            TextViewBindingAdapter.setText(this.likeButton, likeCount);
        }
        if ((dirtyFlags & 16) != 0) {
            // The click listener never changes, so it is attached only on a full rebind.
            this.root.setOnClickListener(this.clickListener);
        }
    }

    @Override
    public final void onItemClick(int position, View view) {
        CommentClickHandler clickHandler = this.clickHandler;
        CommentItemViewModel itemViewModel = this.itemViewModel;
        if (clickHandler != null) {
            clickHandler.onClick(itemViewModel);
        }
    }

    public static class CheckedListener implements CompoundButton.OnCheckedChangeListener {
        private CommentItemViewModel item;

        /**
         * Returns null for a null model, so no delegate is installed that could dereference a null
         * item.
         */
        public CheckedListener setItem(CommentItemViewModel Item) {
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
