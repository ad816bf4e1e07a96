/*
 * Represents a vendor custom LLRP message that answers a tag purge with a single LLRPStatus
 * parameter. Decoding steps over the vendor identifier, reads the subtype, and then reads one
 * parameter header. The header must carry the LLRPStatus type or decoding throws
 * MissingParameterException. Encoding writes vendorIdentifier, subtype and the status, so
 * lLRPStatus must be set before encoding.
 */
package com.zebra.LTK.org.llrp.ltk.generated.custom.messages;

import com.zebra.LTK.org.llrp.ltk.exceptions.InvalidLLRPMessageException;
import com.zebra.LTK.org.llrp.ltk.exceptions.MissingParameterException;
import com.zebra.LTK.org.llrp.ltk.generated.parameters.LLRPStatus;
import com.zebra.LTK.org.llrp.ltk.types.LLRPBitList;
import com.zebra.LTK.org.llrp.ltk.types.LLRPMessage;
import com.zebra.LTK.org.llrp.ltk.types.LLRPNumberType;
import com.zebra.LTK.org.llrp.ltk.types.SignedByte;
import com.zebra.LTK.org.llrp.ltk.types.SignedShort;
import com.zebra.LTK.org.llrp.ltk.types.UTF8String;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedByte;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedInteger;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedShort;

public class MOTO_PURGE_TAGS_RESPONSE extends LLRPMessage {

    public static final String RESPONSETYPE = "";
    public static final UTF8String vendor = new UTF8String("moto");
    public static final UnsignedByte subtype = new UnsignedByte(new Integer(
            4).byteValue());
    public static final UnsignedInteger vendorIdentifier = new UnsignedInteger(
            161);
    private static final Logger LOGGER = new Logger(
            MOTO_PURGE_TAGS_RESPONSE.class);

    private SignedByte messageSubtype;
    private LLRPStatus lLRPStatus;

    /** default constructor */
    public MOTO_PURGE_TAGS_RESPONSE() {
    }

    public MOTO_PURGE_TAGS_RESPONSE(LLRPBitList list) throws InvalidLLRPMessageException{
        decodeBinary(list.toByteArray());
    }

    public MOTO_PURGE_TAGS_RESPONSE(byte[] list) throws InvalidLLRPMessageException{
        decodeBinary(list);
    }

    @Override
    public void decodeBinarySpecific(LLRPBitList binaryIn) {
        int offset = 0;
        // The vendor identifier is stepped over without comparing it to vendorIdentifier.
        offset +=    UnsignedInteger.length();

        messageSubtype = new SignedByte (binaryIn.subList(offset, SignedByte.length()));
        offset +=    SignedByte.length();

        LLRPNumberType typeNumInByte;
        int lengthOfByte;

          // first bit set: TV-encoded parameter, otherwise TLV
          if(binaryIn.get(offset)){
                // When the first bit is set, the type is the next 7 bits (TV form).
                typeNumInByte = new SignedShort(binaryIn
                  .subList(offset+1, 7));
              }else{
                // In the TLV form, the 10-bit type follows 6 reserved bits.
                typeNumInByte = new SignedShort(binaryIn
                  .subList(offset+6, 10));
              }

              // This is the TLV byte length converted to bits. A value of 9 gives 72 bits.
              lengthOfByte =  new UnsignedShort(FieldReader.readField(binaryIn,offset+16)).toShort()*8;

              if(binaryIn.get(offset)){
                // TV parameters have a fixed size, so LLRPStatus.length() overrides the value read
                // above.
                lengthOfByte = LLRPStatus.length();
              }
              if (!( typeNumInByte.equals(LLRPStatus.TYPENUM) )){
                  throw new MissingParameterException("parameter expected: LLRPStatus but recieved "+typeNumInByte);
              }

// Any bits after the status are ignored.
lLRPStatus = new LLRPStatus(binaryIn.subList(offset,lengthOfByte));
    }

    @Override
    public LLRPBitList encodeBinarySpecific() {
        LLRPBitList resultBits = new LLRPBitList();
        resultBits.append(this.vendorIdentifier.encodeBinary());
        resultBits.append(this.subtype.encodeBinary());

        // encodeBinarySpecific dereferences lLRPStatus, so setLLRPStatus or decoding must come
        // first.
        resultBits.append(this.lLRPStatus.encodeBinary());
        return resultBits;
    }

    public LLRPStatus getLLRPStatus() {
        return this.lLRPStatus;
    }

    public SignedByte getMessageSubtype() {
        return messageSubtype;
    }

    @Override
    public String getName() {
        return "MOTO_PURGE_TAGS_RESPONSE";
    }

    @Override
    public String getResponseType() {
        return RESPONSETYPE;
    }

    @Override
    public SignedShort getTypeNum() {

        // 1023 marks this as an LLRP vendor custom message; subtype identifies which one.
        return new SignedShort(1023);

    }

    public void setLLRPStatus(LLRPStatus lLRPStatus) {
        this.lLRPStatus = lLRPStatus;
    }

}
