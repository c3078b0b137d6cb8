/*
 * Abstract binding for the comment detail layout, holding final references to the send button,
 * content input, top bar, divider, comment list and scroll view, together with a bindable paging
 * view model. It exposes the same views as CommentBinding but in a different constructor order, so
 * callers must match that order. CommentDetailBindingImpl supplies setViewModel.
 */
package app.comment.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.apps.comment.view.MaxHeightScrollView;
import com.tencent.belnonor.apps.comment.viewmodel.CommentPagingModel;
import com.tencent.belnonor.ui.components.AndroidLTopbar;

public abstract class CommentDetailBinding extends ViewDataBinding {
  @NonNull
  public final Button sendButton;

  @NonNull
  public final EditText contentInput;

  @NonNull
  public final AndroidLTopbar topBar;

  @NonNull
  public final View divider;

  @NonNull
  public final RecyclerView commentList;

  @NonNull
  public final MaxHeightScrollView scrollView;

  @Bindable
  protected CommentPagingModel viewModel;

  /**
   * Views are stored exactly as passed, and _localFieldCount goes to ViewDataBinding unchanged.
   */
  protected CommentDetailBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      Button sendButton, EditText contentInput, AndroidLTopbar topBar, View divider,
      RecyclerView commentList, MaxHeightScrollView scrollView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.sendButton = sendButton;
    this.contentInput = contentInput;
    this.topBar = topBar;
    this.divider = divider;
    this.commentList = commentList;
    this.scrollView = scrollView;
  }

  public abstract void setViewModel(@Nullable CommentPagingModel viewModel);

}
