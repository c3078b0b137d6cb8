/*
 * Singleton sender that POSTs a packet's byte slice to its URL and stores the status code and body
 * in a response object. send retries post2 after each failure for as long as the packet allows.
 * post2 sets headers by packet type, writes the body in chunks, throws on any status but 200, and
 * inflates the body when flagged.
 */
package com.tencent.belnonor.sdk.net.http;

import com.tencent.securedownload.sdk.common.util.SdkInitializer;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.zip.InflaterInputStream;

public class HttpSender extends HttpUtilBase {
	
	/**
	 * Runs on each send, so the SDK is initialised before any request goes out.
	 */
	private final void init() {
		SdkInitializer.ensureInit();
	}
	
	private static HttpSender instance = new HttpSender();

	private HttpSender() {
		this.label = "qqppim android";
	}
	
	public static HttpSender getInstance(){
		return instance;
	}
	
	/**
	 * A success ends the loop, and so does a shouldRetry that returns false or throws. Exceptions
	 * from post2 are never rethrown to the caller.
	 */
	public void send(NetPacket pPacket, NetResponse pResponse) {
		init();
		boolean retry;
		do {
			retry = false;
			try {
				post2(pPacket, pResponse);
			} catch (Exception localException) {
				try {
					retry = pPacket.shouldRetry();
				} catch (Exception ignored) {
				}
			}
		} while (retry);
	}

	public void post2(NetPacket pPacket, NetResponse pResponse)
			throws Exception {
		
		ByteArrayOutputStream streamOut=null; 
		DataOutputStream dataOut=null;
		int total=0;
		
		HttpURLConnection mConnection=null;
		InputStream mIn=null;
		OutputStream mOS=null;
		
		Logger.d("BelnoNorHttpUtil_new", "openConnection = "+pPacket.getType());
		try{
			URL url = new URL(pPacket.getUrl());
			mConnection=this.openProxyConnection(null, url);
			// The closed flag is reset for each request. It is read later to decide whether to
			// inflate the response.
			this.closed = false;
			
			// Type 6 gets the WBXML headers, and any other type gets octet-stream headers.
			switch(pPacket.getType())
			{
			// SyncML request
			case 6:
				this.setSyncmlHeaders(mConnection);
				break;
			default:
				this.setBinaryHeaders(mConnection);
				break;
			}
			Logger.d("BelnoNorHttpUtil_new", "openConnection end ------------------------");
			
			
			
			Logger.d("BelnoNorHttpUtil_new", "post(), start post");
			mConnection.setDoOutput(true);
			mConnection.setDoInput(true);
			mConnection.setRequestMethod("POST");
			int dataLength = pPacket.length;
			// Fixed-length mode announces exactly pPacket.length bytes, so the loop below must
			// write exactly that many.
			mConnection.setFixedLengthStreamingMode(dataLength);

			mConnection.setUseCaches(false);
			
			Logger.d("BelnoNorHttpUtil_new", "post(), getOutputStream");
			
			mOS = mConnection.getOutputStream();
			
			Logger.d("BelnoNorHttpUtil_new", "post(), getOutputStream endddd----");
			// bout is the chunk size and shrinks for the last chunk. A length of 120000 writes
			// 51200, 51200, then 17600, so the read buffer becomes 17600 bytes. A length of 0
			// skips the loop and leaves bout at 51200.
			int bout = 51200, processedLength = 0;

			int length = pPacket.length;
			int srcOffset = pPacket.offset;
			byte[] srcData = pPacket.data;
			Logger.d("BelnoNorHttpUtil_new", "post(), begin while httpRequest.mPostDataLength="+length);
			while (processedLength < length)
			{
				if(processedLength + bout > length)
				{
					// сейчас запишу остаток, последний кусок данных
					bout = length - processedLength;
				}
				mOS.write(srcData, srcOffset+processedLength, bout);
				mOS.flush();
				processedLength += bout;
			}

			Logger.d("BelnoNorHttpUtil_new", "post(), end post");
			
			int httpResponseCode = mConnection.getResponseCode();
			pResponse.responseCode = httpResponseCode;
			Logger.d("BelnoNorHttpUtil_new", "HttpResponseCode:" + httpResponseCode);
			// The status code is already stored. The body is cleared and the throw makes send
			// treat the request as failed.
			if (httpResponseCode != HttpURLConnection.HTTP_OK)
			{
				
				pResponse.data = null;
				throw new Exception("HttpResponseCode:" + httpResponseCode);
			}
			Thread currentThread = Thread.currentThread();
			if(currentThread != null){Logger.i("BelnoNorHttpUtil_new", "postAndRetry(), doSendHttpData currentThread="+currentThread.getName());}
			
			
			Logger.d("BelnoNorHttpUtil_new","getResponse(), encoding:"+mConnection.getHeaderField("Transfer-Encoding"));
			// Content-Length is -1 when the header is absent. It is used only to log a body
			// shorter than announced.
			int l = mConnection.getContentLength();
			String encoding = mConnection.getHeaderField("Transfer-Encoding");
			
			
			// Inflates when the closed flag is set or when Transfer-Encoding equals deflate in any
			// letter case.
			if (this.closed || (encoding!=null &&"deflate".equalsIgnoreCase(encoding))) {
				Logger.d("BelnoNorHttpUtil_new", "getResponse begin inflate");
				mIn = new InflaterInputStream(mConnection.getInputStream());
			} else {
				Logger.d("BelnoNorHttpUtil_new", "getResponse not inflate");
				mIn = mConnection.getInputStream();

			}
			
			streamOut = new ByteArrayOutputStream();
			dataOut = new DataOutputStream(streamOut);
			// the read buffer takes the size of the last written chunk
			byte[] buffer = new byte[bout];
			
			int len;
			while ((len = mIn.read(buffer, 0, bout)) != -1) {
				dataOut.write(buffer, 0, len);
				total += len;
			}
			streamOut.flush();
			
			
			pResponse.data = streamOut.toByteArray();
			if(pResponse.data.length < l)
			{
				Logger.e("BelnoNorHttpUtil_new","the packager :length:" + pResponse.data.length + ",total:" + l);
			}
			Logger.d("BelnoNorHttpUtil_new","getResponse end :length:" + pResponse.data.length);
			return;
		}catch(SocketTimeoutException ste)
		{
			// Each handler logs and rethrows the same exception object.
			Logger.e("BelnoNorHttpUtil_new", "SocketTimeoutException, " + ste.toString());
			throw ste;
		}
		catch(IOException ioex)
		{
			Logger.e("BelnoNorHttpUtil_new", "IOException, " + ioex.toString());
			throw ioex;
		}
		catch(Exception ex)
		{
			Logger.e("BelnoNorHttpUtil_new", "Exception, " + ex.toString());
			throw ex;
		}
		
		finally{
			// Streams close before disconnect. Only errors from closing the request stream are
			// swallowed here.
			if(mOS!=null)
			{
				try {
					mOS.close();
				} catch (IOException ignored) {
				}
			}
			if(mIn!=null)
			{
				mIn.close();
			}
			if(streamOut!=null)
			{
				streamOut.close();
			}
			if(dataOut!=null)
			{
				dataOut.close();
			}
			
			closeConnection(mConnection);
		}
	}
	
	/**
	 * Accepts null because finally calls it even when opening the connection failed.
	 */
	public void closeConnection(HttpURLConnection pConnection) {
		if (pConnection != null)
			pConnection.disconnect();
	}

	private void setBinaryHeaders(HttpURLConnection pConnection) {
		pConnection.setRequestProperty("User-Agent", this.label);
		pConnection.setRequestProperty("Content-Type",
				"application/octet-stream");
		pConnection.setRequestProperty("Connection", "keep-alive");
	}

	private void setSyncmlHeaders(HttpURLConnection pConnection) {
		pConnection.setRequestProperty("User-Agent", this.label);
		pConnection.setRequestProperty("Content-Type",
				"application/vnd.syncml+wbxml");
		pConnection.setRequestProperty("Accept",
				"application/vnd.syncml+wbxml");
		pConnection.setRequestProperty("Connection", "keep-alive");
	}
}
