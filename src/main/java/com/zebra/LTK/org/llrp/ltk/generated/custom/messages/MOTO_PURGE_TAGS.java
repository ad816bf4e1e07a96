/*
 * Represents a vendor custom LLRP message holding one flag bit, seven reserved bits, and any
 * number of EPCData parameters. Decoding steps over the vendor identifier and reads the subtype
 * and the flag. It skips the reserved bits and then treats every remaining bit as a sequence of
 * TLV EPCData parameters, each sized by its own length field. Encoding writes vendorIdentifier,
 * subtype, flag, reserved0 and each list entry in list order. purgeTagEventStateOnly must be set
 * before encoding. The reply expected is named by RESPONSETYPE.
 */
package com.zebra.LTK.org.llrp.ltk.generated.custom.messages;

import com.zebra.LTK.org.llrp.ltk.exceptions.InvalidLLRPMessageException;
import com.zebra.LTK.org.llrp.ltk.exceptions.MissingParameterException;
import com.zebra.LTK.org.llrp.ltk.generated.parameters.EPCData;
import com.zebra.LTK.org.llrp.ltk.types.Bit;
import com.zebra.LTK.org.llrp.ltk.types.BitList;
import com.zebra.LTK.org.llrp.ltk.types.LLRPBitList;
import com.zebra.LTK.org.llrp.ltk.types.LLRPMessage;
import com.zebra.LTK.org.llrp.ltk.types.SignedByte;
import com.zebra.LTK.org.llrp.ltk.types.SignedShort;
import com.zebra.LTK.org.llrp.ltk.types.UTF8String;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedByte;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedInteger;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedShort;

import java.util.LinkedList;
import java.util.List;

public class MOTO_PURGE_TAGS extends LLRPMessage {

    public static final String RESPONSETYPE = "MOTO_PURGE_TAGS_RESPONSE";
    public static final UTF8String vendor = new UTF8String("moto");
    public static final UnsignedByte subtype = new UnsignedByte(new Integer(
            3).byteValue());
    public static final UnsignedInteger vendorIdentifier = new UnsignedInteger(
            161);
    private static final Logger LOGGER = new Logger(MOTO_PURGE_TAGS.class);

    private SignedByte messageSubtype;
    /**
     * Together with the 7-bit reserved0, this single bit fills one byte, so the EPCData parameters
     * start on a byte boundary.
     */
    protected Bit purgeTagEventStateOnly;
    protected BitList reserved0 = new BitList(7);
    /**
     * The list starts empty, so an instance that is never given entries encodes no EPCData.
     */
    private java.util.List<EPCData> ePCDataList = new LinkedList<EPCData>();

    /** default constructor */
    public MOTO_PURGE_TAGS() {
    }

    public MOTO_PURGE_TAGS(LLRPBitList list) throws InvalidLLRPMessageException{
        decodeBinary(list.toByteArray());
    }

    public MOTO_PURGE_TAGS(byte[] list) throws InvalidLLRPMessageException{
        decodeBinary(list);
    }

    @Override
    public void decodeBinarySpecific(LLRPBitList binaryIn) {
        int offset = 0;
        offset +=    UnsignedInteger.length();

        messageSubtype = new SignedByte (binaryIn.subList(offset, SignedByte.length()));
        offset +=    SignedByte.length();

        // Only one bit is read here, at the current offset.
        purgeTagEventStateOnly = new Bit( BitReader
            .readBit(binaryIn,offset));
        offset += Bit.length();
        // The reserved bits are stepped over without being checked.
        offset += reserved0.length();

        // This replaces any list the instance held before decoding.
        ePCDataList = new LinkedList<EPCData>();

        // The loop ends only when offset reaches the end of the input exactly or when the length
        // check throws.
        while (offset < binaryIn.length()) {

          // type number of the TLV parameter, read but not checked
          new SignedShort(binaryIn
                  .subList(offset+6, 10));

          // The TLV length field sits 16 bits into each parameter and counts bytes. A value of 20
          // gives 160 bits.
          int lengthOfByte = new UnsignedShort(FieldReader.readField(binaryIn,offset+16)).toShort() * 8;
          // Without this check a zero length would leave offset unchanged and loop forever, and an
          // oversized one would slice past the input. For example, with 200 bits left, a length of
          // 30 bytes gives 240 bits and throws.
          if (lengthOfByte <= 0 || lengthOfByte > binaryIn.length() - offset) {
              throw new MissingParameterException("invalid EPCData parameter length: "+lengthOfByte);
          }
          ePCDataList.add(

            new EPCData(binaryIn.subList(offset,lengthOfByte)
          ));
          // Offset advances by a positive amount each pass, guaranteed by the check above.
          offset+= lengthOfByte;
        }
    }

    @Override
    public LLRPBitList encodeBinarySpecific() {
        LLRPBitList resultBits = new LLRPBitList();
        resultBits.append(this.vendorIdentifier.encodeBinary());
        resultBits.append(this.subtype.encodeBinary());

        resultBits.append(this.purgeTagEventStateOnly.encodeBinary());
        resultBits.append(this.reserved0.encodeBinary());
        // Entries are written in list order, which is also the order decoding produces.
        for (EPCData e : ePCDataList) {
            resultBits.append(e.encodeBinary());
        }
        return resultBits;
    }


    /**
     * @return a list of <b>EPCData</b>
     */
    public List<EPCData> getEPCDataList() {
        return this.ePCDataList;
    }

    public SignedByte getMessageSubtype() {
        return messageSubtype;
    }

    @Override
    public String getName() {
        return "MOTO_PURGE_TAGS";
    }

    /**
     * add a EPCData element to this list, creating the list if needed.
     * @param element A EPCData
     * @see EPCData
     */
    public void addToEPCDataList(EPCData element) {
        // setEPCDataList can store null, so the list is recreated before adding.
        if (this.ePCDataList == null) {
            this.ePCDataList = new LinkedList<EPCData>();
        }
        this.ePCDataList.add(element);
    }

    /**
     * @return <b>Bit</b>
     */
    public Bit getPurgeTagEventStateOnly() {
        return this.purgeTagEventStateOnly;
    }

    @Override
    public String getResponseType() {
        return RESPONSETYPE;
    }

    @Override
    public SignedShort getTypeNum() {

        return new SignedShort(1023);

    }

    /**
     * Setter for a list for field ePCDataList
     * @param ePCDataList
     */
    public void setEPCDataList(List<EPCData> ePCDataList) {
        // The given list is stored as is, so later addToEPCDataList calls add to the caller's
        // list.
        this.ePCDataList = ePCDataList;
    }

    /**
     * Setter for purgeTagEventStateOnly field
     * @param purgeTagEventStateOnly
     */
    public void setPurgeTagEventStateOnly(Bit purgeTagEventStateOnly) {
        this.purgeTagEventStateOnly = purgeTagEventStateOnly;
    }

}
