/*
 * Built by one of three constructors. Each first resets every field except description to a
 * default and then assigns its own arguments, so any field a constructor does not take stays at 0
 * or null.
 */
package app.data2;

import app.messages.Bundle2;

/**
 * One unit of a sync stream, tagged by packetType. It holds either raw payload bytes with seqNo
 * and flags, or an offset/size slice of a Bundle2.
 */
public class Packet {

	public enum PacketType {

		TYPE_PACKAGE_DATA,
		TYPE_PACKAGE_COMMAND,
		TYPE_PACKAGE_PROCEDUE
	}
	public PacketType packetType;
	public int seqNo;
	public int flags;
	public byte[] payload;
	public int offset;
	public int size;
	public Bundle2 command;
	public String description;
	
	/**
	 * Payload form: offset and size stay 0, and command and description stay null. The payload
	 * array is kept by reference.
	 */
	public Packet(int seqNo, int flags, byte[] payload, PacketType packetType) {
		this.packetType = PacketType.TYPE_PACKAGE_DATA;
		this.seqNo = 0;
		this.flags = 0;
		this.payload = null;
		this.offset = 0;
		this.size = 0;
		this.command = null;
		this.seqNo = seqNo;
		this.flags = flags;
		this.payload = payload;
		this.packetType = packetType;
	}
	
	/**
	 * Bundle2 form: seqNo and flags stay 0, and payload and description stay null.
	 */
	public Packet(PacketType packetType, Bundle2 command, int offset, int size) {
		this.packetType = PacketType.TYPE_PACKAGE_DATA;
		this.seqNo = 0;
		this.flags = 0;
		this.payload = null;
		this.offset = 0;
		this.size = 0;
		this.command = null;
		this.command = command;
		this.packetType = packetType;
		this.offset = offset;
		this.size = size;
	}
	
	/**
	 * Same as the four-argument constructor, with a description added.
	 */
	public Packet(PacketType packetType, Bundle2 command, int offset, int size, String description) {
		this.packetType = PacketType.TYPE_PACKAGE_DATA;
		this.seqNo = 0;
		this.flags = 0;
		this.payload = null;
		this.offset = 0;
		this.size = 0;
		this.command = null;
		this.command = command;
		this.packetType = packetType;
		this.offset = offset;
		this.size = size;
		this.description = description;
	}
}
