/*
 * Pages through an AppModel's privileges, inflating one page per privilege with an icon, title,
 * detail and banner, plus a gradient action bar whose label and click behaviour depend on
 * PrivilegeConfig. When showFooter is false, the bar offers a purchase or a renewal. Otherwise it
 * launches the app if installed, or hands the package name to options.product. Each click reports
 * the config title and the privilege title under a per-appId event id, and every path except
 * install also dismisses through the callback. No state is saved.
 */
package vip;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import app.privilege.AppModel;
import app.privilege.PrivilegeModel;
import app.vip.VipManager;
import app.vip.VipStatReporter;
import com.tencent.ep.vipui.api.privilege.PrivilegeConfig;
import service.ServiceLocator;
import imageapi.ImageLoader;
import util.DensityUtil;
import com.tencent.belnonor.R;

import java.util.ArrayList;

public class PrivilegePagerAdapter extends PagerAdapter {

    public static final String logTag = "VIP-" + PrivilegePagerAdapter.class.getSimpleName();
    private Context context;
    private AppModel model;
    private PrivilegeConfig.DismissCallback listener;
    private PrivilegeConfig options;

    public PrivilegePagerAdapter(Context context, AppModel model, PrivilegeConfig.DismissCallback listener, PrivilegeConfig options) {
        this.model = model;
        this.context = context;
        this.listener = listener;
        this.options = options;
    }


    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewGroup) container).removeView((View) object);
    }


    @Override
    public int getCount() {
        // There is one page per privilege, in list order, and instantiateItem reads the same list
        // by position.
        return this.model.privileges.size();
    }


    @Override
    public Object instantiateItem(View container, int position) {

        final PrivilegeModel ppm = this.model.privileges.get(position);
        // Inflates with the context VipManager returns for this one. With a null parent, the
        // page's layout params come from the container when it is added.
        View root = LayoutInflater.from(VipManager.getInstance().getContext(context))
                .inflate(R.layout.privilegePage, null);


        ImageView title = (ImageView) root.findViewById(R.id.innerIcon);
        ServiceLocator.get(ImageLoader.class).load(Uri.parse(ppm.innerIcon))
                .resize(-1, -1)
                .into(title);

        TextView headerText = (TextView) root.findViewById(R.id.titleText);
        headerText.setText(ppm.title.replace("\n", ""));


        TextView detailText = (TextView) root.findViewById(R.id.detailText);
        detailText.setText(ppm.detail);

        // options.type is used as a drawable resource id, and a value of zero or less keeps the
        // layout's own background.
        if (options.type > 0) {
            View bigBg = root.findViewById(R.id.background);
            bigBg.setBackgroundDrawable(VipManager.getInstance().getAppContext().getResources().getDrawable(options.type));
        }


        ImageView banner = (ImageView) root.findViewById(R.id.bannerImage);
        ServiceLocator.get(ImageLoader.class)
                .load(Uri.parse(ppm.bLogo))
                .resize(-1, -1)
                .into(banner);

        // A corner size of 6 dp, converted to pixels for the current density.
        final int r = DensityUtil.dip2px(context, 6);
        LinearLayout linearLayout = (LinearLayout) root.findViewById(R.id.actionLayout);
        linearLayout.setBackgroundDrawable(new GradientBackground(Color.parseColor("#FFF3C8"),
                Color.parseColor("#FFC071"), false, true, false, true, r));

        TextView installText = (TextView) root.findViewById(R.id.actionText);
        // When showFooter is false the bar sells membership, and showBanner picks between the
        // renew and buy handlers, either of which may be null.
        if (!this.options.showFooter) {
            installText.setText("开通会员体验");
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!options.showBanner) {
                        if (options.onBuyClick != null) {
                            options.onBuyClick.onClick(view);
                        }
                    } else {
                        if (options.onRenewClick != null) {
                            options.onRenewClick.onClick(view);
                        }
                    }

                    // The dismiss callback runs after the buy or renew handler.
                    if (listener != null) {
                        listener.onDismiss();
                    }

                    ArrayList<String> dts = new ArrayList<>();
                    dts.add(options.title);
                    dts.add(ppm.title);

                    // Only appIds 1, 3 and 30 have event ids, and any other appId sends no report.
                    // For example, appId 30 reports event 276335 with [config title, privilege
                    // title].
                    int reportId = 0;
                    if (model.appId == 3) {
                        reportId = 276326;
                    } else if (model.appId == 30) {
                        reportId = 276335;
                    } else if (model.appId == 1) {
                        reportId = 276317;
                    }

                    if (reportId > 0) {
                        VipStatReporter.reportEventWithList(reportId, dts);
                    }

                }
            });
        } else {
            // Install state is checked once, when the page is created, so the label stays the same
            // if the app is installed while the page exists.
            boolean installed = PackageUtils.isAppInstalled(context, model.packageName);
            if (installed) {
                installText.setText("立即前往");

                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PackageUtils.launchApp(context, model.packageName);
                        if (listener != null) {
                            listener.onDismiss();
                        }

                        ArrayList<String> dts = new ArrayList<>();
                        dts.add(options.title);
                        dts.add(ppm.title);

                        int reportId = 0;
                        if (model.appId == 3) {
                            reportId = 276326;
                        } else if (model.appId == 30) {
                            reportId = 276335;
                        } else if (model.appId == 1) {
                            reportId = 276317;
                        }

                        if (reportId > 0) {
                            VipStatReporter.reportEventWithList(reportId, dts);
                        }

                    }
                });
            } else {
                installText.setText("点击安装");

                // Unlike the other branches, the listener goes on the label text view rather than
                // the whole bar, and onDismiss is not called.
                installText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        options.product.onResult(model.packageName);

                        ArrayList<String> dts = new ArrayList<>();
                        dts.add(options.title);
                        dts.add(ppm.title);

                        int reportId = 0;
                        if (model.appId == 3) {
                            reportId = 276326;
                        } else if (model.appId == 30) {
                            reportId = 276335;
                        } else if (model.appId == 1) {
                            reportId = 276317;
                        }

                        if (reportId > 0) {
                            VipStatReporter.reportEventWithList(reportId, dts);
                        }
                    }
                });
            }
        }



        // A config that is not expanded hides the whole action bar, whichever branch set it up.
        linearLayout.setVisibility(options.expanded ? View.VISIBLE : View.GONE);


        ((ViewGroup) container).addView(root);
        return root;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Each page object is the inflated root view itself, as returned by instantiateItem.
        return view == o;
    }

    @Override
    public void finishUpdate(View container) {
    }

    /**
     * These overrides do nothing: the adapter keeps no state to save or restore, so saveState
     * returns null.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }
}
