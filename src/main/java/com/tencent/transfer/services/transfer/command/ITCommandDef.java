/*
 * Defines the command vocabulary of the transfer state machines: each ETCommand constant pairs a
 * category from ECmdType with an integer code. The codes are grouped by hundreds: 1 to 30 for
 * data, 101 to 113 for client-side steps, 201 upward for server-side steps, 301 and 302 for
 * resends, and 501 for no transition. Consumers such as ServerCommandConsumer first check
 * getCmdType and then switch on the exact constant to choose between sending and receiving.
 */
package com.tencent.transfer.services.transfer.command;

/**
 * Holds no methods of its own and only groups the two enums under one name.
 */
public interface ITCommandDef {
	
	/**
	 * Category consulted by consumers; ServerCommandConsumer gives CMD_TYPE_DATA its own branch
	 * and routes every other category through a switch on the constant.
	 */
	public enum ECmdType {
		CMD_TYPE_DATA,			//data command type/protocol command type definition.
		CMD_TYPE_CMD,			//command type interface and status machine control.
		CMD_TYPE_TRANSITION,   //record the transition status.
		CMD_TYPE_PROCEDURE		//protocol command type definition.
	}
	
	public enum ETCommand {
		/**
		 * Code 0 is typed as a transition, and ServerCommandConsumer takes no action for it.
		 */
		CMD_PROCEDURE_START(ECmdType.CMD_TYPE_TRANSITION, 0),

		//data command type/protocol command type definition.
		CMD_DATA_CONTACT(ECmdType.CMD_TYPE_DATA,1),
		CMD_DATA_GROUP(ECmdType.CMD_TYPE_DATA,2),
		CMD_DATA_CALENDAR(ECmdType.CMD_TYPE_DATA,3),
		CMD_DATA_SMS(ECmdType.CMD_TYPE_DATA,4),
		CMD_DATA_BOOKMARK(ECmdType.CMD_TYPE_DATA,5),
		CMD_DATA_CALLLOG(ECmdType.CMD_TYPE_DATA,6),
		CMD_DATA_TRANS_STREAM_HEAD(ECmdType.CMD_TYPE_DATA,7),
		CMD_DATA_PICTURE_STREAM(ECmdType.CMD_TYPE_DATA,8),
		CMD_DATA_VIDEO_STREAM(ECmdType.CMD_TYPE_DATA,9),
		CMD_DATA_AUDIO_STREAM(ECmdType.CMD_TYPE_DATA,10),
		CMD_DATA_SOFTWARE_STREAM(ECmdType.CMD_TYPE_DATA,11),
		CMD_DATA_PICTURE_LIST(ECmdType.CMD_TYPE_DATA,12),
		CMD_DATA_VIDEO_LIST(ECmdType.CMD_TYPE_DATA,13),
		CMD_DATA_AUDIO_LIST(ECmdType.CMD_TYPE_DATA,14),
		CMD_DATA_SOFTWARE_LIST(ECmdType.CMD_TYPE_DATA,15),
		/**
		 * Each result entry is its data entry's code plus 15, so CMD_DATA_CONTACT 1 pairs with 16
		 * and CMD_DATA_TRANS_STREAM_HEAD 7 with 22.
		 */
		CMD_DATA_CONTACT_OPERATE_RET(ECmdType.CMD_TYPE_DATA,16),
		CMD_DATA_GROUP_OPERATE_RET(ECmdType.CMD_TYPE_DATA,17),
		CMD_DATA_CALENDAR_OPERATE_RET(ECmdType.CMD_TYPE_DATA,18),
		CMD_DATA_SMS_OPERATE_RET(ECmdType.CMD_TYPE_DATA,19),
		CMD_DATA_BOOKMARK_OPERATE_RET(ECmdType.CMD_TYPE_DATA,20),
		CMD_DATA_CALLLOG_OPERATE_RET(ECmdType.CMD_TYPE_DATA,21),
		CMD_DATA_HEAD_OPERATE_RET(ECmdType.CMD_TYPE_DATA,22),
		CMD_DATA_PICTURE_OPERATE_RET(ECmdType.CMD_TYPE_DATA,23),
		CMD_DATA_VIDEO_OPERATE_RET(ECmdType.CMD_TYPE_DATA,24),
		CMD_DATA_AUDIO_OPERATE_RET(ECmdType.CMD_TYPE_DATA,25),
		CMD_DATA_SOFTWARE_OPERATE_RET(ECmdType.CMD_TYPE_DATA,26),
		CMD_DATA_PICTURE_LIST_OPERATE_RET(ECmdType.CMD_TYPE_DATA,27),
		CMD_DATA_VIDEO_LIST_OPERATE_RET(ECmdType.CMD_TYPE_DATA,28),
		CMD_DATA_AUDIO_LIST_OPERATE_RET(ECmdType.CMD_TYPE_DATA,29),
		CMD_DATA_SOFTWARE_LIST_OPERATE_RET(ECmdType.CMD_TYPE_DATA,30),
		

		//client status machine.
		CMD_COMMAND_CSStreamDataEnd(ECmdType.CMD_TYPE_PROCEDURE,101),
		CMD_COMMAND_CSSyncInit(ECmdType.CMD_TYPE_PROCEDURE,102),
		CMD_COMMAND_CSSyncEnd(ECmdType.CMD_TYPE_PROCEDURE,103),
		CMD_COMMAND_CSSyncCancel(ECmdType.CMD_TYPE_CMD,104),
		CMD_COMMAND_CSGetStuff(ECmdType.CMD_TYPE_CMD,106),
		CMD_COMMAND_CSRECONNECT(ECmdType.CMD_TYPE_CMD,107),
		/*intermediate transition status*/
		CMD_COMMAND_WAIT_CSSyncInit(ECmdType.CMD_TYPE_CMD,108),
		CMD_COMMAND_WAIT_CSSyncEnd(ECmdType.CMD_TYPE_CMD,109),
		CMD_COMMAND_WAIT_CSSyncCancel(ECmdType.CMD_TYPE_CMD,110),
		CMD_COMMAND_WAIT_CSGetStuff(ECmdType.CMD_TYPE_CMD,111),
		CMD_COMMAND_WAIT_CSStreamDataEnd(ECmdType.CMD_TYPE_CMD,112),
		CMD_COMMAND_WAIT_CSRECONNECT(ECmdType.CMD_TYPE_CMD,113),

		//server status machine.
		CMD_COMMAND_SCStreamDataEnd(ECmdType.CMD_TYPE_PROCEDURE,201),
		CMD_COMMAND_SCSyncInit(ECmdType.CMD_TYPE_PROCEDURE,202),
		CMD_COMMAND_SCSyncEnd(ECmdType.CMD_TYPE_PROCEDURE,203),
		CMD_COMMAND_SCSyncCancel(ECmdType.CMD_TYPE_CMD,204),
		CMD_COMMAND_SCGetStuff(ECmdType.CMD_TYPE_CMD,206),
		CMD_COMMAND_SCRECONNECT(ECmdType.CMD_TYPE_CMD,207),
		/*intermediate transition status*/
		CMD_COMMAND_WAIT_SCSyncInit(ECmdType.CMD_TYPE_CMD,208),
		CMD_COMMAND_WAIT_SCSyncEnd(ECmdType.CMD_TYPE_CMD,209),
		CMD_COMMAND_WAIT_SCSyncCancel(ECmdType.CMD_TYPE_CMD,2010),
		CMD_COMMAND_WAIT_SCGetStuff(ECmdType.CMD_TYPE_CMD,211),
		CMD_COMMAND_WAIT_SCStreamDataEnd(ECmdType.CMD_TYPE_CMD,212),
		CMD_COMMAND_WAIT_SCRECONNECT(ECmdType.CMD_TYPE_CMD,213),
		CMD_COMMAND_WAIT_SCSyncEnd_SENDED(ECmdType.CMD_TYPE_CMD,214),
		CMD_COMMAND_WAIT_SCCancel_SENDED(ECmdType.CMD_TYPE_CMD,215),
		
		/**
		 * Both resend entries are typed as procedures.
		 */
		CMD_COMMAND_RESEND_CSSyncInit(ECmdType.CMD_TYPE_PROCEDURE,301),
		CMD_COMMAND_RESEND_SCSyncInit(ECmdType.CMD_TYPE_PROCEDURE,302),

		CMD_TRANSITION_NONE(ECmdType.CMD_TYPE_TRANSITION,501);
		
		/**
		 * The constructor overwrites both initial values, because every constant passes both
		 * arguments.
		 */
		private int cmdValue=0;
		private ECmdType cmdType = ECmdType.CMD_TYPE_PROCEDURE;
		private ETCommand(ECmdType cmdType,int cmdValue){
			this.cmdValue = cmdValue;
			this.cmdType = cmdType;
		}
		/**
		 * Returns the declared code, not the ordinal: CMD_COMMAND_CSStreamDataEnd has ordinal 31
		 * but code 101.
		 */
		public int toIntValue(){
			return cmdValue;
		}
		public ECmdType getCmdType(){
			return cmdType;
		}
	};

}
