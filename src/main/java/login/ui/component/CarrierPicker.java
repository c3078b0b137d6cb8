/*
 * Builds and owns the list of carrier choices that CarrierListAdapter shows. loadCarriers fills
 * the list from a string-array resource and moves the entry matching the SIM's country code to the
 * top. createDialog appends an "other" entry when none exists, so the adapter's last row is the
 * manual-input choice, and selectCarrier checks the entry whose label equals the given text.
 * loadCarriers must run before the first createDialog, or the other entry will not end up last.
 */
package login.ui.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import app.AppContext;
import com.tencent.qqpim.sdk.util.PhoneInfoUtil;

import com.tencent.belnonor.R;

import java.util.ArrayList;

public class CarrierPicker {

	public final ArrayList<CarrierItem> carriers;

	private CarrierListAdapter adapter;

	/**
	 * Number of entries read from the resource, used as the bound when searching codes; the other
	 * entry is not counted.
	 */
	private int carrierCount;

	public CarrierPicker() {
		carriers = new ArrayList<CarrierItem>();
		carrierCount = 0;
	}

	public Dialog createDialog(Context context, Handler handler, Activity activity) {
		Dialog dialog = new Dialog(context, R.style.carrier_dialog);

		View view = LayoutInflater.from(context).inflate(R.layout.carrier_list_dialog, null);
		ListView listView = (ListView) view.findViewById(R.id.carrier_list);

		int iNum = 0;
		// iNum ends equal to the list size only when no label matches the other string.
		for (CarrierItem it : carriers) {
			if (it.getLabel().equals(context.getString(R.string.carrier_other))) {
				break;
			}
			iNum++;
		}

		// Appending at the end keeps the other entry last, which CarrierListAdapter needs for its
		// manual-input branch.
		if (iNum == carriers.size()) {
			CarrierItem it = new CarrierItem(context.getString(R.string.carrier_other), false);
			carriers.add(it);
		}

		adapter = new CarrierListAdapter(activity, context, carriers, handler, dialog);
		listView.setDivider(null);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		dialog.setContentView(view);
		return dialog;
	}

	/**
	 * Every item whose label equals text is checked and all others are cleared; null leaves the
	 * flags unchanged.
	 */
	public void selectCarrier(String text) {
		if (null == text) {
			return;
		}

		for (CarrierItem it : carriers) {
			if (it.getLabel().equals(text)) {
				it.setChecked(true);
			} else {
				it.setChecked(false);
			}
		}
	}

	public void loadCarriers(Context context) {
		String[] ops = context.getResources().getStringArray(R.array.carriers);
		carrierCount = ops.length;
		String[] opsCode = new String[carrierCount];

		for (int i = 0; i < carrierCount; i++) {
			// Each entry is split on underscores and needs at least four fields. Fields 0 and 1
			// form the label, so "Name_44_x_code" gives "Name(+44)", and field 3 is kept for
			// matching against the SIM.
			String[] op = ops[i].split("_");
			CarrierItem ci = new CarrierItem(op[0] + "(+" + op[1] + ")", false);
			carriers.add(ci);

			opsCode[i] = op[3];
			ops[i] = null;
		}

		// move the entry matching the SIM operator prefix to the top
		String tag = null;
		String op = getSimOperator();
		if (null != op) {
			if (op.length() > 2) {
				// TelephonyManager.getSimOperator returns the MCC followed by the MNC, so the
				// first three characters are the mobile country code.
				tag = op.substring(0, 3);
			}
		}
		if (null != tag) {
			int n = 0;
			for (; n < carrierCount; n++) {
				// Matches by substring on the code field and stops at the first hit. Only that
				// entry moves to index 0, and the rest keep their order.
				if (opsCode[n].contains(tag)) {
					break;
				}
			}
			if (n != carrierCount) {
				CarrierItem ci = carriers.get(n);
				carriers.remove(n);
				carriers.add(0, ci);
			}
		}
	}


    /**
     * Same steps as the other overload, but reads the resource through AppContext.context.
     */
    public void loadCarriers() {
        String[] ops = AppContext.context.getResources().getStringArray(R.array.carriers);
        carrierCount = ops.length;
        String[] opsCode = new String[carrierCount];

        for (int i = 0; i < carrierCount; i++) {
            String[] op = ops[i].split("_");
            CarrierItem ci = new CarrierItem(op[0] + "(+" + op[1] + ")", false);
            carriers.add(ci);

            opsCode[i] = op[3];
            ops[i] = null;
        }

        String tag = null;
        String op = getSimOperator();
        if (null != op) {
            if (op.length() > 2) {
                tag = op.substring(0, 3);
            }
        }
        if (null != tag) {
            int n = 0;
            for (; n < carrierCount; n++) {
                if (opsCode[n].contains(tag)) {
                    break;
                }
            }
            if (n != carrierCount) {
                CarrierItem ci = carriers.get(n);
                carriers.remove(n);
                carriers.add(0, ci);
            }
        }
    }


	/**
	 * Returns null when there is no SIM card, which skips the reordering; otherwise returns what
	 * TelephonyManager reports.
	 */
	private final String getSimOperator() {
		TelephonyManager telManager = (TelephonyManager) AppContext.context.getSystemService(Context.TELEPHONY_SERVICE);
		if (PhoneInfoUtil.hasSimCard(AppContext.context)) {
			return telManager.getSimOperator();
		} else {
			return null;
		}
	}
}
