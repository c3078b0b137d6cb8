/*
 * Abstract data-binding holder for a comment screen layout. It keeps final references to the send
 * button, content input, divider, comment list, scroll view and top bar, plus a bindable paging
 * view model. The concrete subclass maps the views, stores the model through setViewModel and
 * pushes model values into the views.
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

public abstract class CommentBinding extends ViewDataBinding {
  @NonNull
  public final Button sendButton;

  @NonNull
  public final EditText contentInput;

  @NonNull
  public final View divider;

  @NonNull
  public final RecyclerView commentList;

  @NonNull
  public final MaxHeightScrollView scrollView;

  @NonNull
  public final AndroidLTopbar topBar;

  @Bindable
  protected CommentPagingModel viewModel;

  /**
   * Each view argument is stored as given. _localFieldCount tells the base class how many
   * observable slots the subclass will register; CommentBindingImpl passes one.
   */
  protected CommentBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      Button sendButton, EditText contentInput, View divider, RecyclerView commentList,
      MaxHeightScrollView scrollView, AndroidLTopbar topBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.sendButton = sendButton;
    this.contentInput = contentInput;
    this.divider = divider;
    this.commentList = commentList;
    this.scrollView = scrollView;
    this.topBar = topBar;
  }

  public abstract void setViewModel(@Nullable CommentPagingModel viewModel);

}
