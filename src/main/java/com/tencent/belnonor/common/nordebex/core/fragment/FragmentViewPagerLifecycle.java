/*
 * Tracks which fragment page of an activity's ViewPager is showing and reports page names to a
 * PageNameCallback. attach finds the ViewPager in one of the activity's fields and registers this
 * object as its page-change listener. It then forces the pager to create an item for every page,
 * so the private mItems list holds one entry per page in position order. getCurrentFragment,
 * getFragmentNames and hasFragmentInViewPager read that list, and each entry's object, through
 * reflection on the ViewPager's private members. On each page selection, the name stored by the
 * last recordPage call is reported as left and the current fragment's name as entered; detach
 * unregisters the listener and drops the pager.
 */
package com.tencent.belnonor.common.nordebex.core.fragment;

import android.annotation.TargetApi;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.device.ConfigFacade;

import com.tencent.wscl.wslib.platform.FileLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@TargetApi(14)
final class FragmentViewPagerLifecycle extends ViewPager.SimpleOnPageChangeListener {
    /**
     * Pager found by attach; null before attach, after detach, or when the activity declares no
     * ViewPager field.
     */
    private ViewPager viewPager;
    /**
     * Pager index and page name saved by recordPage; onPageSelected reports its name as left but
     * never changes it.
     */
    private Pair<Integer, String> lastPage = null;
    /**
     * Receives entered and left names; when null, onPageSelected does nothing.
     */
    private PageNameCallback callback;

    FragmentViewPagerLifecycle(PageNameCallback callback) {
        this.callback = callback;
    }

    /**
     * Pairs the given name with the pager's current index; does nothing until attach has found a
     * pager.
     */
    void recordPage(String pageName) {
        if (this.viewPager != null) {
            int index = this.viewPager.getCurrentItem();
            this.lastPage = new Pair<>(index, pageName);
        }
    }

    /**
     * Requires a prior successful attach, because viewPager is dereferenced without a null check.
     */
    int getCurrentIndex() {
        return this.viewPager.getCurrentItem();
    }

    /**
     * Returns false and leaves the pager null when the activity declares no ViewPager field.
     * Removing before adding keeps this listener registered once, so calling attach twice does not
     * double every onPageSelected callback. fillItems runs last so the item list lines up with
     * page positions before any lookup.
     */
    boolean attach(@NonNull FragmentActivity activity) {
        this.viewPager = findViewPager(activity);
        if (this.viewPager == null) {
            return false;
        }
        this.viewPager.removeOnPageChangeListener(this);
        this.viewPager.addOnPageChangeListener(this);
        fillItems();
        return true;
    }

    // Returns the first field of the activity that holds a ViewPager.
    private ViewPager findViewPager(@NonNull FragmentActivity activity) {
        ViewPager viewPager = null;
        try {
            String className = activity.getClass().getName();
            FileLog.logInfo("FragmentViewPagerLifecycle", "NordeBex faClass = " + className);
            // Only fields declared on the activity's own class are scanned. The class is loaded
            // by its binary name; any failure is caught and null is returned.
            Class<?> faClass = Class.forName(className);
            // Java does not specify the order of getDeclaredFields, so if the class declares two
            // ViewPager fields either one may be chosen.
            Field[] publicFields = faClass.getDeclaredFields();
            if (publicFields != null && publicFields.length > 0) {
                for (Field field : publicFields) {
                    if (field != null) {
                        field.setAccessible(true);
                        // A field whose value is null or not a ViewPager is skipped; for a static
                        // field the activity argument is ignored.
                        Object obj = field.get(activity);
                        if (ViewPager.class.isInstance(obj)) {
                            viewPager = (ViewPager) obj;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A failure stops the scan before any ViewPager was assigned, so the method returns
            // null.
            e.printStackTrace();
        }
        return viewPager;
    }

    /**
     * Works without attach: it finds the pager again and inspects only the first entry of mItems,
     * returning true when that item's object is a Fragment. It returns false with no pager, no
     * adapter, an empty item list or any reflection error.
     */
    boolean hasFragmentInViewPager(@NonNull FragmentActivity activity) {
        ViewPager viewPager = findViewPager(activity);
        if (viewPager == null) {
            return false;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return false;
        }
        FileLog.logInfo("FragmentViewPagerLifecycle", "hasFragmentOfViewPager pageCount = " + adapter.getCount());

        try {
            String viewClassName = "androidx.viewpager.widget.ViewPager";
            Class<?> viewClass = Class.forName(viewClassName);
            // mItems is ViewPager's private list of ItemInfo records, one per page the pager has
            // created; each record's object field holds what the adapter built for that page.
            Field mItemsField = viewClass.getDeclaredField("mItems");
            mItemsField.setAccessible(true);
            ArrayList mItems = (ArrayList) mItemsField.get(viewPager);
            if (mItems != null && mItems.size() > 0) {
                FileLog.logInfo("FragmentViewPagerLifecycle", "hasFragmentOfViewPager mItems after = " + mItems.size());
                Object itemInfo = mItems.get(0);
                String fragInfoClassName = "androidx.viewpager.widget.ViewPager$ItemInfo";
                Class<?> itemInfoClass = Class.forName(fragInfoClassName);
                Field objectField = itemInfoClass.getDeclaredField("object");
                objectField.setAccessible(true);
                Object object = objectField.get(itemInfo);
                return (Fragment.class.isInstance(object));
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Later lookups return null until attach runs again; lastPage is kept.
     */
    void detach() {
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
            this.viewPager = null;
        }
    }

    String getCurrentFragmentName() {
        Fragment fragment = getCurrentFragment();
        if (fragment == null) {
            return null;
        }
        // getCanonicalName returns null for anonymous and local classes, so the name can be null
        // even when a fragment is found.
        return fragment.getClass().getCanonicalName();
    }

    /**
     * Indexes mItems by the current page number, which matches only when item i belongs to page i;
     * fillItems arranges that at attach. Example: with pages 0 to 3 filled and current item 2,
     * mItems.get(2) is the record for page 2. An index past the list end throws and is caught,
     * giving null, as does a non-Fragment object.
     */
    Fragment getCurrentFragment() {
        if (this.viewPager == null) {
            return null;
        }
        int currentItem = this.viewPager.getCurrentItem();
        FileLog.logInfo("FragmentViewPagerLifecycle", "getCurrentFragmentName currentItem = " + currentItem);
        try {
            String viewClassName = "androidx.viewpager.widget.ViewPager";
            Class<?> viewClass = Class.forName(viewClassName);
            Field mItemsField = viewClass.getDeclaredField("mItems");
            mItemsField.setAccessible(true);
            ArrayList mItems = (ArrayList) mItemsField.get(this.viewPager);
            FileLog.logInfo("FragmentViewPagerLifecycle", "mItems = " + mItems.size());
            Object itemInfo = mItems.get(currentItem);
            String fragInfoClassName = "androidx.viewpager.widget.ViewPager$ItemInfo";
            Class<?> itemInfoClass = Class.forName(fragInfoClassName);

            Field objectField = itemInfoClass.getDeclaredField("object");
            objectField.setAccessible(true);
            Object object = objectField.get(itemInfo);
            if (Fragment.class.isInstance(object)) {
                return (Fragment) object;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Collects the class names of the created items whose object is a Fragment, in mItems order,
     * which is page order after fillItems; other items are skipped, so the list can be shorter
     * than the page count. Returns null, not an empty list, when detached or when reflection
     * fails.
     */
    List<String> getFragmentNames() {
        if (this.viewPager == null) {
            return null;
        }
        try {
            String viewClassName = "androidx.viewpager.widget.ViewPager";
            Class<?> viewClass = Class.forName(viewClassName);
            Field mItemsField = viewClass.getDeclaredField("mItems");
            mItemsField.setAccessible(true);
            ArrayList mItems = (ArrayList) mItemsField.get(this.viewPager);
            int mItemsSize = mItems.size();
            FileLog.logInfo("FragmentViewPagerLifecycle", "mItemsSize = " + mItemsSize);

            String fragInfoClassName = "androidx.viewpager.widget.ViewPager$ItemInfo";
            Class<?> itemInfoClass = Class.forName(fragInfoClassName);
            Field objectField = itemInfoClass.getDeclaredField("object");

            objectField.setAccessible(true);
            List<String> list = new ArrayList<>();
            for (Object itemInfo : mItems) {
                Object object = objectField.get(itemInfo);
                if (object != null && Fragment.class.isInstance(object)) {
                    Fragment fragment = (Fragment) object;
                    String fragmentFullName = fragment.getClass().getCanonicalName();
                    list.add(fragmentFullName);
                }
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onPageSelected(int position) {
        // The left name comes from lastPage, so nothing is reported as left until recordPage has
        // been called once. The entered name is looked up in mItems at selection time and is null
        // when no Fragment sits at the current index.
        if (this.lastPage != null && callback != null) {
            callback.onPageNameLeft(this.lastPage.second);
        }
        if (callback != null) {
            String pageName = this.getCurrentFragmentName();
            callback.onPageNameEntered(pageName);
        }
    }

    // Makes the ViewPager create an item for every page of its adapter.
    private void fillItems() {
        if (this.viewPager == null) {
            return;
        }
        PagerAdapter adapter = this.viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        // count is read once here; pages the adapter gains later are not filled until attach runs
        // again.
        final int count = adapter.getCount();
        try {
            String viewPagerClassName = "androidx.viewpager.widget.ViewPager";
            Class<?> viewPagerClass = Class.forName(viewPagerClassName);
            Field mItemsField = viewPagerClass.getDeclaredField("mItems");
            mItemsField.setAccessible(true);
            ArrayList mItems = (ArrayList) mItemsField.get(this.viewPager);
            int beforeSize = mItems.size();
            // Only a list shorter than the page count is filled; an equal or longer list is left
            // as it is.
            if (beforeSize < count) {
                FileLog.logInfo("FragmentViewPagerLifecycle", "execOnPageScrolled mItems before = " + mItems.size());
                // addNewItem(position, index) is ViewPager's private method that has the adapter
                // create the page at position and inserts its record into mItems at index.
                final Method addNewItemMethod = viewPagerClass.getDeclaredMethod("addNewItem", int.class, int.class);
                addNewItemMethod.setAccessible(true);
                Class<?> itemInfoClass = Class.forName("androidx.viewpager.widget.ViewPager$ItemInfo");
                Field positionField = itemInfoClass.getDeclaredField("position");
                positionField.setAccessible(true);
                int index = 0;
                for (int position = 0; position < count; position++) {
                    // Pages that already have an item are kept; missing pages are inserted in
                    // position order, so page i ends up at index i.
                    if (index < mItems.size() && positionField.getInt(mItems.get(index)) == position) {
                        index++;
                        continue;
                    }
                    // The merge relies on mItems being sorted by position. Example: count 3 and
                    // mItems holding pages 1 and 2: position 0 finds page 1 at index 0, so page 0
                    // is inserted there; positions 1 and 2 then match indexes 1 and 2, giving
                    // pages 0, 1, 2.
                    Object mItem = addNewItemMethod.invoke(this.viewPager, position, index);
                    index++;
                    if (ConfigFacade.isReleaseEnv()) {
                        Class<?> mItemClas = Class.forName("androidx.viewpager.widget.ViewPager$ItemInfo");
                        Field fieldObject0 = mItemClas.getDeclaredField("object");
                        fieldObject0.setAccessible(true);
                        Object object0 = fieldObject0.get(mItem);
                        String fragmentFullName0 = object0.getClass().getCanonicalName();
                        FileLog.logInfo("FragmentViewPagerLifecycle", "execOnPageScrolled fragmentFullName = " + fragmentFullName0);
                    }
                }
            }
            FileLog.logInfo("FragmentViewPagerLifecycle", "execOnPageScrolled mItems after = " + mItems.size());
        } catch (Exception e) {
            // A failure part way through leaves the items added so far in place.
            e.printStackTrace();
        }
    }
}
