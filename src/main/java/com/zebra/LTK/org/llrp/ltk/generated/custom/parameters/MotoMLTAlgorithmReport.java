/*
 * Converts a vendor-specific LLRP report parameter to and from a bit list. After the vendor
 * identifier and subtype it may hold up to four sub-parameters in a fixed order: location result,
 * tag read result, transition result and reader type. Decoding tries each slot once at the current
 * position, reads the child's type from either the short TV or the TLV header form, and builds
 * that slot's class when the type equals Custom.TYPENUM. Encoding appends the sub-parameters that
 * are set in the same order, so the two methods must be changed together.
 */
package com.zebra.LTK.org.llrp.ltk.generated.custom.parameters;

import com.zebra.LTK.org.llrp.ltk.generated.parameters.Custom;
import com.zebra.LTK.org.llrp.ltk.types.LLRPBitList;
import com.zebra.LTK.org.llrp.ltk.types.LLRPNumberType;
import com.zebra.LTK.org.llrp.ltk.types.SignedShort;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedInteger;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedShort;

import java.util.Objects;

/**
 * A report parameter whose vendor identifier and subtype come from the no-argument constructor or
 * from the decoded bits.
 */
public class MotoMLTAlgorithmReport extends Custom
{
    /**
     * The no-argument constructor uses this same number as a literal, so both must change
     * together.
     */
    public static final int PARAMETER_SUBTYPE = 910;
    private static final a.a_2 LOGGER;
    /**
     * Each of the four stays null on a fresh object when its slot is absent, and encoding leaves
     * it out while it is null.
     */
    private MotoLocationResultParameters motoLocationResultParameters;
    private MotoTagReadResultParameters motoTagReadResultParameters;
    private MotoTransitionResultParameters motoTransitionResultParameters;
    private MotoReaderTypeParams motoReaderTypeParams;
    
    /**
     * Sets only the fixed identifier and subtype; all four sub-parameters begin null.
     */
    public MotoMLTAlgorithmReport() {
        this.vendorIdentifier = new UnsignedInteger(161);
        this.parameterSubtype = new UnsignedInteger(910);
    }
    
    public static Integer length() {
        return 0;
    }
    
    /**
     * Unlike the configuration parameter, these slots compare only the child's type with
     * Custom.TYPENUM and not its subtype, so the first custom child at a position fills whichever
     * slot is being tried. Slots are tried in a fixed order, each at most once.
     */
    @Override
    public void decodeBinarySpecific(final LLRPBitList list) {
        final Integer zero = 0;
        this.vendorIdentifier = new UnsignedInteger(a_2.a(list, zero));
        // Position is 32 after the vendor identifier and 64 after the subtype.
        int position = zero + UnsignedInteger.length();
        this.parameterSubtype = new UnsignedInteger(a_2.a(list, position));
        position += UnsignedInteger.length();
        if (position < list.length()) {
            int tlvLength;
            LLRPNumberType type;
            // A set first bit means the TV form: the type is the 7 bits after it, and there is no
            // length field, so tlvLength stays 0. Otherwise the TLV byte length is multiplied by
            // 8; for example, a field of 24 gives 192 bits.
            if (list.get(position)) {
                final Integer typePos = position + 1;
                final Integer typeBits = 7;
                type = new SignedShort(
                        list.subList(typePos, typeBits));
                tlvLength = 0;
            }
            else {
                final Integer typePos = position + 6;
                final Integer typeBits = 10;
                type = new SignedShort(
                        list.subList(typePos, typeBits));
                final Integer lengthPos = position + 16;
                tlvLength = 8 * new UnsignedShort(com.zebra.LTK.org.llrp.ltk.generated.custom.messages.a_2.a(list, lengthPos)).toShort();
            }
            if (type.equals(Custom.TYPENUM)) {
                // The TV form takes its size from the class's static length(), and the TLV form
                // takes it from the header.
                int length;
                if (list.get(position)) {
                    length = MotoLocationResultParameters.length();
                }
                else {
                    length = tlvLength;
                }
                this.motoLocationResultParameters = new MotoLocationResultParameters(list.subList(position, length));
                // Advancing by the child's full size puts position on the next child's first bit.
                position += length;
            }
            else {
                // No child is built and position does not move, so the next slot tests the same
                // bits.
                a.a_2 logger = MotoMLTAlgorithmReport.LOGGER;
                Objects.toString(this.motoLocationResultParameters);
                logger.getClass();
            }
        }
        // Second slot, read the same way at the position left by the first.
        if (position < list.length()) {
            int tlvLength;
            LLRPNumberType type;
            if (list.get(position)) {
                final Integer typePos = position + 1;
                final Integer typeBits = 7;
                type = new SignedShort(
                        list.subList(typePos, typeBits));
                tlvLength = 0;
            }
            else {
                final Integer typePos = position + 6;
                final Integer typeBits = 10;
                type = new SignedShort(
                        list.subList(typePos, typeBits));
                final Integer lengthPos = position + 16;
                tlvLength = 8 * new UnsignedShort(com.zebra.LTK.org.llrp.ltk.generated.custom.messages.a_2.a(list, lengthPos)).toShort();
            }
            if (type.equals(Custom.TYPENUM)) {
                int length;
                if (list.get(position)) {
                    length = MotoTagReadResultParameters.length();
                }
                else {
                    length = tlvLength;
                }
                this.motoTagReadResultParameters = new MotoTagReadResultParameters(list.subList(position, length));
                position += length;
            }
            else {
                a.a_2 logger = MotoMLTAlgorithmReport.LOGGER;
                Objects.toString(this.motoTagReadResultParameters);
                logger.getClass();
            }
        }
        // Third slot, the transition result, read the same way as the first two.
        if (position < list.length()) {
            int tlvLength;
            LLRPNumberType type;
            if (list.get(position)) {
                final Integer typePos = position + 1;
                final Integer typeBits = 7;
                type = new SignedShort(
                        list.subList(typePos, typeBits));
                tlvLength = 0;
            }
            else {
                final Integer typePos = position + 6;
                final Integer typeBits = 10;
                type = new SignedShort(
                        list.subList(typePos, typeBits));
                final Integer lengthPos = position + 16;
                tlvLength = 8 * new UnsignedShort(com.zebra.LTK.org.llrp.ltk.generated.custom.messages.a_2.a(list, lengthPos)).toShort();
            }
            if (type.equals(Custom.TYPENUM)) {
                int length;
                if (list.get(position)) {
                    length = MotoTransitionResultParameters.length();
                }
                else {
                    length = tlvLength;
                }
                this.motoTransitionResultParameters = new MotoTransitionResultParameters(list.subList(position, length));
                position += length;
            }
            else {
                a.a_2 logger = MotoMLTAlgorithmReport.LOGGER;
                Objects.toString(this.motoTransitionResultParameters);
                logger.getClass();
            }
        }
        // Fourth and last slot, the reader type parameter.
        if (position < list.length()) {
            int tlvLength;
            LLRPNumberType type;
            if (list.get(position)) {
                final Integer typePos = position + 1;
                final Integer typeBits = 7;
                type = new SignedShort(
                        list.subList(typePos, typeBits));
                tlvLength = 0;
            }
            else {
                final Integer typePos = position + 6;
                final Integer typeBits = 10;
                type = new SignedShort(
                        list.subList(typePos, typeBits));
                final Integer lengthPos = position + 16;
                tlvLength = 8 * new UnsignedShort(com.zebra.LTK.org.llrp.ltk.generated.custom.messages.a_2.a(list, lengthPos)).toShort();
            }
            if (type.equals(Custom.TYPENUM)) {
                int length;
                if (list.get(position)) {
                    length = MotoReaderTypeParams.length();
                }
                else {
                    length = tlvLength;
                }
                // Position is not advanced after this last slot because nothing else is read.
                this.motoReaderTypeParams = new MotoReaderTypeParams(list.subList(position, length));
            }
            else {
                a.a_2 logger = MotoMLTAlgorithmReport.LOGGER;
                Objects.toString(this.motoReaderTypeParams);
                logger.getClass();
            }
        }
    }
    
    /**
     * Appends the identifier and subtype, then each non-null sub-parameter in the decoder's slot
     * order. An absent one adds no bits, which the decoder handles by stopping when the bits run
     * out.
     */
    @Override
    public LLRPBitList encodeBinarySpecific() {
        final LLRPBitList list = new LLRPBitList();
        if (this.vendorIdentifier == null) {
            MotoMLTAlgorithmReport.LOGGER.b(" vendorIdentifier not set");
        }
        list.append(this.vendorIdentifier.encodeBinary());
        if (this.parameterSubtype == null) {
            MotoMLTAlgorithmReport.LOGGER.b(" parameterSubtype not set");
        }
        list.append(this.parameterSubtype.encodeBinary());
        if (this.motoLocationResultParameters != null) {
            MotoMLTAlgorithmReport.LOGGER.getClass();
            list.append(this.motoLocationResultParameters.encodeBinary());
        }
        if (this.motoTagReadResultParameters != null) {
            MotoMLTAlgorithmReport.LOGGER.getClass();
            list.append(this.motoTagReadResultParameters.encodeBinary());
        }
        if (this.motoTransitionResultParameters != null) {
            MotoMLTAlgorithmReport.LOGGER.getClass();
            list.append(this.motoTransitionResultParameters.encodeBinary());
        }
        if (this.motoReaderTypeParams != null) {
            MotoMLTAlgorithmReport.LOGGER.getClass();
            list.append(this.motoReaderTypeParams.encodeBinary());
        }
        return list;
    }
    
    public MotoLocationResultParameters getMotoLocationResultParameters() {
        return this.motoLocationResultParameters;
    }
    
    public MotoReaderTypeParams getMotoReaderTypeParams() {
        return this.motoReaderTypeParams;
    }
    
    public MotoTagReadResultParameters getMotoTagReadResultParameters() {
        return this.motoTagReadResultParameters;
    }
    
    public MotoTransitionResultParameters getMotoTransitionResultParameters() {
        return this.motoTransitionResultParameters;
    }
    
    @Override
    public String getName() {
        return "$parameter.Name";
    }
    
    public void setMotoLocationResultParameters(final MotoLocationResultParameters motoLocationResultParameters) {
        this.motoLocationResultParameters = motoLocationResultParameters;
    }
    
    public void setMotoReaderTypeParams(final MotoReaderTypeParams motoReaderTypeParams) {
        this.motoReaderTypeParams = motoReaderTypeParams;
    }
    
    public void setMotoTagReadResultParameters(final MotoTagReadResultParameters motoTagReadResultParameters) {
        this.motoTagReadResultParameters = motoTagReadResultParameters;
    }
    
    public void setMotoTransitionResultParameters(final MotoTransitionResultParameters motoTransitionResultParameters) {
        this.motoTransitionResultParameters = motoTransitionResultParameters;
    }
    
    static {
        LOGGER = new a.a_2(MotoMLTAlgorithmReport.class);
    }
    
    /**
     * Passes the bits straight to decodeBinary inherited from Custom; unlike the configuration
     * parameter, no list fields need preparing first.
     */
    public MotoMLTAlgorithmReport(final LLRPBitList list) {
        this.decodeBinary(list);
    }
    
    /**
     * Rebuilds a typed report from a generic Custom by encoding it to bits and decoding them
     * again.
     */
    public MotoMLTAlgorithmReport(final Custom custom) {
        this.decodeBinary(custom.encodeBinary());
    }
}
