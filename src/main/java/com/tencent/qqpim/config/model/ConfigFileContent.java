/*
 * Pairs a parsed config header with the raw body bytes that parsers decode.
 */
package com.tencent.qqpim.config.model;

/**
 * 配置文件内容。
 */
public class ConfigFileContent {
	public ConfigEnvelope header;
	public byte[] body;
}
