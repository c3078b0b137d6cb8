/*
 * Holds the current bind result as a process-wide singleton. The security flag and account number
 * are written through to SharedPrefsSettings and reloaded by the constructor; level, ticket and
 * session key live only in memory and come back as 0, null and null after a restart.
 */
package accountsecurity;

import prefs.SharedPrefsSettings;

/**
 * 绑定信息的数据存储类
 */
public class BindInfoStore
{
	private volatile static BindInfoStore instance;
	private boolean securityEnabled = false;
	private String accountNumber = null;
	private byte level = 0;
	private String ticket = null;
	private String sessionKey;

	private BindInfoStore()
	{
		this.securityEnabled = SharedPrefsSettings.getInstance().getBoolean("M_G_A_S_C_S", false);
		this.accountNumber = SharedPrefsSettings.getInstance().getString("M_G_A_N_U_M", "");
	}

	/**
	 * Double-checked locking; the volatile field lets the unlocked first check see a fully built
	 * instance.
	 */
	public static BindInfoStore getInstance()
	{
		if (instance == null)
		{
			synchronized (BindInfoStore.class)
			{
				if (instance == null)
				{
					instance = new BindInfoStore();
				}
			}
		}
		return instance;
	}

	public boolean isSecurityEnabled()
	{
		return securityEnabled;
	}

	public void setSecurityEnabled(boolean securityEnabled)
	{
		SharedPrefsSettings.getInstance().putBoolean("M_G_A_S_C_S", securityEnabled);
		this.securityEnabled = securityEnabled;
	}

	public String getAccountNumber()
	{
		return accountNumber;
	}

	public void setAccountNumber(String accountNumber)
	{
		// A null account is stored as the empty string in preferences but kept as null in memory,
		// so after a restart the getter returns "" instead of null.
		SharedPrefsSettings.getInstance().putString("M_G_A_N_U_M", accountNumber == null ? "" : accountNumber);
		this.accountNumber = accountNumber;
	}

	public String getTicket()
	{
		return ticket;
	}

	public void setTicket(String ticket)
	{
		this.ticket = ticket;
	}

	public byte getLevel()
	{
		return level;
	}

	public void setLevel(byte level)
	{
		this.level = level;
	}

	public void reset()
	{
		accountNumber = null;
		level = 0;
		ticket = null;
		securityEnabled = false;
		sessionKey = null;
		SharedPrefsSettings.getInstance().putBoolean("M_G_A_S_C_S", false);
		SharedPrefsSettings.getInstance().putString("M_G_A_N_U_M", "");
	}

	public String getSessionKey()
	{
		return sessionKey;
	}

	public void setSessionKey(String sessionKey)
	{
		this.sessionKey = sessionKey;
	}
}
