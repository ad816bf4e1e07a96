/*
 * Converts a fixed-layout vendor-specific parameter, carrying an operation spec ID and an access
 * password, to and from a bit list. Decoding reads four fields at fixed offsets with no optional
 * parts, and encoding appends the same four fields in the same order and widths.
 */
package com.zebra.LTK.org.llrp.ltk.generated.custom.parameters;

import com.zebra.LTK.org.llrp.ltk.generated.parameters.Custom;
import com.zebra.LTK.org.llrp.ltk.types.LLRPBitList;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedInteger;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedShort;

public class MotoNXPCalibrate extends Custom
{
    public static final int PARAMETER_SUBTYPE = 461;
    private static final a.a_2 LOGGER;
    /**
     * A 16-bit field that sits right after the subtype.
     */
    protected UnsignedShort opSpecID;
    /**
     * A 32-bit field that ends the body.
     */
    protected UnsignedInteger accessPassword;
    
    public MotoNXPCalibrate() {
        this.vendorIdentifier = new UnsignedInteger(161);
        this.parameterSubtype = new UnsignedInteger(461);
    }
    
    public static Integer length() {
        return 0;
    }
    
    /**
     * Offsets are: vendor identifier at 0, subtype at 32, opSpecID at 64 and accessPassword at 80,
     * for 112 bits in all. The subtype read here is not compared with PARAMETER_SUBTYPE.
     */
    @Override
    public void decodeBinarySpecific(final LLRPBitList list) {
        final Integer zero = 0;
        this.vendorIdentifier = new UnsignedInteger(a_2.a(list, zero));
        final Integer subtypePos = zero + UnsignedInteger.length();
        this.parameterSubtype = new UnsignedInteger(a_2.a(list, subtypePos));
        final Integer opSpecIdPos = subtypePos + UnsignedInteger.length();
        this.opSpecID = new UnsignedShort(com.zebra.LTK.org.llrp.ltk.generated.custom.messages.a_2.a(list, opSpecIdPos));
        final Integer passwordPos = opSpecIdPos + UnsignedShort.length();
        this.accessPassword = new UnsignedInteger(a_2.a(list, passwordPos));
        UnsignedInteger.length();
    }
    
    /**
     * Writes the four fields in the order and widths that decodeBinarySpecific reads them.
     */
    @Override
    public LLRPBitList encodeBinarySpecific() {
        final LLRPBitList list = new LLRPBitList();
        if (this.vendorIdentifier == null) {
            MotoNXPCalibrate.LOGGER.b(" vendorIdentifier not set");
        }
        list.append(this.vendorIdentifier.encodeBinary());
        if (this.parameterSubtype == null) {
            MotoNXPCalibrate.LOGGER.b(" parameterSubtype not set");
        }
        list.append(this.parameterSubtype.encodeBinary());
        if (this.opSpecID == null) {
            MotoNXPCalibrate.LOGGER.b(" opSpecID not set");
        }
        list.append(this.opSpecID.encodeBinary());
        if (this.accessPassword == null) {
            MotoNXPCalibrate.LOGGER.b(" accessPassword not set");
        }
        list.append(this.accessPassword.encodeBinary());
        return list;
    }
    
    public UnsignedInteger getAccessPassword() {
        return this.accessPassword;
    }
    
    @Override
    public String getName() {
        return "$parameter.Name";
    }
    
    public UnsignedShort getOpSpecID() {
        return this.opSpecID;
    }
    
    public void setAccessPassword(final UnsignedInteger accessPassword) {
        this.accessPassword = accessPassword;
    }
    
    public void setOpSpecID(final UnsignedShort opSpecID) {
        this.opSpecID = opSpecID;
    }
    
    static {
        LOGGER = new a.a_2(MotoNXPCalibrate.class);
    }
    
    /**
     * Passes the bits to decodeBinary inherited from Custom.
     */
    public MotoNXPCalibrate(final LLRPBitList list) {
        this.decodeBinary(list);
    }
    
    /**
     * Rebuilds a typed object from a generic Custom by encoding it and decoding the result.
     */
    public MotoNXPCalibrate(final Custom custom) {
        this.decodeBinary(custom.encodeBinary());
    }
}
