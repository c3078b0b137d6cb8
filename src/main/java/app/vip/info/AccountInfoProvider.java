/*
 * Reads the main account from the MainAccountInfo parcelable in a_2's getMainAccountInfo reply,
 * which is sent a Bundle with from=vip.
 */
package app.vip.info;

import android.os.Bundle;

import com.tencent.ep.common.adapt.iservice.account.MainAccountInfo;
import com.tencent.ep.common.adapt.iservice.account.a_2;

import service.ServiceLocator;

public class AccountInfoProvider {

	public static MainAccountInfo getMainAccount() {
		Bundle input = new Bundle();
		input.putString("from", "vip");
		Bundle bundle = ServiceLocator.get(a_2.class)
				.a("getMainAccountInfo", input);
		// A null reply, or a reply without that parcelable, falls back to a_2's no-argument a().
		if (bundle == null){
			return ServiceLocator.get(a_2.class).a();
		}
		MainAccountInfo mainAccountInfo = bundle.getParcelable("MainAccountInfo");
		if (mainAccountInfo == null){
			return ServiceLocator.get(a_2.class).a();
		}
		return mainAccountInfo;
	}
}
