/*
 * Converts between byte arrays and standard Base64 text, using the alphabet A–Z, a–z, 0–9, '+',
 * '/' with '=' padding, held in one lookup table for each direction. encode packs each 3-byte
 * group into four characters and pads a trailing 1 or 2 bytes. decode drops spaces, tabs, CR and
 * LF, decodes every group but the last in a loop, and checks the last group's padding on its own.
 * Both methods return null rather than throw when input is rejected.
 */
package app.crypto.codec;

/**
 * 处理Base64编解码
 */
public final class Base64Codec {

    private static final int CHAR_TABLE_SIZE = 128;
    private static final int ENCODE_TABLE_SIZE = 64;
    private static final int BITS_PER_GROUP = 24;
    private static final int BITS_PER_BYTE = 8;
    private static final int HALF_GROUP_BITS = 16;
    private static final int NIBBLE_SIZE = 4;
    private static final int SIGN_BIT_MASK = -128;
    private static char PAD_CHAR = '=';
    /**
     * Maps an ASCII code to its 6-bit value, or to -1 for any character outside the alphabet, '='
     * included; only codes below 128 have an entry.
     */
    private static byte[] DECODE_TABLE = new byte[CHAR_TABLE_SIZE];
    private static char[] ENCODE_TABLE = new char[ENCODE_TABLE_SIZE];

    static {
        // 初始化为-1
        for (int i = 0; i < CHAR_TABLE_SIZE; i++)
            DECODE_TABLE[i] = (byte) -1;
        // 大写字母，0~25  (A~Z)
        for (int i = 'Z'; i >= 'A'; i--)
            DECODE_TABLE[i] = (byte) (i - 'A');
        // 小写字母，26~51 (a~z)
        for (int i = 'z'; i >= 'a'; i--)
            DECODE_TABLE[i] = (byte) (i - 'a' + 26);
        // 数字，52~61 (0~9)
        for (int i = '9'; i >= '0'; i--)
            DECODE_TABLE[i] = (byte) (i - '0' + 52);
        // 字符 '+'，62
        DECODE_TABLE['+'] = (byte) 62;
        // 字符 '/'，63
        DECODE_TABLE['/'] = (byte) 63;

        // 大写字母，0~25 (A~Z)
        for (int i = 0; i <= 25; i++)
            ENCODE_TABLE[i] = (char) ('A' + i);
        // 小写字母，26~51 (a~z)
        for (int i = 26, j = 0; i <= 51; i++, j++)
            ENCODE_TABLE[i] = (char) ('a' + j);
        // 数字，52~61 (0~9)
        for (int i = 52, j = 0; i <= 61; i++, j++)
            ENCODE_TABLE[i] = (char) ('0' + j);
        // 字符 '+'，62
        ENCODE_TABLE[62] = '+';
        // 字符 '/'，63
        ENCODE_TABLE[63] = '/';
    }

    /**
     * base64解码
     *
     * @param str 编码之后的字符串
     * @return 字节数组，为空则解码失败
     */
    public static byte[] decode(String str) {
        if (str == null)
            return null;

        char[] charArray = str.toCharArray();
        // Compacts the char copy in place, so only the first stripLen entries count afterwards;
        // "TW Fu\n" leaves "TWFu" and stripLen 4.
        int stripLen = stripWhitespace(charArray);
        // '=' counts toward the length, so an unpadded tail such as "TQ" is rejected; empty or
        // whitespace-only input gives an empty array below.
        if (stripLen % 4 != 0) {
            return null;
        }
        int groupNum = stripLen / 4;
        if (groupNum == 0) {
            return new byte[0];
        }

        // Sized as if no padding were present; a padded ending copies into a shorter array.
        byte[] tempResult = new byte[groupNum * 3];
        byte[] data = null;
        int byteIndex = 0;
        int strIndex = 0;

        // Every group but the last must be four alphabet characters, so an '=' before the final
        // group returns null.
        for (int i = 0; i < groupNum - 1; i++) {
            // in every for loop, we treat 4 characters as byte array
            // a as index a: (0, 4)
            char a_char = charArray[strIndex++];
            if (!isValidChar(a_char)) {
                return null;
            }
            byte a = DECODE_TABLE[a_char];
            // b as index b: (1, 5)
            char b_char = charArray[strIndex++];
            if (!isValidChar(b_char)) {
                return null;
            }
            byte b = DECODE_TABLE[b_char];
            // c as index c: (2, 6)
            char c_char = charArray[strIndex++];
            if (!isValidChar(c_char)) {
                return null;
            }
            byte c = DECODE_TABLE[c_char];
            // d as index d: (3, 7)
            char d_char = charArray[strIndex++];
            if (!isValidChar(d_char)) {
                return null;
            }
            byte d = DECODE_TABLE[d_char];

            // Packs 4×6 bits into 3 bytes, and the byte casts drop bits shifted above bit 7:
            // "TWFu" (19, 22, 5, 46) gives 77, 97 and (5<<6)|46 = 366, cast to 110, i.e. "Man".
            tempResult[byteIndex++] = (byte) ((a << 2) | (b >> 4));
            tempResult[byteIndex++] = (byte) (((b & 0x0F) << 4) | ((c >> 2) & 0x0F));
            tempResult[byteIndex++] = (byte) ((c << 6) | d);
        }

        // 在最后一组，存在以下情况
        // 第一个字符必须是合法字符
        char a0_char = charArray[strIndex++];
        if (!isValidChar(a0_char)) {
            return null;
        }
        byte a0 = DECODE_TABLE[a0_char];
        // 第二个字符必须是合法字符
        char b0_char = charArray[strIndex++];
        if (!isValidChar(b0_char)) {
            return null;
        }
        byte b0 = DECODE_TABLE[b0_char];
        // 没有填充 ("aaaa")
        char c0_char = charArray[strIndex++];
        char d0_char = charArray[strIndex++];
        // Only three endings are accepted: four data characters, "xx==" or "xxx="; any other mix,
        // such as '=' followed by a data character, falls through to the last return with data
        // still null.
        if (isValidChar(c0_char) && isValidChar(d0_char)) {
            byte c0 = DECODE_TABLE[c0_char];
            byte d0 = DECODE_TABLE[d0_char];
            tempResult[byteIndex++] = (byte) ((a0 << 2) | (b0 >> 4));
            tempResult[byteIndex++] = (byte) (((b0 & 0x0F) << 4) | ((c0 >> 2) & 0x0F));
            tempResult[byteIndex++] = (byte) ((c0 << 6) | d0);
            return tempResult;
        }
        // 两个填充字符 ("aa==")
        else if (isPadChar(c0_char) && isPadChar(d0_char)) {
            // 第二个字符的低4位必须为0
            if ((b0 & 0x0F) != 0)
                return null;
            // "aa==",1 byte
            int data_length_3 = groupNum * 3 - 2;
            // For one trailing byte the result is groupNum*3-2 long, the full groups fill all but
            // its last slot, and byteIndex points at that slot; "TQ==" (19, 16) gives
            // (19<<2)|(16>>4) = 77.
            data = new byte[data_length_3];
            System.arraycopy(tempResult, 0, data, 0, data_length_3 - 1);
            data[byteIndex] = (byte) ((a0 << 2) | (b0 >> 4));
            return data;
        }
        // 一个填充字符 ("aaa=")
        else if (isValidChar(c0_char) && isPadChar(d0_char)) {
            byte c0 = DECODE_TABLE[c0_char];
            // 第三个字符的低2位必须为0
            if ((c0 & 0x03) != 0)
                return null;
            // "aaa=",2 byte
            int data_length_2 = groupNum * 3 - 1;
            // For two trailing bytes the result is groupNum*3-1 long; "TWE=" (19, 22, 4) gives 77,
            // then ((4>>2)&0x0F)|((22&0x0F)<<4) = 97, i.e. "Ma".
            data = new byte[data_length_2];
            System.arraycopy(tempResult, 0, data, 0, data_length_2 - 2);
            data[byteIndex] = (byte) ((a0 << 2) | (b0 >> 4));
            data[byteIndex + 1] = (byte) (((c0 >> 2) & 0x0F) | ((b0 & 0x0F) << 4));
        }
        return data;
    }

    /**
     * base64编码
     *
     * @param data 需要编码的数据
     * @return 为空则编码失败
     */
    public static String encode(byte[] data) {
        if (data == null) return null;
        int remainder = 0;
        // rawLen % 24 is 0, 8 or 16, meaning 0, 1 or 2 bytes are left over after the full 3-byte
        // groups.
        int rawLen = BITS_PER_BYTE * data.length;
        if (rawLen == 0) return "";

        remainder = rawLen % BITS_PER_GROUP;
        int group = rawLen / BITS_PER_GROUP;
        char[] dst = new char[(remainder == 0 ? group : group + 1) * 4];
        int offSet = 0;
        int reslutOffSet = 0;
        for (int i = 0; i < group; i++) {
            byte a0 = data[offSet++];
            byte b0 = data[offSet++];
            byte c0 = data[offSet++];
            byte a1 = (byte) (b0 & 0x0F);
            byte b1 = (byte) (a0 & 0x03);
            // On a negative byte, >> fills the high bits with ones; the XOR clears them and & 0xFF
            // keeps eight bits, giving an unsigned shift: 0x80 >> 2 is 0xFFFFFFE0, which becomes
            // 0x20. d1 and e1 do the same for b0's top four bits and c0's top two bits.
            byte c1 = (byte) ((((a0 & SIGN_BIT_MASK) == 0) ? a0 >> 2 : (a0 >> 2) ^ 0xC0) & 0xFF);
            byte d1 = (byte) ((((b0 & SIGN_BIT_MASK) == 0) ? b0 >> 4 : (b0 >> 4) ^ 0xF0) & 0xFF);
            byte e1 = (byte) ((((c0 & SIGN_BIT_MASK) == 0) ? c0 >> 6 : (c0 >> 6) ^ 0xFC) & 0xFF);
            // Bytes 77, 97, 110 give indexes 19, (1<<4)|6 = 22, (1<<2)|1 = 5 and 110&0x3F = 46,
            // i.e. "TWFu".
            dst[reslutOffSet++] = ENCODE_TABLE[c1];
            dst[reslutOffSet++] = ENCODE_TABLE[b1 << 4 | d1];
            dst[reslutOffSet++] = ENCODE_TABLE[a1 << 2 | e1];
            dst[reslutOffSet++] = ENCODE_TABLE[c0 & 0x3F];
        }
        // A lone byte gives its top six bits, then its low two bits followed by four zero bits; 77
        // encodes as "TQ==".
        if (remainder == 8) {
            byte a0 = data[offSet];
            byte b1 = (byte) (a0 & 0x03);
            byte c1 = (byte) ((((a0 & SIGN_BIT_MASK) == 0) ? a0 >> 2 : (a0 >> 2) ^ 0xC0) & 0xFF);
            dst[reslutOffSet++] = ENCODE_TABLE[c1];
            dst[reslutOffSet++] = ENCODE_TABLE[b1 << 4];
            dst[reslutOffSet++] = PAD_CHAR;
            dst[reslutOffSet++] = PAD_CHAR;
        } else if (remainder == 16) {
            byte a0 = data[offSet++];
            byte b0 = data[offSet];
            byte a1 = (byte) (b0 & 0x0F);
            byte b1 = (byte) (a0 & 0x03);
            // & binds tighter than ^, so this applies 0xC0 and 0xF0 directly, and the byte cast
            // keeps the same low six or four bits as the masked form above.
            byte c1 = (byte) (((a0 & SIGN_BIT_MASK) == 0) ? a0 >> 2 : (a0 >> 2) ^ 0xC0 & 0xFF);
            byte d1 = (byte) (((b0 & SIGN_BIT_MASK) == 0) ? b0 >> 4 : (b0 >> 4) ^ 0xf0 & 0xFF);
            dst[reslutOffSet++] = ENCODE_TABLE[c1];
            dst[reslutOffSet++] = ENCODE_TABLE[d1 | b1 << 4];
            // The third character carries b0's low four bits and two zero bits, which is what
            // decode checks when it sees one '='.
            dst[reslutOffSet++] = ENCODE_TABLE[a1 << 2];
            dst[reslutOffSet++] = PAD_CHAR;
        }
        return new String(dst);
    }

    /**
     * 判断一个字符是否base64合法字符
     *
     * @param ch 字符
     * @return true 表示该字符是合法字符， 否则不合法
     */
    private static boolean isValidChar(char ch) {
        // The range test must come first so that a non-ASCII character never indexes past the
        // 128-entry table.
        return ch < CHAR_TABLE_SIZE && DECODE_TABLE[ch] != -1;
    }

    /**
     * 判断一个字符是否"="
     *
     * @param ch 字符
     * @return true 表示该字符是"="
     */
    private static boolean isPadChar(char ch) {
        return ch == PAD_CHAR;
    }

    /**
     * 移除字符数组中的空白字符
     *
     * @param charArray 字符数组
     * @return 去除空白后的长度
     */
    private static int stripWhitespace(char[] charArray) {
        if (charArray == null) return 0;
        int dataLen = 0;
        for (int i = 0, len = charArray.length; i < len; i++) {
            if (!isWhitespace(charArray[i])) {
                // Kept characters keep their order; any character other than the four dropped here
                // stays and is rejected later by isValidChar.
                charArray[dataLen++] = charArray[i];
            }
        }
        return dataLen;
    }

    /**
     * 判断一个字符是否为空白字符
     *
     * @param ch 字符
     * @return true 表示该字符是空白字符
     */
    private static boolean isWhitespace(char ch) {
        return ch == ' ' || ch == '\r' || ch == '\n' || ch == '\t';
    }
}
