/*
 * Binds one comment row to a CommentItemViewModel and a CommentClickHandler. Setters and the
 * model's change callbacks only set bits in dirtyFlags under the instance lock. executeBindings
 * takes and clears those bits and refreshes just the view groups whose mask matches: profile text,
 * avatar, listeners and tag, liked state with its icon, and like-count text. User input flows back
 * the other way. Toggling the like button calls the model's onLikeChanged and, through an inverse
 * listener, setLiked, while a row click reaches the click handler via onItemClick.
 */
package app.comment.binding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.ui.click.ClickDispatcher;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.comment.CommentActivity;
import com.tencent.belnonor.apps.comment.viewmodel.CommentClickHandler;
import com.tencent.belnonor.apps.comment.viewmodel.CommentItemViewModel;

public class CommentItemBindingImpl extends CommentItemBinding implements ClickDispatcher.ClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // With no id table, all six slots are filled from binding tags: 0 root, 1 avatar, 2 like
        // button, 3 nickname, 4 time and 5 content.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout rootLayout;
    @NonNull
    private final com.tencent.belnonor.apps.comment.view.CircleImageView avatar;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    // listeners
    private CheckedListener mOldItemViewModelListener;
    // writes the like button's checked state back into the item view model
    private InverseBindingListener likeButtonCheckedAttrChanged = new InverseBindingListener() {
        // Runs after the like button's checked state changes and copies it into the model. If no
        // model is bound, the change is simply not stored.
        @Override
        public void onChange() {
            boolean checked = CommentItemBindingImpl.this.likeButton.isChecked();
            CommentItemViewModel itemViewModel = CommentItemBindingImpl.this.itemViewModel;
            if (itemViewModel != null) {
                itemViewModel.setLiked(checked);
            }
        }
    };

    // 0x1: itemViewModel, 0x2: clickHandler, 0x4: itemViewModel liked state,
    // 0x8: itemViewModel like count, 0x10: everything
    private long dirtyFlags = -1;
    public CommentItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private CommentItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Only the item model is observed, so one slot is reserved. The click handler is read
        // directly when a click arrives.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[5]
            , (com.tencent.belnonor.apps.comment.view.CheckedTextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            );
        this.content.setTag(null);
        this.likeButton.setTag(null);
        this.nickname.setTag(null);
        this.time.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.avatar = (com.tencent.belnonor.apps.comment.view.CircleImageView) bindings[1];
        this.avatar.setTag(null);
        setRootTag(root);
        // The click listener is created once here and attached to the root only in a full binding
        // pass. The 1 is a source id given to ClickDispatcher; onItemClick does not use its
        // sourceId.
        mCallback1 = new ClickDispatcher(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 2: itemViewModel
        if (2 == variableId) {
            setItemViewModel((com.tencent.belnonor.apps.comment.viewmodel.CommentItemViewModel) variable);
        }
        // 5: clickHandler
        else if (5 == variableId) {
            setClickHandler((com.tencent.belnonor.apps.comment.viewmodel.CommentClickHandler) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setItemViewModel(@Nullable com.tencent.belnonor.apps.comment.viewmodel.CommentItemViewModel itemViewModel) {
        updateRegistration(0, itemViewModel);
        this.itemViewModel = itemViewModel;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    public void setClickHandler(@Nullable com.tencent.belnonor.apps.comment.viewmodel.CommentClickHandler clickHandler) {
        // There is no updateRegistration here because the handler is not observed. Its dirty bit
        // 0x2 is outside every mask in executeBindings, so changing the handler alone updates no
        // view.
        this.clickHandler = clickHandler;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onItemViewModelChanged((com.tencent.belnonor.apps.comment.viewmodel.CommentItemViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onItemViewModelChanged(com.tencent.belnonor.apps.comment.viewmodel.CommentItemViewModel ItemViewModel, int fieldId) {
        // Model field 0 means all properties, 4 the liked state and 1 the like count. Each sets
        // its own bit so only the matching views are refreshed.
        switch (fieldId) {
            // any property
            case 0: {
                synchronized(this) {
                    dirtyFlags |= 0x1L;
                }
                return true;
            }
            // liked state
            case 4: {
                synchronized(this) {
                    dirtyFlags |= 0x4L;
                }
                return true;
            }
            // like count
            case 1: {
                synchronized(this) {
                    dirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Bits are copied and zeroed under the lock, so notifications during this pass set
            // fresh bits for the next one.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        CommentItemViewModel itemViewModel = this.itemViewModel;
        String itemViewModelNickname = null;
        String itemViewModelAvatarUrl = null;
        String itemViewModelCreateTime = null;
        CharSequence itemViewModelContent = null;
        String itemViewModelUserId = null;
        CompoundButton.OnCheckedChangeListener itemViewModelListener = null;
        String itemViewModelLikeCountText = null;
        boolean itemViewModelLiked = false;
        Drawable itemViewModelLikedDrawable = null;

        // 0x1d is 0x1, 0x4, 0x8 and 0x10 together, so a pass triggered only by the click handler
        // (0x2) reads nothing from the model.
        if ((dirtyFlags & 0x1dL) != 0) {


            if ((dirtyFlags & 0x11L) != 0) {
                    if (itemViewModel != null) {
                        // One CheckedListener is created lazily and reused, retargeted at the
                        // current model. Since the model is non-null here, setValue returns the
                        // listener itself.
                        itemViewModelListener = ((mOldItemViewModelListener == null) ? (mOldItemViewModelListener = new CheckedListener()) : mOldItemViewModelListener).setValue(itemViewModel);
                        itemViewModelNickname = itemViewModel.nickname;
                        itemViewModelAvatarUrl = itemViewModel.avatarUrl;
                        itemViewModelCreateTime = itemViewModel.createTime;
                        itemViewModelContent = itemViewModel.content;
                        itemViewModelUserId = itemViewModel.userId;
                    }
            }
            if ((dirtyFlags & 0x19L) != 0) {


                // read String.valueOf(itemViewModel.likeCount)
                itemViewModelLikeCountText = String.valueOf(itemViewModel != null ? itemViewModel.getLikeCount() : 0);
            }
            if ((dirtyFlags & 0x15L) != 0) {


                    if (itemViewModel != null) {
                        // read itemViewModel.isLiked()
                        itemViewModelLiked = itemViewModel.isLiked();
                    }
                if((dirtyFlags & 0x15L) != 0) {
                    if(itemViewModelLiked) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }


                // read itemViewModel.isLiked() ? @drawable/like : @drawable/unlike
                itemViewModelLikedDrawable = 
                           itemViewModelLiked ? getDrawableFromResource(likeButton, R.drawable.like) : 
                           getDrawableFromResource(likeButton, R.drawable.unlike);
            }
        }
        // Under 0x11 a null model clears every text and the like button's tag, drops the
        // CheckedListener while keeping the inverse listener, and passes a null URL to
        // CommentActivity.loadImage.
        if ((dirtyFlags & 0x11L) != 0) {

            TextViewBindingAdapter.setText(this.content, itemViewModelContent);
            this.likeButton.setTag(itemViewModelUserId);
            // The adapter combines both listeners, so a checked change first reaches the model's
            // onLikeChanged, then the inverse listener that calls setLiked.
            CompoundButtonBindingAdapter.setListeners(this.likeButton, itemViewModelListener, likeButtonCheckedAttrChanged);
            TextViewBindingAdapter.setText(this.nickname, itemViewModelNickname);
            TextViewBindingAdapter.setText(this.time, itemViewModelCreateTime);
            CommentActivity.loadImage(this.avatar, itemViewModelAvatarUrl);
        }
        if ((dirtyFlags & 0x15L) != 0) {

            // The adapter only changes the button when the value differs. Because the listeners
            // were attached earlier in a full pass, a real change here also runs them.
            CompoundButtonBindingAdapter.setChecked(this.likeButton, itemViewModelLiked);
            TextViewBindingAdapter.setDrawableRight(this.likeButton, itemViewModelLikedDrawable);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            // The like button's own text is the count, with the liked icon drawn on its right.
            TextViewBindingAdapter.setText(this.likeButton, itemViewModelLikeCountText);
        }
        if ((dirtyFlags & 0x10L) != 0) {

            // Only a full pass (0x10) attaches the fixed click listener, since it depends on
            // neither variable.
            this.rootLayout.setOnClickListener(mCallback1);
        }
    }
    /**
     * Holds the model that check changes are forwarded to. setValue returns null for a null model
     * so no listener is attached, and onCheckedChanged calls through value without a null check.
     */
    public static class CheckedListener implements CompoundButton.OnCheckedChangeListener {
        private CommentItemViewModel value;
        public CheckedListener setValue(CommentItemViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            this.value.onLikeChanged(button, isChecked); 
        }
    }
    /**
     * Reads both variables when the click happens, so the latest values are used. The handler gets
     * the item model even when it is null, and nothing happens without a handler.
     */
    @Override
    public final void onItemClick(int sourceId, View view) {
        CommentClickHandler clickHandler = this.clickHandler;
        CommentItemViewModel itemViewModel = this.itemViewModel;
        // clickHandler != null
        boolean hasClickHandler = false;

        hasClickHandler = (clickHandler) != (null);
        if (hasClickHandler) {
            clickHandler.onClick(itemViewModel) ;
        }
    }
}
