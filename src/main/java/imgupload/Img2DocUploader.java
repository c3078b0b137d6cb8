/*
 * Sends an image-to-document conversion request on a background executor and reports the outcome
 * to a callback. upload maps the type to a convert type (1 and 2 pass through, anything else
 * becomes 0). sendRequest serializes the request, posts it to the test or live URL depending on
 * AppContext.enabled, and deserializes the reply into a response.
 */
package imgupload;

import BELNONOR.Img2DocRequest;
import BELNONOR.Img2DocResponse;

import com.tencent.tmf.push.util.JceSerializer;

import executor.BackgroundExecutor;

import app.AppContext;


import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.wscl.wslib.platform.FileLog;

public class Img2DocUploader {
	
	public interface Callback {
		
		/**
		 * @param resultCode
		 * 0成功，-1错误
		 */
		void onResult(int resultCode, int type, String fileId);
	}
	
	static final String TAG = "a";
	
	private static String uploadUrl() {
		if (!AppContext.enabled) {
			return "https://upload-test.example/Img2Doc";
		} else {
			return "https://upload.example/Img2Doc";
		}
	}
	
	public static void upload(final String accountInfo2, final String uuid, final int type, 
			final Callback callback) {
		
		BackgroundExecutor executor = BackgroundExecutor.getInstance();
		executor.execute(new Runnable() {
			
			@Override
			public void run() {
				int converttype = 0;
				switch (type) {
					case 1:
						converttype = 1;
						break;
					case 2:
						converttype = 2;
						break;
					default:
						converttype = 0;
				}
				final Img2DocResponse response = sendRequest(converttype, accountInfo2, uuid);
				
				// A null response with a callback reports -1, with type fixed at 1 rather than the
				// caller's type.
				if (response == null && callback != null) {
					callback.onResult(
							-1 /* error */, 
							1 /* type */, 
							null /* fileid */); 
					return;
				}
				
				if (callback != null) {
					// Success means a server result of 0; the caller's original type is echoed
					// back, not the mapped convert type.
					callback.onResult(
						response.result == 0 ? 0 /* ok */ : -1 /* error */, 
						type /* type */, 
						response.fileId /* fileid */); 
				}
			}
		});
	}

	private static Img2DocResponse sendRequest(int type, String accountInfo2, String uuid) {
		Img2DocRequest request = new Img2DocRequest();
		
		request.convertType = type;
		request.accountInfo = accountInfo2;
		request.uuid = uuid;
		
		byte[] in = request.toByteArray();
		// The reply bytes are deserialized into a fresh response, and that response is returned
		// whether or not the call succeeded.
		byte[] out = NetworkUtil.sendDataWithStatus(in, uploadUrl(), null);
		
		Img2DocResponse response = new Img2DocResponse();
		
		JceSerializer.deserialize(out, response, false);
		
		FileLog.logInfo(TAG, "done");
		return response;
	}
}
