/*
 * Shows four cloud counts (contacts, messages, apps, files) as text and turns taps on their four
 * layouts into calls on an ItemClickListener. Each constructor stores the context and then calls
 * initView, which inflates the layout and caches the four number views that the setters later
 * write to. Each count setter shows -- for a negative number and the number in bold otherwise.
 */
package com.tencent.belnonor.ui.home.datatab.header.information;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.tencent.belnonor.R;

/**
 * 云端数据显示视图
 */
public class InformationView extends LinearLayout {

    private Context context;

    private TextView contactNumView;

    /**
     * 短信记录
     */
    private TextView smsNumView;

    /**
     * 应用视图
     */
    private TextView softNumView;

    // 云文件
    private TextView fileNumView;

    public InformationView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public InformationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    public InformationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        try {
            // attachToRoot is true, so rootView is this view and the lookups search its own
            // children.
            View rootView = LayoutInflater.from(context).inflate(R.layout.information_layout, this, true);
            contactNumView = rootView.findViewById(R.id.contact_num);
            smsNumView = rootView.findViewById(R.id.sms_num);
            softNumView = rootView.findViewById(R.id.soft_num);
            fileNumView = rootView.findViewById(R.id.file_num);
            rootView.findViewById(R.id.contact_layout).setOnClickListener(clickListener);
            rootView.findViewById(R.id.soft_layout).setOnClickListener(clickListener);
            rootView.findViewById(R.id.sms_layout).setOnClickListener(clickListener);
            rootView.findViewById(R.id.ll_file).setOnClickListener(clickListener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * One listener serves all four layouts and branches on the clicked view's id. When no
     * itemListener is set, taps do nothing.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.contact_layout) {
                if (itemListener != null) {
                    itemListener.onContactClicked();
                }
            }  else if (id == R.id.soft_layout) {
                if (itemListener != null) {
                    itemListener.onSoftClicked();
                }
            } else if (id == R.id.sms_layout) {
                if (itemListener != null) {
                    itemListener.onSmsClicked();
                }
            } else if (id == R.id.ll_file) {
                if (itemListener != null) {
                    itemListener.onFileClicked();
                }
            }
        }
    };

    /**
     * 监听器
     */
    public interface ItemClickListener {
        /**
         * 联系人被点击
         */
        void onContactClicked();

        /**
         * 应用被点击
         */
        void onSoftClicked();

        /**
         * 短信被点击
         */
        void onSmsClicked();


        // 云文件
        void onFileClicked();
    }

    /**
     * Set by the presenter and read on every click, so it can be replaced at any time.
     */
    private ItemClickListener itemListener;

    public void setListener(ItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setVipView(boolean show) {
    }

    /**
     * A negative number means unknown, so -1 shows -- and 12 shows a bold 12. Bold is switched on
     * but never off here, so a -- drawn after a number stays bold.
     */
    public void setContactNum(int num) {
        if (num < 0) {
            contactNumView.setText("--");
        } else {
            contactNumView.getPaint().setFakeBoldText(true);
            contactNumView.setText(String.valueOf(num));
        }
    }

    public void setSmsNum(int num) {
        if (num < 0) {
            smsNumView.setText("--");
        } else {
            smsNumView.getPaint().setFakeBoldText(true);
            smsNumView.setText(String.valueOf(num));
        }
    }

    public void setSoftNum(int num) {
        if (num < 0) {
            softNumView.setText("--");
        } else {
            softNumView.getPaint().setFakeBoldText(true);
            softNumView.setText(String.valueOf(num));
        }
    }

    /**
     * Only makes the four number views visible and leaves their text unchanged.
     */
    public void showAllItems() {
        contactNumView.setVisibility(VISIBLE);
        smsNumView.setVisibility(VISIBLE);
        softNumView.setVisibility(VISIBLE);
        fileNumView.setVisibility(VISIBLE);
    }

    public void setFileNum(int num) {
        if (num < 0) {
            fileNumView.setText("--");
        } else {
            fileNumView.getPaint().setFakeBoldText(true);
            fileNumView.setText(String.valueOf(num));
        }
    }
}
