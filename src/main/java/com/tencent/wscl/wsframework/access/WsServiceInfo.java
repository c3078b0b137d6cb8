/*
 * Record for one service: its symbolic name, its activator class name, the names of the services
 * it references, and a version number.
 */
package com.tencent.wscl.wsframework.access;

public class WsServiceInfo {

	/** 服务注册类 */
	private String activator;
	/** 服务名称 名称唯一性 由ServiceConfig里配置 */
	private String symbolicName;
	/** 依赖的服务 */
	private String[] references;
	/** 服务版本 */
	private int version;

	/**
	 * Shorthand for a service with no references and version 1; references is null here, not an
	 * empty array, which is the form every WsServiceConfig entry uses.
	 */
	public WsServiceInfo(final String symbolicName, final String activator) {
		this(symbolicName, activator, null, 1);
	}

	public WsServiceInfo(final String symbolicName, final String activator, final String[] references, final int version) {
		this.activator = activator;
		this.symbolicName = symbolicName;
		this.references = references;
		this.version = version;
	}

	public String getActivator() {
		return activator;
	}

	public String getSymbolicName() {
		return symbolicName;
	}

	public String[] getReferences() {
		return references;
	}

	public int getVersion() {
		return version;
	}

}
