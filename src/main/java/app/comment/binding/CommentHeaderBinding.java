/*
 * Abstract binding for a comment header row. It holds final references to the root layout, round
 * avatar image, nickname, like toggle, content text and time text, plus two bindable variables: an
 * item view model and a click handler. The constructor only stores the views it is given and
 * forwards the observable-slot count to ViewDataBinding. No setters for the two variables are
 * declared in this class.
 */
package app.comment.binding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tencent.belnonor.apps.comment.view.CheckedTextView;
import com.tencent.belnonor.apps.comment.view.CircleImageView;
import com.tencent.belnonor.apps.comment.viewmodel.CommentClickHandler;
import com.tencent.belnonor.apps.comment.viewmodel.CommentItemViewModel;

public abstract class CommentHeaderBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final CircleImageView avatar;

  @NonNull
  public final TextView nickname;

  @NonNull
  public final CheckedTextView likeButton;

  @NonNull
  public final TextView content;

  @NonNull
  public final TextView time;

  @Bindable
  protected CommentItemViewModel itemViewModel;

  @Bindable
  protected CommentClickHandler clickHandler;

  protected CommentHeaderBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout rootLayout, CircleImageView avatar, TextView nickname,
      CheckedTextView likeButton, TextView content, TextView time) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.avatar = avatar;
    this.nickname = nickname;
    this.likeButton = likeButton;
    this.content = content;
    this.time = time;
  }

}
