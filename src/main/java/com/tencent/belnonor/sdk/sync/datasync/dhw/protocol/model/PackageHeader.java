/*
 * Mutable header record for a protocol package. It holds a command id, a data size, a checksum, a
 * version, flags, fourteen reserved numeric slots, three names and a count. All of them are read
 * and written through plain getters and setters, with no validation or encoding of their own.
 */
package com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.model;

public class PackageHeader {

	/**
	 * cmdId, dataSize and checksum are 32-bit ints, while version, flags and most reserved slots
	 * are 16-bit shorts. A caller must narrow larger values before passing them to setVersion or
	 * setFlags; for example, (short) 40000 is stored as -25536.
	 */
	private int cmdId = 0;
	private int dataSize = 0;
	private int checksum = 0;
	private short version = 0;
	private short flags = 0;
	private short reserved1 = 0;
	private short reserved2 = 0;
	private short reserved3 = 0;
	private short reserved4 = 0;
	private short reserved5 = 0;
	private short reserved6 = 0;
	private short reserved7 = 0;
	private int reserved8 = 0;
	/**
	 * The names start as empty strings, so their getters return "" rather than null until a setter
	 * stores something else, including null.
	 */
	private String name1 = "";
	private String name2 = "";
	private String name3 = "";
	/**
	 * count starts at 1, not 0, so a header whose setCount is never called reports a count of one.
	 */
	private int count = 1;

	private short reserved9 = 0;
	private short reserved10 = 0;
	private short reserved11 = 0;
	private short reserved12 = 0;
	private short reserved13 = 0;
	private short reserved14 = 0;

	public void setCmdId(int cmdId) {
		this.cmdId = cmdId;
	}

	public int getCmdId() {
		return this.cmdId;
	}

	public void setDataSize(int dataSize) {
		this.dataSize = dataSize;
	}

	public int getDataSize() {
		return this.dataSize;
	}

	/**
	 * Nothing in this class assigns checksum, reserved6 to reserved11 or reserved8 after
	 * initialisation, so their getters return 0 on every instance.
	 */
	public int getChecksum() {
		return this.checksum;
	}

	public void setVersion(short version) {
		this.version = version;
	}

	public short getVersion() {
		return this.version;
	}

	public void setReserved2(short reserved2) {
		this.reserved2 = reserved2;
	}

	public short getReserved2() {
		return reserved2;
	}

	public void setFlags(short flags) {
		this.flags = flags;
	}

	public short getFlags() {
		return flags;
	}

	public void setReserved3(short reserved3) {
		this.reserved3 = reserved3;
	}

	public short getReserved1() {
		return this.reserved1;
	}

	public void setReserved1(short reserved1) {
		this.reserved1 = reserved1;
	}


	public void setReserved4(short reserved4) {
		this.reserved4 = reserved4;
	}

	public void setReserved5(short reserved5) {
		this.reserved5 = reserved5;
	}

	public short getReserved3() {
		return this.reserved3;
	}

	public void setReserved12(short reserved12) {
		this.reserved12 = reserved12;
	}

	public short getReserved4() {
		return this.reserved4;
	}

	public void setReserved13(short reserved13) {
		this.reserved13 = reserved13;
	}

	public short getReserved5() {
		return this.reserved5;
	}

	public void setReserved14(short reserved14) {
		this.reserved14 = reserved14;
	}

	public short getReserved6() {
		return this.reserved6;
	}

	public short getReserved7() {
		return this.reserved7;
	}

	public int getReserved8() {
		return this.reserved8;
	}

	public void setName1(String name1) {
		this.name1 = name1;
	}

	public String getName1() {
		return this.name1;
	}

	public void setName2(String name2) {
		this.name2 = name2;
	}

	public String getName2() {
		return this.name2;
	}

	public void setName3(String name3) {
		this.name3 = name3;
	}

	public String getName3() {
		return this.name3;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getCount() {
		return this.count;
	}


	public short getReserved9() {
		return this.reserved9;
	}

	public short getReserved10() {
		return this.reserved10;
	}

	public short getReserved11() {
		return this.reserved11;
	}

	public short getReserved12() {
		return this.reserved12;
	}

	public short getReserved13() {
		return this.reserved13;
	}

	public short getReserved14() {
		return this.reserved14;
	}
}
