/*
 * A bottom bar for the multi-photo editor with an edit group, used by CONFIRM and FINISH, and a
 * view group, used by VIEW_PHOTO. setType records the mode and toggles the groups. In the two edit
 * modes it also chooses which sub-layout shows and sets the label of the single action button.
 * That button reports the mode current at click time, so it acts as confirm or finish depending on
 * the last setType. Every other button just gets a plain click listener from its setter.
 */
package com.tencent.ep.dococr.impl.page.editphotos.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.belnonor.R;
import appcontext.AppContextHolder;
import fz.EditPhotoMode;

/**
 * 编辑多张图片的底部操作项
 */
public class EditPhotosBottomNavigation extends FrameLayout {

    private final Context context;
    private LinearLayout finishLayout;
    private LinearLayout confirmButtonLayout;
    private LinearLayout editLayout;
    private LinearLayout viewLayout;
    private TextView actionButton;

    private ButtonClickListener clickListener;
    /**
     * The mode from the last setType call, read when the action button is clicked.
     */
    private BottomMode mode;

    public EditPhotosBottomNavigation(@NonNull Context context) {
        this(context, null);
    }

    public EditPhotosBottomNavigation(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditPhotosBottomNavigation(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // The superclass gets the application context, while the field keeps the caller's context
        // for string lookups.
        super(AppContextHolder.getInstance().getContext(), attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public void setOnButtonClickListener(ButtonClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnFullScreenClickListener(View.OnClickListener listener) {
        findViewById(R.id.fullScreen).setOnClickListener(listener);
    }

    public void setOnTurnLeftClickListener(View.OnClickListener listener) {
        findViewById(R.id.turnLeft).setOnClickListener(listener);
    }

    public void setOnTurnRightClickListener(OnClickListener listener) {
        findViewById(R.id.turnRight).setOnClickListener(listener);
    }

    public void setOnContinueTakeClickListener(OnClickListener listener) {
        findViewById(R.id.continueTake).setOnClickListener(listener);
    }

    public void setOnFilterClickListener(OnClickListener listener) {
        findViewById(R.id.filter).setOnClickListener(listener);
    }

    public void setOnRotateClickListener(OnClickListener listener) {
        findViewById(R.id.rotate).setOnClickListener(listener);
    }

    public void setOnViewSaveClickListener(OnClickListener listener) {
        findViewById(R.id.viewSave).setOnClickListener(listener);
    }

    public void setOnViewRotateClickListener(OnClickListener listener) {
        findViewById(R.id.viewRotate).setOnClickListener(listener);
    }

    public void setOnViewShareClickListener(OnClickListener listener) {
        findViewById(R.id.viewShare).setOnClickListener(listener);
    }

    /**
     * editAction is read only in FINISH mode; VIEW_PHOTO leaves the action button's text and the
     * edit sub-layouts as they were, and a null mode throws NullPointerException.
     */
    public void setType(BottomMode mode, EditPhotoMode.EditAction editAction) {
        this.mode = mode;
        switch (mode) {
            case CONFIRM:
                editLayout.setVisibility(VISIBLE);
                viewLayout.setVisibility(GONE);
                confirmButtonLayout.setVisibility(VISIBLE);
                finishLayout.setVisibility(GONE);
                actionButton.setText(context.getString(R.string.confirmText));
                break;
            case FINISH:
                editLayout.setVisibility(VISIBLE);
                viewLayout.setVisibility(GONE);
                confirmButtonLayout.setVisibility(GONE);
                finishLayout.setVisibility(VISIBLE);
                // A null action gives the finish label. With COMPLEMENT_SAVE_SINGLE or
                // COMPLEMENT_SAVE_MULTIPLE the button reads complementSaveText, and with any other
                // action it reads finishText.
                if (editAction == null) {
                    actionButton.setText(context.getString(R.string.finishText));
                } else {
                    switch (editAction) {
                        case COMPLEMENT_SAVE_MULTIPLE:
                        case COMPLEMENT_SAVE_SINGLE:
                            actionButton.setText(context.getString(R.string.complementSaveText));
                            break;
                        default:
                            actionButton.setText(context.getString(R.string.finishText));
                            break;
                    }
                }
                break;
            case VIEW_PHOTO:
                editLayout.setVisibility(GONE);
                viewLayout.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }

    private void initView() {
        AppContextHolder.getInstance().getLayoutInflater().inflate(R.layout.editPhotosBottomNavigation, this, true);

        confirmButtonLayout = findViewById(R.id.confirmButtonLayout);
        finishLayout = findViewById(R.id.finishLayout);
        editLayout = findViewById(R.id.editLayout);
        viewLayout = findViewById(R.id.viewLayout);
        actionButton = findViewById(R.id.actionButton);

        // Runs before any click can happen, so mode is never null when the action button reports
        // it.
        setType(BottomMode.CONFIRM, null);

        // The listener reads clickListener and mode at click time, so setOnButtonClickListener can
        // be called at any point after construction.
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onButtonClick(mode);
                }
            }
        });
    }

    /**
     * CONFIRM and FINISH both show the edit group; VIEW_PHOTO shows the view group.
     */
    public enum BottomMode {
        CONFIRM, FINISH, VIEW_PHOTO
    }

    public interface ButtonClickListener {

        /**
         * Receives the mode the bar is in when the action button is tapped.
         */
        void onButtonClick(BottomMode mode);
    }
}
