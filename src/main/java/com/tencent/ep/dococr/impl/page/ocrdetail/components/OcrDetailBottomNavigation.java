/*
 * Bottom action bar for the OCR detail page. It inflates its own layout and passes taps on five
 * buttons to listeners the host sets later. Each internal click handler reads its listener field
 * at tap time and skips the call when that field is null, so listeners can be set or replaced in
 * any order after construction. Two flags change what a tap does. removeSpace picks between the
 * remove-space and restore-space callbacks and sets the hint text. type picks the main button's
 * icon, label and whether it fires save or delete. A tap never changes either flag; the host must
 * call setIsRemoveSpace or setType.
 */
package com.tencent.ep.dococr.impl.page.ocrdetail.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import appcontext.AppContextHolder;

import com.tencent.belnonor.R;

/**
 * OCR详情底部操作栏（根据type切换主按钮显示）。
 *
 * <p>支持两种操作类型：
 * <ul>
 *     <li>{@link ActionType#SAVE} - 保存模式</li>
 *     <li>{@link ActionType#DELETE} - 删除模式</li>
 * </ul>
 */
public class OcrDetailBottomNavigation extends LinearLayout {

    /**
     * 底部操作类型。
     */
    public enum ActionType {
        /**
         * 保存按钮。
         */
        SAVE,
        /**
         * 删除按钮。
         */
        DELETE
    }

    /**
     * 主按钮类型；决定主按钮显示“保存”还是“删除”。
     */
    private ActionType type = ActionType.SAVE;

    /**
     * 是否去空格
     */
    private boolean removeSpace = false;

    /**
     * Called by the space button only while removeSpace is false.
     */
    private View.OnClickListener removeSpaceListener;

    /**
     * Called by the space button only while removeSpace is true.
     */
    private View.OnClickListener restoreSpaceListener;

    private View.OnClickListener copyListener;

    private View.OnClickListener shareTxtFileListener;

    private View.OnClickListener shareTextListener;

    /**
     * Fired by the main button only while type is SAVE; deleteListener is fired only while type is
     * DELETE.
     */
    private View.OnClickListener saveListener;

    private View.OnClickListener deleteListener;

    /**
     * icon, hintText and actionText are looked up in init() and must be assigned before setType or
     * updateHint runs, since both dereference them.
     */
    private ImageView icon;

    private TextView hintText;

    private TextView actionText;

    public OcrDetailBottomNavigation(Context context) {
        this(context, null);
    }

    public OcrDetailBottomNavigation(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors delegate here, so init() runs once on every construction path.
     */
    public OcrDetailBottomNavigation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 设置主按钮类型（切换图标/文案）。
     *
     * @param type 主按钮类型
     */
    public void setType(ActionType type) {
        // The field is stored as well as the views updated because the main button's handler reads
        // it at tap time. For example, switching from SAVE to DELETE makes the next tap call
        // deleteListener without re-registering anything.
        this.type = type;
        switch (this.type) {
            case SAVE:
                icon.setImageResource(R.color.saveIcon);
                actionText.setText(R.string.save);
                break;
            case DELETE:
                icon.setImageResource(R.color.deleteIcon);
                actionText.setText(R.string.delete);
                break;
            default:
                break;
        }
    }

    /**
     * Only updates the flag and the hint text. After setIsRemoveSpace(true) the hint shows the
     * restore text and the next space tap goes to restoreSpaceListener.
     */
    public void setIsRemoveSpace(boolean removeSpace) {
        this.removeSpace = removeSpace;
        updateHint();
    }

    /**
     * 设置去空格按钮点击回调。
     *
     * @param listener 点击回调
     */
    public void setRemoveSpaceListener(View.OnClickListener listener) {
        removeSpaceListener = listener;
    }

    /**
     * 设置恢复空格按钮点击回调。
     *
     * @param listener 点击回调
     */
    public void setRestoreSpaceListener(View.OnClickListener listener) {
        restoreSpaceListener = listener;
    }

    /**
     * 设置复制按钮点击回调。
     *
     * @param listener 点击回调
     */
    public void setCopyListener(View.OnClickListener listener) {
        copyListener = listener;
    }

    /**
     * 设置分享.txt按钮点击回调。
     *
     * @param listener 点击回调
     */
    public void setShareTxtFileListener(View.OnClickListener listener) {
        shareTxtFileListener = listener;
    }

    /**
     * 设置分享文字按钮点击回调。
     *
     * @param listener 点击回调
     */
    public void setShareTextListener(View.OnClickListener listener) {
        shareTextListener = listener;
    }

    /**
     * 设置保存按钮点击回调（主按钮）。
     *
     * @param listener 点击回调
     */
    public void setSaveListener(View.OnClickListener listener) {
        saveListener = listener;
    }

    /**
     * 设置删除按钮点击回调（主按钮）。
     *
     * @param listener 点击回调
     */
    public void setDeleteListener(View.OnClickListener listener) {
        deleteListener = listener;
    }

    private void init() {
        // Inflating with this bar as parent and attach set to true adds the layout's views to the
        // bar, so the lookups below search that tree.
        final View view = AppContextHolder.getInstance().getLayoutInflater()
                .inflate(R.layout.ocrDetailBottomNavigation, this, true);

        icon = view.findViewById(R.id.actionIcon);

        actionText = view.findViewById(R.id.actionText);

        hintText = view.findViewById(R.id.spaceText);
        // Runs after hintText is assigned; with the default false the hint shows the remove-space
        // text.
        updateHint();

        // Applies the default SAVE icon and label now that icon and actionText exist.
        setType(this.type);

        view.findViewById(R.id.spaceButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chooses the callback by the flag's value at tap time, not at registration time.
                if (removeSpace) {
                    if (restoreSpaceListener != null) {
                        restoreSpaceListener.onClick(v);
                    }
                } else {
                    if (removeSpaceListener != null) {
                        removeSpaceListener.onClick(v);
                    }
                }
            }
        });

        view.findViewById(R.id.copyButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (copyListener != null) {
                    copyListener.onClick(v);
                }
            }
        });

        view.findViewById(R.id.shareTxtFileButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareTxtFileListener != null) {
                    shareTxtFileListener.onClick(v);
                }
            }
        });

        view.findViewById(R.id.shareTextButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareTextListener != null) {
                    shareTextListener.onClick(v);
                }
            }
        });


        view.findViewById(R.id.actionButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads type when tapped; if the matching listener is null the tap does nothing.
                switch (type) {
                    case SAVE:
                        if (saveListener != null) {
                            saveListener.onClick(v);
                        }
                        break;
                    case DELETE:
                        if (deleteListener != null) {
                            deleteListener.onClick(v);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

    }

    private void updateHint() {
        hintText.setText(removeSpace ? R.string.restoreSpace : R.string.removeSpace);
    }


}
