package com.zebra.LTK.org.llrp.ltk.generated.custom.parameters;

import com.zebra.LTK.org.llrp.ltk.generated.custom.messages.BinaryReader;
import com.zebra.LTK.org.llrp.ltk.generated.parameters.Custom;
import com.zebra.LTK.org.llrp.ltk.types.LLRPBitList;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedInteger;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedShort;

/**
 * Custom parameter carrying the extended on time of an antenna.
 */

public class MotoAntennaExtendedOnTime extends Custom {

    /**
     * Subtype for the extended on time parameter within vendor 161; must match the default set in
     * the constructor.
     */
    public static final int PARAMETER_SUBTYPE = 715;
    private static final Logger LOGGER = new Logger(MotoAntennaExtendedOnTime.class);

    // There are 0 Message parameter(s)

    // There are 0 TV parameter(s)

    // There are 1 formatted parameter(s)
    protected UnsignedShort extendedOnTime;

    /**
     * Default constructor.
     */
    public MotoAntennaExtendedOnTime() {
        super();

        // Default values
        this.vendorIdentifier = new UnsignedInteger(161);
        this.parameterSubtype = new UnsignedInteger(715);

    }

    /**
     * Get the static length of this parameter.
     * 
     * @return (Integer) always 0
     */
    public static Integer length() {
        // A return of 0 makes containers use the TLV length, although the body is always 64 + 16 =
        // 80 bits.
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

        // Now, decode mandatory formatted parameter 'extendedOnTime'

        this.extendedOnTime = new UnsignedShort(BinaryReader.read(binary, offset));
        // The 16-bit unsigned value starts at bit 64, right after vendor and subtype. There are no
        // bits after it.
        offset += UnsignedShort.length();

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
        if (this.extendedOnTime == null)
            LOGGER.error(" extendedOnTime not set");
        // A null value is only logged; the append still dereferences it, so set extendedOnTime
        // before encoding.
        binary.append(this.extendedOnTime.encodeBinary());

        return binary;

    }

    // Getter/Setter methods for each parameter/choice in this parameter

    public UnsignedShort getExtendedOnTime() {
        return extendedOnTime;
    }

    public String getName() {
        return "$parameter.Name";
    }

    public void setExtendedOnTime(UnsignedShort extendedOnTime) {
        this.extendedOnTime = extendedOnTime;
    }

    public MotoAntennaExtendedOnTime(LLRPBitList binary) {
        decodeBinary(binary);
    }

    public MotoAntennaExtendedOnTime(Custom original_custom) {
        // Encodes the generic Custom and decodes it again, so its subtype and payload must follow
        // this layout.
        LLRPBitList binary_mess = original_custom.encodeBinary();
        decodeBinary(binary_mess);
    }
}
