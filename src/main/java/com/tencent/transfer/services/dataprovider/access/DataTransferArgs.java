/*
 * Empty serializable base for the client and server argument classes.
 */
package com.tencent.transfer.services.dataprovider.access;

import java.io.Serializable;

/**
 * 数据传输的参数
 *
 */
public class DataTransferArgs implements Serializable {
	
	private static final long serialVersionUID = -2277503058347644876L;
}
