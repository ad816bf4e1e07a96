/*
 * Converts one vendor-specific LLRP custom parameter to and from a bit list. The parameter carries
 * two repeating tables followed by three single sub-parameters. Decoding moves a bit position
 * forward: it reads the vendor identifier and subtype, collects antenna map tables and then
 * transition slope tables while each next child's subtype matches, and then tries the time window,
 * time limit and reader type parameters once each, in that order. Encoding appends the same pieces
 * in the same order, so a decoded object re-encodes into the layout the decoder expects. The add
 * methods, setters, getters and both codec methods all share the two list fields.
 */
package com.zebra.LTK.org.llrp.ltk.generated.custom.parameters;

import com.zebra.LTK.org.llrp.ltk.generated.parameters.Custom;
import com.zebra.LTK.org.llrp.ltk.types.LLRPBitList;
import com.zebra.LTK.org.llrp.ltk.types.LLRPNumberType;
import com.zebra.LTK.org.llrp.ltk.types.SignedShort;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedInteger;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedShort;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * A configuration parameter whose vendor identifier and subtype are fixed by the no-argument
 * constructor and are read back from the bits when decoding.
 */
public class MotoMLTAlgorithmConfiguration extends Custom
{
    /**
     * The no-argument constructor writes this same number as a literal, so the two must change
     * together.
     */
    public static final int PARAMETER_SUBTYPE = 905;
    private static final a.a_2 LOGGER;
    /**
     * Zero or more tables, decoded while each next child carries MotoAntennaMapTable's subtype,
     * and always encoded before the slope tables.
     */
    private List<MotoAntennaMapTable> motoAntennaMapTableList;
    private List<MotoTransitionSlopeTable> motoTransitionSlopeTableList;
    /**
     * Each of these three single parts stays null on a fresh object when its slot is absent from
     * the bits, and encoding leaves it out while it is null.
     */
    private MotoTimeWindowSizeParams motoTimeWindowSizeParams;
    private MotoTimeLimitParams motoTimeLimitParams;
    private MotoReaderTypeParams motoReaderTypeParams;            // Optional
    
    /**
     * Fills in the fixed vendor identifier and subtype and starts both tables empty, so the add
     * methods and encoding work without a prior decode.
     */
    public MotoMLTAlgorithmConfiguration() {
        motoAntennaMapTableList = new LinkedList<MotoAntennaMapTable>();
        motoTransitionSlopeTableList = new LinkedList<MotoTransitionSlopeTable>();
        this.vendorIdentifier = new UnsignedInteger(161);
        this.parameterSubtype = new UnsignedInteger(905);
    }
    
    public static Integer length() {
        return 0;
    }
    
    /**
     * Appends one table. The list is recreated first because setMotoAntennaMapTableList may have
     * stored null.
     */
    public void addToMotoAntennaMapTableList(final MotoAntennaMapTable motoAntennaMapTableList) {
        if (this.motoAntennaMapTableList == null) {
            this.motoAntennaMapTableList = new LinkedList<MotoAntennaMapTable>();
        }
        this.motoAntennaMapTableList.add(motoAntennaMapTableList);
    }
    
    /**
     * Same as the antenna map add: it recreates the list if a setter left it null, then appends.
     */
    public void addToMotoTransitionSlopeTableList(final MotoTransitionSlopeTable motoTransitionSlopeTableList) {
        if (this.motoTransitionSlopeTableList == null) {
            this.motoTransitionSlopeTableList = new LinkedList<MotoTransitionSlopeTable>();
        }
        this.motoTransitionSlopeTableList.add(motoTransitionSlopeTableList);
    }
    
    /**
     * Offsets here start at the vendor identifier. Children must appear in a fixed order. A child
     * that does not match its slot ends that slot without consuming bits, so the next slot tests
     * the same position.
     */
    @Override
    public void decodeBinarySpecific(final LLRPBitList list) {
        final Integer zero = 0;
        int paramLength = 0;
        this.vendorIdentifier = new UnsignedInteger(a_2.a(list, zero));
        // Position counts the bits consumed so far: 32 after the vendor identifier and 64 after
        // the subtype.
        int position = zero + UnsignedInteger.length();
        this.parameterSubtype = new UnsignedInteger(a_2.a(list, position));
        position += UnsignedInteger.length();
        // This replaces any list set earlier, so decoding never merges with entries from a
        // previous decode or from the add methods.
        this.motoAntennaMapTableList = new LinkedList();
        while (position < list.length() && new UnsignedInteger(UnsignedIntegerReader.read(list, position + 64))
                .equals(new UnsignedInteger(MotoAntennaMapTable.PARAMETER_SUBTYPE))) {
            // This is an LLRP TLV header: a 10-bit type at offset 6 and a 16-bit byte length at
            // offset 16. The type is parsed here but not used for the decision: every child is a
            // custom parameter, so the loop goes on while the subtype, after the 32-bit header and
            // 32-bit vendor identifier, is that of this table.
            final Integer typePos = position + 6;
            new SignedShort(list.subList(typePos, 10));
            final Integer lengthPos = position + 16;
            // The byte length covers the child from its header start, and multiplying by 8 gives
            // bits. For example, a field of 20 becomes 160 bits, which is also how far position
            // moves.
            paramLength = 8 * new UnsignedShort(list.subList(lengthPos, 16)).toShort();
            // The table is built from exactly its own span of bits, starting at its header.
            this.motoAntennaMapTableList.add(new MotoAntennaMapTable(list.subList(position, paramLength)));
            position += paramLength;
        }
        // The second table is read with the same TLV stepping and subtype check as the first.
        // Each entry's length field decides where the next one starts.
        this.motoTransitionSlopeTableList = new LinkedList();
        while (position < list.length() && new UnsignedInteger(UnsignedIntegerReader.read(list, position + 64))
                .equals(new UnsignedInteger(MotoTransitionSlopeTable.PARAMETER_SUBTYPE))) {
            final Integer typePos = position + 6;
            new SignedShort(list.subList(typePos, 10));
            final Integer lengthPos = position + 16;
            paramLength = 8 * new UnsignedShort(list.subList(lengthPos, 16)).toShort();
            this.motoTransitionSlopeTableList.add(new MotoTransitionSlopeTable(list.subList(position, paramLength)));
            position += paramLength;
        }
        if (position < list.length()) {
            int tlvLength;
            LLRPNumberType type;
            // A set first bit marks the short TV form: the type is the 7 bits after it, and there
            // is no length field, so tlvLength stays 0. A clear bit marks the TLV form, whose byte
            // length is read and multiplied by 8; for example, 12 becomes 96 bits.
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
            // A Custom type with this sub-parameter's subtype makes the next bits this
            // sub-parameter. Otherwise the position stays where it is.
            if (type.equals(Custom.TYPENUM) && new UnsignedInteger(UnsignedIntegerReader.read(list, position + 64))
                    .equals(new UnsignedInteger(MotoTimeWindowSizeParams.PARAMETER_SUBTYPE))) {
                // The TV form has no length in the bits, so its size comes from the class's static
                // length(). The TLV form uses the byte count read above.
                int length;
                if (list.get(position)) {
                    length = MotoTimeWindowSizeParams.length();
                }
                else {
                    length = tlvLength;
                }
                this.motoTimeWindowSizeParams = new MotoTimeWindowSizeParams(list.subList(position, length));
                position += length;
            }
            else {
                a.a_2 logger = MotoMLTAlgorithmConfiguration.LOGGER;
                Objects.toString(this.motoTimeWindowSizeParams);
                logger.getClass();
            }
        }
        // The same TV/TLV test as the previous slot, now for the time limit parameter, at the
        // position left by the time window slot.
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
            if (type.equals(Custom.TYPENUM) && new UnsignedInteger(UnsignedIntegerReader.read(list, position + 64))
                    .equals(new UnsignedInteger(MotoTimeLimitParams.PARAMETER_SUBTYPE))) {
                int length;
                if (list.get(position)) {
                    length = MotoTimeLimitParams.length();
                }
                else {
                    length = tlvLength;
                }
                this.motoTimeLimitParams = new MotoTimeLimitParams(list.subList(position, length));
                position += length;
            }
            else {
                a.a_2 logger = MotoMLTAlgorithmConfiguration.LOGGER;
                Objects.toString(this.motoTimeLimitParams);
                logger.getClass();
            }
        }
        // Last slot: the reader type parameter, tried at whatever position the earlier slots left.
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
            if (type.equals(Custom.TYPENUM) && new UnsignedInteger(UnsignedIntegerReader.read(list, position + 64))
                    .equals(new UnsignedInteger(MotoReaderTypeParams.PARAMETER_SUBTYPE))) {
                int length;
                if (list.get(position)) {
                    length = MotoReaderTypeParams.length();
                }
                else {
                    length = tlvLength;
                }
                // Position is not advanced after this slot because nothing further is read.
                this.motoReaderTypeParams = new MotoReaderTypeParams(list.subList(position, length));
            }
            else {
                a.a_2 logger = MotoMLTAlgorithmConfiguration.LOGGER;
                Objects.toString(this.motoReaderTypeParams);
                logger.getClass();
            }
        }
    }
    
    /**
     * Builds the body in the order decodeBinarySpecific reads it: identifier, subtype, all antenna
     * map tables, all slope tables, then each single parameter that is set. Reordering this
     * without the decoder would leave children undecoded or in the wrong slot.
     */
    @Override
    public LLRPBitList encodeBinarySpecific() {
        final LLRPBitList list = new LLRPBitList();
        if (this.vendorIdentifier == null) {
            MotoMLTAlgorithmConfiguration.LOGGER.b(" vendorIdentifier not set");
        }
        list.append(this.vendorIdentifier.encodeBinary());
        if (this.parameterSubtype == null) {
            MotoMLTAlgorithmConfiguration.LOGGER.b(" parameterSubtype not set");
        }
        list.append(this.parameterSubtype.encodeBinary());
        if (this.motoAntennaMapTableList == null) {
            MotoMLTAlgorithmConfiguration.LOGGER.getClass();
        }
        // Entries are written in list order, which is the order the decoder restores.
        final Iterator<MotoAntennaMapTable> iterator = this.motoAntennaMapTableList.iterator();
        while (iterator.hasNext()) {
            list.append(iterator.next().encodeBinary());
        }
        if (this.motoTransitionSlopeTableList == null) {
            MotoMLTAlgorithmConfiguration.LOGGER.getClass();
        }
        final Iterator<MotoTransitionSlopeTable> iterator2 = this.motoTransitionSlopeTableList.iterator();
        while (iterator2.hasNext()) {
            list.append(iterator2.next().encodeBinary());
        }
        // Null single parameters are skipped, so an absent part adds no bits.
        if (this.motoTimeWindowSizeParams != null) {
            MotoMLTAlgorithmConfiguration.LOGGER.getClass();
            list.append(this.motoTimeWindowSizeParams.encodeBinary());
        }
        if (this.motoTimeLimitParams != null) {
            MotoMLTAlgorithmConfiguration.LOGGER.getClass();
            list.append(this.motoTimeLimitParams.encodeBinary());
        }
        if (this.motoReaderTypeParams != null) {
            MotoMLTAlgorithmConfiguration.LOGGER.getClass();
            list.append(this.motoReaderTypeParams.encodeBinary());
        }
        return list;
    }
    
    /**
     * Returns the live list, so changes made by the caller show up in the next encoding.
     */
    public List<MotoAntennaMapTable> getMotoAntennaMapTableList() {
        return this.motoAntennaMapTableList;
    }
    
    public MotoReaderTypeParams getMotoReaderTypeParams() {
        return this.motoReaderTypeParams;
    }
    
    public MotoTimeLimitParams getMotoTimeLimitParams() {
        return this.motoTimeLimitParams;
    }
    
    public MotoTimeWindowSizeParams getMotoTimeWindowSizeParams() {
        return this.motoTimeWindowSizeParams;
    }
    
    public List<MotoTransitionSlopeTable> getMotoTransitionSlopeTableList() {
        return this.motoTransitionSlopeTableList;
    }
    
    @Override
    public String getName() {
        return "$parameter.Name";
    }
    
    /**
     * Stores the given list itself rather than a copy, so later addTo calls change the caller's
     * list.
     */
    public void setMotoAntennaMapTableList(final List<MotoAntennaMapTable> motoAntennaMapTableList) {
        this.motoAntennaMapTableList = motoAntennaMapTableList;
    }
    
    public void setMotoReaderTypeParams(final MotoReaderTypeParams motoReaderTypeParams) {
        this.motoReaderTypeParams = motoReaderTypeParams;
    }
    
    public void setMotoTimeLimitParams(final MotoTimeLimitParams motoTimeLimitParams) {
        this.motoTimeLimitParams = motoTimeLimitParams;
    }
    
    public void setMotoTimeWindowSizeParams(final MotoTimeWindowSizeParams motoTimeWindowSizeParams) {
        this.motoTimeWindowSizeParams = motoTimeWindowSizeParams;
    }
    
    public void setMotoTransitionSlopeTableList(final List<MotoTransitionSlopeTable> motoTransitionSlopeTableList) {
        this.motoTransitionSlopeTableList = motoTransitionSlopeTableList;
    }
    
    static {
        // Created once for the class and shared by every instance.
        LOGGER = new a.a_2(MotoMLTAlgorithmConfiguration.class);
    }
    
    /**
     * Starts the lists as the no-argument constructor does, then passes the bits to decodeBinary
     * inherited from Custom.
     */
    public MotoMLTAlgorithmConfiguration(final LLRPBitList list) {
        this.motoAntennaMapTableList = new LinkedList<MotoAntennaMapTable>();
        this.motoTransitionSlopeTableList = new LinkedList<MotoTransitionSlopeTable>();
        this.decodeBinary(list);
    }
    
    /**
     * Rebuilds a typed object from a generic Custom by encoding it back to bits and decoding
     * those.
     */
    public MotoMLTAlgorithmConfiguration(final Custom custom) {
        this.motoAntennaMapTableList = new LinkedList<MotoAntennaMapTable>();
        this.motoTransitionSlopeTableList = new LinkedList<MotoTransitionSlopeTable>();
        this.decodeBinary(custom.encodeBinary());
    }
}
