/*
 * Lets the user pick an installed app from a bottom-sheet list and hands it one or more files
 * through an explicit SEND or SEND_MULTIPLE intent. The public entry points turn cloud records,
 * path strings or local records into a File array for shareFiles. shareFiles sends a single file
 * to shareFile and several files to the multi-file path. Both paths get MIME types from
 * FileTypeHelper, query the package manager for matching activities, order them with sortTargets
 * and show a chooser. Tapping a row launches the share and cancels the sheet, and any close of the
 * sheet posts ShareDismissEvent on EventBus.
 */
package app.share;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.AppContext;
import app.report2.SoftUseUploadController;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tencent.protocol.CloudFileInfo;
import com.tencent.belnonor.file.R;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.wscl.wslib.platform.PackageQueryUtil;

import download.DownloadPaths;

import model.ShareNotSupportEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ShareDialogHelper
{
    /**
     * Row tap callback; the position it receives indexes the same targets list the chooser built
     * the adapter from.
     */
    interface ItemClickListener
    {

        public abstract void onItemClick(View view, int i);
    }

    /**
     * Holds the icon and label views that are looked up once in each inflated row.
     */
    private class TargetViewHolder extends RecyclerView.ViewHolder
    {

        ImageView icon;
        TextView label;

        public TargetViewHolder(@NonNull View itemView)
        {
            super(itemView);
            icon = (ImageView)itemView.findViewById(R.id.shareTargetIcon);
            label = (TextView)itemView.findViewById(R.id.shareTargetLabel);
        }
    }

    private class TargetAdapter extends RecyclerView.Adapter
    {

        /**
         * Raw list; bindTarget casts each element to ShareTarget, so only ShareTarget objects may
         * be put in it.
         */
        private List targets;
        private ItemClickListener clickListener;

        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder tmp, int i)
        {
            // The cast holds because onCreateViewHolder only returns TargetViewHolder instances.
            bindTarget((TargetViewHolder)tmp, i);
        }

        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewgroup, int i)
        {
            return createTargetViewHolder(viewgroup, i);
        }

        /**
         * Keeps the caller's list by reference, so the adapter and the chooser's click handler
         * index the same elements.
         */
        public TargetAdapter(List list, ItemClickListener itemclicklistener)
        {
            targets = null;
            clickListener = null;
            targets = list;
            clickListener = itemclicklistener;
        }

        @NonNull
        public TargetViewHolder createTargetViewHolder(@NonNull ViewGroup viewgroup, int i)
        {
            // Passing the parent with attachToRoot false gives the row the parent's layout params
            // and leaves attaching it to RecyclerView.
            View view = LayoutInflater.from(viewgroup.getContext()).inflate(R.layout.shareTargetItem, viewgroup, false);
            return new TargetViewHolder(view);
        }

        /**
         * The click listener captures the position given at bind time and is replaced each time
         * this holder is bound again.
         */
        public void bindTarget(@NonNull final TargetViewHolder holder, final int position)
        {
            holder.itemView.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    clickListener.onItemClick(view, position);
                }
            });
            holder.icon.setImageDrawable(((ShareTarget)targets.get(position)).icon);
            // CENTER_CROP fills the image view and crops whatever overflows, so icons of different
            // aspect ratios show at the same size.
            holder.icon.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
            holder.label.setText(((ShareTarget)targets.get(position)).label);
        }

        public int getItemCount()
        {
            return targets.size();
        }


    }

    /**
     * One activity that can receive the share, identified by its package and activity names; the
     * icon and label are only displayed.
     */
    private class ShareTarget
    {

        Drawable icon;
        String label;
        String packageName;
        String activityName;

        /**
         * Equality compares only the package and activity names; the icon and label play no part.
         */
        public boolean equals(Object obj)
        {
            ShareTarget sharetarget = (ShareTarget)obj;
            return packageName.equals(sharetarget.packageName) && activityName.equals(sharetarget.activityName);
        }

        public ShareTarget(Drawable drawable, String s, String s1, String s2)
        {
            icon = drawable;
            label = s;
            packageName = s1;
            activityName = s2;
        }
    }


    private ShareDialogHelper()
    {
    }

    /**
     * Lazy singleton using double-checked locking on the class object.
     */
    public static ShareDialogHelper getInstance()
    {
        if(instance == null)
            synchronized(ShareDialogHelper.class)
            {
                if(instance == null)
                    instance = new ShareDialogHelper();
            }
        return instance;
    }

    /**
     * Returns without feedback when context or file is null. Otherwise the file's MIME type
     * decides whether a chooser, an unsupported notice or nothing is shown. The int argument is
     * only passed through to the share launch.
     */
    public void shareFile(Context context, File file, int i)
    {
        if(context == null || file == null)
            return;
        String s = FileTypeHelper.getMimeType(file);
        // A null type means FileTypeHelper gave no MIME type. The unsupported event is posted for
        // listeners, and a short toast is shown on the application context.
        if(s == null)
        {
            EventBus.getDefault().post(new ShareNotSupportEvent());
            Toast.makeText(AppContext.context, "\u7cfb\u7edf\u4e0d\u652f\u6301\u5206\u4eab\u8be5\u7c7b\u578b\u6587\u4ef6,\u8bf7\u9009\u62e9\u5176\u4ed6\u5206\u4eab\u65b9\u5f0f", Toast.LENGTH_SHORT).show();
            return;
        }
        // An empty type is handled exactly like a null one.
        if("".equals(s))
        {
            EventBus.getDefault().post(new ShareNotSupportEvent());
            Toast.makeText(AppContext.context, "\u7cfb\u7edf\u4e0d\u652f\u6301\u5206\u4eab\u8be5\u7c7b\u578b\u6587\u4ef6,\u8bf7\u9009\u62e9\u5176\u4ed6\u5206\u4eab\u65b9\u5f0f", Toast.LENGTH_SHORT).show();
            return;
        }
        List list = queryShareTargets(context, s);
        // When no app can receive the file, the method returns quietly, with neither the event nor
        // a toast.
        if(list.size() < 1)
            return;
        showSingleChooser(context, sortTargets(list), file, i);
    }

    /**
     * Fills one slot per record, in order. It uses localPrefix/filename when that file exists, and
     * otherwise the filename under DownloadPaths.DOWNLOAD_DIR, which is not checked. For example,
     * prefix /sdcard/a with name x.pdf gives /sdcard/a/x.pdf if that file is present, and
     * DOWNLOAD_DIR/x.pdf if it is not.
     */
    public void shareCloudFiles(Context context, int i, ArrayList<CloudFileInfo> arraylist)
    {
        File afile[] = new File[arraylist.size()];
        int j = 0;
        Iterator iterator = arraylist.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            CloudFileInfo cloudfileinfo = (CloudFileInfo)iterator.next();
            String s = (new StringBuilder()).append(cloudfileinfo.localPrefix).append(File.separator).append(cloudfileinfo.filename).toString();
            if((new File(s)).exists())
            {
                afile[j] = new File(s);
                j++;
            } else
            {
                afile[j] = new File((new StringBuilder()).append(DownloadPaths.DOWNLOAD_DIR).append(File.separator).append(cloudfileinfo.filename).toString());
                j++;
            }
        } while(true);
        getInstance().shareFiles(context, afile, i);
    }

    /**
     * Wraps each path in a File without checking that it exists; j advances in the loop update, so
     * the slots follow list order.
     */
    public void shareFilePaths(Context context, int i, List<String> list)
    {
        File afile[] = new File[list.size()];
        int j = 0;
        String s;
        for(Iterator iterator = list.iterator(); iterator.hasNext(); j++)
        {
            s = (String)iterator.next();
            afile[j] = new File(s);
        }

        getInstance().shareFiles(context, afile, i);
    }

    /**
     * Same as shareFilePaths, but takes each record's path field.
     */
    public void shareLocalFiles(Context context, int i, ArrayList<LocalFileInfo> arraylist)
    {
        File afile[] = new File[arraylist.size()];
        int j = 0;
        LocalFileInfo localfileinfo;
        for(Iterator iterator = arraylist.iterator(); iterator.hasNext(); j++)
        {
            localfileinfo = (LocalFileInfo)iterator.next();
            afile[j] = new File(localfileinfo.path);
        }

        getInstance().shareFiles(context, afile, i);
    }

    /**
     * Routes a File array. A null or empty array does nothing, a single file goes through
     * shareFile, and two or more files go through the multi-file query and chooser.
     */
    private void shareFiles(final Context context, final File files[], final int reportFrom)
    {
        if(context == null || files == null || files.length == 0)
            return;
        if(files.length <= 1)
        {
            shareFile(context, files[0], reportFrom);
            return;
        }
        ArrayList arraylist = new ArrayList();
        // Collects distinct non-empty MIME types in first-seen order; for example, types T1, T1,
        // T2 for three files give [T1, T2]. Files with no type stay in the array and are still
        // shared.
        for(int i = 0; i < files.length; i++)
        {
            String s = FileTypeHelper.getMimeType(files[i]);
            if(s != null && !"".equals(s) && !arraylist.contains(s))
                arraylist.add(s);
        }

        // If no file has a known type, the call ends silently; the single-file path shows a toast
        // in that case.
        if(arraylist.size() < 1)
            return;
        // The first collected type also becomes the main intent's type inside the query.
        List list = queryMultiShareTargets(context, arraylist);
        if(list.size() < 1)
            return;
        List list1 = sortTargets(list);
        showMultiChooser(context, list1, files, reportFrom);
    }

    /**
     * Launches the chosen activity directly with an explicit SEND intent carrying the file's
     * content URI from FileTypeHelper.getUri, so no system chooser appears.
     */
    private void startSingleShare(Context context, ShareTarget sharetarget, File file, String s, int i)
    {
        try
        {
            Intent intent = new Intent("android.intent.action.SEND");
            // read permission on the shared URI plus a new document task
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("android.intent.extra.STREAM", FileTypeHelper.getUri(context, s, file));
            intent.setType(s);
            intent.setClassName(sharetarget.packageName, sharetarget.activityName);
            context.startActivity(intent);
            // The usage count is reported only when the caller passed 3 and startActivity returned
            // without throwing.
            if(i == 3)
                SoftUseUploadController.reportCount(36099, false);
        }
        catch(Exception exception)
        {
            // Any failure, such as the target activity no longer existing, is printed and
            // swallowed; the click handler still cancels the sheet afterwards.
            exception.printStackTrace();
        }
    }

    /**
     * Multi-file version that puts one content URI per file into the stream extra as a parcelable
     * list.
     */
    private void startMultiShare(Context context, ShareTarget sharetarget, File afile[], int i)
    {
        try
        {
            Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            ArrayList arraylist = new ArrayList();
            File file;
            String s;
            // The first pass records each file's MIME type, which can be null for an unknown type.
            for(int j = 0; j < afile.length; j++)
            {
                file = afile[j];
                s = FileTypeHelper.getMimeType(file);
                arraylist.add(s);
            }

            ArrayList arraylist1 = new ArrayList();
            // Index k in both lists refers to afile[k], so the k-th URI is built with that file's
            // own type.
            for(int k = 0; k < afile.length; k++)
                arraylist1.add(k, FileTypeHelper.getUri(context, (String)arraylist.get(k), afile[k]));

            intent.putParcelableArrayListExtra("android.intent.extra.STREAM", arraylist1);
            // A wildcard type is used because the batch can mix several MIME types.
            intent.setType("*/*");
            intent.setClassName(sharetarget.packageName, sharetarget.activityName);
            context.startActivity(intent);
            if(i == 3)
                SoftUseUploadController.reportCount(36099, false);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Builds and shows the single-file sheet. Fewer than six targets use the compact layout, and
     * six or more use the large one.
     */
    private void showSingleChooser(final Context context, final List targets, final File file, final int reportFrom)
    {
        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        View view;
        if(targets.size() < 6)
            view = LayoutInflater.from(context).inflate(R.layout.shareChooserDialog, null, false);
        else
            view = LayoutInflater.from(context).inflate(R.layout.shareChooserDialogLarge, null, false);
        dialog.setContentView(view);
        // The behavior is looked up on the content view's parent, the sheet container, which only
        // exists after setContentView; this order is required.
        final BottomSheetBehavior behavior = BottomSheetBehavior.from((View)view.getParent());
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            public void onStateChanged(@NonNull View view, int i)
            {
                // hidden: dismiss and reset to collapsed
                if(i == 5)
                {
                    dialog.dismiss();
                    behavior.setState(4);
                }
            }

            public void onSlide(@NonNull View view, float f)
            {
            }
        });
        // Dismiss listeners also run when the dialog is cancelled. The event is therefore posted
        // however the sheet closes: a row tap, the cancel button, back press or a swipe away.
        dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

            public void onDismiss(DialogInterface dialoginterface)
            {
                EventBus.getDefault().post(new ShareDismissEvent());
            }
        });
        // Clears the background of the sheet container in the dialog window so the inflated
        // layout's own background shows; this also depends on the content being set first.
        dialog.getWindow().findViewById(R.id.designBottomSheet).setBackgroundResource(android.R.color.transparent);
        RecyclerView recyclerview = (RecyclerView)view.findViewById(R.id.shareTargetList);
        TargetAdapter targetadapter = new TargetAdapter(targets, new ItemClickListener() {

            public void onItemClick(View view, int i)
            {
                // The MIME type is looked up again at tap time and passed along with the tapped
                // target.
                startSingleShare(context, (ShareTarget)targets.get(i), file, FileTypeHelper.getMimeType(file), reportFrom);
                // Cancelling after the launch closes the sheet and, through the dismiss listener,
                // posts the dismiss event.
                dialog.cancel();
            }

        });
        recyclerview.setAdapter(targetadapter);
        // Orientation 1 is vertical; the divider decoration below uses the same value so its lines
        // run between rows.
        recyclerview.setLayoutManager(new LinearLayoutManager(context, 1, false));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, 1);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(context, R.color.shareDivider));
        recyclerview.addItemDecoration(dividerItemDecoration);
        ((TextView)view.findViewById(R.id.shareCancel)).setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View view)
            {
                dialog.cancel();
            }

        });
        dialog.show();
    }

    /**
     * Same sheet setup as the single-file chooser, except that a tap starts the multi-file share
     * with the whole array. The dismiss listener is attached last, which has no effect because
     * every listener is set before show().
     */
    private void showMultiChooser(final Context context, final List targets, final File files[], final int reportFrom)
    {
        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        View view;
        if(targets.size() < 6)
            view = LayoutInflater.from(context).inflate(R.layout.shareChooserDialog, null, false);
        else
            view = LayoutInflater.from(context).inflate(R.layout.shareChooserDialogLarge, null, false);
        dialog.setContentView(view);
        final BottomSheetBehavior behavior = BottomSheetBehavior.from((View)view.getParent());
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            public void onStateChanged(@NonNull View view, int i)
            {
                if(i == 5)
                {
                    dialog.dismiss();
                    behavior.setState(4);
                }
            }

            public void onSlide(@NonNull View view, float f)
            {
            }
        });
        dialog.getWindow().findViewById(R.id.designBottomSheet).setBackgroundResource(android.R.color.transparent);
        RecyclerView recyclerview = (RecyclerView)view.findViewById(R.id.shareTargetList);
        TargetAdapter targetadapter = new TargetAdapter(targets, new ItemClickListener() {

            public void onItemClick(View view, int i)
            {
                Log.e("click", (new StringBuilder()).append("item:").append(i).toString());
                startMultiShare(context, (ShareTarget)targets.get(i), files, reportFrom);
                dialog.cancel();
            }

        });
        recyclerview.setAdapter(targetadapter);
        recyclerview.setLayoutManager(new LinearLayoutManager(context, 1, false));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, 1);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(context, R.color.shareDivider));
        recyclerview.addItemDecoration(dividerItemDecoration);
        ((TextView)view.findViewById(R.id.shareCancel)).setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View view)
            {
                dialog.cancel();
            }

        });
        dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

            public void onDismiss(DialogInterface dialoginterface)
            {
                EventBus.getDefault().post(new ShareDismissEvent());
            }
        });
        dialog.show();
    }

    /**
     * Finds activities that accept SEND with MIME type s through PackageQueryUtil with flags 0,
     * and wraps each as a ShareTarget. Labels are trimmed and stripped of all whitespace, so "My
     * App " becomes "MyApp".
     */
    private List queryShareTargets(Context context, String s)
    {
        List list = new ArrayList();
        List list1 = new ArrayList();
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType(s);
        PackageManager packagemanager = context.getPackageManager();
        list1.addAll(PackageQueryUtil.queryIntentActivities(context, intent, 0));
        ResolveInfo resolveinfo;
        for(Iterator iterator = list1.iterator(); iterator.hasNext();)
        {
            resolveinfo = (ResolveInfo)iterator.next();
            // skip this app itself
            if(!"com.tencent.belnonor".equals(resolveinfo.activityInfo.packageName))
                list.add(new ShareTarget(resolveinfo.loadIcon(packagemanager), resolveinfo.loadLabel(packagemanager).toString().trim().replaceAll("[\\s]", ""), resolveinfo.activityInfo.packageName, resolveinfo.activityInfo.name));
        }

        return list;
    }

    /**
     * Passes one SEND_MULTIPLE intent per MIME type as the specifics, with an intent of the first
     * type as the main query. queryIntentActivityOptions lists the matches for the specifics
     * first, then the remaining matches of the main intent.
     */
    private List queryMultiShareTargets(Context context, ArrayList arraylist)
    {
        List list = new ArrayList();
        List list1 = new ArrayList();
        Intent aintent[] = new Intent[arraylist.size()];
        int i = 0;
        do
        {
            if(i >= arraylist.size())
                break;
            Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
            intent.setType((String)arraylist.get(i));
            aintent[i] = intent;
            i++;
        } while(true);
        Intent intent1 = new Intent("android.intent.action.SEND_MULTIPLE");
        // Depends on the type list being non-empty; shareFiles returns before this call when it is
        // empty.
        intent1.setType((String)arraylist.get(0));
        PackageManager packagemanager = context.getPackageManager();
        list1.addAll(packagemanager.queryIntentActivityOptions(null, aintent, intent1, 0));
        ResolveInfo resolveinfo;
        // Each result becomes a ShareTarget with the same whitespace-stripped label as in the
        // single-file query.
        for(Iterator iterator = list1.iterator(); iterator.hasNext(); list.add(new ShareTarget(resolveinfo.loadIcon(packagemanager), resolveinfo.loadLabel(packagemanager).toString().trim().replaceAll("[\\s]", ""), resolveinfo.activityInfo.packageName, resolveinfo.activityInfo.name)))
            resolveinfo = (ResolveInfo)iterator.next();

        // drop targets that cannot take multiple files
        ShareTarget sharetarget;
        // The four activity names are distinct, so at most one remove() runs per element;
        // Iterator.remove may be called only once per next().
        for(Iterator iterator1 = list.iterator(); iterator1.hasNext();)
        {
            sharetarget = (ShareTarget)iterator1.next();
            if("com.android.internal.app.ResolverActivity".equals(sharetarget.activityName))
                iterator1.remove();
            if("com.tencent.mm.ui.tools.ShareImgUI".equals(sharetarget.activityName))
                iterator1.remove();
            if("com.tencent.wework.launch.AppSchemeLaunchActivity".equals(sharetarget.activityName))
                iterator1.remove();
            if("com.tencent.mm.ui.tools.AddFavoriteUI".equals(sharetarget.activityName))
                iterator1.remove();
        }

        return list;
    }

    // reverses the list, then puts Tencent apps before all others
    private List sortTargets(List list)
    {
        // Reverses in place, so the caller's list changes as well; the shown callers use only the
        // returned list. For example, [A, T1, B, T2], where T1 and T2 have the matched package
        // prefix, becomes [T2, B, T1, A] and then [T2, T1, B, A].
        Collections.reverse(list);
        ArrayList arraylist = new ArrayList();
        // Two passes over the reversed list keep each group's order and put the prefixed group
        // first.
        for(int i = 0; i < list.size(); i++)
            if(((ShareTarget)list.get(i)).packageName.startsWith("com.tencent."))
                arraylist.add(list.get(i));

        for(int j = 0; j < list.size(); j++)
            if(!((ShareTarget)list.get(j)).packageName.startsWith("com.tencent."))
                arraylist.add(list.get(j));

        return arraylist;
    }

    /**
     * Volatile, so the unlocked check in getInstance sees either null or a fully constructed
     * helper.
     */
    private static volatile ShareDialogHelper instance = null;

}
