/*
 * Keeps the listener passed to its constructor; the listener interface declares no methods and
 * nothing here reads the field.
 */
package com.tencent.belnonor.apps.obterel.protocol;

/**
 * 保存回调对象的协议封装
 */
public class ProtocolWrapper extends ObterelRequestBuilder {
	
	public interface ProtocolWrapperListener {
	}

    /**
     * 回调函数
     */
    @SuppressWarnings("unused")
	private ProtocolWrapperListener listener;
    
	public ProtocolWrapper(ProtocolWrapperListener listener) {
		this.listener = listener;
	}
}
