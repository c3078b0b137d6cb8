/*
 * Reads and stores a device display name in shared preferences under the key k_b_u_n, always in
 * TextCodec-encoded UTF-8 form. When nothing is stored, the platform device name or a fixed
 * fallback name is used.
 */
package com.tencent.transfer.sdk.logic.match;

import android.text.TextUtils;

import com.tencent.transfer.tool.SharePrefUtil;
import app.util.TextCodec;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import java.io.UnsupportedEncodingException;

public class DeviceNameUtil
{
	public static String getSavedNameBase64()
	{
		// A stored value is returned as is, since saveCustomName already stored it encoded; only
		// the fallback name is encoded here.
		String userName = SharePrefUtil.getString("k_b_u_n","");
		
		if(TextUtils.isEmpty(userName))
		{
			userName = PlatformInfo.getDeviceName();

			if (TextUtils.isEmpty(userName))
			{
				userName = "ExampleCo";
			}
			try
			{
				userName = TextCodec.encode(userName.getBytes("UTF-8"));
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				userName = "";
			}
		}
		
		return userName;
	}

	public static String getSavedName()
	{
		String userName = SharePrefUtil.getString("k_b_u_n","");
		
		if (TextUtils.isEmpty(userName))
		{
			userName = PlatformInfo.getDeviceName();
			
			if (TextUtils.isEmpty(userName))
			{
				userName = "ExampleCo";
			}
		}
		else
		{
			// The stored value is decoded from TextCodec form and read as UTF-8, reversing
			// saveCustomName; the fallback branch above returns plain text with no decoding.
			try
			{
				userName = new String( TextCodec.decode(userName), "UTF-8");
			}
			catch (UnsupportedEncodingException e)
			{
				userName = "";
			}
		}
		
		return userName;
	}

	public static void saveCustomName(String newUserName)
	{
		// Null or empty names are ignored, so the previously saved name stays. Java always
		// supports UTF-8, so the catch path that leaves s empty is only theoretical.
		if(!TextUtils.isEmpty(newUserName))
		{
			String s = "";
			try
			{
				s = TextCodec.encode(newUserName.getBytes("UTF-8"));
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			SharePrefUtil.setString("k_b_u_n", s);
		}
	}
}
