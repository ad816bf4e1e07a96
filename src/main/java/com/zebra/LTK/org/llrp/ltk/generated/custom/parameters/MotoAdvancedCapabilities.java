/*
 * Maps a vendor-specific capability report between its object form and its bit layout: a vendor
 * identifier, a subtype, a 32-bit version, seven capability flags and one reserved bit.
 * decodeBinarySpecific reads these fields at a running offset in that fixed order, and
 * encodeBinarySpecific appends them in the same order, so the fields come out in the order
 * decoding reads them. The getters and setters share the fields with both methods. Every field
 * must be set before encoding, since each one is appended without a fallback value.
 */
package com.zebra.LTK.org.llrp.ltk.generated.custom.parameters;

import com.zebra.LTK.org.llrp.ltk.generated.custom.messages.BitReader;
import com.zebra.LTK.org.llrp.ltk.generated.parameters.Custom;
import com.zebra.LTK.org.llrp.ltk.types.Bit;
import com.zebra.LTK.org.llrp.ltk.types.BitList;
import com.zebra.LTK.org.llrp.ltk.types.LLRPBitList;
import com.zebra.LTK.org.llrp.ltk.types.UnsignedInteger;

/**
 * This parameter is used by the Reader to report Moto specific capabilities.
 */

public class MotoAdvancedCapabilities extends Custom {

    /**
     * Subtype that tells this custom parameter apart from others of the custom type; the default
     * constructor writes the same number into parameterSubtype.
     */
    public static final int PARAMETER_SUBTYPE = 110;
    private static final Logger LOGGER = new Logger(MotoAdvancedCapabilities.class);

    // There are 0 Message parameter(s)

    // There are 8 TV parameter(s)
    protected UnsignedInteger version;
    /**
     * Each flag takes one bit on the wire, so the seven flags plus reserved0 fill the byte right
     * after version.
     */
    protected Bit canReportPhase;
    protected Bit canSupportZone;
    protected Bit canSupportAntennaRFConfig;
    protected Bit canSupportPeriodicTagReports;
    protected Bit canSupportSledBatteryStatus;
    protected Bit canSupportLogicalAntenna;
    protected Bit canReportGPS;

    // There are 0 formatted parameter(s)

    private BitList reserved0 = new BitList(1);

    /**
     * Default constructor.
     */
    public MotoAdvancedCapabilities() {
        super();

        // Default values
        this.vendorIdentifier = new UnsignedInteger(161);
        // With these defaults a newly built object already carries its vendor and subtype, so only
        // version and the flags need setting before encoding.
        this.parameterSubtype = new UnsignedInteger(110);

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

        // Offsets count bits from the vendor identifier, so the list handed in starts after the
        // enclosing parameter header.
        Integer offset = 0;

        this.vendorIdentifier = new UnsignedInteger(UnsignedIntegerReader.read(binary, offset));
        offset += UnsignedInteger.length();

        this.parameterSubtype = new UnsignedInteger(UnsignedIntegerReader.read(binary, offset));
        offset += UnsignedInteger.length();

        // Now, decode mandatory TV parameter 'version'

        this.version = new UnsignedInteger(UnsignedIntegerReader.read(binary, offset));
        // Example: vendorIdentifier and parameterSubtype take bits 0–63 and version takes bits
        // 64–95, so canReportPhase is read at bit 96.
        offset += UnsignedInteger.length();

        // Now, decode mandatory TV parameter 'canReportPhase'

        this.canReportPhase = new Bit(BitReader.read(binary, offset));
        offset += Bit.length();

        // Now, decode mandatory TV parameter 'canSupportZone'

        this.canSupportZone = new Bit(BitReader.read(binary, offset));
        // Each flag moves the offset by one bit: canSupportZone sits at 97 and so on up to
        // canReportGPS at 102.
        offset += Bit.length();

        // Now, decode mandatory TV parameter 'canSupportAntennaRFConfig'

        this.canSupportAntennaRFConfig = new Bit(BitReader.read(binary, offset));
        offset += Bit.length();

        // Now, decode mandatory TV parameter 'canSupportPeriodicTagReports'

        this.canSupportPeriodicTagReports = new Bit(BitReader.read(binary, offset));
        offset += Bit.length();

        // Now, decode mandatory TV parameter 'canSupportSledBatteryStatus'

        this.canSupportSledBatteryStatus = new Bit(BitReader.read(binary, offset));
        offset += Bit.length();

        // Now, decode mandatory TV parameter 'canSupportLogicalAntenna'

        this.canSupportLogicalAntenna = new Bit(BitReader.read(binary, offset));
        offset += Bit.length();

        // Now, decode mandatory TV parameter 'canReportGPS'

        this.canReportGPS = new Bit(BitReader.read(binary, offset));
        offset += Bit.length();

        // skipping mandatory TV parameter 'Reserved'
        offset += reserved0.length();

        // The reserved bit at 103 is skipped rather than stored, leaving offset at 104; no bits
        // past that point are read.
        return;
    }

    /**
     * Encode this object into a LLRPBitList based on its internal state.
     * 
     * @return (LLRPBitList)
     */
    public LLRPBitList encodeBinarySpecific() {

        // Fields are appended in the same order that decodeBinarySpecific reads them; reordering
        // these appends would shift every later field.
        LLRPBitList binary = new LLRPBitList();

        if (this.vendorIdentifier == null)
            LOGGER.error(" vendorIdentifier not set");
        binary.append(this.vendorIdentifier.encodeBinary());

        if (this.parameterSubtype == null)
            LOGGER.error(" parameterSubtype not set");
        binary.append(this.parameterSubtype.encodeBinary());

        // There are 8 TV parameter(s)
        if (this.version == null)
            LOGGER.error(" version not set");
        // version follows the subtype directly, filling bits 64–95 of the result.
        binary.append(this.version.encodeBinary());

        if (this.canReportPhase == null)
            LOGGER.error(" canReportPhase not set");
        binary.append(this.canReportPhase.encodeBinary());

        if (this.canSupportZone == null)
            LOGGER.error(" canSupportZone not set");
        binary.append(this.canSupportZone.encodeBinary());

        if (this.canSupportAntennaRFConfig == null)
            LOGGER.error(" canSupportAntennaRFConfig not set");
        binary.append(this.canSupportAntennaRFConfig.encodeBinary());

        if (this.canSupportPeriodicTagReports == null)
            LOGGER.error(" canSupportPeriodicTagReports not set");
        binary.append(this.canSupportPeriodicTagReports.encodeBinary());

        if (this.canSupportSledBatteryStatus == null)
            LOGGER.error(" canSupportSledBatteryStatus not set");
        binary.append(this.canSupportSledBatteryStatus.encodeBinary());

        if (this.canSupportLogicalAntenna == null)
            LOGGER.error(" canSupportLogicalAntenna not set");
        binary.append(this.canSupportLogicalAntenna.encodeBinary());

        if (this.canReportGPS == null)
            LOGGER.error(" canReportGPS not set");
        binary.append(this.canReportGPS.encodeBinary());

        // reserved0 fills the eighth bit of the flag byte, so the output is 104 bits long, the
        // same length that decoding consumes.
        binary.append(this.reserved0.encodeBinary());

        return binary;

    }

    // Getter/Setter methods for each parameter/choice in this parameter

    public Bit getCanReportGPS() {
        return canReportGPS;
    }

    public Bit getCanReportPhase() {
        return canReportPhase;
    }

    public Bit getCanSupportAntennaRFConfig() {
        return canSupportAntennaRFConfig;
    }

    public Bit getCanSupportLogicalAntenna() {
        return canSupportLogicalAntenna;
    }

    public Bit getCanSupportPeriodicTagReports() {
        return canSupportPeriodicTagReports;
    }

    public Bit getCanSupportSledBatteryStatus() {
        return canSupportSledBatteryStatus;
    }

    public Bit getCanSupportZone() {
        return canSupportZone;
    }

    public String getName() {
        return "$parameter.Name";
    }

    public UnsignedInteger getVersion() {
        return version;
    }

    /**
     * Setters store the value as given; no range or null check is made here.
     */
    public void setCanReportGPS(Bit canReportGPS) {
        this.canReportGPS = canReportGPS;
    }

    public void setCanReportPhase(Bit canReportPhase) {
        this.canReportPhase = canReportPhase;
    }

    public void setCanSupportAntennaRFConfig(Bit canSupportAntennaRFConfig) {
        this.canSupportAntennaRFConfig = canSupportAntennaRFConfig;
    }

    public void setCanSupportLogicalAntenna(Bit canSupportLogicalAntenna) {
        this.canSupportLogicalAntenna = canSupportLogicalAntenna;
    }

    public void setCanSupportPeriodicTagReports(Bit canSupportPeriodicTagReports) {
        this.canSupportPeriodicTagReports = canSupportPeriodicTagReports;
    }

    public void setCanSupportSledBatteryStatus(Bit canSupportSledBatteryStatus) {
        this.canSupportSledBatteryStatus = canSupportSledBatteryStatus;
    }

    public void setCanSupportZone(Bit canSupportZone) {
        this.canSupportZone = canSupportZone;
    }

    public void setVersion(UnsignedInteger version) {
        this.version = version;
    }

    /**
     * Builds the object straight from bits through decodeBinary, so vendor and subtype come from
     * the bits and not from the defaults.
     */
    public MotoAdvancedCapabilities(LLRPBitList binary) {
        decodeBinary(binary);
    }

    /**
     * Turns a generic Custom into this type by encoding it back to bits and decoding them with
     * this class's layout; the subtype is read from those bits and is not compared with
     * PARAMETER_SUBTYPE.
     */
    public MotoAdvancedCapabilities(Custom original_custom) {
        LLRPBitList binary_mess = original_custom.encodeBinary();
        decodeBinary(binary_mess);
    }
}
