/*
 * Accepts a URL whose query holds one encrypted params value, decrypts it into key=value pairs
 * separated by @@, and requires a channel key. If the switch accepts the channel, it is saved in
 * preferences and the app jumps to the offline alliance entry. Every failing step logs an error
 * and returns false.
 */
package app.pelnevio;

import android.text.TextUtils;

import app.util.CodecUtils;

import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import prefs.SharedPrefsSettings;

public class PelneVioUriHandler {

	/**
	 * Returns true only after the channel has been saved and the jump requested.
	 */
	public boolean handlePelneVioUri(String url){
		URI uri = null;
		try{
			// A malformed URL throws here; the exception is logged and the null check below turns
			// it into false.
			uri = new URI(url);
		}catch (Exception e) {
			FileLog.logError(PelneVioUriHandler.this.toString(), e.getMessage());
		}
		
		if(null == uri){
			FileLog.logError(PelneVioUriHandler.this.toString(), "null==uri!");
			return false;
		}
		
		// The raw query keeps its percent escapes, so the encrypted text reaches the decoder as
		// sent.
		String params = uri.getRawQuery();
		Map<String,String> map = parseParams(params);
		// A map in which every pair was rejected is empty and ends here as well.
		if( null == map || map.isEmpty()){
			FileLog.logError(PelneVioUriHandler.this.toString(), "params is empty!");
			return false;
		}
		if(!map.containsKey("channel")){
			FileLog.logError(PelneVioUriHandler.this.toString(), "param does not contain channel!");
			return false;
		}
		String channel = map.get("channel");
		// isChannelOffline ignores its argument and returns the reporter switch, so any channel
		// value passes while the switch is on.
		if(PelneVioUtil.isChannelOffline(channel)){
			FileLog.logInfo(PelneVioUriHandler.this.toString(), "channel=" + channel);
			SharedPrefsSettings.getInstance().putString("K_OF_A_R_C", channel);
		}else{
			FileLog.logError(PelneVioUriHandler.this.toString(), "channel " + channel + " is not offline channel!");
			return false;
		}
		
		FileLog.logInfo(PelneVioUriHandler.this.toString(), "jumpToPelneVio");
		com.tencent.belnonor.jumpcontroller.JumpRouter.jumpToModel("offline_alliance_entry", "",null, PelneVioUriHandler.class.getCanonicalName());
		
		return true;
	}
	
	//参数格式形如 params=加密内容，解密后为以@@分隔的key=value
	private Map<String,String> parseParams(String param){
		if( TextUtils.isEmpty(param)){
			return null;
		}
		
		if(TextUtils.isEmpty(param) || !param.startsWith("params=")){
			FileLog.logError(PelneVioUriHandler.this.toString(), "invalid param");
			return null;
		}
		
		// replace removes every occurrence of params=, not only the leading one.
		param = param.replace("params=", "");
		// The codec helper turns the text into bytes, which are then decrypted with the default
		// key; a null result means decryption failed.
		byte[] content = EncryptTool.decryptBytesWithDefaultKey(CodecUtils.encryptToBytes(param));
		
		if(null == content){
			FileLog.logError(PelneVioUriHandler.this.toString(), "decrypt failed");
			return null;
		}
		
		// Bytes are decoded with the platform default charset.
		String paramStr = new String(content);
		if(TextUtils.isEmpty(paramStr)){
			FileLog.logError(PelneVioUriHandler.this.toString(), "decrypted string is empty!");
			return null;
		}
		
		String[] paramArray = paramStr.split("@@");
		if(paramArray.length <=0){
			FileLog.logError(PelneVioUriHandler.this.toString(), "param is empty!");
			return null;
		}
		
		Map<String,String> kvMap = new HashMap<String, String>();
		for(int i=0;i<paramArray.length;i++){			
			String pair = paramArray[i];
			if(!TextUtils.isEmpty(pair)){
				// split drops trailing empty strings, so "a=" gives one element and is rejected,
				// and a value containing = gives three and is rejected; channel=7 yields key
				// channel and value 7, and a repeated key keeps its last value.
				String[] kv = pair.split("=");
				if(kv.length != 2){
					FileLog.logError(PelneVioUriHandler.this.toString(), "wrong pair! " + pair);
				}else{
					kvMap.put(kv[0], kv[1]);
				}
			}
		}
		
		return kvMap;		
	}
}
