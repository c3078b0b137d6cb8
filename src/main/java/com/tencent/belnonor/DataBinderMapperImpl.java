/*
 * Creates the data-binding object for a view inflated from one of nine layouts in this module, and
 * translates between layout resource ids, layout tags and binding-variable ids. A layout id is
 * first mapped through INTERNAL_LAYOUT_ID_LOOKUP to a local number from 1 to 9. The view's tag is
 * then checked against the expected "layout/<name>_0" string before the matching binding class is
 * built. getLayoutId and convertBrIdToString read the two nested lookup tables.
 * collectDependencies supplies one further mapper from the data-binding library.
 */
package com.tencent.belnonor;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import bindings.ActivityAutoDetectionBindingImpl;
import app.comment.binding.CommentBindingImpl;
import app.comment.binding.CommentDetailBindingImpl;
import bindings.ActivityPerReqBindingImpl;
import app.comment.binding.CommentItemBindingImpl;
import app.comment.binding.CommentItemBinding2;
import app.comment.binding.CommentReplyBinding;
import bindings.DialogAutoDetContBindingImpl;
import bindings.DialogAutoDetRateBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids start at 1 so that 0 stays free; the lookup below returns 0 for an unknown layout,
   * which the getDataBinder methods read as "not a layout of this module".
   */
  private static final int LAYOUT_ACTIVITYAUTODETECTION = 1;

  private static final int LAYOUT_ACTIVITYCOMMENT = 2;

  private static final int LAYOUT_ACTIVITYCOMMENTDETAIL = 3;

  private static final int LAYOUT_ACTIVITYPERREQ = 4;

  private static final int LAYOUT_COMMENTDETAILITEM = 5;

  private static final int LAYOUT_COMMENTDETAILITEMTOP = 6;

  private static final int LAYOUT_COMMENTITEM = 7;

  private static final int LAYOUT_DIALOGAUTODETCONT = 8;

  private static final int LAYOUT_DIALOGAUTODETRATE = 9;

  /**
   * Keys are R.layout resource ids and values are the LAYOUT_ constants above, so a resource id
   * can be turned into a switch case.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(9);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_auto_detecetion, LAYOUT_ACTIVITYAUTODETECTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_comment, LAYOUT_ACTIVITYCOMMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_comment_detail, LAYOUT_ACTIVITYCOMMENTDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_per_req, LAYOUT_ACTIVITYPERREQ);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.comment_detail_item, LAYOUT_COMMENTDETAILITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.comment_detail_item_top, LAYOUT_COMMENTDETAILITEMTOP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.comment_item, LAYOUT_COMMENTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_auto_det_cont, LAYOUT_DIALOGAUTODETCONT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_auto_det_rate, LAYOUT_DIALOGAUTODETRATE);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 when the key is absent, so any layout id not registered in the
    // static block skips the switch and the method returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // A registered layout's view must carry its layout tag; a missing tag is treated as an error
      // rather than as an unknown layout.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYAUTODETECTION: {
          // Each case accepts only the "_0" tag of its layout, so a view with a different tag for
          // a known layout throws IllegalArgumentException instead of returning null.
          if("layout/activity_auto_detecetion_0".equals(tag)) {
            return new ActivityAutoDetectionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_auto_detecetion is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCOMMENT: {
          if("layout/activity_comment_0".equals(tag)) {
            return new CommentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_comment is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCOMMENTDETAIL: {
          if("layout/activity_comment_detail_0".equals(tag)) {
            return new CommentDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_comment_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPERREQ: {
          if("layout/activity_per_req_0".equals(tag)) {
            return new ActivityPerReqBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_per_req is invalid. Received: " + tag);
        }
        case  LAYOUT_COMMENTDETAILITEM: {
          if("layout/comment_detail_item_0".equals(tag)) {
            return new CommentItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for comment_detail_item is invalid. Received: " + tag);
        }
        case  LAYOUT_COMMENTDETAILITEMTOP: {
          if("layout/comment_detail_item_top_0".equals(tag)) {
            return new CommentItemBinding2(component, view);
          }
          throw new IllegalArgumentException("The tag for comment_detail_item_top is invalid. Received: " + tag);
        }
        case  LAYOUT_COMMENTITEM: {
          if("layout/comment_item_0".equals(tag)) {
            return new CommentReplyBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for comment_item is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGAUTODETCONT: {
          if("layout/dialog_auto_det_cont_0".equals(tag)) {
            return new DialogAutoDetContBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_auto_det_cont is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGAUTODETRATE: {
          if("layout/dialog_auto_det_rate_0".equals(tag)) {
            return new DialogAutoDetRateBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_auto_det_rate is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids this mapper does not register.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below always exists.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is read, and it must not be null for a registered layout.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The switch has no cases, so for a registered layout with a tagged first view the method
      // still returns null; no layout here is bound through the multi-view path.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag and an unknown tag both map to 0. For example, "layout/comment_item_0" yields
    // R.layout.comment_item, while any other string yields 0.
    if(tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id outside 0 to 8. For example, 8 gives "vm" and 9 gives
    // null.
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The list holds exactly one mapper, the base-adapters mapper from the data-binding library.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    /**
     * Binding-variable ids 0 to 8 map to their names, with 0 reserved for "_all".
     */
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
      sKeys.put(8, "vm");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * This is the reverse of the tag checks in getDataBinder: each "layout/<name>_0" tag maps to
     * its resource id.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(9);

    static {
      sKeys.put("layout/activity_auto_detecetion_0", R.layout.activity_auto_detecetion);
      sKeys.put("layout/activity_comment_0", R.layout.activity_comment);
      sKeys.put("layout/activity_comment_detail_0", R.layout.activity_comment_detail);
      sKeys.put("layout/activity_per_req_0", R.layout.activity_per_req);
      sKeys.put("layout/comment_detail_item_0", R.layout.comment_detail_item);
      sKeys.put("layout/comment_detail_item_top_0", R.layout.comment_detail_item_top);
      sKeys.put("layout/comment_item_0", R.layout.comment_item);
      sKeys.put("layout/dialog_auto_det_cont_0", R.layout.dialog_auto_det_cont);
      sKeys.put("layout/dialog_auto_det_rate_0", R.layout.dialog_auto_det_rate);
    }
  }
}
