/*
 * Loads the named class and calls its public constructor matching paramTypes with paramValues; any
 * reflection failure propagates to the caller.
 */
package com.tencent.wscl.wslib.platform;

import java.lang.reflect.Constructor;

public class ReflectUtil {

	public static Object createInstance(String className, Object[] paramValues, Class[] paramTypes) throws Exception {
		Class cls = Class.forName(className);

		Constructor constructor = cls.getConstructor(paramTypes);

		return constructor.newInstance(paramValues);

	}

}
