/*
 * Static helpers for ISO 8583 encoding and socket I/O. getConfigByBit finds a field's row in the
 * tables ConfigParser builds. The converters cover compressed BCD, one-char-per-byte and ASCII
 * forms. getBitsByteFromBinary and getBinaryFromByte turn a 1-based bit array into bitmap bytes
 * and back through the two eight-bit string helpers, and readSocket and writeSocket move a whole
 * body over a stream.
 */
package org.zt.socket.tcp.iso8583;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class IsoTools {

    /**
     * 在二维数组中，按bit取得一维数组。
     */
    public static int[] getConfigByBit( int[][] configBit, int bit ) {
        // Linear scan on column 0; the first row with that bit wins, and null means the table has
        // no row for the bit.
        for ( int i = 0; i < configBit.length; i++ ) {
            if ( configBit[i][0] == bit )
                return configBit[i];
        }
        return null;
    }
    
    /**
     * 对两个数组进行合并
     * @param bt1 数组1
     * @param bt2 数组2
     * @return bt3 返回的 合并数组
     */
    public static byte[] addArray(byte[] bt1,byte[] bt2){
		// With one side null the other array itself is returned, uncopied; otherwise both are
		// copied into a new array, bt1 first.
		if(bt1 == null&&bt2!=null){
			return bt2;
		}else if(bt1 != null&&bt2==null){
			return bt1;
		}
		
		byte[] bt3 = new byte[bt1.length + bt2.length];  
		System.arraycopy(bt1, 0, bt3, 0, bt1.length);  
		System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length); 
		return bt3;  
	}

    /**
     * 对字符串进行拉伸
     * @param string 要拉伸的字符串
     * @param length 拉伸的长度 
     * @param dirLeft 放到左边 还是 右边
     * @param bitS 拉伸时用的字符
     */
    public static String tensileString( String string, int length, boolean dirLeft, String bitS ) {
        if ( string == null )
            return null;
        // Too long a string loses characters from its end until it fits in length bytes; the
        // loop below then pads any byte a cut multi-byte character left.
        while ( string.getBytes().length > length )
            string = string.substring( 0, string.length() - 1 );
        // Adds bitS on the chosen side until the default-charset byte length reaches length; a
        // bitS longer than one byte can end past length.
        while ( true ) {
            if ( string.getBytes().length >= length )
                break;
            if ( dirLeft ) {
                string = bitS + string;
            } else {
                string = string + bitS;
            }
        }
        return string;
    }
    
    /**
     * 从byte中取得bit数据
     * @param b 要从中取得bit的byte
     * @return 返回的bit
     */
    public static String getEigthBitsStringFromByte( byte b ) {
        // OR-ing 256 gives at least nine binary digits, and the last eight are the byte's bits. 5
        // gives "100000101" and then "00000101"; -128 sign-extends, and its last eight are
        // "10000000".
        String returns = Integer.toBinaryString( b | 256 );
        if ( returns.length() < 8 )
            returns = tensileString( returns, 8, true, "0" );
        int i = returns.length();
        returns = returns.substring( i - 8, i );
        return returns;
    }

    /**
     * 将一串bit放到一个字节中去
     * @param S 要放入的bit
     * @return 放入后的字节
     */
    public static byte getByteFromEigthBitsString( String S ) {
        byte returns = 0;

        // Byte.valueOf only takes 0 to 127, so a leading 1 is cleared, the rest parsed and bit 128
        // set again: "10000001" parses as 1 and becomes -127.
        if ( S.substring( 0, 1 ).equals( "1" ) ) {
            S = "0" + S.substring( 1 );
            returns = Byte.valueOf( S, 2 );
            returns |= 128;
        } else {
            returns = Byte.valueOf( S, 2 );
        }

        return returns;
    }

    public static byte[] StrToBCDBytes( String str ) {
        if ( str.length() % 2 != 0 ) {
            str = "0" + str;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        char[] cs = str.toCharArray();
        // Each pair of digits becomes one byte with the first digit in the high nibble, so "0123"
        // gives 0x01 and 0x23.
        for ( int i = 0; i < cs.length; i += 2 ) {
            int high = cs[i] - '0';
            int low = cs[i + 1] - '0';
            baos.write( ( high << 4 ) | low );
        }
        return baos.toByteArray();
    }

    public static String BCDBytesToStr( byte[] b ) {
        StringBuffer sb = new StringBuffer();

        for ( int i = 0; i < b.length; i++ ) {
            // Writes the high nibble first, each nibble plus '0', so {0x05, 0x71} gives "0571". A
            // pad digit added on encoding stays as a leading 0.
            sb.append( (char) ( 48 + ( ( b[i] & 255 ) >> 4 ) ) );
            sb.append( (char) ( 48 + ( b[i] & 15 ) ) );
        }

        return sb.toString();
    }

    public static byte[] StrToUncompressedBCDBytes( String str ) {
        char[] cs = str.toCharArray();
        byte[] b = new byte[cs.length];
        for ( int i = 0; i < cs.length; i++ ) {
            b[i] = (byte) cs[i];
        }
        return b;
    }

    public static String UncompressedBCDBytesToStr( byte[] b ) {
        StringBuffer sb = new StringBuffer();

        for ( int i = 0; i < b.length; i++ ) {
            sb.append( (char) b[i] );
        }

        return sb.toString();
    }

    public static byte[] StrToAsciiBytes( String str ) {
        char[] cs = str.toCharArray();
        byte[] b = new byte[cs.length];
        for ( int i = 0; i < cs.length; i++ ) {
            b[i] = (byte) cs[i];
        }
        return b;
    }

    public static String AsciiBytesToStr( byte[] b ) {
        StringBuffer sb = new StringBuffer();

        for ( int i = 0; i < b.length; i++ ) {
            sb.append( (char) b[i] );
        }

        return sb.toString();
    }

    public static byte[] getBitsByteFromBinary( int[] map ) {
        // Index 0 is unused and map[1] marks a second bitmap: 1 gives 16 bytes from map[1..128],
        // and 0 gives 8 bytes from map[1..64]. map therefore needs exactly 129 entries or at least
        // 65.
        byte[] returns = new byte[ ( map[1] == 1 ) ? 16 : 8];
        int count = 0;

        for ( int i = 1; i < map.length;) {
            StringBuffer sb = new StringBuffer();

            for ( int j = 0; j < 8; j++ )
                sb.append( map[i + j] );

            // Bits are taken in index order with the lowest index as the high bit, so map[3] = 1
            // alone in the first group gives 0x20.
            returns[count] = getByteFromEigthBitsString( sb.toString() );
            i += 8;
            count++;

            if ( ( map[1] == 0 ) && ( count == 8 ) ) {
                break;
            }
        }

        return returns;
    }

    public static boolean[] getBinaryFromByte( byte[] map ) {
        // The result is 1-based to match field numbers: element n is bit n and element 0 stays
        // false, so a first byte of 0x20 sets element 3.
        boolean[] returns = new boolean[ ( map.length << 3 ) + 1];
        String str = "";

        for ( int i = 0; i < map.length; i++ ) {
            str += getEigthBitsStringFromByte( map[i] );
        }

        for ( int i = 0; i < str.length(); i++ ) {
            if ( str.substring( i, i + 1 ).equalsIgnoreCase( "1" ) ) {
                returns[i + 1] = true;
            } else {
                returns[i + 1] = false;
            }
        }

        return returns;
    }

    public static byte[] readSocket( InputStream input ) {
        List theList = new ArrayList();
        int all_size = 0;
        int size = 0;
        // Reads 1024-byte blocks and stops at the first read that returns fewer, including -1 at
        // end of stream. A 1500-byte body arriving as 1024 and 476 bytes ends with all_size 1500.
        // Any exception, such as a read timeout, ends the loop, and the bytes read so far are
        // returned.
        while ( true ) {
            byte[] bt = new byte[1024];
            try {
                size = input.read( bt );
            } catch ( Throwable t ) {
                t.printStackTrace();
                break;
            }
            if ( size > 0 ) {
                all_size += size;
                byte[] bt1 = new byte[size];
                System.arraycopy( bt, 0, bt1, 0, size );
                theList.add( bt1 );
            }
            if ( size < 1024 )
                break;
        }
        byte[] temp = new byte[all_size];
        int index = 0;
        for ( int i = 0; i < theList.size(); i++ ) {
            byte[] bt = (byte[]) theList.get( i );
            System.arraycopy( bt, 0, temp, index, bt.length );
            index += bt.length;
        }
        return temp;
    }
    public static boolean writeSocket(OutputStream os, byte[] reqData) 
			throws IOException{
		
		// Errors propagate as IOException; once write and flush complete the result is true.
		os.write(reqData);
		os.flush();

		return true;
    }

}
