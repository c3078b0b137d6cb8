package wakeup.task;

import DorveRio.CatfishSettingResp;

import cloud.CloudRequestUtil;

import android.text.TextUtils;

import app.util2.AppUtils;
import app.util2.LogUtil;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import meri.service.conch.ConchPushInfo;

public class WakeUpTask extends PrileLia
{
	private String commandKey = "";
	private int commandSeq = 0;
	private int commandType = -1;
	private String packageName = "";
	private String md5 = "";
	private String versionRule = "";
	private int pullType = -1;
	private String pullHours = "";
	private int pullLimit = 0;
	private String expireDate = "";
	private String pullProcess = "";
	private String pullScript = "";
	private String spGuid = "";
	private int executeCount = 0;
	private long lastExecuteMillis = 0L;
	private long commandId = 0L;
	private int idleDays = 0;
	
	public WakeUpTask()
	{
	}
	@Override
	public PrileLia newInit()
	{
		return new WakeUpTask();
	}

	public void writeTo(JceOutputStream _os)
	{
		_os.write(commandKey, 0);
		_os.write(commandSeq, 1);
		_os.write(commandType, 2);
		_os.write(packageName, 3);
		_os.write(md5, 4);
		_os.write(versionRule, 5);
		_os.write(pullType, 6);
		_os.write(pullHours, 7);
		_os.write(pullLimit, 8);
		_os.write(expireDate, 9);
		_os.write(pullProcess, 10);
		_os.write(pullScript, 11);
		
		if(spGuid != null)
			_os.write(spGuid, 12);
		if(executeCount != 0)
			_os.write(executeCount, 13);
		if(lastExecuteMillis != 0)
			_os.write(lastExecuteMillis, 14);
		if(commandId != 0)
			_os.write(commandId, 15);
		if(idleDays !=0)
			_os.write(idleDays, 16);
	}


	public void readFrom(JceInputStream _is)
	{
		this.commandKey = _is.readString(0, true);
		this.commandSeq = (int) _is.read(this.commandSeq, 1, true);
		this.commandType = (int) _is.read(this.commandType, 2, true);
		this.packageName = _is.readString(3, true);
		this.md5 = _is.readString(4, true);
		this.versionRule = _is.readString(5, true);
		this.pullType = (int) _is.read(this.pullType, 6, true);
		this.pullHours = _is.readString(7, true);
		this.pullLimit = (int) _is.read(this.pullLimit, 8, true);
		this.expireDate = _is.readString(9, true);
		this.pullProcess = _is.readString(10, true);
		this.pullScript = _is.readString(11, true);
		
		this.spGuid = (String) _is.readString(12, false);
		this.executeCount = (int) _is.read(this.executeCount, 13, false);
		this.lastExecuteMillis = (long) _is.read(this.lastExecuteMillis, 14, false);
		this.commandId = (long) _is.read(this.commandId, 15, false);
		this.idleDays = (int) _is.read(this.idleDays, 16, false);
	}
	
	public void applyPushInfo(ConchPushInfo pushInfo)
	{
		this.commandId = pushInfo.taskId;
		int seq = pushInfo.conch.cmdId;
		CatfishSettingResp resp = CloudRequestUtil.decodeJce(pushInfo.conch.params, new CatfishSettingResp(), false);
		if(resp != null && resp.values != null)
		{
			this.commandSeq = seq;
			this.commandKey = resp.values.get(0);
			
			String[] tmp = resp.values.get(1).split(";");
			this.commandType = Integer.valueOf(tmp[0]);
			if(tmp.length > 1)	this.packageName = tmp[1];
			if(tmp.length > 2)	this.md5 = tmp[2];
			if(tmp.length > 3)	this.versionRule = tmp[3];
			
			if(resp.values.size() > 2)
			{
				tmp = resp.values.get(2).split(";");
				this.pullType = Integer.valueOf(tmp[0]);
				this.pullHours = tmp[1];
				this.pullLimit = Integer.valueOf(tmp[2]);
				this.expireDate = tmp[3];
				if(tmp.length > 4)
					idleDays = Integer.valueOf(tmp[4]);
			
				tmp = resp.values.get(3).split(";");
				this.pullProcess = tmp[0];
				this.pullScript = tmp[1];
				if(resp.values.size() > 4)
				{
					String strParam = resp.values.get(4);
					if (!TextUtils.isEmpty(strParam) && !"NA".equalsIgnoreCase(strParam))
					{
						this.pullScript += " " + strParam;
					}
				}
				if(resp.values.size() > 5)
					this.spGuid = resp.values.get(5);
			}
		}
	}

	/**
	 * 获取该下发指令是否任务版本
	 * 
	 * @param installVerion 应用安装版本
	 * @return true: 是 false: 否
	 */
	public boolean isVersionMatch(String installVerion)
	{
		boolean isMatch = false;
		try
		{
			if (versionRule.equals("0"))
			{
				isMatch = true;
			}
			else if (versionRule.startsWith(">="))
			{
				String[] versionParts = installVerion.split("[\\._]");
				String[] targetVersionParts = versionRule.substring(2).split("[\\._]");
				if (versionParts.length >= 2 && targetVersionParts.length >= 3)
				{
					// major, minor, patch
					int major = Integer.valueOf(versionParts[0]);
					int minor = Integer.valueOf(versionParts[1]);
					int patch = versionParts.length >= 3 ? Integer.valueOf(versionParts[2]) : 0;
					
					int targetMajor = Integer.valueOf(targetVersionParts[0]);
					int targetMinor = Integer.valueOf(targetVersionParts[1]);
					int targetPatch= Integer.valueOf(targetVersionParts[2]);
					if (major > targetMajor ||
							((major == targetMajor) && minor > targetMinor)
							|| ((major == targetMajor && minor == targetMinor) && patch >= targetPatch))
					{
						isMatch = true;
					}
				}
			}
			else
			{
				isMatch = versionRule.equalsIgnoreCase(installVerion);
			}
			LogUtil.logInfo("Catfish", "isVersionMatch ? " + isMatch + ", target: " + versionRule + ", install: " + installVerion);
		}
		catch (Throwable e)
		{
			LogUtil.logError("Catfish", "isVersionMatch ? target: " + versionRule + ", install: " + installVerion + ", err: " + e.getMessage());
		}
		return isMatch;
	}

	/**
	 * 获取该下发指令是否针对官方应用
	 * 
	 * @param currentMD5 应用MD5值
	 * @return true: 是 false: 否
	 */
	public boolean isAppOfficial(String currentMD5)
	{
		boolean isOffical = md5.equalsIgnoreCase(currentMD5);
		if (isOffical)
		{
			LogUtil.logInfo("Catfish", packageName + " isAppOffical ? " + isOffical + ", target: " + md5 + ", current: " + currentMD5);
		}
		else
		{
			LogUtil.logDebug("Catfish", packageName + " isAppOffical ? " + isOffical + ", target: " + md5 + ", current: " + currentMD5);
		}
		return isOffical;
	}

	/**
	 * 获取该下发指令是否支持该时间点拉活
	 * 
	 * @param currentMillis 拉活时间点
	 * @return true: 支持 false: 不支持
	 */
	public boolean isWakeUpHourMatch(long currentMillis)
	{
		boolean isMatch = false;
		if ("-1".equalsIgnoreCase(pullHours))
		{
			isMatch = true;
			LogUtil.logInfo("Catfish", packageName + " isWakeUpHourMatch ? " + isMatch + ", target: " + pullHours + "(anytime)");
		}
		else
		{
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(currentMillis);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			isMatch = ("," + pullHours + ",").contains("," + hour + ",");
			if (isMatch)
			{
				LogUtil.logInfo("Catfish", packageName + " isWakeUpHourMatch ? " + isMatch + ", target: " + pullHours + ", current: " + hour);
			}
			else
			{
				LogUtil.logDebug("Catfish", packageName + " isWakeUpHourMatch ? " + isMatch + ", target: " + pullHours + ", current: " + hour);
			}
		}
		return isMatch;
	}
	
	/**
	 * 获取该下发指令是否过期
	 * 
	 * @param currentMillis 当前时间
	 * @return true: 已过期 false: 未过期
	 */
	public boolean isOutOfDate(long currentMillis)
	{
		boolean isOutOfDate = false;
		try
		{
			Date now = new Date(currentMillis);
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
			Date deadline = simpleDateFormat.parse(expireDate);
			isOutOfDate = now.getTime() < deadline.getTime() + 24 * 3600 * 1000;
			if(isOutOfDate)
				LogUtil.logInfo("Catfish", packageName + " isOutOfDate ? " + !isOutOfDate + ", deadline: " + expireDate + ", current: " + now.toString());
			else
				LogUtil.logDebug("Catfish", packageName + " isOutOfDate ? " + !isOutOfDate + ", deadline: " + expireDate + ", current: " + now.toString());
		}
		catch (Exception e)
		{
			LogUtil.logError("Catfish", packageName + " isOutOfDate ? " + !isOutOfDate + ", deadline: " + expireDate + ", err: " + e.getMessage());
		}
		return !isOutOfDate;
	}

	/**
	 * 获取当前拉活时间点是否支持下发拉活操作（超过每日限制将不再拉活）
	 * 
	 * @param currentMillis 当前时间
	 * @param daySegMills 每日时间分段
	 * @return true: 支持 false: 不支持
	 */
	public boolean isTodayHasWakeUpCount(long currentMillis, long daySegMills)
	{
		if (lastExecuteMillis > currentMillis)
		{
			LogUtil.logDebug("Catfish", packageName + " isTodayHasWakeUpCount ? false" + ", , currentMillis: " + currentMillis + " < lastWakeUpMillis: " + lastExecuteMillis);
			return false;
		}

		// 每日支持执行次数
		int dayCount = 0;
		// 执行周期
		int dayInterval = 1;
		if (pullLimit > 0)
		{
			dayCount = pullLimit;
			dayInterval = 1;
		}
		else if (pullLimit < -1)
		{
			dayInterval = -pullLimit;
			dayCount = 1;
		}
		// 一天内起始时间
		long startDayMillis = AppUtils.getDayStartMillis(currentMillis);
		long lastDayMillis = lastExecuteMillis > 0 ? AppUtils.getDayStartMillis(lastExecuteMillis) : 0;
		boolean differentDay = (startDayMillis - lastDayMillis >= dayInterval * 24l * 3600l * 1000l);
		if (differentDay && currentMillis - startDayMillis > daySegMills)
		{
			// 如果是不同一天则重置执行计数
			executeCount = 0;
		}
		boolean isCountValid = executeCount < dayCount;
		LogUtil.logInfo("Catfish", packageName + " isTodayHasWakeUpCount ? " + isCountValid + ", limit: " + dayCount + ", used: " + executeCount + ", currentMillis: " + currentMillis + ", lastWakeUpMillis: " + lastExecuteMillis + ", anotherPeriod: " + differentDay + ", daySegMills: "
				+ daySegMills + ", dayMills: " + (currentMillis - startDayMillis));
		return isCountValid;
	}

	public String getCommandKey()
	{
		return commandKey;
	}

	public long getCommandId()
	{
		return commandId;
	}
	
	public int getIdleDays()
	{
		return idleDays;
	}
	
	public int getCommandType()
	{
		return commandType;
	}

	public String getPackageName()
	{
		return packageName;
	}

	public int getPullType()
	{
		return pullType;
	}
	
	public String getPullProcess()
	{
		return pullProcess;
	}
	
	public String getPullScript()
	{
		return pullScript;
	}
	
	public String getSpGuid()
	{
		return spGuid;
	}
	
	public void incrementExecuteCount()
	{
		++executeCount;
	}

	public void setLastExecuteMillis(long millis)
	{
		lastExecuteMillis = millis;
	}
	
	@Override
	public String toString()
	{
		return "指令单号: " + commandId + "\n指令序列号: " + commandSeq + "\n指令Key: " + commandKey + "\n指令类型: " + commandType + ", 包名: " + packageName + ", MD5: " + md5 + ", 版本: " + versionRule + "\n拉活类型: " + pullType + ", 拉活时段: " + pullHours + ", 拉活限制次数: " + pullLimit + ", 有效期: " + expireDate + ", 不活跃天数: " + idleDays + "\n拉活进程: " + pullProcess + ", 拉活脚本: " + pullScript + "\nSpGuid存储信息: " + spGuid + "\n已执行次数: " + executeCount
				+ ", 最近执行时间: " + lastExecuteMillis;
	}

}
