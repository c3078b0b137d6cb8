package com.tencent.transfer.apps.transfer;

public enum ITransfer$ETransferType{
		/**
		 * Selects whether the engine runs the client or the server side.
		 */
		ETransferTypeClinet,ETransferTypeServer;
	}
