/*
 * Holds the intent extra key naming a class to open after transfer.
 */
package com.tencent.transfer.sdkui;

public interface IIntentExtraDefine {
	String JUMP_TO_CLASS_AFTER_TRANSFER_FINISH = "jump_to_class_after_transfer_finish";
}
