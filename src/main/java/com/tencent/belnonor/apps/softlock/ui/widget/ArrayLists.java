/*
 * Creates empty ArrayLists with the element type inferred at each call.
 */
package com.tencent.belnonor.apps.softlock.ui.widget;

import java.util.ArrayList;

public class ArrayLists {
  public static <E> ArrayList<E> newList() {
    return new ArrayList<>();
  }
}
