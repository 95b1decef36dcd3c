package net.sf.ixbevan.util;

/** Base64 text as characters, handed on to java.util.Base64. */
public class Base64 {

    public static char[] encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data).toCharArray();
    }

    public static byte[] decode(char[] data) {
        return java.util.Base64.getDecoder().decode(new String(data));
    }
}
