/*
 * Represents a vendor custom LLRP message that answers a command with a UTF-8 response string
 * followed by an LLRPStatus parameter. Decoding steps over the vendor identifier, reads the
 * subtype, and reads the length-prefixed string. It then rounds the offset up to a byte boundary
 * and parses exactly one LLRPStatus, rejecting any other parameter type. Encoding writes
 * vendorIdentifier, subtype, string and status in that same order, so c2Response and lLRPStatus
 * must both be set first.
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

public class MOTO_C2_COMMAND_RESPONSE extends LLRPMessage {

    public static final String RESPONSETYPE = "";
    public static final UTF8String vendor = new UTF8String("moto");
    public static final UnsignedByte subtype = new UnsignedByte(new Integer(
            17).byteValue());
    public static final UnsignedInteger vendorIdentifier = new UnsignedInteger(
            161);
    private static final Logger LOGGER = new Logger(
            MOTO_C2_COMMAND_RESPONSE.class);

    private SignedByte messageSubtype;
    protected UTF8String c2Response;
    private LLRPStatus lLRPStatus;

    /** default constructor */
    public MOTO_C2_COMMAND_RESPONSE() {
    }

    public MOTO_C2_COMMAND_RESPONSE(LLRPBitList list) throws InvalidLLRPMessageException{
        decodeBinary(list.toByteArray());
    }

    public MOTO_C2_COMMAND_RESPONSE(byte[] list) throws InvalidLLRPMessageException{
        decodeBinary(list);
    }

    @Override
    public void decodeBinarySpecific(LLRPBitList binaryIn) {
        int offset = 0;
        offset +=    UnsignedInteger.length();

        messageSubtype = new SignedByte (binaryIn.subList(offset, SignedByte.length()));
        offset +=    SignedByte.length();

        // This reads the character-count prefix without moving offset, so the UTF8String slice
        // below still includes the prefix.
        int c2ResponseLength =
     new UnsignedShort(FieldReader.readField(binaryIn, offset)).toShort();
        int    c2ResponseLengthBits = UTF8String.length() * c2ResponseLength;
        c2Response = new UTF8String(
            binaryIn.subList(offset, c2ResponseLengthBits+UnsignedShort.length()));
        // After this step, offset points just past the last character of the string.
        offset += c2ResponseLengthBits+UnsignedShort.length();
        // skip padding up to the next byte boundary
        if ((offset % 8) > 0) {
            // For example, offset 45 gives 45 % 8 = 5, so 3 is added and offset becomes 48.
            offset+=(8-(offset%8));
        }

        LLRPNumberType typeNumInByte;
        int lengthOfByte;

          // first bit set: TV-encoded parameter, otherwise TLV
          if(binaryIn.get(offset)){
                // In a TV parameter the 7 bits after the flag bit are the type.
                typeNumInByte = new SignedShort(binaryIn
                  .subList(offset+1, 7));
              }else{
                // In a TLV parameter, 6 reserved bits come first, followed by the 10-bit type.
                typeNumInByte = new SignedShort(binaryIn
                  .subList(offset+6, 10));
              }

              // The TLV length field sits 16 bits into the parameter and counts bytes. Multiplying
              // by 8 gives bits, so 12 bytes become 96 bits.
              lengthOfByte =  new UnsignedShort(FieldReader.readField(binaryIn,offset+16)).toShort()*8;

              if(binaryIn.get(offset)){
                // A TV parameter has no length field, so the fixed LLRPStatus length replaces the
                // value just read.
                lengthOfByte = LLRPStatus.length();
              }
              // Any other parameter at this position aborts decoding with
              // MissingParameterException.
              if (!( typeNumInByte.equals(LLRPStatus.TYPENUM) )){
                  throw new MissingParameterException("parameter expected: LLRPStatus but recieved "+typeNumInByte);
              }

// The slice starts at the parameter header and covers its full length.
lLRPStatus = new LLRPStatus(binaryIn.subList(offset,lengthOfByte));
    }

    @Override
    public LLRPBitList encodeBinarySpecific() {
        LLRPBitList resultBits = new LLRPBitList();
        resultBits.append(this.vendorIdentifier.encodeBinary());
        resultBits.append(this.subtype.encodeBinary());

        // The string is written before the status, matching the order decodeBinarySpecific reads
        // them.
        resultBits.append(this.c2Response.encodeBinary());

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
        return "MOTO_C2_COMMAND_RESPONSE";
    }

    @Override
    public String getResponseType() {
        return RESPONSETYPE;
    }

    @Override
    public SignedShort getTypeNum() {

        return new SignedShort(1023);

    }

    public UTF8String getc2Response() {
        return this.c2Response;
    }

    /**
     * Setter for c2Response field
     * @param c2Response
     */
    public void setC2Response(UTF8String c2Response) {
        this.c2Response = c2Response;
    }

    public void setLLRPStatus(LLRPStatus lLRPStatus) {
        this.lLRPStatus = lLRPStatus;
    }

}
