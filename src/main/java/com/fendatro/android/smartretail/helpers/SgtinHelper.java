package com.fendatro.android.smartretail.helpers;

import com.fendatro.android.smartretail.core.SgtinInfo;
import com.fendatro.android.smartretail.enumerators.COMPONENT;
import com.fendatro.android.smartretail.enumerators.SGTIN_FILTER;

import java.math.BigInteger;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * GS1 SGTIN-96 encoding: header 0x30 (8 bits), filter (3), partition (3), company prefix and item
 * reference (44 bits, split by the partition) and serial number (38 bits), as 24 hex digits.
 */
public class SgtinHelper {
    private static final String HEADER = "30";
    private static final int SERIAL_BITS = 38;
    /**
     * Index of a hex digit counted from the left. Digit 17 spans bits 27..24, inside the 38-bit
     * serial.
     */
    private static final int COMPONENT_DIGIT = 17;

    // Bits of the company prefix for each partition 0..6; the item reference takes the rest of 44.
    private static final int[] COMPANY_BITS = {40, 37, 34, 30, 27, 24, 20};

    private SgtinHelper() {
    }

    /**
     * Builds the SGTIN-96 EPC of a GTIN (up to 14 digits; shorter ones are read as GTIN-14 with
     * leading zeros) whose company prefix has companyDigits digits (6 to 12).
     */
    public static String getEpc(String gtin, long serial, int companyDigits, SGTIN_FILTER filter) {
        // The check allows 1 to 14 digits after trimming. Only digits pass, so parseLong below
        // cannot fail.
        if (gtin == null || !gtin.trim().matches("\\d{1,14}")) {
            throw new IllegalArgumentException("Invalid GTIN: " + gtin);
        }
        if (companyDigits < 6 || companyDigits > 12) {
            throw new IllegalArgumentException("Invalid company prefix length: " + companyDigits);
        }
        String gtin14 = StringUtils.leftPad(gtin.trim(), 14, '0');
        // For example, 7 company digits give partition 5: 24 company bits and 20 item bits.
        int partition = 12 - companyDigits;
        int companyBits = COMPANY_BITS[partition];
        int itemBits = 44 - companyBits;

        // For GTIN-14 01234567890128 with 7 company digits, company is 1234567.
        long company = Long.parseLong(gtin14.substring(1, 1 + companyDigits));
        // The item reference is the indicator digit followed by the item digits, without the
        // check digit.
        long item = Long.parseLong(gtin14.charAt(0) + gtin14.substring(1 + companyDigits, 13));

        // Fields are packed from the top down: 8 + 3 + 3 + 44 + 38 = 96 bits. The serial is not
        // masked to 38 bits.
        BigInteger value = new BigInteger(HEADER, 16)
                .shiftLeft(3).or(BigInteger.valueOf(filter.getValue()))
                .shiftLeft(3).or(BigInteger.valueOf(partition))
                .shiftLeft(companyBits).or(BigInteger.valueOf(company))
                .shiftLeft(itemBits).or(BigInteger.valueOf(item))
                .shiftLeft(SERIAL_BITS).or(BigInteger.valueOf(serial));

        // Padding keeps 24 digits, and upper case keeps the output in one fixed form.
        return StringUtils.leftPad(value.toString(16), 24, '0').toUpperCase(Locale.US);
    }

    /**
     * Reads an SGTIN-96 EPC; null when it is not one. The GTIN comes back as GTIN-13 when its
     * indicator digit is 0 (the EAN-13 a product holds), else as GTIN-14. Only tags with the
     * filter ALL_OTHERS carry a component.
     */
    public static SgtinInfo getSgtinInfo(String epc) {
        // Lower-case hex passes the pattern and parses like upper case.
        if (epc == null || !epc.matches("[0-9A-Fa-f]{24}") || !epc.startsWith(HEADER)) {
            return null;
        }
        BigInteger value = new BigInteger(epc, 16);
        // The header takes bits 95..88, so the filter is bits 87..85 and the partition bits
        // 84..82.
        int filterValue = value.shiftRight(85).intValue() & 0x7;
        int partition = value.shiftRight(82).intValue() & 0x7;
        // Partition 7 has no entry in COMPANY_BITS.
        if (partition > 6) {
            return null;
        }
        int companyDigits = 12 - partition;
        int companyBits = COMPANY_BITS[partition];
        int itemBits = 44 - companyBits;

        BigInteger companyAndItem = value.shiftRight(SERIAL_BITS);
        // The item reference is the low itemBits bits above the serial. The company prefix is the
        // companyBits bits above it.
        long item = companyAndItem.and(BigInteger.ONE.shiftLeft(itemBits).subtract(BigInteger.ONE)).longValue();
        long company = companyAndItem.shiftRight(itemBits)
                .and(BigInteger.ONE.shiftLeft(companyBits).subtract(BigInteger.ONE)).longValue();

        String companyText = StringUtils.leftPad(Long.toString(company), companyDigits, '0');
        String itemText = StringUtils.leftPad(Long.toString(item), 13 - companyDigits, '0');
        // leftPad never truncates. A value with more digits than the partition allows fails this
        // check; for example, 40 bits can hold 13-digit numbers.
        if (companyText.length() != companyDigits || itemText.length() != 13 - companyDigits) {
            return null;
        }
        // The indicator digit goes back to the front, as getEpc took it off.
        String gtin13 = itemText.charAt(0) + companyText + itemText.substring(1);
        String gtin14 = gtin13 + checkDigit(gtin13);
        String gtin = gtin14.charAt(0) == '0' ? gtin14.substring(1) : gtin14;

        SGTIN_FILTER filter = SGTIN_FILTER.fromValue(filterValue);
        COMPONENT component = filter == SGTIN_FILTER.ALL_OTHERS
                ? COMPONENT.fromValue(Character.digit(epc.charAt(COMPONENT_DIGIT), 16))
                : null;
        return new SgtinInfo(gtin, filter, component);
    }

    private static int checkDigit(String digits) {
        int sum = 0;
        // From the right, digits are weighted 3, 1, 3, 1...
        for (int i = 0; i < digits.length(); i++) {
            int digit = digits.charAt(digits.length() - 1 - i) - '0';
            sum += (i % 2 == 0) ? digit * 3 : digit;
        }
        // The outer % 10 turns a sum ending in 0 into check digit 0 rather than 10. For
        // 0123456789012 the sum is 92, giving check digit 8.
        return (10 - sum % 10) % 10;
    }
}
