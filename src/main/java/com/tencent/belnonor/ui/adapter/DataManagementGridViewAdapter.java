/*
 * Feeds a grid of tool entries from a list of FunctionEntity items, which the constructor also
 * hands to the FunctionDataManager singleton. getView recycles rows through a ViewHolder kept as
 * the view's default tag, links each entity to its current holder, loads the icon with Glide and
 * picks one badge: a forced red dot, a tips text or notice bound by FunctionDataManager, or a red
 * dot read from shared preferences. Clicks read the row position from a keyed tag, clear that
 * entry's tips and red dot in both model and view, then notify the ItemActionListener, which also
 * hears of each bind.
 */
package com.tencent.belnonor.ui.adapter;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.List;

import prefs.SharedPrefsSettings;
import morefunction.FunctionDataManager;

public class DataManagementGridViewAdapter extends BaseAdapter {

    public static final String TAG = "DataManagementGridViewAdapter";

    /**
     * Replaced by the constructor argument, which may be null; getCount then reports zero, so no
     * item is requested.
     */
    private List<FunctionEntity> functionList = new ArrayList<>();

    public DataManagementGridViewAdapter(List<FunctionEntity> functionList, ItemActionListener actionListener) {
        this.functionList = functionList;
        this.actionListener = actionListener;
        // The manager receives this same list reference.
        FunctionDataManager.getInstance().setFunctionList(functionList);
    }

    @Override
    public int getCount() {
        return functionList == null ? 0 : functionList.size();
    }

    @Override
    public Object getItem(int position) {
        return functionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FunctionEntity entity = functionList.get(position);
        View view = convertView;
        // Only a fresh row builds a holder; a recycled convertView already carries one in its
        // default tag.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_data_function, null);

            ViewHolder holder = new ViewHolder();

            holder.titleView = (TextView) view.findViewById(R.id.more_data_v2_function_name);
            holder.iconView = (ImageView) view.findViewById(R.id.more_data_v2_function_icon);
            holder.redDotView = (ImageView) view.findViewById(R.id.more_data_v2_red_dot);
            holder.gamePackageView = (ImageView) view.findViewById(R.id.more_data_v2_game_package);
            holder.tipsView = (TextView) view.findViewById(R.id.tips);
            view.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        // Each bind links the entity to the holder it now occupies, so getRedDotView below returns
        // this row's red dot and not a red dot from an earlier row.
        entity.viewHolder = holder;

        // A nonzero resource id wins over the URL, so an entity with both shows the bundled icon.
        if (entity.iconRes != 0) {
            Glide.with(view.getContext()).load(entity.iconRes).into(holder.iconView);
        } else {
            Glide.with(view.getContext()).load(entity.iconUrl).into(holder.iconView);
        }

        // The title is parsed as HTML, so markup in it is rendered rather than shown as text.
        holder.titleView.setText(Html.fromHtml(entity.title));

        // Reset first because a recycled row may still show the previous entity's red dot or tips
        // text.
        holder.redDotView.setVisibility(View.GONE);
        holder.tipsView.setText("");
        // Precedence is showRedDot, then showTips, then the type-based check; only one branch sets
        // a badge.
        if (entity.showRedDot) {
            holder.redDotView.setVisibility(View.VISIBLE);
        } else if (entity.showTips) {
            // With tips text, the notice binds to the tips view; without it, the notice binds to
            // the red dot.
            if (!TextUtils.isEmpty(entity.tips)) {
                FunctionDataManager.getInstance().bindNotice(entity, holder.tipsView);
                holder.tipsView.setText(entity.tips);
                holder.tipsView.setVisibility(View.VISIBLE);
            } else {
                FunctionDataManager.getInstance().bindNotice(entity, entity.getRedDotView());
            }
        } else {
            if (entity.functionType == FunctionEntity.FUNCTION_ENTITY_TYPE.REC40517) {
                // The preference key joins title and icon URL; for title Scan and no URL it is
                // MORE_TOOLS_Scannull, since string concatenation renders null as null.
                String funcKey = "MORE_TOOLS_" + entity.title + entity.iconUrl;
                boolean showRedDot = SharedPrefsSettings.getInstance().getBoolean(funcKey, false);
                entity.getRedDotView().setVisibility(showRedDot ? View.VISIBLE : View.GONE);
            } else {
                // Types other than REC40517 with neither flag set show no badge.
                entity.getRedDotView().setVisibility(View.GONE);
            }
        }

        // The position goes under a separate key so the default tag can keep holding the
        // ViewHolder; the click listener reads both.
        view.setTag(R.id.tag_obterel_view_holder, position);
        view.setOnClickListener(itemClickListener);
        if (actionListener != null) {
            // Fires on every bind, including rebinds of a row scrolled back into view.
            actionListener.onItemBound(position, functionList.get(position).functionType);
        }
        return view;
    }


    /**
     * Caches a row's child views so getView avoids repeated findViewById calls on recycled rows.
     */
    public class ViewHolder {
        public TextView titleView;
        public ImageView iconView;
        public ImageView redDotView;
        public ImageView gamePackageView;
        public TextView tipsView;
    }

    /**
     * One grid entry: what to show, its type, its badge flags and the holder of the row currently
     * showing it.
     */
    public static class FunctionEntity {
        @Retention(RetentionPolicy.SOURCE)
        @Target({ElementType.FIELD, ElementType.PARAMETER})
        public @interface FUNCTION_ENTITY_TYPE {

            int CONTACTS = 1;
            int BIRTHDAY = 2;
            int GAMES = 3;
            int APPS = 4;
            int CALLLOG = 5;
            int TRANSFER = 6;
            int SMS = 7;

            int REC40640 = 8;
            int REC40517 = 9 ;
            // 卸载操作
            int UNINSTALL = 10;
            // 离线联盟
            int OFFLINE_ALLIANCE = 11;
            // 微信清粉
            int WECHAT_CLEAN = 12;
            // 找回联系人
            int CONTACT_FINDBACK = 13;
            // 垃圾清理
            int GARBAGE = 15 ;
            // 短信清理
            int SMS_CLEAN = 16;
            // 文件备份
            int FILE_BACKUP = 17;
            // 资料管理
            int DATA_MANAGER = 18;
            // 照片备份
            int PHOTO_BACKUP = 30;
            // 通讯录导入
            int CONTACT_IMPORT = 22;
            // 高级同步
            int ADVANCED_SYNC = 28;
            // 高级备份
            int ADV_BACKUP = 26;
            // 微信名片
            int WECHAT_CARD = 23;
            // 答题提醒助手
            int ANSWER_ASSISTAN = 27;

            /**
             * 手机瘦身
             */
            int PHONE_CLEAN = 19;

            /**
             * 文件转换助手
             */
            int FILE_CONVERSION = 20;

            /**
             * 问答助手
             */
            int ANSWER_HELPER = 21;
            // 文件分享
            int FILE_SHARE = 25;
            // 更多工具入口
            int MORE_TOOLS = 24;

            /**
             * 图片转文档
             */
            int IMG_TO_DOC = 29;

            /**
             * PDF转Word
             */
            int PDF_2_WORD = 31;

            /**
             * PDF转Excel
             */
            int PDF_2_EXCEL = 32;

            /**
             * PDF转PPT
             */
            int PDF_2_PPT = 33;

            /**
             * PDF转PIC
             */
            int PDF_2_PIC = 34;

            /**
             * WORD转PDF
             */
            int WORD_2_PDF = 35;
            /**
             * PPT转PDF
             */
            int PPT_2_PDF = 36;

            /**
             * EXCEL转PDF
             */
            int EXCEL_2_PDF = 37;

            /**
             * 联系人分享
             */
            int CONTACT_SHARE = 38;
            /**
             * 联系人收集
             */
            int CONTACT_COLLECT = 39;

            /**
             * 扫描转文档
             */
            int DOC_OCR_SCAN = 40;
            /**
             * 加密打包
             */
            int EP_ZIP = 41;
            /**
             * pic扫描
             */
            int PIC_OCR_SCAN = 42;
        }

        /**
         * Set by getView and left pointing at the last row bound to this entity; null until the
         * first bind.
         */
        public ViewHolder viewHolder;
        public String title;
        public String iconUrl = null;
        /**
         * Zero means no resource, which makes getView load iconUrl instead.
         */
        public int iconRes;
        public int functionType;
        public Object extra = null;
        /**
         * Defaults to true, so unless a constructor clears it, getView takes the tips branch
         * whenever showRedDot is false.
         */
        public boolean showTips = true;
        public String tips;
        public boolean showRedDot = false ;

        public FunctionEntity(@FUNCTION_ENTITY_TYPE int functionType, String title, String iconUrl) {
            this.functionType = functionType;
            this.title = title;
            this.iconUrl = iconUrl;
        }

        public FunctionEntity(@FUNCTION_ENTITY_TYPE int functionType, String title, int iconRes) {
            this.title = title;
            this.iconRes = iconRes;
            this.functionType = functionType;
        }

        /**
         * Turns tips off, so when showRedDot is false the row falls through to the type-based red
         * dot check.
         */
        public FunctionEntity(@FUNCTION_ENTITY_TYPE int functionType, String title, boolean showRedDot ,int iconRes) {
            this.title = title;
            this.iconRes = iconRes;
            this.functionType = functionType;
            this.showTips = false ;
            this.showRedDot = showRedDot ;
        }

        public FunctionEntity(@FUNCTION_ENTITY_TYPE int functionType, String title, int iconRes, boolean showTips) {
            this.title = title;
            this.iconRes = iconRes;
            this.functionType = functionType;
            this.showTips = showTips;
        }

        public FunctionEntity(@FUNCTION_ENTITY_TYPE int functionType, String title, String iconUrl, boolean showTips) {
            this.functionType = functionType;
            this.title = title;
            this.iconUrl = iconUrl;
            this.showTips = showTips;
        }

        public void setExtra(Object extra) {
            this.extra = extra;
        }

        /**
         * Returns null before the first bind; getView assigns viewHolder before calling this.
         */
        public View getRedDotView() {
            if (viewHolder == null) {
                return null;
            }
            return viewHolder.redDotView;
        }
    }


    /**
     * Both callbacks get the position and the entity's functionType.
     */
    public interface ItemActionListener {
        void onItemClicked(int position, int functionType);

        void onItemBound(int position, int functionType);
    }

    /**
     * Acts only when a listener is set; clearing tips and showRedDot on the entity keeps the next
     * bind from showing the badge again.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Integer position = (Integer) v.getTag(R.id.tag_obterel_view_holder);
            // Skips views that carry no position tag.
            if (position == null) {
                return;
            }
            if (actionListener != null) {
                ViewHolder holder = (ViewHolder) v.getTag();
                holder.tipsView.setVisibility(View.GONE);
                functionList.get(position).tips = "";
                functionList.get(position).showRedDot = false;
                holder.redDotView.setVisibility(View.GONE);
                actionListener.onItemClicked(position, functionList.get(position).functionType);
            }
        }
    };

    /**
     * May be null; getView and the click listener both check it before calling.
     */
    private ItemActionListener actionListener;
}
