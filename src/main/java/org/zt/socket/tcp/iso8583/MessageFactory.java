/*
 * Converts raw byte frames into IsoMessage field lists and back, using per-message-type field
 * tables and static settings from ConfigParser. UnPackRequest walks the body with one running
 * offset: optional length prefix, the three TPDU parts, an optional 12-byte packet header, message
 * type, bitmap, then each present field. Before the bitmap and the field reads it checks bounds
 * with checkRemaining. PackResponse goes the other way: it takes each field's encoding settings
 * from config, pads fixed fields, totals the size, writes type, bitmap and fields, then puts
 * header, TPDU and an optional length prefix in front. Both methods call ConfigParser.initConfit
 * first so the static config they read is set, and PackResponse reuses the raw TPDU and header
 * byte arrays that UnPackRequest stores on the message.
 */
package org.zt.socket.tcp.iso8583;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName MessageFactory
 * @Description 8583消息处理工厂类
 */
public class MessageFactory
{
    
    /**
     * 解析请求数据,与deal方法需要配合使用即：当一个请求报文过来，需解析并转化为IsoMessage，处理完业务后再将IsoMessage转化为返回数据
     * @param temp_msg 请求报文信息 至少需要设置body
     * @return 返回IsoMessage
     * @throws Exception
     */
    public static IsoMessage UnPackRequest(IsoMessage temp_msg) throws Exception
    {
        // 读取xml
        ConfigParser.initConfit();
        // 读取数据
        byte[] temp_databyte = temp_msg.getBody();
        // temp_len is the running read offset into the body; every copy below starts at it and
        // then advances it by the bytes consumed, so the steps must stay in this order.
        int temp_len = 0;
        // Collects one BitMap per present field, in ascending bit order.
        List<BitMap> temp_list_bitmap = new ArrayList<BitMap>();
        // When body_len is positive, the frame starts with a body_len-byte length prefix; it is
        // stored as-is via setLen and parsing simply skips past it.
        if (ConfigParser.body_len > 0)
        {
            temp_len = 0;
            byte[] temp_lenbyte = new byte[ConfigParser.body_len];
            System.arraycopy(temp_databyte, temp_len, temp_lenbyte, 0, temp_lenbyte.length);
            temp_msg.setLen(temp_lenbyte);
            temp_len = temp_len + temp_lenbyte.length;
        }
        // The TPDU is 5 bytes: 1 id byte, then 2 destination and 2 source bytes, each kept both
        // raw and as a BCD string.
        temp_msg.setTpdu_id(new byte[1]);
        System.arraycopy(temp_databyte, temp_len, temp_msg.getTpdu_id(), 0, 1);
        temp_msg.setTpdu_id_str(IsoTools.BCDBytesToStr(temp_msg.getTpdu_id()));
        temp_len++;
        temp_msg.setTpdu_des(new byte[2]);
        System.arraycopy(temp_databyte, temp_len, temp_msg.getTpdu_des(), 0, 2);
        temp_msg.setTpdu_des_str(IsoTools.BCDBytesToStr(temp_msg.getTpdu_des()));
        temp_len += 2;
        temp_msg.setTpdu_src(new byte[2]);
        System.arraycopy(temp_databyte, temp_len, temp_msg.getTpdu_src(), 0, 2);
        temp_msg.setTpdu_src_str(IsoTools.BCDBytesToStr(temp_msg.getTpdu_src()));
        temp_len += 2;
        // When packetheader is positive, 12 more bytes follow, split 2+2+1+1+6 into the five
        // packetheader fields and kept raw so PackResponse can echo them back.
        if (ConfigParser.packetheader > 0)
        {
            temp_msg.setPacketheader_apptype(new byte[2]);
            System.arraycopy(temp_databyte, temp_len, temp_msg.getPacketheader_apptype(), 0, 2);
            temp_len += 2;
            temp_msg.setPacketheader_version(new byte[2]);
            System.arraycopy(temp_databyte, temp_len, temp_msg.getPacketheader_version(), 0, 2);
            temp_len += 2;
            temp_msg.setPacketheader_tertype(new byte[1]);
            System.arraycopy(temp_databyte, temp_len, temp_msg.getPacketheader_tertype(), 0, 1);
            temp_len += 1;
            temp_msg.setPacketheader_dealreq(new byte[1]);
            System.arraycopy(temp_databyte, temp_len, temp_msg.getPacketheader_dealreq(), 0, 1);
            temp_len += 1;
            temp_msg.setPacketheader_reuse(new byte[6]);
            System.arraycopy(temp_databyte, temp_len, temp_msg.getPacketheader_reuse(), 0, 6);
            temp_len += 6;
        }
        // The message type takes 2 bytes when msg_type_id_format is 0 and 4 bytes otherwise,
        // decoded with the matching IsoTools converter; the resulting string is the key for the
        // field table.
        byte[] msgtype = new byte[ConfigParser.msg_type_id_format == 0 ? 2 : 4];
        System.arraycopy(temp_databyte, temp_len, msgtype, 0, msgtype.length);
        temp_len += msgtype.length;
        temp_msg.setMsg_type_id(ConfigParser.msg_type_id_format == 0 ? IsoTools.BCDBytesToStr(msgtype)
                : IsoTools.UncompressedBCDBytesToStr(msgtype));
        // bits is the parse-side field table for this message type, the rows getConfigByBit looks
        // up below.
        int[][] bits = ConfigParser.unpackconfigMap.get(temp_msg.getMsg_type_id());
        int len_8 = 8;
        // The top bit of the first bitmap byte says whether a second bitmap follows; if it is set,
        // 16 bitmap bytes are read instead of 8.
        checkRemaining(temp_databyte, temp_len, 1);
        String map_buf = IsoTools.getEigthBitsStringFromByte(temp_databyte[temp_len]);
        if (map_buf.substring(0, 1).equals("1"))
        {
            len_8 += 8;
        }
        checkRemaining(temp_databyte, temp_len, len_8);
        byte[] temp_len8byte = new byte[len_8];
        System.arraycopy(temp_databyte, temp_len, temp_len8byte, 0, len_8);
        boolean[] len8bits = IsoTools.getBinaryFromByte(temp_len8byte);
        temp_len += temp_len8byte.length;
        // Index 1 is the secondary-bitmap flag (the one PackResponse sets for fields above 64),
        // not a data field, so the scan starts at 2; fields are read in ascending bit order, which
        // is their order on the wire.
        for (int i = 2; i < len8bits.length; i++)
        {
            if (len8bits[i])
            {
                // The config row's six columns are used in order as bit number, type, format,
                // variable, length and fill type.
                int[] temp_config = IsoTools.getConfigByBit(bits, i);
                BitMap temp_bitmap = new BitMap();
                temp_bitmap.setBit(temp_config[0]);
                temp_bitmap.setBittype(temp_config[1]);
                temp_bitmap.setFormat(temp_config[2]);
                temp_bitmap.setVariable(temp_config[3]);
                temp_bitmap.setLen(temp_config[4]);
                temp_bitmap.setFillType(temp_config[5]);
                byte[] temp_bitbyte;
                // A positive variable means a variable-length field whose length prefix is
                // variable-1 BCD bytes; e.g. variable 2 gives a 1-byte prefix, so a prefix byte
                // 0x25 decodes to "25" and 25 data bytes follow.
                if (temp_bitmap.getVariable() > 0)
                {
                    // Both the prefix and the data length it announces are bounds-checked, so a
                    // prefix claiming more bytes than remain raises the length error; a prefix
                    // that is not digits fails in Integer.parseInt.
                    checkRemaining(temp_databyte, temp_len, temp_bitmap.getVariable() - 1);
                    byte[] temp_varlen = new byte[temp_bitmap.getVariable() - 1];
                    System.arraycopy(temp_databyte, temp_len, temp_varlen, 0, temp_varlen.length);
                    int temp_varlen_int = Integer.parseInt(IsoTools.BCDBytesToStr(temp_varlen));
                    temp_len += temp_varlen.length;
                    checkRemaining(temp_databyte, temp_len, temp_varlen_int);
                    temp_bitbyte = new byte[temp_varlen_int];
                    System.arraycopy(temp_databyte, temp_len, temp_bitbyte, 0, temp_bitbyte.length);
                    temp_len += temp_bitbyte.length;
                }
                else
                {
                    // A fixed field always takes exactly the configured length.
                    checkRemaining(temp_databyte, temp_len, temp_bitmap.getLen());
                    temp_bitbyte = new byte[temp_bitmap.getLen()];
                    System.arraycopy(temp_databyte, temp_len, temp_bitbyte, 0, temp_bitbyte.length);
                    temp_len += temp_bitbyte.length;
                }
                temp_bitmap.setDat(temp_bitbyte);
                // Format picks the text decoding: 0 ASCII, 1 BCD, 2 uncompressed BCD; any other
                // value aborts the whole parse.
                if (temp_bitmap.getFormat() == 0)
                {
                    temp_bitmap.setData(IsoTools.AsciiBytesToStr(temp_bitmap.getDat()));
                }
                else if (temp_bitmap.getFormat() == 1)
                {
                    temp_bitmap.setData(IsoTools.BCDBytesToStr(temp_bitmap.getDat()));
                }
                else if (temp_bitmap.getFormat() == 2)
                {
                    temp_bitmap.setData(IsoTools.UncompressedBCDBytesToStr(temp_bitmap.getDat()));
                }
                else
                {
                    throw new Exception("消息编码格式不正确！");
                }
                temp_list_bitmap.add(temp_bitmap);
            }
        }
        // The IsoMessage passed in is the one filled and returned.
        temp_msg.setList_bitmap(temp_list_bitmap);
        return temp_msg;
    }
    
    /**
     * Throws unless 0 <= offset <= data.length and length fits in the bytes from offset to the
     * end; comparing against data.length - offset avoids the int overflow offset + length could
     * hit with a huge parsed length. E.g. data length 10, offset 8, length 3: 3 > 2, so it throws.
     */
    private static void checkRemaining(byte[] data, int offset, int length) throws Exception
    {
        if (length < 0 || offset < 0 || offset > data.length || length > data.length - offset)
        {
            throw new Exception("报文长度不正确！");
        }
    }
    
    /**
     * 打包返回数据
     * @throws Exception
     */
    public static IsoMessage PackResponse(IsoMessage temp_msg) throws Exception
    {
        // 读取xml
        ConfigParser.initConfit();

        // The nested checks reject, in this order, a message type that is not exactly 4
        // characters, a msg_type_id_format outside 0–2, and an empty field list, each with its own
        // message.
        if (temp_msg.getMsg_type_id() != null && temp_msg.getMsg_type_id().length() == 4)
        {
            if (ConfigParser.msg_type_id_format == 0 || ConfigParser.msg_type_id_format == 1 || ConfigParser.msg_type_id_format == 2)
            {
                if (temp_msg.getList_bitmap() != null && temp_msg.getList_bitmap().size() > 0)
                {
                    // Packing uses packconfigMap, a table separate from the unpackconfigMap used
                    // when parsing.
                    int[][] bits = ConfigParser.packconfigMap.get(temp_msg.getMsg_type_id());
                    List<BitMap> temp_list_bitmap = temp_msg.getList_bitmap();
                    // len counts the bytes after the message type: 8 for the primary bitmap, 8
                    // more if a second bitmap is needed, plus each field's encoded size.
                    int len = 8;
                    // len128bits[n] is 1 when field n is present and index 1 is the
                    // secondary-bitmap flag; 129 slots let bit numbers up to 128 index it
                    // directly, and a larger bit throws ArrayIndexOutOfBoundsException.
                    int[] len128bits = new int[129];
                    for (int i = 0; i < temp_list_bitmap.size(); i++)
                    {
                        BitMap temp_bit = temp_list_bitmap.get(i);
                        // Encoding settings always come from config and overwrite anything on the
                        // caller's BitMap; only bit and data come from the caller.
                        int[] temp_config = IsoTools.getConfigByBit(bits, temp_bit.getBit());
                        temp_bit.setBittype(temp_config[1]);
                        temp_bit.setFormat(temp_config[2]);
                        temp_bit.setVariable(temp_config[3]);
                        temp_bit.setLen(temp_config[4]);
                        temp_bit.setFillType(temp_config[5]);// 0不处理,1左补0，2左补空，3右补0，4右补空
                        // The padding target is len characters for formats 0 and 2 and len<<1
                        // digits for format 1, since two digits pack into one byte. Fill types 1
                        // and 2 pad left, 3 and 4 pad right; 1 and 3 pad with "0", 2 and 4 with a
                        // space. E.g. format 1, len 3, fill 1, "1234" becomes a 6-digit "001234".
                        if (temp_bit.getVariable() == 0)
                        {// 如果是定长，检测长度是否符合要求
                            if ((temp_bit.getFormat() == 0 || temp_bit.getFormat() == 2)
                                    && temp_bit.getLen() != temp_bit.getData().getBytes().length && temp_bit.getFillType() > 0)
                            {
                                temp_bit.setData(IsoTools.tensileString(temp_bit.getData(), temp_bit.getLen(),
                                        temp_bit.getFillType() == 1 || temp_bit.getFillType() == 2,
                                        (temp_bit.getFillType() == 1 || temp_bit.getFillType() == 3) ? "0" : " "));
                            }
                            if (temp_bit.getFormat() == 1 && temp_bit.getLen() << 1 != temp_bit.getData().getBytes().length
                                    && temp_bit.getFillType() > 0)
                            {
                                temp_bit.setData(IsoTools.tensileString(temp_bit.getData(), temp_bit.getLen() << 1,
                                        temp_bit.getFillType() == 1 || temp_bit.getFillType() == 2,
                                        (temp_bit.getFillType() == 1 || temp_bit.getFillType() == 3) ? "0" : " "));
                            }
                        }
                        // Text is encoded with the same format codes UnPackRequest decodes, so a
                        // packed field parses back under the same format.
                        if (temp_bit.getFormat() == 0)
                        {
                            temp_bit.setDat(IsoTools.StrToAsciiBytes(temp_bit.getData()));
                        }
                        else if (temp_bit.getFormat() == 1)
                        {
                            temp_bit.setDat(IsoTools.StrToBCDBytes(temp_bit.getData()));
                        }
                        else if (temp_bit.getFormat() == 2)
                        {
                            temp_bit.setDat(IsoTools.StrToUncompressedBCDBytes(temp_bit.getData()));
                        }
                        else
                        {
                            throw new Exception("消息编码格式不正确！");
                        }
                        // The first field above 64 sets flag 1, which tells the receiver to read a
                        // 16-byte bitmap, and adds the 8 bytes of the second bitmap once.
                        if (temp_bit.getBit() > 64 && len128bits[1] == 0)
                        {
                            len128bits[1] = 1;
                            len = len + 8;
                        }
                        // The bitmap does not depend on list order, but the fields are written
                        // below in list order while UnPackRequest reads them in ascending bit
                        // order, so the list must be sorted by bit for the frame to parse back.
                        len128bits[temp_bit.getBit()] = 1;
                        if (temp_bit.getVariable() > 0)
                        {
                            // A variable field costs its variable-1 prefix bytes plus its data;
                            // e.g. variable 2 with 5 data bytes adds 1 + 5 = 6. A fixed field
                            // costs exactly len, matching the cut or zero-fill below.
                            len = len + (temp_bit.getVariable() - 1) + temp_bit.getDat().length;
                        }
                        else
                        {
                            len = len + temp_bit.getLen();
                        }
                    }
                    byte[] msgtype;
                    if (ConfigParser.msg_type_id_format == 0)
                    {
                        msgtype = IsoTools.StrToBCDBytes(temp_msg.getMsg_type_id());
                    }
                    else
                    {
                        msgtype = IsoTools.StrToUncompressedBCDBytes(temp_msg.getMsg_type_id());
                    }
                    // Sized as the message type bytes plus the tally in len; the bitmap and field
                    // writes below fill it from just after the type.
                    byte[] temp_msg_buf = new byte[msgtype.length + len];

                    System.arraycopy(msgtype, 0, temp_msg_buf, 0, msgtype.length);
                    // The bitmap is built from len128bits and placed directly after the message
                    // type.
                    byte[] temp_len128byte = IsoTools.getBitsByteFromBinary(len128bits);
                    System.arraycopy(temp_len128byte, 0, temp_msg_buf, msgtype.length, temp_len128byte.length);
                    int pos = msgtype.length + temp_len128byte.length;
                    for (int i = 0; i < temp_list_bitmap.size(); i++)
                    {
                        BitMap temp_bit = temp_list_bitmap.get(i);
                        if (temp_bit.getVariable() > 0)
                        {
                            // The prefix is the data length printed with variable digits, then
                            // packed as BCD; e.g. variable 2 and 12 bytes gives "12" in one byte,
                            // the variable-1 bytes counted in len.
                            String lenformat = "%0" + temp_bit.getVariable() + "d";
                            byte[] lenbyte = IsoTools.StrToBCDBytes(String.format(lenformat, temp_bit.getDat().length));
                            System.arraycopy(lenbyte, 0, temp_msg_buf, pos, lenbyte.length);
                            pos += lenbyte.length;
                            System.arraycopy(temp_bit.getDat(), 0, temp_msg_buf, pos, temp_bit.getDat().length);
                            pos += temp_bit.getDat().length;
                        }
                        else
                        {
                            // A fixed field takes exactly len bytes: longer data is cut, shorter
                            // data is followed by zero bytes.
                            byte[] bits_byte = new byte[temp_bit.getLen()];
                            if (temp_bit.getDat().length != temp_bit.getLen())
                            {
                                System.arraycopy(temp_bit.getDat(), 0, bits_byte, 0, Math.min(temp_bit.getDat().length, temp_bit.getLen()));
                            }
                            else
                            {
                                bits_byte = temp_bit.getDat();
                            }
                            System.arraycopy(bits_byte, 0, temp_msg_buf, pos, bits_byte.length);
                            pos += bits_byte.length;
                        }
                    }
                    // The header parts and then the TPDU parts are added in the reverse of the
                    // order UnPackRequest reads them, so the finished frame follows that read
                    // order; the raw byte arrays on the message are used, not the *_str fields.
                    byte[] tempbuf = null;
                    if (ConfigParser.packetheader > 0)
                    {
                        tempbuf = IsoTools.addArray(temp_msg.getPacketheader_reuse(), temp_msg_buf);
                        tempbuf = IsoTools.addArray(temp_msg.getPacketheader_dealreq(), tempbuf);
                        tempbuf = IsoTools.addArray(temp_msg.getPacketheader_tertype(), tempbuf);
                        tempbuf = IsoTools.addArray(temp_msg.getPacketheader_version(), tempbuf);
                        tempbuf = IsoTools.addArray(temp_msg.getPacketheader_apptype(), tempbuf);
                    }
                    else
                    {
                        tempbuf = temp_msg_buf;
                    }
                    tempbuf = IsoTools.addArray(temp_msg.getTpdu_src(), tempbuf);
                    tempbuf = IsoTools.addArray(temp_msg.getTpdu_des(), tempbuf);
                    tempbuf = IsoTools.addArray(temp_msg.getTpdu_id(), tempbuf);
                    temp_msg.setBody(tempbuf);
                    // The prefix holds the body length, excluding the prefix itself, as 4 decimal
                    // digits: body_len 2 packs it as BCD, any other positive value uses
                    // uncompressed BCD. E.g. a 57-byte body gives "0057".
                    if (ConfigParser.body_len > 0)
                    {
                        byte[] lenbyte;
                        if (ConfigParser.body_len == 2)
                        {
                            lenbyte = IsoTools.StrToBCDBytes(String.format("%04d", temp_msg.getBody().length));
                        }
                        else
                        {
                            lenbyte = IsoTools.StrToUncompressedBCDBytes(String.format("%04d", temp_msg.getBody().length));
                        }
                        temp_msg.setLen(lenbyte);
                        temp_msg.setBody(IsoTools.addArray(lenbyte, temp_msg.getBody()));
                    }
                    else
                    {
                        // Without a prefix, len is cleared so a value left by UnPackRequest is not
                        // carried into the reply.
                        temp_msg.setLen(null);
                    }
                    return temp_msg;
                }
                else
                {
                    throw new Exception("没有域信息！");
                }
            }
            else
            {
                throw new Exception("消息编码类型不正确！");
            }
        }
        else
        {
            throw new Exception("消息类型长度不正确！");
        }
    }
    
    /**
     * Round-trip demo: packs a 0200 message with fields 3, 12 and 60, prints it, then feeds its
     * body back into UnPackRequest and prints the parsed result.
     */
    public static void main(String[] args) {
        try {
            IsoMessage msg = new IsoMessage();
            msg.setTpdu_id_str("60");
            msg.setTpdu_des_str("0571");
            msg.setTpdu_src_str("0577");
            msg.setMsg_type_id("0200");
            List<BitMap> list=new ArrayList<BitMap>();
            BitMap b1 = new BitMap();
            b1.setBit(3);
            b1.setData("ABC123456789");
            BitMap b2 = new BitMap();
            b2.setBit(12);
            b2.setData("1234");
            BitMap b3 = new BitMap();
            b3.setBit(60);
            b3.setData("a1b2c");
            list.add(b1);
            list.add(b2);
            list.add(b3);
            msg.setList_bitmap(list);
            IsoMessage temp=MessageFactory.PackResponse(msg);
            System.err.println(temp);
            IsoMessage message=new IsoMessage();
            message.setBody(temp.getBody());
            message=MessageFactory.UnPackRequest(message);
            System.err.println(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
