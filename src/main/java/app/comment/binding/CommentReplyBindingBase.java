/*
 * Holds the reply row's shared views and its two bindable variables. The subclass passes in the
 * views from its bindings array and fills the model and handler through its setters.
 */
package app.comment.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tencent.belnonor.apps.comment.view.CheckedTextView;
import com.tencent.belnonor.apps.comment.viewmodel.CommentClickHandler;
import com.tencent.belnonor.apps.comment.viewmodel.CommentViewModel;

public abstract class CommentReplyBindingBase extends ViewDataBinding {
    @NonNull
    public final TextView contentText;
    @NonNull
    public final LinearLayout replyLayout;
    @NonNull
    public final CheckedTextView likeButton;
    /**
     * Set by the subclass's setListener and read when a click happens.
     */
    @Bindable
    protected CommentClickHandler listener;
    @NonNull
    public final TextView nameText;
    /**
     * The current model, null until set; every reader in the subclass checks for that.
     */
    @Bindable
    protected CommentViewModel replyItem;
    @NonNull
    public final TextView timeText;

    /**
     * Parameters arrive in the order content, like button, time, reply layout, name, which is the
     * order the subclass passes its slots.
     */
    protected CommentReplyBindingBase(DataBindingComponent _bindingComponent, View _root, int _localFieldCount, TextView contentText2, CheckedTextView commentLike, TextView time, LinearLayout replyLayout2, TextView username) {
        super(_bindingComponent, _root, _localFieldCount);
        this.contentText = contentText2;
        this.likeButton = commentLike;
        this.timeText = time;
        this.replyLayout = replyLayout2;
        this.nameText = username;
    }
}
