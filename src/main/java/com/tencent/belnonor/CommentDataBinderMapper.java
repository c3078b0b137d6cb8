/*
 * Data-binding mapper for five comment layouts. getDataBinder turns a global R.layout id into a
 * local constant through INTERNAL_LAYOUT_ID_LOOKUP, checks the root view's tag against the
 * expected string, and builds the matching binding class. getLayoutId maps a tag string back to
 * its layout id, and convertBrIdToString maps a binding-variable index to its name.
 * collectDependencies lists the base-adapters mapper as a further mapper, and ids unknown here
 * give null or 0.
 */
package com.tencent.belnonor;

import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.databinding.DataBinderMapper;

import java.util.ArrayList;
import java.util.HashMap;

import app.comment.binding.CommentBindingImpl;
import app.comment.binding.CommentDetailBindingImpl;
import app.comment.binding.CommentItemBindingImpl;
import app.comment.binding.CommentItemBinding2;
import app.comment.binding.CommentReplyBinding;

public class CommentDataBinderMapper extends androidx.databinding.DataBinderMapper {
  public CommentDataBinderMapper() {
  }
  @Override
  public androidx.databinding.ViewDataBinding getDataBinder(androidx.databinding.DataBindingComponent component, android.view.View view, int layoutId) {
    // SparseIntArray.get returns 0 for a missing key, and local ids start at 1, so a layout id
    // that is not one of the five goes straight to the final return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // A known layout whose root view has no tag throws RuntimeException; a tag that does not
      // match the expected "layout/<name>_0" string throws IllegalArgumentException.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYCOMMENT: {
          if ("layout/activity_comment_0".equals(tag)) {
            return new CommentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_comment is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCOMMENTDETAIL: {
          if ("layout/activity_comment_detail_0".equals(tag)) {
            return new CommentDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_comment_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_COMMENTDETAILITEM: {
          if ("layout/comment_detail_item_0".equals(tag)) {
            return new CommentItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for comment_detail_item is invalid. Received: " + tag);
        }
        case  LAYOUT_COMMENTDETAILITEMTOP: {
          if ("layout/comment_detail_item_top_0".equals(tag)) {
            return new CommentItemBinding2(component, view);
          }
          throw new IllegalArgumentException("The tag for comment_detail_item_top is invalid. Received: " + tag);
        }
        case  LAYOUT_COMMENTITEM: {
          if ("layout/comment_item_0".equals(tag)) {
            return new CommentReplyBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for comment_item is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public androidx.databinding.ViewDataBinding getDataBinder(androidx.databinding.DataBindingComponent component, android.view.View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Indices 0 to 7 map to names such as 1 giving "comment"; any other index returns null.
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public java.util.List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Local ids start at 1 because 0 is the lookup's "not found" value.
   */
  private static final int LAYOUT_ACTIVITYCOMMENT = 1;

  private static final int LAYOUT_ACTIVITYCOMMENTDETAIL = 2;

  private static final int LAYOUT_COMMENTDETAILITEM = 3;

  private static final int LAYOUT_COMMENTDETAILITEMTOP = 4;

  private static final int LAYOUT_COMMENTITEM = 5;

  /**
   * Keyed by global R.layout id, with the local LAYOUT_* constant as the value; it drives the
   * switch in getDataBinder.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(5);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_comment, LAYOUT_ACTIVITYCOMMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_comment_detail, LAYOUT_ACTIVITYCOMMENTDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.comment_detail_item, LAYOUT_COMMENTDETAILITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.comment_detail_item_top, LAYOUT_COMMENTDETAILITEMTOP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.comment_item, LAYOUT_COMMENTITEM);
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(9);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "comment");
      sKeys.put(2, "commentDetail");
      sKeys.put(3, "commentHandler");
      sKeys.put(4, "commentMaxLen");
      sKeys.put(5, "like");
      sKeys.put(6, "liked");
      sKeys.put(7, "maxLen");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * The reverse of the tag checks in getDataBinder: it maps each expected tag string to its
     * global layout id.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(5);

    static {
      sKeys.put("layout/activity_comment_0", R.layout.activity_comment);
      sKeys.put("layout/activity_comment_detail_0", R.layout.activity_comment_detail);
      sKeys.put("layout/comment_detail_item_0", R.layout.comment_detail_item);
      sKeys.put("layout/comment_detail_item_top_0", R.layout.comment_detail_item_top);
      sKeys.put("layout/comment_item_0", R.layout.comment_item);
    }
  }


}
