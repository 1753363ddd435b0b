/*
 * Static helpers that turn hex-encoded text into ASCII where it decodes cleanly, and otherwise
 * return the text unchanged.
 */
package com.renronor.vcmchminv.utils;

public class hextoascii {

    /**
     * Returns true unless the value both starts and ends with a single quote; data must be
     * non-null.
     */
    public static boolean isDatainHex(String data){
        if(!data.startsWith("'") || !data.endsWith("'")) return true;
        return false;
    }

    public static String convert(String data){
        return hex2ascii(data);
    }

    // Returns the input unchanged unless it decodes to printable 7-bit ASCII
    private static String hex2ascii(String hex) {
        // Empty, null, odd-length, non-hex or non-printable input is returned as given. Each pair
        // forms one char: "4142" gives 0x41 and 0x42, so "AB"; "0A" gives 10, below 32, so "0A"
        // comes back.
        if(hex != null && !hex.equals("")) {
            int l = hex.length();
            if(l %2 > 0 ) return hex;
            StringBuilder sb = new StringBuilder(l / 2);
            try {
                for (int i = 0; i < l; i += 2) {
                    char ch1 = hex.charAt(i);
                    char ch2 = hex.charAt(i + 1);
                    char ch = (char)((hexToInt(ch1) << 4) | hexToInt(ch2));
                    if(hexToInt(ch1) > 7 || hexToInt(ch2) > 15) return hex;
                    if(ch < 32 || ch >127) return hex;
                    sb.append(ch);
               }
            } catch(IllegalArgumentException e) {
                return hex;
            }
            return sb.toString();
        } else {
            return hex;
        }
    }


    /**
     * Throws IllegalArgumentException for any non-hex digit, which hex2ascii catches to return the
     * input unchanged.
     */
    private static int hexToInt(char ch) {
        if('a' <= ch && ch <= 'f') { return ch - 'a' + 10; }
        if('A' <= ch && ch <= 'F') { return ch - 'A' + 10; }
        if('0' <= ch && ch <= '9') { return ch - '0'; }
        throw new IllegalArgumentException(String.valueOf(ch));
    }


}
