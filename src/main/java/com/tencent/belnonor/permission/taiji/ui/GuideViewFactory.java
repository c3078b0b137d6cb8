/*
 * Creates a guide page's content view based on the GuideParam's style. IMAGE, IMAGE_TEXT and
 * DORAEMON each inflate their own layout, round the card corners, and pass the matching lists to a
 * ViewPager adapter whose pages a ViewPagerIndicator tracks. TEXT inflates a text layout that
 * shows guideStr.
 */
package com.tencent.belnonor.permission.taiji.ui;

import common.display.ScreenUtil;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.tencent.belnonor.permission.R;
import com.tencent.belnonor.permission.taiji.view.ViewPagerIndicator;

public class GuideViewFactory {


    public static View build(Context context, GuideParam param) {
        View guideView = null;
        if (param.style == Style.IMAGE) {
            // With no parent given, the root's layout_ attributes are not applied, and addView
            // later gives the view default layout parameters.
            guideView = LayoutInflater.from(context).inflate(R.layout.layout_style_image, null);
            CardView cardView = (CardView) guideView.findViewById(R.id.cardview);
            cardView.setRadius(ScreenUtil.dpToPx(7.0f));
            // setElevation is available only from API 21, so older devices skip the call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cardView.setElevation(0f);
            }
            ViewPager vp = (ViewPager) guideView.findViewById(R.id.view_pager);
            ImageStyleAdapter adapter = new ImageStyleAdapter(context, vp, param.guideImageList);
            vp.setAdapter(adapter);
            ViewPagerIndicator indicator = guideView.findViewById(R.id.view_pager_indicator);
            indicator.setupWithViewPager(vp);
            // The indicator is hidden when the adapter reports one page or none, e.g. a list
            // holding a single image.
            if (vp.getAdapter() == null || vp.getAdapter().getCount() <= 1) {
                indicator.setVisibility(View.GONE);
            }
        } else if (param.style == Style.IMAGE_TEXT) {
            guideView = LayoutInflater.from(context).inflate(R.layout.layout_style_image_text, null);
            CardView cardView = (CardView) guideView.findViewById(R.id.cardview);
            cardView.setRadius(ScreenUtil.dpToPx(7.0f));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cardView.setElevation(0f);
            }
            TextView guideTitle = (TextView) guideView.findViewById(R.id.guide_tittle);
            ViewPager vp = (ViewPager) guideView.findViewById(R.id.view_pager);
            // IMAGE_TEXT pairs guideImageList with guideStrList and permissions in one adapter;
            // check has already required all three to be non-empty.
            ImageTextStyleAdapter adapter = new ImageTextStyleAdapter(context, vp,  guideTitle, param.guideImageList, param.guideStrList, param.permissions);
            vp.setAdapter(adapter);

            ViewPagerIndicator indicator = guideView.findViewById(R.id.view_pager_indicator);
            indicator.setupWithViewPager(vp);
            if (vp.getAdapter() == null || vp.getAdapter().getCount() <= 1) {
                indicator.setVisibility(View.GONE);
            }
        } else if (param.style == Style.DORAEMON) {
            guideView = LayoutInflater.from(context).inflate(R.layout.layout_style_doraemon, null);
            CardView cardView = (CardView) guideView.findViewById(R.id.cardview);
            cardView.setRadius(ScreenUtil.dpToPx(7.0f));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cardView.setElevation(0f);
            }
            TextView guideTitle = (TextView) guideView.findViewById(R.id.guide_tittle);
            ViewPager vp = (ViewPager) guideView.findViewById(R.id.view_pager);
            // DORAEMON hands the text, type and resource lists plus permissions to one adapter;
            // check has already required all four to be non-empty.
            DoraemonStyleAdapter adapter = new DoraemonStyleAdapter(context, vp,  guideTitle, param.doraemonTextList, param.doraemonTypeList, param.doraemonResList, param.permissions);
            vp.setAdapter(adapter);


            ViewPagerIndicator indicator = guideView.findViewById(R.id.view_pager_indicator);
            indicator.setupWithViewPager(vp);
            if (vp.getAdapter() == null || vp.getAdapter().getCount() <= 1) {
                indicator.setVisibility(View.GONE);
            }
        } else if (param.style == Style.TEXT) {
            // TEXT has no pager; the single guideStr, required non-empty by check, is the whole
            // content.
            guideView = LayoutInflater.from(context).inflate(R.layout.layout_style_text, null);
            TextView guideTxt = (TextView) guideView.findViewById(R.id.guide_txt);
            guideTxt.setText(param.guideStr);
        }

        // Null for any style not handled above, such as ANIMATION.
        return guideView;
    }

}
