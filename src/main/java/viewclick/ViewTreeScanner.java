/*
 * Walks a view tree depth-first, building a ViewNode for each view that has a click listener or
 * sits in an AdapterView with item listeners. It also always includes the scan root. Each node's
 * path joins class names and indexes from the root, using adapter positions inside lists, and a
 * leading "FrameLayout@" is then stripped. Click listeners are read from View's private fields by
 * reflection.
 */
package viewclick;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

final class ViewTreeScanner {

    /**
     * Scans from the window's content view. Any failure, for example a null activity, returns
     * null, which callers treat as no nodes.
     */
    static List<ViewNode> collectNodes(Activity activity, String pageId) {
        try {
            View content = activity.getWindow().getDecorView()
                    .findViewById(android.R.id.content);
            ViewNode rootNode = new ViewNode();
            rootNode.view = content;
            rootNode.activityName = activity.getClass().getSimpleName();
            rootNode.pageId = pageId;
            rootNode.path = rootNode.view.getClass().getSimpleName();
            // Descendants come first, in pre-order, and the root is appended last. The root is
            // kept even without a click listener.
            List<ViewNode> children = collectChildNodes(rootNode);
            children.add(rootNode);
            for (ViewNode viewNode : children) {
                if (!viewNode.isValid()) {
                    continue;
                }
                // Only valid nodes get their path trimmed, so invalid ones keep the raw path.
                if (viewNode.path.endsWith("@")) {
                    viewNode.path = viewNode.path.substring(0, viewNode.path.length() - 1);
                }
                // Example: a child path "FrameLayout@LinearLayout[0]@Button[2]" becomes
                // "LinearLayout[0]@Button[2]". The root path "FrameLayout" lacks the "@" and stays
                // unchanged.
                viewNode.path = stripFrameLayoutPrefix(viewNode.path);
            }
            return children;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Recurses into every child, whether or not the child itself is kept. A node is added before
     * its own descendants.
     */
    private static List<ViewNode> collectChildNodes(ViewNode parent) {
        List<ViewNode> children = new ArrayList<>();

        if (ViewGroup.class.isInstance(parent.view)) {
            ViewGroup parentView = (ViewGroup) parent.view;
            for (int index = 0; index < parentView.getChildCount(); ++index) {
                View childView = parentView.getChildAt(index);
                ViewNode node = new ViewNode();
                node.view = childView;
                node.activityName = parent.activityName;
                node.pageId = parent.pageId;
                // By default the index is the layout index. Under a RecyclerView or AdapterView it
                // becomes the adapter position, so a recycled row keeps the index of its data
                // item. A RecyclerView child without a position gives -1, and a failed lookup
                // keeps the layout index.
                int realIndex = index;
                try {
                    View grandFather = null;
                    ViewParent grandParent = node.view.getParent();
                    if (grandParent != null) {
                        grandFather = (View) grandParent;
                    }
                    if (grandFather != null) {
                        if (grandFather instanceof RecyclerView) {
                            realIndex = ((RecyclerView) grandFather).getChildAdapterPosition(node.view);
                        } else if (grandFather instanceof AdapterView) {
                            realIndex = ((AdapterView) grandFather).getPositionForView(node.view);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String childViewName = childView.getClass().getSimpleName();
                // Example: the third child Button of a path "FrameLayout@LinearLayout[0]" gets
                // "FrameLayout@LinearLayout[0]@Button[2]".
                node.path = parent.path + "@" + childViewName + "[" + realIndex + "]";
                if (hasClickListener(node.view)) {
                    children.add(node);
                }
                children.addAll(collectChildNodes(node));
            }
        }
        return children;
    }

    /**
     * Like collectNodes, but rooted at a given window root. A null page id becomes "", so keys
     * carry an empty page part.
     */
    static List<ViewNode> collectNodesUnder(Activity activity, String pageId, @NonNull View topView) {
        ViewNode rootNode = new ViewNode();
        rootNode.view = topView;
        try {
            rootNode.activityName = activity.getClass().getSimpleName();
            rootNode.pageId = pageId == null ? "" : pageId;
            rootNode.path = rootNode.view.getClass().getSimpleName();
            List<ViewNode> children = collectChildNodes(rootNode);
            children.add(rootNode);
            for (ViewNode viewNode : children) {
                if (!viewNode.isValid()) {
                    continue;
                }
                if (viewNode.path.endsWith("@")) {
                    viewNode.path = viewNode.path.substring(0, viewNode.path.length() - 1);
                }
                viewNode.path = stripFrameLayoutPrefix(viewNode.path);
            }
            return children;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Removes only one leading occurrence; any other text is returned unchanged.
     */
    private static String stripFrameLayoutPrefix(@NonNull String value) {
        String prefix = "FrameLayout@";
        if (!value.startsWith(prefix)) {
            return value;
        }
        return value.substring(prefix.length());
    }

    /**
     * A view counts if it has its own OnClickListener. Failing that, it counts if it is, or lies
     * inside, an AdapterView with an item-click or item-selected listener. Views inside a
     * RecyclerView (container code 2) never count this way.
     */
    private static boolean hasClickListener(@NonNull View view) {
        if (getClickListener(view) != null) {
            return true;
        }
        boolean has = false;
        Pair<Integer, View> pair = findAdapterContainer(view);
        if (pair.first == 0) {
            return false;
        }
        if (pair.first == 1) {
            if (getOnItemClickListener2(pair.second) != null
                    || getOnItemSelectedListener2(pair.second) != null) {
                has = true;
            }
        }
        return has;
    }

    /**
     * An AdapterView answers for itself; any other view answers for its nearest AdapterView
     * ancestor, or gives null.
     */
    private static AdapterView.OnItemClickListener getOnItemClickListener2(View itemView) {
        if (itemView instanceof AdapterView) {
            return ((AdapterView) itemView).getOnItemClickListener();
        }
        Pair<Integer, View> result = findAdapterContainer(itemView);
        if (result.first == 1) {
            return ((AdapterView) result.second).getOnItemClickListener();
        }
        return null;
    }

    private static AdapterView.OnItemSelectedListener getOnItemSelectedListener2(View itemView) {
        if (itemView instanceof AdapterView) {
            return ((AdapterView) itemView).getOnItemSelectedListener();
        }
        Pair<Integer, View> result = findAdapterContainer(itemView);
        if (result.first == 1) {
            return ((AdapterView) result.second).getOnItemSelectedListener();
        }
        return null;
    }

    // 1: inside an AdapterView, 2: inside a RecyclerView, 0: neither
    private static Pair<Integer, View> findAdapterContainer(@NonNull View view) {
        // The view itself is checked first, then each ancestor in turn. The walk stops at the
        // first AdapterView or RecyclerView, or at a parent that is not a View.
        try {
            if (view instanceof AdapterView) {
                return new Pair<>(1, view);
            }
            if (view instanceof RecyclerView) {
                return new Pair<>(2, view);
            }
            ViewParent parent = view.getParent();
            if (parent == null || !View.class.isInstance(parent)) {
                return new Pair<>(0, view);
            }
            View curView = (View) parent;
            while (!(curView instanceof AdapterView)) {
                if (curView instanceof RecyclerView) {
                    return new Pair<>(2, curView);
                }
                parent = curView.getParent();
                if (parent == null || !View.class.isInstance(parent)) {
                    // When no container is found, the original view is returned, not the last
                    // ancestor reached.
                    return new Pair<>(0, view);
                }
                curView = (View) parent;
            }
            return new Pair<>(1, curView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Pair<>(0, view);
    }

    /**
     * API 14 and later keep click listeners in a ListenerInfo object, while older platforms store
     * the listener directly on View.
     */
    private static View.OnClickListener getClickListener(View view) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return getClickListenerApi14(view);
        } else {
            return getClickListenerLegacy(view);
        }
    }

    /**
     * Reads View.mListenerInfo, then its mOnClickListener. A view that never had a listener has no
     * ListenerInfo, so the result is null. Any reflection failure is printed and also gives null,
     * and the view is then treated as not clickable.
     */
    private static View.OnClickListener getClickListenerApi14(View view) {
        try {
            Class viewClass = Class.forName("android.view.View");
            Field mListenerInfoField = viewClass.getDeclaredField("mListenerInfo");
            Object clickListenerInfo = null;
            if (mListenerInfoField != null) {
                mListenerInfoField.setAccessible(true);
                clickListenerInfo = mListenerInfoField.get(view);
            }
            Class listenerInfoClass = Class.forName("android.view.View$ListenerInfo");
            Field mOnClickListenerField = listenerInfoClass.getDeclaredField("mOnClickListener");
            View.OnClickListener clickListener = null;
            if (mOnClickListenerField != null && clickListenerInfo != null) {
                mOnClickListenerField.setAccessible(true);
                clickListener = (View.OnClickListener) mOnClickListenerField.get(clickListenerInfo);
            }
            return clickListener;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    private static View.OnClickListener getClickListenerLegacy(View view) {
        try {
            Class viewClass = Class.forName("android.view.View");
            Field mOnClickListenerField = viewClass.getDeclaredField("mOnClickListener");
            mOnClickListenerField.setAccessible(true);
            return (View.OnClickListener) mOnClickListenerField.get(view);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Java string concatenation makes a null page name appear as "null", e.g.
     * "MainActivity:null:onBackPressed".
     */
    static String buildPageKey(String activityName, String pageName) {
        return activityName + ":" + pageName + ":onBackPressed";
    }
}
