/*
 * A ViewPager adapter that inflates one card per PrivilegeRight. Each card shows the right's inner
 * images, title and inner description, plus an action button when the right has a nonzero entry.
 * setData supplies the rights, a PrivilegeBannerView.Callback and an experience-mode flag, and it
 * has to run before the pager calls getCount. The callback gives the button label and receives the
 * tapped right; each tap also reports a stat event whose id depends on the mode.
 */
package vip;

import android.content.Context;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.tencent.ep.vip.api.privilegenew.PrivilegeRight;
import imageapi.ImageLoader;
import privilege.banner.PrivilegeBannerView;
import service.ServiceLocator;
import app.vip.VipManager;
import app.vip.VipStatReporter;
import com.tencent.belnonor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 特权卡
 */
public class RightCardPagerAdapter extends PagerAdapter {

    public static final String TAG = "VIP-" + RightCardPagerAdapter.class.getSimpleName();

    private Context context;
    private List<PrivilegeRight> rights;
    private PrivilegeBannerView.Callback listener;
    private boolean experienceMode;

    /**
     * instantiateItem returns the card view itself as the page key, so the key can be removed from
     * the container directly.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewGroup) container).removeView((View) object);
    }

    @Override
    public void finishUpdate(View container) {

    }

    @Override
    public int getCount() {
        return rights.size();
    }

    /**
     * POSITION_NONE makes the pager destroy and rebuild every page on notifyDataSetChanged, so a
     * list passed to setData shows after the next notify.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return rights.get(position).title;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        final PrivilegeRight right = rights.get(position);
        // Inflated with a null root so the card is not attached yet; it is added to the container
        // just before returning.
        View card = LayoutInflater.from(VipManager.getInstance().getContext(context)).inflate(R.layout.rightCard,
                null);

        // init view data
        ImageView bannerImage = (ImageView) card.findViewById(R.id.bannerImage);
        // innerIconUrl fills bannerImage and innerImageUrl fills iconImage further down.
        Uri iUri = Uri.parse(right.innerIconUrl);
        ServiceLocator.get(ImageLoader.class).load(iUri).resize(-1, -1).into(bannerImage);

        TextView titleText = (TextView) card.findViewById(R.id.titleText);
        // Line breaks in the title are removed so the card shows it on one line.
        String rightTitle = right.title.replace("\n", "");
        titleText.setText(rightTitle);

        TextView descText = (TextView) card.findViewById(R.id.descText);
        descText.setText(right.innerDesc);

        ImageView iconImage = (ImageView) card.findViewById(R.id.iconImage);
        Uri uri = Uri.parse(right.innerImageUrl);
        ServiceLocator.get(ImageLoader.class).load(uri).resize(-1, -1).into(iconImage);

        LinearLayout actionLayout = (LinearLayout) card.findViewById(R.id.actionLayout);
        TextView actionText = (TextView) card.findViewById(R.id.actionText);

        if (right.entry == 0) {
            actionLayout.setVisibility(View.GONE);
        } else {
            actionLayout.setVisibility(View.VISIBLE);
            // The listener is dereferenced here without a check, so it must be set whenever any
            // right has a nonzero entry. An empty label from it falls back to one of two fixed
            // texts chosen by experienceMode.
            String btnText = listener.getSubtitle(right, experienceMode);
            if (!TextUtils.isEmpty(btnText)) {
                actionText.setText(btnText);
            } else {
                if (experienceMode) {
                    actionText.setText("立即前往体验");
                } else {
                    actionText.setText("立即解锁特权");
                }
            }
            actionLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRightSelected(right);
                    }

                    ArrayList<String> propertyParams = new ArrayList<String>();
                    propertyParams.add(right.title);
                    propertyParams.add("" + right.productId);

                    // In normal mode the event is always reported; in experience mode it is
                    // reported only when a listener is set.
                    if (!experienceMode) {
                        VipStatReporter.reportEventWithList(277971, propertyParams);
                    } else {
                        if (listener != null) {
                            VipStatReporter.reportEventWithList(277972, propertyParams);
                        }
                    }
                }
            });

        }

        ((ViewGroup) container).addView(card);
        return card;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches because instantiateItem returns the card view as its own key.
        return view == object;
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {

    }

    @Override
    public Parcelable saveState() {
        // No page state is kept, and restoreState ignores whatever it is given.
        return null;
    }

    @Override
    public void startUpdate(View arg0) {

    }

    /**
     * Does not notify the pager, so callers call notifyDataSetChanged after it when the adapter is
     * already attached.
     */
    public void setData(List<PrivilegeRight> rights,
                        PrivilegeBannerView.Callback listener, boolean experienceMode) {
        this.rights = rights;
        this.listener = listener;
        this.experienceMode = experienceMode;
    }

}
