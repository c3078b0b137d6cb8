/*
 * Abstract binding for one comment row that exposes the content, like toggle, nickname and time
 * views and carries a bindable item view model and click handler. The avatar and root view are not
 * public here; CommentItemBindingImpl keeps them privately. That subclass also supplies the
 * setters and the code that copies model values into these views.
 */
package app.comment.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tencent.belnonor.apps.comment.view.CheckedTextView;
import com.tencent.belnonor.apps.comment.viewmodel.CommentClickHandler;
import com.tencent.belnonor.apps.comment.viewmodel.CommentItemViewModel;

public abstract class CommentItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView content;

  @NonNull
  public final CheckedTextView likeButton;

  @NonNull
  public final TextView nickname;

  @NonNull
  public final TextView time;

  @Bindable
  protected CommentItemViewModel itemViewModel;

  @Bindable
  protected CommentClickHandler clickHandler;

  protected CommentItemBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      TextView content, CheckedTextView likeButton, TextView nickname, TextView time) {
    super(_bindingComponent, _root, _localFieldCount);
    this.content = content;
    this.likeButton = likeButton;
    this.nickname = nickname;
    this.time = time;
  }

}
