/*
 * Animates a check run in which items are revealed one at a time, each shown first as checking and
 * then as healthy or unhealthy. items holds every item in order, and currentPos points at the one
 * waiting for a result. visibleItems holds what the list shows, with each newly started item
 * inserted at the top. updateResults stores the latest result map and schedules one delayed step
 * on a main-thread handler. Each step, checkCurrent, settles the current item, starts the next and
 * schedules the following step, until items runs out; startCheckAnim restarts the display at the
 * first item.
 */
package dallenia;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.doctor.ui.widget.DalleNiaCheckingListView;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 体检检测项适配器
 *
 */
public class DalleNiaCheckingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "DalleNiaCheckingListViewAdapter";

    private Context context;

    /**
     * Grows from the front: each step adds the next item at index 0, so the most recently started
     * item is shown first.
     */
    private List<DalleNiaCheckingListView.CheckingItem> visibleItems;

    /**
     * Index into items of the item waiting for a result; it ends equal to items.size() once every
     * item is settled.
     */
    private AtomicInteger currentPos;

    /**
     * Replaced as a whole by updateResults; a task id missing from it counts as healthy.
     */
    private Map<Integer, Boolean> checkResults = new HashMap<>();

    private List<DalleNiaCheckingListView.CheckingItem> items;

    private CheckingHandler handler;

    private Random random = new Random();

    /**
     * items2 must hold at least one element, since its first item is shown at once; the view
     * argument is not stored.
     */
    public DalleNiaCheckingAdapter(Context context, DalleNiaCheckingListView view,
                                       List<DalleNiaCheckingListView.CheckingItem> items2) {
        items = items2;
        this.context = context;
        currentPos = new AtomicInteger();
        handler = new CheckingHandler(this);
        visibleItems = new ArrayList<>();
        visibleItems.add(items.get(currentPos.get()));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.doctor_bottom_checking_item, parent, false);
        CheckingViewHolder holder = new CheckingViewHolder(view);
        holder.icon = (ImageView) view.findViewById(R.id.doctor_checking_icon);
        holder.title = (TextView) view.findViewById(R.id.doctor_checking_title);
        holder.resultText = (TextView) view.findViewById(R.id.doctor_checking_result_wording);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, final int position) {
        final CheckingViewHolder holder = (CheckingViewHolder) baseHolder;
        holder.reset(context);
        // 显示的不是position的item，而是可见列表的item
        final DalleNiaCheckingListView.CheckingItem info = visibleItems.get(position);
        holder.title.setText(info.titleRes);
        FileLog.logInfo(TAG, "pos|info.status=" + position + "|" + info.statusFlag);
        // statusFlag 0 shows the item's own icon with no text, 1 a spinning checking icon, 2 the
        // healthy text with the OK icon, and 3 the unhealthy text in a warning colour.
        switch (info.statusFlag) {
            case 0:
                FileLog.logInfo(TAG, "status waiting");
                holder.resultText.setText("");
                holder.icon.setImageDrawable(ContextCompat.getDrawable(context, info.iconRes));

                break;
            case 1:
                FileLog.logInfo(TAG, "status checking" + position);
                holder.resultText.setText(R.string.doctor_checking);
                if (holder.icon.getAnimation() == null) {
                    holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.doctor_checking));
                    Animation anim = null;
                    anim = AnimationUtils.loadAnimation(context, R.anim.pimui_loading_animation);
                    anim.setDuration(1000);
                    anim.setRepeatCount(Animation.INFINITE);
                    anim.setRepeatMode(Animation.RESTART);
                    holder.icon.startAnimation(anim);
                }
                break;
            case 2:
                FileLog.logInfo(TAG, "status healthy");
                holder.resultText.setText(info.healthyTextRes);
                holder.icon.clearAnimation();
                holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.doctor_checking_result_ok));
                break;
            case 3:
                FileLog.logInfo(TAG, "status unhealthy");
                holder.resultText.setText(info.unhealthyTextRes);
                holder.resultText.setTextColor(context.getResources().getColor(R.color.doctor_bottom_checking_unhealthy_color));
                holder.icon.clearAnimation();
                holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.transfer_recommend_icon2));
                break;

            default:
                holder.resultText.setText("");
                break;
        }

    }

    @Override
    public int getItemCount() {
        return visibleItems == null ? 0 : visibleItems.size();
    }

    /**
     * Rewinds currentPos and shows only the first item, marked as checking; an empty items list
     * throws inside the try and is only logged.
     */
    public void startCheckAnim() {
        FileLog.logInfo(TAG, "startCheckAnim");
        // 动画开始时，currentPos重置为0
        try {
            currentPos.set(0);
            visibleItems.clear();
            visibleItems.add(items.get(currentPos.get()));
            visibleItems.get(0).statusFlag = 1;
            notifyDataSetChanged();
        } catch (Exception e) {
            FileLog.logError(TAG, e.toString());
        }
    }

    public synchronized void updateResults(Map<Integer, Boolean> map) {
        checkResults = map;
        // While a step is pending, further calls only swap in the new map, so several quick
        // updates produce one step that reads the latest map.
        if (handler.hasMessages(2)) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = 2;
        int max = 1000;
        int min = 300;
        // nextInt(700) gives 0 to 699, so the step fires after 300 to 999 ms.
        int delay = random.nextInt(max - min) + min;
        handler.sendMessageDelayed(msg, delay);
    }

    private synchronized void checkCurrent(Map<Integer, Boolean> checkResults) {
        FileLog.logInfo(TAG, "position=" + currentPos.get());
        // Runs on the main thread through message 2, and returns at once when every item is
        // settled, which ends the chain of steps.
        if (currentPos.get() >= items.size()) {
            FileLog.logInfo(TAG, "curPos.get>=count" + currentPos.get());
            return;
        }

        boolean result = true;
        final DalleNiaCheckingListView.CheckingItem info = items.get(currentPos.get());
        // A task with no entry in the map is treated as healthy.
        if (!checkResults.containsKey(info.taskId)) {
            FileLog.logInfo(TAG, "map does not contain " + info.taskId);
            result = true;
        } else {
            result = checkResults.get(info.taskId);
        }

        FileLog.logInfo(TAG, "updating currentPos " + currentPos.get() + "|" + result);
        if (result) {
            info.statusFlag = 2;
        } else {
            info.statusFlag = 3;
        }

        int nextPos = currentPos.incrementAndGet();
        if (nextPos < items.size()) {
            FileLog.logInfo(TAG, "nextPos<getCount");
            final DalleNiaCheckingListView.CheckingItem nextItem = items.get(nextPos);
            // The next item is marked as checking before it is posted, so it appears with the
            // spinner when message 3 adds it to visibleItems.
            nextItem.statusFlag = 1;
            Message msg = Message.obtain();
            msg.what = 3;
            msg.obj = nextItem;
            handler.sendMessage(msg);

            FileLog.logInfo(TAG, "updating next pos " + nextPos);
            // Schedules the next step through the same delayed path, which keeps the one-at-a-time
            // pacing.
            updateResults(checkResults);
        } else {
            FileLog.logError(TAG, "nextPos>=getCount");
        }
    }


    /**
     * Bound to the main looper, so every message, including each checking step, runs on the UI
     * thread, where adapter notifications are made.
     */
    private static class CheckingHandler extends Handler {

        private DalleNiaCheckingAdapter adapter;

        public CheckingHandler(DalleNiaCheckingAdapter adapter) {
            super(Looper.getMainLooper());
            this.adapter = adapter;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    adapter.notifyDataSetChanged();
                    break;
                }
                case 4: {
                    int pos = msg.arg1;
                    adapter.notifyItemChanged(pos);
                    break;
                }
                case 2: {
                    Map<Integer, Boolean> data = adapter.checkResults;
                    adapter.checkCurrent(data);
                    break;
                }
                case 3: {
                    DalleNiaCheckingListView.CheckingItem item = (DalleNiaCheckingListView.CheckingItem) msg.obj;
                    // Inserting at 0 pushes the item just settled to index 1, which is then
                    // rebound to show its healthy or unhealthy state.
                    adapter.visibleItems.add(0, item);
                    adapter.notifyItemInserted(0);
                    if (adapter.getItemCount() > 1) {
                        adapter.notifyItemChanged(1);
                    }
                    break;
                }
                default:
                    break;

            }
        }
    }

    private static class CheckingViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView title;
        public TextView resultText;

        public CheckingViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Clears any spinner and restores the default text colour, since a recycled holder may
         * still carry the unhealthy colour or running animation of its previous item.
         */
        public void reset(Context context) {
            icon.clearAnimation();
            resultText.setTextColor(context.getResources().getColor(R.color.doctor_bottom_checking_default_color));
        }
    }
}
