package com.zebra.LTK.org.llrp.ltk.generated.custom.parameters;

import com.zebra.LTK.org.llrp.ltk.generated.custom.messages.BinaryReader;
import com.zebra.LTK.org.llrp.ltk.generated.parameters.Custom;
import com.zebra.LTK.org.llrp.ltk.types.LLRPBitList;
import com.zebra.LTK.org.llrp.ltk.types.UTF8String_UTF_8;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedInteger;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedShort;

/**
 * Custom parameter carrying ASCII debug information from the reader.
 */

public class MotoASCIIDebugInfo extends Custom {

    /**
     * Subtype that tells this parameter apart from other vendor 161 Custom parameters; it must
     * match the default set in the constructor.
     */
    public static final int PARAMETER_SUBTYPE = 800;
    private static final Logger LOGGER = new Logger(MotoASCIIDebugInfo.class);

    // There are 0 Message parameter(s)

    // There are 0 TV parameter(s)

    // There are 1 formatted parameter(s)
    protected UTF8String_UTF_8 aSCIIData;

    /**
     * Default constructor.
     */
    public MotoASCIIDebugInfo() {
        super();

        // Default values
        this.vendorIdentifier = new UnsignedInteger(161);
        this.parameterSubtype = new UnsignedInteger(800);

    }

    /**
     * Get the static length of this parameter.
     * 
     * @return (Integer) always 0
     */
    public static Integer length() {
        // A return of 0 means the length varies with the string, so the enclosing decoder reads it
        // from the header.
        return 0;
    }

    /**
     * Decode this parameter from a LLRPBitList.
     * 
     * @param binary
     *            (LLRPBitList)
     */
    public void decodeBinarySpecific(LLRPBitList binary) {

        Integer offset = 0;

        this.vendorIdentifier = new UnsignedInteger(UnsignedIntegerReader.read(binary, offset));
        offset += UnsignedInteger.length();

        this.parameterSubtype = new UnsignedInteger(UnsignedIntegerReader.read(binary, offset));
        offset += UnsignedInteger.length();

        // Now, decode mandatory formatted parameter 'aSCIIData'

        // The string is prefixed by its character count; the sublist spans prefix and characters
        short cnt1 = (new UnsignedShort(BinaryReader.read(binary, offset))).toShort();
        // Width in bits of the count prefix plus every character; for example, 5 characters give
        // 16 + 5 × 8 = 56 bits when a character is one byte wide.
        Integer tempLength = UnsignedShort.length() + UTF8String_UTF_8.length() * cnt1;
        // The sublist begins at the count prefix and not after it, because the string type reads
        // its own count.
        this.aSCIIData = new UTF8String_UTF_8(binary.subList(offset, tempLength));

        return;
    }

    /**
     * Encode this object into a LLRPBitList based on its internal state.
     * 
     * @return (LLRPBitList)
     */
    public LLRPBitList encodeBinarySpecific() {

        LLRPBitList binary = new LLRPBitList();

        if (this.vendorIdentifier == null)
            LOGGER.error(" vendorIdentifier not set");
        binary.append(this.vendorIdentifier.encodeBinary());

        if (this.parameterSubtype == null)
            LOGGER.error(" parameterSubtype not set");
        binary.append(this.parameterSubtype.encodeBinary());

        // There are 1 formatted parameter(s)
        if (this.aSCIIData == null)
            LOGGER.error(" aSCIIData not set");
        // The string encodes its own count prefix, so decoding the output gives back the same
        // length.
        binary.append(this.aSCIIData.encodeBinary());

        return binary;

    }

    // Getter/Setter methods for each parameter/choice in this parameter

    public UTF8String_UTF_8 getASCIIData() {
        return aSCIIData;
    }

    public String getName() {
        return "$parameter.Name";
    }

    public void setASCIIData(UTF8String_UTF_8 aSCIIData) {
        this.aSCIIData = aSCIIData;
    }

    public MotoASCIIDebugInfo(LLRPBitList binary) {
        decodeBinary(binary);
    }

    public MotoASCIIDebugInfo(Custom original_custom) {
        LLRPBitList binary_mess = original_custom.encodeBinary();
        decodeBinary(binary_mess);
    }
}
