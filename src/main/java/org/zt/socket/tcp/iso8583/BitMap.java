/*
 * Holds one ISO 8583 field for a message: its bit number and data string, plus bittype, format,
 * variable, len and fillType, which together with bit mirror the six columns of a config row that
 * ConfigParser reads. Each accessor only stores or returns its field. dat is a byte array kept
 * apart from data and is never derived from it.
 */
package org.zt.socket.tcp.iso8583;

public class BitMap {
	private int bit;
	private int bittype;
	private int format;
	private int variable;
	private int len;
	private int fillType;
	private byte[] dat;
	private String data;
	
	
	public void setData(String data){
		this.data = data;
	}
	
	/**
	 * 取得此bitMap的data数据（业务数据）
	 */
	public String getData(){
	    return data;
	}
	
	public int getBit() {
		return bit;
	}
	public void setBit(int bit) {
		this.bit = bit;
	}
	public int getBittype() {
		return bittype;
	}
	public byte[] getDat() {
		return dat;
	}
	public void setDat(byte[] dat) {
		this.dat = dat;
	}
	public int getLen() {
		return len;
	}
	public void setLen(int len) {
		this.len = len;
	}
	public int getVariable() {
		return variable;
	}
	public void setVariable(int variable) {
		this.variable = variable;
	}
	public void setBittype(int bittype) {
		this.bittype = bittype;
	}
	public int getFormat() {
		return format;
	}
	public void setFormat(int format) {
		this.format = format;
	}
	
	public int getFillType() {
		return fillType;
	}
	public void setFillType(int fillType) {
		this.fillType = fillType;
	}
	
}
