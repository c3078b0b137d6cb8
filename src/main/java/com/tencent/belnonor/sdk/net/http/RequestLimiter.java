/*
 * Process-wide counter that caps outstanding requests at five. Each acquire overload creates a
 * NetworkUtil or NetPacket and increments the count. It returns null when the limit is reached,
 * the url is null, or construction throws. Callers must hand each acquired object back to
 * releaseRequest to free its slot.
 */
package com.tencent.belnonor.sdk.net.http;

public class RequestLimiter {

	private static Object lock = new Object();
	private static RequestLimiter instance = null;
	private int requestCount = 0;
	private final static int REQUEST_LIMIT = 5;
	
	private RequestLimiter(){}
	
	/**
	 * Creates the single instance under a static lock, so first calls on different threads share
	 * one object.
	 */
	public static RequestLimiter getInstance(){
		synchronized(lock){
			if(instance!=null){
				return instance;
			}else{
				if(instance==null){
					instance = new RequestLimiter();
				}
				return instance;
			}
		}
	}
	
	public synchronized NetworkUtil acquireRequest(String url){
		NetworkUtil nu = null ;
		if(url == null) return nu;
		if(requestCount<REQUEST_LIMIT){
			nu = new NetworkUtil(url);
			requestCount++;
		}
		return nu;
	}
	
	public synchronized NetPacket acquireRequest(String url, int type, byte[] srcData){
		NetPacket np = null;
		if(url == null) return np;
		if(requestCount<REQUEST_LIMIT){
			try{
				np = new NetPacket(url,type,srcData);
			} catch (Exception nu) {
				return np;
			}
			requestCount++;
		}
		return np;
	}
	 
	public synchronized NetPacket acquireRequest(String url, int type, byte[] srcData, int offset, int length){
		NetPacket np = null;
		if(url == null) return np;
		if(requestCount<REQUEST_LIMIT){
			try{
				np = new NetPacket(url,type,srcData, offset, length);
			} catch (Exception nu) {
				return np;
			}
			requestCount++;
		}
		return np;
	}
	
	/**
	 * A null argument does nothing. Any non-null object frees one slot, so the count stays right
	 * only if each acquired object is released once.
	 */
	public synchronized void releaseRequest(NetPacket np){
		if(np!=null){
			requestCount--;
			notify();
		}
	}
	
	/**
	 * Releases the NetworkUtil too, and notify runs even if that release throws.
	 */
	public synchronized void releaseRequest(NetworkUtil nu){
		if(nu!=null){
			requestCount--;
				try{
					nu.release();
				} finally {
					notify();
				}
		}
	}
}
