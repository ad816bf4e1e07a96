// Stand-in for the Zebra ASCII SDK's ASCIIUtil. A "byteArray" holds one byte per hex digit (a nibble),
// which is how DeviceRFD8500 sizes its masks and match lengths.
package com.zebra.ASCII_SDK;

public class ASCIIUtil {
    public static Object ParseArrayFromString(String text, String arrayType, String format) {
        if (!"byteArray".equals(arrayType) || !"HEX".equalsIgnoreCase(format)) {
            throw new IllegalArgumentException("Unsupported array " + arrayType + "/" + format);
        }

        byte[] nibbles = new byte[text.length()];
        for (int i = 0; i < nibbles.length; i++) {
            int digit = Character.digit(text.charAt(i), 16);
            if (digit < 0) {
                throw new NumberFormatException("Not hex: " + text);
            }
            nibbles[i] = (byte) digit;
        }
        return nibbles;
    }

    static String toHex(byte[] nibbles) {
        StringBuilder hex = new StringBuilder();
        for (byte nibble : nibbles) {
            hex.append(Character.toUpperCase(Character.forDigit(nibble & 0x0F, 16)));
        }
        return hex.toString();
    }
}
