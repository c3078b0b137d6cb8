/*
 * Builds the intents that open the login and account screens; callers start them. The login target
 * depends on the device locale, and the account target depends on the stored account type.
 */
package com.tencent.belnonor.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import java.util.Locale;

public class AccountIntents {
	
	public static final Intent loginIntent(Context ctx){
		return buildLoginIntent(ctx, true);
	}
	
	public static final Intent loginIntentNoJump(Context ctx){
		return buildLoginIntent(ctx, false);
	}
	
	public static final Intent accountIntent(Context ctx){
		final Intent i1 = new Intent();
        final Bundle bundle = new Bundle();
        // Type 1 opens account settings with init type 1, and type 2 opens mobile login with an
        // empty bundle. Any other type returns an intent with no target class set.
        if(1 == AccountInfoFactory.getAccountInfo().getAccountType()){
            bundle.putInt("intent_key_ui_inint_type", 1);
            i1.setClass(ctx, AccountSettingActivity.class);
            
        } else if(2 == AccountInfoFactory.getAccountInfo().getAccountType()){
            i1.setClass(ctx, AccountMobileLoginActivity.class);
            
        }
        i1.putExtras(bundle);
        return i1;
	}
	
	private static final Intent buildLoginIntent(Context ctx, boolean addFlag){
		final Intent i1 = new Intent();
        final Bundle bundle = new Bundle();
        if (Locale.SIMPLIFIED_CHINESE.equals(PlatformInfo.getLocale())) {
            bundle.putInt("intent_key_ui_inint_type", 1);
            i1.setClass(ctx, LoginSelectActivity.class);
        } else {
            i1.setClass(ctx, AccountMobileLoginActivity.class);
            bundle.putInt("intent_key_ui_inint_type", 1);
        }

        // Only loginIntent passes true, so loginIntentNoJump leaves this boolean extra out
        // entirely rather than setting it to false.
        if(addFlag){
        	bundle.putBoolean("INNT_TRA_UMP_FM_SING", true);
        }
        i1.putExtras(bundle);
        return i1;
	}
	
}
