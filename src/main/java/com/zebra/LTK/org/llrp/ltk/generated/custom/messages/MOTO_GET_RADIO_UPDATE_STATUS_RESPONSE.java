/*
 * Represents a vendor custom LLRP message that reports radio update status as two parameters in
 * fixed order. The first is an LLRPStatus and the second a vendor parameter decoded as
 * MotoRadioUpdateStatusInfo. Decoding steps over the vendor identifier, reads the subtype, then
 * parses each parameter by reading its TV/TLV header to get its type and bit length. A type
 * mismatch at either position throws MissingParameterException. Encoding writes vendorIdentifier,
 * subtype, status and then status info, so both parameters must be set before encoding.
 */
package com.zebra.LTK.org.llrp.ltk.generated.custom.messages;

import com.zebra.LTK.org.llrp.ltk.exceptions.InvalidLLRPMessageException;
import com.zebra.LTK.org.llrp.ltk.exceptions.MissingParameterException;
import com.zebra.LTK.org.llrp.ltk.generated.custom.parameters.MotoRadioUpdateStatusInfo;
import com.zebra.LTK.org.llrp.ltk.generated.parameters.Custom;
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

public class MOTO_GET_RADIO_UPDATE_STATUS_RESPONSE extends LLRPMessage {

    public static final String RESPONSETYPE = "";
    public static final UTF8String vendor = new UTF8String("moto");
    public static final UnsignedByte subtype = new UnsignedByte(new Integer(
            15).byteValue());
    public static final UnsignedInteger vendorIdentifier = new UnsignedInteger(
            161);
    private static final Logger LOGGER = new Logger(
            MOTO_GET_RADIO_UPDATE_STATUS_RESPONSE.class);

    private SignedByte messageSubtype;
    private LLRPStatus lLRPStatus;
    private MotoRadioUpdateStatusInfo motoRadioUpdateStatusInfo;

    /** default constructor */
    public MOTO_GET_RADIO_UPDATE_STATUS_RESPONSE() {
    }

    public MOTO_GET_RADIO_UPDATE_STATUS_RESPONSE(LLRPBitList list) throws InvalidLLRPMessageException{
        decodeBinary(list.toByteArray());
    }

    public MOTO_GET_RADIO_UPDATE_STATUS_RESPONSE(byte[] list) throws InvalidLLRPMessageException{
        decodeBinary(list);
    }

    @Override
    public void decodeBinarySpecific(LLRPBitList binaryIn) {
        int offset = 0;
        offset +=    UnsignedInteger.length();

        messageSubtype = new SignedByte (binaryIn.subList(offset, SignedByte.length()));
        offset +=    SignedByte.length();

        // Both variables are reused for the second parameter after the status has been consumed.
        LLRPNumberType typeNumInByte;
        int lengthOfByte;

          // first bit set: TV-encoded parameter, otherwise TLV
          if(binaryIn.get(offset)){
                typeNumInByte = new SignedShort(binaryIn
                  .subList(offset+1, 7));
              }else{
                typeNumInByte = new SignedShort(binaryIn
                  .subList(offset+6, 10));
              }

              // The byte count stored 16 bits into a TLV header is converted to bits; a value of 8
              // gives 64 bits.
              lengthOfByte =  new UnsignedShort(FieldReader.readField(binaryIn,offset+16)).toShort()*8;

              if(binaryIn.get(offset)){
                // TV parameters carry no length, so the fixed LLRPStatus length is used instead.
                lengthOfByte = LLRPStatus.length();
              }
              if (!( typeNumInByte.equals(LLRPStatus.TYPENUM) )){
                  throw new MissingParameterException("parameter expected: LLRPStatus but recieved "+typeNumInByte);
              }

lLRPStatus = new LLRPStatus(binaryIn.subList(offset,lengthOfByte));

        // This moves offset from the start of the status to the header of the second parameter.
        offset += lengthOfByte;

          if(binaryIn.get(offset)){
                typeNumInByte = new SignedShort(binaryIn
                  .subList(offset+1, 7));
              }else{
                typeNumInByte = new SignedShort(binaryIn
                  .subList(offset+6, 10));
              }

              // The same header logic as above, now applied at the second parameter's start.
              lengthOfByte =  new UnsignedShort(FieldReader.readField(binaryIn,offset+16)).toShort()*8;

              if(binaryIn.get(offset)){
                // For a TV header the fixed MotoRadioUpdateStatusInfo length applies.
                lengthOfByte = MotoRadioUpdateStatusInfo.length();
              }
              // This accepts any parameter with the generic Custom type number. The vendor and
              // subtype inside it are not compared here before it is parsed as
              // MotoRadioUpdateStatusInfo.
              if (!( typeNumInByte.equals(Custom.TYPENUM) )){
                  throw new MissingParameterException("parameter expected: MotoRadioUpdateStatusInfo but recieved "+typeNumInByte);
              }

// Any bits after this parameter are ignored.
motoRadioUpdateStatusInfo = new MotoRadioUpdateStatusInfo(binaryIn.subList(offset,lengthOfByte));
    }

    @Override
    public LLRPBitList encodeBinarySpecific() {
        LLRPBitList resultBits = new LLRPBitList();
        resultBits.append(this.vendorIdentifier.encodeBinary());
        resultBits.append(this.subtype.encodeBinary());

        // Status precedes status info, matching the decoding order.
        resultBits.append(this.lLRPStatus.encodeBinary());

        resultBits.append(this.motoRadioUpdateStatusInfo.encodeBinary());
        return resultBits;
    }

    public LLRPStatus getLLRPStatus() {
        return this.lLRPStatus;
    }

    public SignedByte getMessageSubtype() {
        return messageSubtype;
    }

    public MotoRadioUpdateStatusInfo getMotoRadioUpdateStatusInfo() {
        return this.motoRadioUpdateStatusInfo;
    }

    @Override
    public String getName() {
        return "MOTO_GET_RADIO_UPDATE_STATUS_RESPONSE";
    }

    @Override
    public String getResponseType() {
        return RESPONSETYPE;
    }

    @Override
    public SignedShort getTypeNum() {

        // 1023 is the LLRP type number shared by vendor custom messages.
        return new SignedShort(1023);

    }

    public void setLLRPStatus(LLRPStatus lLRPStatus) {
        this.lLRPStatus = lLRPStatus;
    }

    /**
     * Setter for motoRadioUpdateStatusInfo field
     * 
     * @param motoRadioUpdateStatusInfo
     */
    public void setMotoRadioUpdateStatusInfo(MotoRadioUpdateStatusInfo motoRadioUpdateStatusInfo) {
        this.motoRadioUpdateStatusInfo = motoRadioUpdateStatusInfo;
    }

}
