/*
 * Wraps up to four vendor-specific antenna settings (stop condition, physical port, query and
 * extended on-time), each itself a custom parameter placed after this wrapper's vendor identifier
 * and subtype. Decoding walks the children in that fixed order, reading the header at the running
 * offset to learn the type, length and subtype, and builds the matching child from that slice of
 * bits. Encoding appends whichever children are set, in the same order, so decoding finds each
 * child where it expects it. Any child that is not found stays null.
 */
package com.zebra.LTK.org.llrp.ltk.generated.custom.parameters;

import com.zebra.LTK.org.llrp.ltk.generated.custom.messages.BinaryReader;
import com.zebra.LTK.org.llrp.ltk.generated.parameters.Custom;
import com.zebra.LTK.org.llrp.ltk.types.LLRPBitList;
import com.zebra.LTK.org.llrp.ltk.types.LLRPNumberType;
import com.zebra.LTK.org.llrp.ltk.types.SignedShort;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedInteger;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedShort;

/**
 * Wrapper parameter for Moto Antenna configurations.
 */

public class MotoAntennaConfig extends Custom {

    /**
     * Subtype that identifies this wrapper among custom parameters; the default constructor stores
     * the same value.
     */
    public static final int PARAMETER_SUBTYPE = 703;
    private static final Logger LOGGER = new Logger(MotoAntennaConfig.class);

    // There are 0 Message parameter(s)

    // There are 0 TV parameter(s)

    // There are 4 formatted parameter(s)
    private MotoAntennaStopCondition motoAntennaStopCondition;
    /**
     * All four children are optional: a null child is left out on encode, and it stays null after
     * a decode that does not find it.
     */
    private MotoAntennaPhysicalPortConfig motoAntennaPhysicalPortConfig;
    private MotoAntennaQueryConfig motoAntennaQueryConfig;
    private MotoAntennaExtendedOnTime motoAntennaExtendedOnTime;

    /**
     * Default constructor.
     */
    public MotoAntennaConfig() {
        super();

        // Default values
        this.vendorIdentifier = new UnsignedInteger(161);
        this.parameterSubtype = new UnsignedInteger(703);

    }

    /**
     * Get the static length of this parameter.
     * 
     * @return (Integer) always 0
     */
    public static Integer length() {
        return 0;
    }

    /**
     * Decode this parameter from a LLRPBitList.
     * 
     * @param binary
     *            (LLRPBitList)
     */
    public void decodeBinarySpecific(LLRPBitList binary) {

        // Offset 0 is the vendor identifier, so the first child header starts at bit 64, after the
        // vendor identifier and the subtype.
        Integer offset = 0;

        this.vendorIdentifier = new UnsignedInteger(UnsignedIntegerReader.read(binary, offset));
        offset += UnsignedInteger.length();

        this.parameterSubtype = new UnsignedInteger(UnsignedIntegerReader.read(binary, offset));
        offset += UnsignedInteger.length();

        // Now, decode optional formatted parameter 'motoAntennaStopCondition'
        if (offset < binary.length()) {
            // length stays 0 until the header gives it; the child's bits are then taken as
            // binary.subList(offset, length).
            Integer length = 0;
            LLRPNumberType partype;
            // A set first bit marks a TV-encoded parameter, whose 7-bit type follows at once;
            // otherwise the parameter is TLV, with 6 reserved bits, a 10-bit type from bit 6 and a
            // 16-bit length from bit 16.
            if (binary.get(offset)) {
                partype = (new SignedShort(binary.subList(offset + 1, 7)));
            } else {
                partype = (new SignedShort(binary.subList(offset + 6, 10)));
                // The TLV length counts bytes, header included, so it is multiplied by 8 to get
                // bits. Example: a length field of 12 gives 96 bits, and offset then moves past
                // the whole child.
                length = (new UnsignedShort(BinaryReader.read(binary, offset + 16))).toShort() * 8;
            }
            // Every child is a custom parameter (TYPENUM), so a child is told apart by its subtype,
            // which follows its 32-bit TLV header and 32-bit vendor identifier.
            if (partype.equals(TYPENUM) && new UnsignedInteger(UnsignedIntegerReader.read(binary, offset + 64))
                    .equals(new UnsignedInteger(MotoAntennaStopCondition.PARAMETER_SUBTYPE))) {
                // A TV child has no length field, so its size comes from the child class's static
                // length() instead.
                if (binary.get(offset)) {
                    length = MotoAntennaStopCondition.length();
                }

                motoAntennaStopCondition = new MotoAntennaStopCondition(binary.subList(offset, length));
                // Offset moves only after a match, so when this child is absent the next block
                // looks at the same header.
                offset += length;
            } else {
                // A header that does not match is not an error: its bits are left for the later
                // children. A child that arrives out of the fixed order is never picked up,
                // because each block looks only once, at the current offset.
                LOGGER.info(" Optional parameter '" + this.motoAntennaStopCondition + "' not present.");
            }

        }
        // Now, decode optional formatted parameter 'motoAntennaPhysicalPortConfig'
        if (offset < binary.length()) {
            Integer length = 0;
            LLRPNumberType partype;
            if (binary.get(offset)) {
                partype = (new SignedShort(binary.subList(offset + 1, 7)));
            } else {
                partype = (new SignedShort(binary.subList(offset + 6, 10)));
                length = (new UnsignedShort(BinaryReader.read(binary, offset + 16))).toShort() * 8;
            }
            // The header is parsed the same way as for the stop condition; only the subtype being
            // compared differs.
            if (partype.equals(TYPENUM) && new UnsignedInteger(UnsignedIntegerReader.read(binary, offset + 64))
                    .equals(new UnsignedInteger(MotoAntennaPhysicalPortConfig.PARAMETER_SUBTYPE))) {
                if (binary.get(offset)) {
                    length = MotoAntennaPhysicalPortConfig.length();
                }

                motoAntennaPhysicalPortConfig = new MotoAntennaPhysicalPortConfig(binary.subList(offset, length));
                offset += length;
            } else {
                LOGGER.info(" Optional parameter '" + this.motoAntennaPhysicalPortConfig + "' not present.");
            }

        }
        // Now, decode optional formatted parameter 'motoAntennaQueryConfig'
        if (offset < binary.length()) {
            Integer length = 0;
            LLRPNumberType partype;
            if (binary.get(offset)) {
                partype = (new SignedShort(binary.subList(offset + 1, 7)));
            } else {
                partype = (new SignedShort(binary.subList(offset + 6, 10)));
                length = (new UnsignedShort(BinaryReader.read(binary, offset + 16))).toShort() * 8;
            }
            // Example: a 96-bit stop condition at bit 64 ends at bit 160. If no physical port
            // config follows, the previous block leaves offset at 160 and this block reads the
            // query config's header there.
            if (partype.equals(TYPENUM) && new UnsignedInteger(UnsignedIntegerReader.read(binary, offset + 64))
                    .equals(new UnsignedInteger(MotoAntennaQueryConfig.PARAMETER_SUBTYPE))) {
                if (binary.get(offset)) {
                    length = MotoAntennaQueryConfig.length();
                }

                motoAntennaQueryConfig = new MotoAntennaQueryConfig(binary.subList(offset, length));
                offset += length;
            } else {
                LOGGER.info(" Optional parameter '" + this.motoAntennaQueryConfig + "' not present.");
            }

        }
        // Now, decode optional formatted parameter 'motoAntennaExtendedOnTime'
        if (offset < binary.length()) {
            Integer length = 0;
            LLRPNumberType partype;
            if (binary.get(offset)) {
                partype = (new SignedShort(binary.subList(offset + 1, 7)));
            } else {
                partype = (new SignedShort(binary.subList(offset + 6, 10)));
                length = (new UnsignedShort(BinaryReader.read(binary, offset + 16))).toShort() * 8;
            }
            if (partype.equals(TYPENUM) && new UnsignedInteger(UnsignedIntegerReader.read(binary, offset + 64))
                    .equals(new UnsignedInteger(MotoAntennaExtendedOnTime.PARAMETER_SUBTYPE))) {
                if (binary.get(offset)) {
                    length = MotoAntennaExtendedOnTime.length();
                }

                motoAntennaExtendedOnTime = new MotoAntennaExtendedOnTime(binary.subList(offset, length));
                // Once the extended on-time block is done, any bits still left in the list are not
                // read.
                offset += length;
            } else {
                LOGGER.info(" Optional parameter '" + this.motoAntennaExtendedOnTime + "' not present.");
            }

        }

        return;
    }

    /**
     * Encode this object into a LLRPBitList based on its internal state.
     * 
     * @return (LLRPBitList)
     */
    public LLRPBitList encodeBinarySpecific() {

        // Vendor identifier and subtype come first, matching the two reads at the start of
        // decoding.
        LLRPBitList binary = new LLRPBitList();

        if (this.vendorIdentifier == null)
            LOGGER.error(" vendorIdentifier not set");
        binary.append(this.vendorIdentifier.encodeBinary());

        if (this.parameterSubtype == null)
            LOGGER.error(" parameterSubtype not set");
        binary.append(this.parameterSubtype.encodeBinary());

        // There are 4 formatted parameter(s)
        if (this.motoAntennaStopCondition != null) {
            LOGGER.trace("  parameter 'motoAntennaStopCondition' set.");
            // The child's encodeBinary output is appended whole; decoding expects each child to
            // begin with its own header at that point.
            binary.append(this.motoAntennaStopCondition.encodeBinary());
        }
        // The order of these appends must match the decode order, since decoding checks for each
        // child only once, in sequence.
        if (this.motoAntennaPhysicalPortConfig != null) {
            LOGGER.trace("  parameter 'motoAntennaPhysicalPortConfig' set.");
            binary.append(this.motoAntennaPhysicalPortConfig.encodeBinary());
        }
        if (this.motoAntennaQueryConfig != null) {
            LOGGER.trace("  parameter 'motoAntennaQueryConfig' set.");
            binary.append(this.motoAntennaQueryConfig.encodeBinary());
        }
        if (this.motoAntennaExtendedOnTime != null) {
            LOGGER.trace("  parameter 'motoAntennaExtendedOnTime' set.");
            binary.append(this.motoAntennaExtendedOnTime.encodeBinary());
        }

        return binary;

    }

    // Getter/Setter methods for each parameter/choice in this parameter

    public MotoAntennaExtendedOnTime getMotoAntennaExtendedOnTime() {
        return motoAntennaExtendedOnTime;
    }

    public MotoAntennaPhysicalPortConfig getMotoAntennaPhysicalPortConfig() {
        return motoAntennaPhysicalPortConfig;
    }

    public MotoAntennaQueryConfig getMotoAntennaQueryConfig() {
        return motoAntennaQueryConfig;
    }

    public MotoAntennaStopCondition getMotoAntennaStopCondition() {
        return motoAntennaStopCondition;
    }

    public String getName() {
        return "$parameter.Name";
    }

    /**
     * Passing null drops this child from the next encoding.
     */
    public void setMotoAntennaExtendedOnTime(MotoAntennaExtendedOnTime motoAntennaExtendedOnTime) {
        this.motoAntennaExtendedOnTime = motoAntennaExtendedOnTime;
    }

    public void setMotoAntennaPhysicalPortConfig(MotoAntennaPhysicalPortConfig motoAntennaPhysicalPortConfig) {
        this.motoAntennaPhysicalPortConfig = motoAntennaPhysicalPortConfig;
    }

    public void setMotoAntennaQueryConfig(MotoAntennaQueryConfig motoAntennaQueryConfig) {
        this.motoAntennaQueryConfig = motoAntennaQueryConfig;
    }

    public void setMotoAntennaStopCondition(MotoAntennaStopCondition motoAntennaStopCondition) {
        this.motoAntennaStopCondition = motoAntennaStopCondition;
    }

    /**
     * Builds the wrapper from bits through decodeBinary; the children that are found become the
     * fields.
     */
    public MotoAntennaConfig(LLRPBitList binary) {
        decodeBinary(binary);
    }

    /**
     * Converts a generic Custom by encoding it back to bits and decoding those bits with this
     * wrapper's layout.
     */
    public MotoAntennaConfig(Custom original_custom) {
        LLRPBitList binary_mess = original_custom.encodeBinary();
        decodeBinary(binary_mess);
    }
}
