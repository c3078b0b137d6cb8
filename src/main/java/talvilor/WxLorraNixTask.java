/*
 * Record with no setters that ties a request to its random reserved token and its creation time.
 * It converts to and from JSON so WxLorraNixTaskCenter can persist it through OmTaskStore. Both
 * conversions return null on bad input instead of throwing.
 */
package talvilor;

import android.text.TextUtils;

import org.json.JSONObject;

import app.lorranix.LorraNixRequest;
import com.tencent.wscl.wslib.platform.Logger;

public class WxLorraNixTask
{
	private LorraNixRequest request;
	private String reserved;
	private long createTime;
	
	public WxLorraNixTask(LorraNixRequest request, String reserved, long createTime)
	{
		this.request = request;
		this.reserved = reserved;
		this.createTime = createTime;
	}
	
	public LorraNixRequest getRequest()
	{
		return request;
	}
	
	public String getReserved()
	{
		return reserved;
	}
	
	public static String toJson(WxLorraNixTask o)
	{
		// A task without a request is never serialised, so toJson output always contains a
		// request.
		if(o == null || o.request == null)
		{
			return null;
		}
		
		try
		{
			JSONObject jo = new JSONObject();
			jo.put("createTime", o.createTime);
			jo.put("reserved", o.reserved);
			jo.put("request", LorraNixRequest.toJson(o.request));
			return jo.toString();
		}
		catch(Throwable e)
		{
			Logger.i("WxLorraNixTask", e);
		}
		
		return null;
	}
	
	public static WxLorraNixTask fromJson(String json)
	{
		if(TextUtils.isEmpty(json))
		{
			return null;
		}
		
		try
		{
			JSONObject jo = new JSONObject(json);
			// The nested request is stored as a JSON string under "request" and decoded back with
			// LorraNixRequest.fromJson.
			return new WxLorraNixTask(LorraNixRequest.fromJson(JsonUtil.getString(jo, "request")),
					JsonUtil.getString(jo, "reserved"),
					JsonUtil.getLong(jo, "createTime"));
		}
		catch(Throwable e)
		{
			Logger.i("WxLorraNixTask", e);
		}
		
		return null;
	}
}
