/*
 * Carries one message between the socket and the packing code: its length, the TPDU id,
 * destination and source as bytes, five packet header parts, the message type id, the list of
 * field objects and the raw body. Accessors store and return references as given. The three TPDU
 * string setters also convert to compressed BCD, so string and bytes agree only when set through
 * them; the byte setters leave the strings unchanged.
 */
package org.zt.socket.tcp.iso8583;

import java.util.List;

    public class IsoMessage {
	private byte[] len;
	private byte[] tpduId;
	private String tpduIdStr;
	private byte[] tpduDes;
	private String tpduDesStr;
	private byte[] tpduSrc;
	private String tpduSrcStr;
	private byte[] packetheaderApptype;
	private byte[] packetheaderVersion;
	private byte[] packetheaderTertype;
	private byte[] packetheaderDealreq;
	private byte[] packetheaderReuse;
	private String msgTypeId;
	/**
	 * Untyped list, which Client fills with BitMap objects.
	 */
	private List listBitmap;
	/**
	 * Client writes this array from the message that PackResponse returns, then replaces it with
	 * the bytes read back.
	 */
	private byte[] body;

	public IsoMessage() {}
	
	 
	
    public byte[] getLen() {
        return len;
    }
 
    public void setLen(byte[] len) {
        this.len = len;
    }
 
    public List getList_bitmap() {
        return listBitmap;
    }
 
    /**
     * The list is stored, not copied, so later changes to it show in the message.
     */
    public void setList_bitmap(List listBitmap) {
        this.listBitmap = listBitmap;
    }

    public String getMsg_type_id() {
        return msgTypeId;
    }

    public void setMsg_type_id(String msgTypeId) {
        this.msgTypeId = msgTypeId;
    }
	
    public byte[] getPacketheader_apptype() {
        return packetheaderApptype;
    }

    public void setPacketheader_apptype(byte[] packetheaderApptype) {
        this.packetheaderApptype = packetheaderApptype;
    }

    public byte[] getPacketheader_dealreq() {
        return packetheaderDealreq;
    }

    public void setPacketheader_dealreq(byte[] packetheaderDealreq) {
        this.packetheaderDealreq = packetheaderDealreq;
    }

    public byte[] getPacketheader_reuse() {
        return packetheaderReuse;
    }

    public void setPacketheader_reuse(byte[] packetheaderReuse) {
        this.packetheaderReuse = packetheaderReuse;
    }

    public byte[] getPacketheader_tertype() {
        return packetheaderTertype;
    }

    public void setPacketheader_tertype(byte[] packetheaderTertype) {
        this.packetheaderTertype = packetheaderTertype;
    }

    public byte[] getPacketheader_version() {
        return packetheaderVersion;
    }

    public void setPacketheader_version(byte[] packetheaderVersion) {
        this.packetheaderVersion = packetheaderVersion;
    }
	
    public byte[] getTpdu_des() {
        return tpduDes;
    }

    public void setTpdu_des(byte[] tpduDes) {
        this.tpduDes = tpduDes;
    }

    public byte[] getTpdu_id() {
        return tpduId;
    }

    public void setTpdu_id(byte[] tpduId) {
        this.tpduId = tpduId;
    }

    public byte[] getTpdu_src() {
        return tpduSrc;
    }

    public void setTpdu_src(byte[] tpduSrc) {
        this.tpduSrc = tpduSrc;
    }
	
    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }
	
    public String getTpdu_des_str() {
        return tpduDesStr;
    }

    public void setTpdu_des_str(String tpduDesStr) {
        this.tpduDesStr = tpduDesStr;
        // BCD packs two digits per byte, so "0571" gives {0x05, 0x71}. An odd length gets a
        // leading 0, so "571" gives the same bytes. A null string throws from str.length().
        tpduDes = IsoTools.StrToBCDBytes(tpduDesStr);
    }

    public String getTpdu_id_str() {
        return tpduIdStr;
    }

    public void setTpdu_id_str(String tpduIdStr) {
        this.tpduIdStr = tpduIdStr;
        // "60" gives the single byte 0x60.
        tpduId = IsoTools.StrToBCDBytes(tpduIdStr);
    }

    public String getTpdu_src_str() {
        return tpduSrcStr;
    }

    public void setTpdu_src_str(String tpduSrcStr) {
        this.tpduSrcStr = tpduSrcStr;
        tpduSrc = IsoTools.StrToBCDBytes(tpduSrcStr);
    }
}
