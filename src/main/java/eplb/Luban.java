/*
 * Singleton RequestSender that wraps a named function call in a RequestPacket and sends it as
 * command 4820 through SharkService2. For GET the params go in the body as a URL-encoded query;
 * for any other method they go as JSON text. The completion builds a JSON object whose "data"
 * field holds the parsed body, the raw body text or an empty string. It then passes that object
 * and a result code to the callback.
 */
package eplb;

import com.qq.taf.jce.PrileLia;

import com.tencent.wscl.wslib.platform.Logger;
import service.ServiceLocator;
import network.RequestSender;
import shark.SharkCallback;
import shark.SharkService2;

import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

public class Luban implements RequestSender {

	
	private String appName = null;
	
	public static Luban getInstance() {
		return Holder.INSTANCE;
	}

	private Luban() {
		
	}

	/**
	 * Joins key=value pairs with "&" in the JSONObject's key order, URL-encoding values as UTF-8
	 * but not keys; {a:"x y"} gives "a=x+y". Null params give "". If a value cannot be read or
	 * encoded, "key=" stays in the output with nothing after it.
	 */
	private String buildQuery(JSONObject params) {
		if (params == null)
			return "";
		
		Iterator<String> iter = params.keys();
		boolean first = true;
		
		StringBuilder q = new StringBuilder();
		while (iter.hasNext()) {
			String key = iter.next();

			if (!first)
				q.append("&");
			else
				first = false;
				
			q.append(key);
			q.append("=");
			
			try {
				q.append(URLEncoder.encode(params.getString(key),"utf-8"));
			}  catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return q.toString();
	}
	
	@Override
	public void send(String appName,String functionName, JSONObject params, String method, int timeout, ResponseCallback callback) {
		if (functionName != null) {
			
			// Checks the appName parameter, not the field.
			if (appName == null) {
				throw new RuntimeException("luban need init with app name!");
			}
			// 创建请求
			RequestPacket req = new RequestPacket();
			req.head = new RequestHead();
			
			req.head.appName = appName;
			req.head.functionName = functionName;
			// Only the exact string "GET" maps to 0; null, "get" or any other value becomes 1.
			if ("GET".equals(method))
				req.head.method = 0;
			else
				req.head.method = 1;
			
			// With null params the body stays null, and RequestPacket leaves tag 2 out.
			if (params != null)
				if (req.head.method == 0)
					req.body = this.buildQuery(params).getBytes();
				else
					req.body = params.toString().getBytes();
			
			ServiceLocator.get(SharkService2.class).sendRequest(4820, req, new Response(), timeout , new SharkCallback(){

				@Override
				public void onFinish(int seqNo, int cmdId, int resultCodeServer, int resultCodeBusiness,
						PrileLia data) {
					Logger.i("luban","onFinish: " + resultCodeServer);
					// The server code is passed on unless it is 0, in which case the Response's
					// own resultCode takes its place.
					int resultCode = resultCodeServer;
					JSONObject response = new JSONObject();
					try {
						response.put("data","");
						// "data" stays "" on transport failure or a nonzero business code.
						if (resultCodeServer == 0) {
							resultCode = ((Response)data).resultCode;
							if (((Response)data).resultCode == 0) {
								String body = new String(((Response)data).data);
								try {
									// The body is parsed as a JSON object if possible; otherwise
									// the raw string is stored.
									response.put("data", new JSONObject(body));
								} catch (Exception e) {
									response.put("data", body);
								}
								Logger.i("luban","onFinish: luban resp = " + body);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Called on failure too, with the nonzero code and an empty data field.
					if (callback != null)
						callback.onResponse(resultCode, response);
				}
			});
			
		} else {
			throw new RuntimeException("function name is null!");
		}
	}
	
	private static class Holder {
		static Luban INSTANCE = new Luban();
	}
}
