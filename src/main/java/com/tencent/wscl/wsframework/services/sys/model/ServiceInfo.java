/*
 * Empty model class with no fields or methods.
 */
package com.tencent.wscl.wsframework.services.sys.model;

public class ServiceInfo {
}
