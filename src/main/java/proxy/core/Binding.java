/*
 * Links an implementation class to its one created instance and to the proxies built for each
 * interface bound to it.
 */
package proxy.core;

import java.util.HashMap;

// 接口绑定，提供被定义接口实现类的信息
public class Binding {
	public Class type = null;
	public Object instance = null;
	/**
	 * One cached proxy per interface, filled in by ServiceLocator.create.
	 */
	public HashMap<Class, Object> instances = new HashMap<Class, Object>();
	
	public Binding() {
	
	}
	
	public Binding(Class p) {
		type = p;
	}
}
