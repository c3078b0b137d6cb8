/*
 * Turns a command id into fresh request and response objects for that command. On the first
 * lookup, initMap reflects over JceBinderDef and builds two maps from each annotated field's int
 * value to the classes in its annotation. getReq and getResp then look up the class and
 * instantiate it. They return null when the id is unknown or instantiation fails.
 */
package com.tencent.flutter_core.service.shark.jce;

import com.qq.taf.jce.PrileLia;
import com.tencent.wscl.wslib.platform.Logger;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class JceBinderUtil {
	private static final String TAG = JceBinderUtil.class.getSimpleName();
	/**
	 * initMap replaces both maps with new objects at its end rather than filling them in place.
	 * volatile makes the new references visible to threads that read them without the lock.
	 */
	private static volatile Map<Integer, Class> sReqMap = new HashMap<Integer, Class>();
	private static volatile Map<Integer, Class> sRespMap = new HashMap<Integer, Class>();

	/**
	 * 获得请求类型
	 */
	public static PrileLia getReq(int cmdId) {
		// The maps are built on the first lookup. Calling initMap again only rebuilds the same
		// entries.
		if (sReqMap == null || sReqMap.size() == 0) {
			initMap();
		}
		if (!sReqMap.containsKey(cmdId)) {
			Logger.i(TAG, " getReq " + cmdId + "  nothing  ");
			return null;
		}

		try {
			// newInstance builds a new object on every call through the class's no-argument
			// constructor, so callers never share a request. A class without an accessible one
			// lands in the catch and yields null.
			return (PrileLia) sReqMap.get(cmdId).newInstance();
		} catch (Exception e) {
			Logger.e(TAG, " getReq init fail ");
			Logger.i(TAG, e.toString());
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 获得应答类型
	 */
	public static PrileLia getResp(int cmdId) {
		// If JceBinderDef held no annotated fields, the maps stay empty and every call here reruns
		// initMap before returning null.
		if (sRespMap == null || sRespMap.size() == 0) {
			initMap();
		}
		if (!sRespMap.containsKey(cmdId)) {
			Logger.i(TAG, " getResp " + cmdId + "  nothing  ");
			return null;
		}

		try {
			return (PrileLia) sRespMap.get(cmdId).newInstance();
		} catch (Exception e) {
			Logger.e(TAG, " getResp init fail ");
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Synchronized only serialises rebuilds. The getters test the map size without the lock, so
	 * two first callers may both run this, each producing the same entries.
	 */
	static synchronized void initMap() {
		Field[] fields = JceBinderDef.class.getDeclaredFields();
		if (fields == null || fields.length <= 0) {
			Logger.e(TAG, "JceBinderUtil: not declared jce binder fields");
			return;
		}

		Map<Integer, Class> reqMap = new HashMap<Integer, Class>();
		Map<Integer, Class> respMap = new HashMap<Integer, Class>();
		for (Field field : fields) {
			if (field == null) {
				continue;
			}

			field.setAccessible(true);
			JceBinder jceBinder;
			if (!field.isAnnotationPresent(JceBinder.class)) {
				continue;
			}

			jceBinder = field.getAnnotation(JceBinder.class);
			try {
				// 获得cmd
				Integer cmd = (Integer) field.get(null);
				// 获得jce类型
				Class reqClass = jceBinder.reqClass();
				Class respClass = jceBinder.respClass();
				if (reqClass == null || respClass == null) {
					continue;
				}
				// 加入map
				reqMap.put(cmd, reqClass);
				respMap.put(cmd, respClass);
				Logger.i(TAG,
						" add cmd : " + cmd + "  req : " + reqClass.getSimpleName() + "  resp : " + respClass.getSimpleName());
			} catch (IllegalAccessException e) {
				Logger.e(TAG, e.getMessage());
				continue;
			} catch (Exception e) {
				Logger.e(TAG, e.getMessage());
				continue;
			}
		}
		sRespMap = respMap;
		sReqMap = reqMap;
	}
}
