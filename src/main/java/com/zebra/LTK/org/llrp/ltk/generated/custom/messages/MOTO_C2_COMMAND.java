/*
 * Represents a vendor custom LLRP message that carries one length-prefixed UTF-8 command string.
 * Decoding steps over the vendor identifier, reads the subtype byte into messageSubtype, and then
 * reads the string. Encoding writes the static vendorIdentifier and subtype, then the string, so
 * c2Command must be set before encoding. The reply this message expects is named by RESPONSETYPE.
 */
package com.zebra.LTK.org.llrp.ltk.generated.custom.messages;

import com.zebra.LTK.org.llrp.ltk.exceptions.InvalidLLRPMessageException;
import com.zebra.LTK.org.llrp.ltk.types.LLRPBitList;
import com.zebra.LTK.org.llrp.ltk.types.LLRPMessage;
import com.zebra.LTK.org.llrp.ltk.types.SignedByte;
import com.zebra.LTK.org.llrp.ltk.types.SignedShort;
import com.zebra.LTK.org.llrp.ltk.types.UTF8String;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedByte;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedInteger;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedShort;

public class MOTO_C2_COMMAND extends LLRPMessage {

    public static final String RESPONSETYPE = "MOTO_C2_COMMAND_RESPONSE";
    public static final UTF8String vendor = new UTF8String("moto");
    /**
     * This value is written on encode. Decoding does not compare against it; the received byte is
     * stored in messageSubtype instead.
     */
    public static final UnsignedByte subtype = new UnsignedByte(new Integer(
            16).byteValue());
    public static final UnsignedInteger vendorIdentifier = new UnsignedInteger(
            161);
    private static final Logger LOGGER = new Logger(MOTO_C2_COMMAND.class);

    /**
     * Filled only by decoding. It stays null on instances built with the default constructor.
     */
    private SignedByte messageSubtype;
    protected UTF8String c2Command;

    /** default constructor */
    public MOTO_C2_COMMAND() {
    }

    /**
     * Both constructors hand the bytes to the inherited decodeBinary. An LLRPBitList is first
     * turned into a byte array.
     */
    public MOTO_C2_COMMAND(LLRPBitList list) throws InvalidLLRPMessageException{
        decodeBinary(list.toByteArray());
    }

    public MOTO_C2_COMMAND(byte[] list) throws InvalidLLRPMessageException{
        decodeBinary(list);
    }

    @Override
    public void decodeBinarySpecific(LLRPBitList binaryIn) {
        int offset = 0;
        // The vendor identifier is not checked, only stepped over.
        offset +=    UnsignedInteger.length();

        messageSubtype = new SignedByte (binaryIn.subList(offset, SignedByte.length()));
        offset +=    SignedByte.length();

        // The UnsignedShort prefix holds the character count. offset is not advanced past it, so
        // the UTF8String constructor below reads the prefix itself.
        int c2CommandLength =
     new UnsignedShort(FieldReader.readField(binaryIn, offset)).toShort();
        int    c2CommandLengthBits = UTF8String.length() * c2CommandLength;
        // The slice starts at the prefix and spans the prefix plus the characters. For example, a
        // count of 4 gives UnsignedShort.length() + 4 × UTF8String.length() bits.
        c2Command = new UTF8String(
            binaryIn.subList(offset, c2CommandLengthBits+UnsignedShort.length()));
    }

    @Override
    public LLRPBitList encodeBinarySpecific() {
        LLRPBitList resultBits = new LLRPBitList();
        resultBits.append(this.vendorIdentifier.encodeBinary());
        resultBits.append(this.subtype.encodeBinary());

        // This dereferences c2Command, so encoding before setC2Command throws
        // NullPointerException.
        resultBits.append(this.c2Command.encodeBinary());
        return resultBits;
    }

    public SignedByte getMessageSubtype() {
        return messageSubtype;
    }

    @Override
    public String getName() {
        return "MOTO_C2_COMMAND";
    }

    @Override
    public String getResponseType() {
        return RESPONSETYPE;
    }

    @Override
    public SignedShort getTypeNum() {

        // 1023 is the LLRP type number for vendor custom messages; vendor and subtype distinguish
        // them.
        return new SignedShort(1023);

    }

    public UTF8String getc2Command() {
        return this.c2Command;
    }

    /**
     * Setter for c2Command field
     * @param c2Command
     */
    public void setC2Command(UTF8String c2Command) {
        this.c2Command = c2Command;
    }

}
