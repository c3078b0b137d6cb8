/*
 * A selectable tile that shows the name, image and selected count of one transfer data type,
 * taking all three from the bound TransferDataItem. Call setShiftDataObject first: without a bound
 * item, setDataNumObject does nothing and setIsCheck cannot show the name or image. setIsCheck and
 * setDataNumObject redraw the tile from that item, and setFinishType replaces it with a completion
 * message. Clicks on the inflated content reach the listener given to setOnClickListener, with
 * this component as the clicked view.
 */
package com.tencent.transfer.ui.component;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.transfer.apps.datacount.DataNumObject;
import com.tencent.transfer.sdk.access.UTransferDataType;
import com.tencent.transfer.ui.bussiness.TransferDataItem;

/**
 * 数据区域组件
 */
public class DataComponent extends LinearLayout {
    /**
     * 上下文
     */
    private Context context = null;
    /**
     * 数据名称
     */
    private TextView dataNameView = null;
    /**
     * 数据图像
     */
    private ImageView dataImageView = null;
    /**
     * 已选个数
     */
    private TextView chooseView = null;
    /**
     * 是否被选中
     */
    private boolean checked = false;
    /**
     * Stays null until setShiftDataObject is called, and while it is null the rendering methods
     * skip every item-based update.
     */
    TransferDataItem shiftDataObject = null;
    /**
     * Registered on the inflated child, not on this layout, and passes DataComponent.this so the
     * outside listener always receives the tile itself.
     */
    private final View.OnClickListener clickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onClick(DataComponent.this);
            }
        }
    };
    /**
     * Stays null until setOnClickListener is called, and while it is null clicks are ignored.
     */
    View.OnClickListener clickListener = null;

    public DataComponent(final Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public DataComponent(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * 初始化组件
     */
    private final void initView() {
        // Inflated with no parent and then added by hand with wrap-content size, so the layout's
        // own root params are not used.
        final View componentView = LayoutInflater.from(context).inflate(R.layout.component_data, null);
        addView(componentView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        if (componentView != null) {
            dataNameView = (TextView) componentView.findViewById(R.id.data_name);
            dataImageView = (ImageView) componentView.findViewById(R.id.data_image);
            chooseView = (TextView) componentView.findViewById(R.id.tv_choose);
            componentView.setOnClickListener(clickHandler);
        }
    }

    /**
     * 设置选中状态
     * 
     * @param checked 是否选中
     */
    public void setIsCheck(boolean checked, final int type) {
        // When checked, a missing count shows the loading text. A count of 0 puts the numZero text
        // in the name view and leaves chooseView as it was. Any other count, such as 5, is
        // formatted into the HTML string for chooseView, and the item name is shown.
        this.checked = checked;
        if (checked) {
            if (shiftDataObject != null && shiftDataObject.getDataNum() != null) {
                if (shiftDataObject.getDataNum().num == 0) {
                    dataNameView.setText(context.getString(R.string.numZero));
                } else {
                    Spanned spannedString = Html.fromHtml(getContext().getString(
                        R.string.transfer_title_choose_num_old, shiftDataObject.getDataNum().num));
                    chooseView.setText(spannedString);
                    dataNameView.setText(shiftDataObject.getName());
                }
            } else {
                dataNameView.setText(R.string.loading);
            }
            if (shiftDataObject != null) {
                dataImageView.setImageResource(shiftDataObject.getImageResId());
            }
        } else {
            // When unchecked, the count text is cleared and only the name and image are shown.
            if (shiftDataObject != null) {
                chooseView.setText("");
                dataNameView.setText(shiftDataObject.getName());
                dataImageView.setImageResource(shiftDataObject.getImageResId());
            }
        }
    }

    /**
     * Switches to a finish style: the name is hidden and the count text becomes 16sp black. Only
     * music, photo and video get a message, so other types keep the previous text.
     */
    public void setFinishType(int num, final UTransferDataType type) {
        dataNameView.setVisibility(View.GONE);
        chooseView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        chooseView.setTextColor(getContext().getResources().getColor(R.color.black));
        switch (type) {
            case TRANSFER_MUSIC:
                chooseView.setText(getContext().getString(R.string.transfer_finish_music, num));
                break;
            case TRANSFER_PHOTO:
                chooseView.setText(getContext().getString(R.string.transfer_finish_image, num));
                break;
            case TRANSFER_VIDEO:
                chooseView.setText(getContext().getString(R.string.transfer_finish_video, num));
                break;
            default:
                break;
        }
    }

    /**
     * 获取是否被选中
     * 
     * @return 是否被选中
     */
    public boolean isChecked() {
        return checked;
    }

    public void setShiftDataObject(final TransferDataItem shiftDataObject) {
        this.shiftDataObject = shiftDataObject;
    }

    /**
     * Stores the new count on the bound item and redraws with the current checked state, so a
     * count of 0 or a missing count shows right away.
     */
    public void setDataNumObject(final DataNumObject dataNumObject) {
        if (shiftDataObject != null) {
            shiftDataObject.setDataNum(dataNumObject);
            this.setIsCheck(checked, 0);
        }
    }

    public TransferDataItem getShiftDataObject() {
        return shiftDataObject;
    }

    @Override
    public void setOnClickListener(final View.OnClickListener l) {
        clickListener = l;
    }

}
