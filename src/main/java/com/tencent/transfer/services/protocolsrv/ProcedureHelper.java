/*
 * Builds and reads the two procedure packages that end a data stream and acknowledge that end.
 * getPackage maps Procedure_CSStreamDataEnd (101) to header cmd 10 and
 * Procedure_CSStreamDataEndRet (102) to cmd 11. writeBack maps those cmd values back to 101/102
 * and returns a CommandObject. Headers take lc and imei from the settings stored on the base
 * class.
 */
package com.tencent.transfer.services.protocolsrv;

import QQShiftTransfer.Header;
import QQShiftTransfer.Package;

import com.tencent.transfer.services.protocolsrv.object.CommandObject;
import com.tencent.transfer.services.protocolsrv.object.ReceivePackage;

 class ProcedureHelper extends AbstractPackageHelper {

	private String mSessionId = null;

	@Override
	public Package getPackage(int type, Object object, int seqNo, int recSeqNo) {
		Package pkg = new Package();
		// An unknown type returns the fresh empty Package created above, not null.
		switch (type) {
		case IProtocolService.Procedure_CSStreamDataEnd:
			pkg = getCSStreamDataEndPackage( seqNo,  recSeqNo);
			break;
		case IProtocolService.Procedure_CSStreamDataEndRet:
			pkg = getCSStreamDataEndRetPackage( seqNo,  recSeqNo);
			break;

		default:
			break;
		}
		return pkg;
	}

	private Package getCSStreamDataEndPackage(int seqNo, int recSeqNo) {
		Package pkg = new Package();
		Header header = CommonPackageUtil.getHeader(mSetting);
		header.seqNo = seqNo;
		header.recSeqNo = recSeqNo;
		header.cmd = 10;
		pkg.header = header;
		// The body is a single byte; writeBack reads only the header command, so the cmd value
		// alone identifies the package.
		pkg.data = new byte[1];
		return pkg;
	}

	private Package getCSStreamDataEndRetPackage(int seqNo, int recSeqNo) {
		Package pkg = new Package();
		Header header = CommonPackageUtil.getHeader(mSetting);
		header.seqNo = seqNo;
		header.recSeqNo = recSeqNo;
		header.cmd = 11;
		pkg.header = header;
		pkg.data = new byte[1];
		return pkg;
	}

	@Override
	public Object writeBack(Package pkg, ReceivePackage receivePackageObject) {
		Object objReturn = null;
		int cmdType = pkg.header.cmd;
		switch (cmdType) {
		case 10:
			objReturn = unPackageCSStreamDataEnd();
			receivePackageObject.dataType = IProtocolService.Procedure_CSStreamDataEnd;
			break;
		case 11:
			objReturn = unPackageCSStreamDataEndRet();
			receivePackageObject.dataType = IProtocolService.Procedure_CSStreamDataEndRet;
			break;

		default:
			break;

		}
		return objReturn;
	}

	private CommandObject unPackageCSStreamDataEnd() {
		CommandObject procedureObject = new CommandObject();
		procedureObject.commandType = IProtocolService.Procedure_CSStreamDataEnd;
		return procedureObject;
	}

	private CommandObject unPackageCSStreamDataEndRet() {
		CommandObject procedureObject = new CommandObject();
		procedureObject.commandType = IProtocolService.Procedure_CSStreamDataEndRet;
		return procedureObject;
	}

}
